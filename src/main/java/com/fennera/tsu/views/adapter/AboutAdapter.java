/*
 * Binds one profile "about" row per JSON object, choosing a title, icon and value text from
 * whichever known key the object carries. getView reuses recycled rows through a ChildViewHolder
 * stored in the view tag. It walks a fixed chain of key checks where the first match wins, then
 * attaches a click handler that hands the bound object to the listener. Objects with none of the
 * checked keys fall through to their "type" field for education, work and other entries.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutAdapter extends ArrayAdapter<JSONObject> {
	
	/**
	 * Used both to inflate rows and to resolve the string resources shown as row titles.
	 */
	private final Activity context;
	private final OnItemClickListener<JSONObject> listener;

	/**
	 * The layout passed to the superclass is the same one getView inflates for new rows.
	 */
	public AboutAdapter(Activity context, List<JSONObject> items, OnItemClickListener<JSONObject> listener) {
		super(context, R.layout.item_about, items);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.item_about, null);
			
			// Child views are looked up only when a row is first inflated; recycled rows reuse the
			// references cached in the tag.
			ChildViewHolder holder = new ChildViewHolder();
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
			holder.imageView = (ImageView) rowView.findViewById(R.id.imageView1);
			rowView.setTag(holder);
		}
		
		final ChildViewHolder holder = (ChildViewHolder) rowView.getTag();
		
		final JSONObject item = getItem(position);
		
		// Key order decides the row, so an object holding both "phone" and "website" is shown as a
		// phone row. A JSONException from any getString, such as a bio object lacking "picurl" or
		// a fallback object lacking "type", skips the rest of that branch, and the row keeps
		// whatever a recycled view showed before.
		try {	
			
			if (item.has("birthday")) {
				if (item.getString("birthday") != null) {
					holder.title.setText(context.getString(R.string.about_birthday));
					holder.imageView.setImageResource(R.drawable.image_birthday);
					holder.textView1.setText(Utils.getPresentableDate(item.getString("birthday")));
				}
			} else if (item.has("bio")) {
				
				holder.title.setText(context.getString(R.string.about_bio));
				holder.textView1.setText(item.getString("bio"));
				// The bio row loads its icon from the "picurl" address through Utils.setImageUser
				// instead of using a fixed drawable.
				Utils.setImageUser(context, holder.imageView, item.getString("picurl"), true, R.drawable.user);
				
			} else if(item.has("current_location")) {
				
				holder.title.setText(context.getString(R.string.about_live_in));
				holder.imageView.setImageResource(R.drawable.image_originallyfrom);
				holder.textView1.setText(item.getString("current_location"));
				
			} else if(item.has("relationship_status")) {
				
				holder.title.setText(context.getString(R.string.about_status));
				holder.imageView.setImageResource(R.drawable.image_relationship);
				holder.textView1.setText(item.getString("relationship_status"));
				
			} else if(item.has("hometown")){
				
				holder.title.setText(context.getString(R.string.about_from));
				holder.imageView.setImageResource(R.drawable.image_originallyfrom);
				holder.textView1.setText(item.getString("hometown"));
				
			} else if(item.has("phone")){
				
				holder.title.setText(context.getString(R.string.about_phone));
				holder.imageView.setImageResource(R.drawable.image_phone);
				holder.textView1.setText(item.getString("phone"));
				
			} else if(item.has("website")){
				
				holder.title.setText(context.getString(R.string.about_website));
				holder.imageView.setImageResource(R.drawable.image_website);
				holder.textView1.setText(item.getString("website"));
				
			} else if(item.has("youtube")){
				
				holder.title.setText(context.getString(R.string.youtube));
				holder.imageView.setImageResource(R.drawable.image_youtube);
				holder.textView1.setText(item.getString("youtube"));
				
			} else if(item.has("pinterest")){
				
				holder.title.setText(context.getString(R.string.pinterest));
				holder.imageView.setImageResource(R.drawable.image_pinterest);
				holder.textView1.setText(item.getString("pinterest"));
				
			} else if(item.has("tumblr")){
				
				holder.title.setText(context.getString(R.string.tumblr));
				holder.imageView.setImageResource(R.drawable.image_tumblr);
				holder.textView1.setText(item.getString("tumblr"));
				
			} else if (item.getString("type").equals("education")) {
				
				holder.title.setText(context.getString(R.string.about_education));
				holder.imageView.setImageResource(R.drawable.image_education);
				// For {"type":"education","major":"Math","school":"State"} the text becomes "Math
				// at State".
				holder.textView1.setText(item.getString("major") + " at " + item.getString("school"));
				
			} else if (item.getString("type").equals("work")) {
				
				holder.title.setText(context.getString(R.string.about_career));
				holder.imageView.setImageResource(R.drawable.image_work);
				holder.textView1.setText("Works at " + item.getString("employer"));
				
			} else if (item.getString("type").equals("other_event")) {
				
				holder.title.setText(context.getString(R.string.about_other));
				holder.textView1.setText(item.getString("title"));
				// Resource id 0 clears the icon, so a recycled row does not keep a previous
				// entry's image.
				holder.imageView.setImageResource(0);
			}
		
		} catch (JSONException e) {
		
		}
		
		// The handler is rebound on every call, so a recycled row reports the item captured for
		// its current position.
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onItemClicked(item);
			}
		});
		
		return rowView;

	}
	
	/**
	 * Caches the three child views of item_about so findViewById runs only once per inflated row.
	 */
	static class ChildViewHolder {
		TextView textView1, title;
		ImageView imageView;
	}
}
