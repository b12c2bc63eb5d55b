/*
 * Renders autocomplete suggestions as either a hashtag row or a user row, deciding for each item
 * from its "hash" flag. Count and items are read from the data list given to the constructor, and
 * getView reuses rows through a ChildViewHolder kept in the view tag.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;

import java.util.List;

import org.json.JSONObject;

public class AutocompleteCustomArrayAdapter extends ArrayAdapter<JSONObject> {

	final String TAG = "AutocompleteCustomArrayAdapter.java";
	int layoutResourceId;
	Context mContext;
	List<JSONObject> data;
	private final Activity context;

	public AutocompleteCustomArrayAdapter(int layoutResourceId, List<JSONObject> data, Activity context) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	/**
	 * Reads the size from the data field rather than from the superclass.
	 */
	@Override
	public int getCount() {
		return data.size();

	}

	@Override
	public JSONObject getItem(int index) {
		return data.get(index);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			// The row layout is always item_search, whatever layoutResourceId was passed to the
			// constructor.
			rowView = inflater.inflate(R.layout.item_search, null);

			ChildViewHolder holder = new ChildViewHolder();
			holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
			holder.hashtag = (TextView) rowView.findViewById(R.id.hashtag);
			holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);
			holder.imageView = (ImageView) rowView.findViewById(R.id.imageView1);
			rowView.setTag(holder);
		}

		ChildViewHolder holder = (ChildViewHolder) rowView.getTag();

		// optBoolean yields false when "hash" is absent, so items without the flag render as
		// users.
		if (getItem(position).optBoolean("hash")) {
			// Every visibility is set in both branches because a recycled row may last have shown
			// the other kind of item.
			holder.hashtag.setVisibility(View.VISIBLE);
			holder.textView1.setVisibility(View.GONE);
			holder.textView2.setVisibility(View.GONE);
			holder.imageView.setVisibility(View.GONE);
			// {"hash":true,"text":"android"} shows "#android"; a missing "text" leaves just "#".
			holder.hashtag.setText("#" + getItem(position).optString("text"));
		} else {
			holder.hashtag.setVisibility(View.GONE);
			holder.textView1.setVisibility(View.VISIBLE);
			holder.textView2.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.textView1.setText(getItem(position).optString("full_name"));
			holder.textView2.setText("@" + getItem(position).optString("username"));
			// The picture is loaded with the application context rather than the Activity.
			Utils.setImageUser(context.getApplicationContext(), holder.imageView, getItem(position).optString("profile_picture_url"));
		}

		return rowView;
	}


	static class ChildViewHolder {
		TextView textView1, textView2, hashtag;
		ImageView imageView;
	}
}
