/*
 * Shows mention suggestions held as JSONObject items, one row per user with full name, @username
 * and profile picture. A row tap goes to the OnItemClickListener with that row's JSONObject. Rows
 * are recycled through a ChildViewHolder kept in the view tag; its fields are filled by
 * findViewById only when a row is first inflated.
 */
package com.fennera.tsu.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filterable;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.List;

import org.json.JSONObject;

public class MentionSearchAdapter extends ArrayAdapter<JSONObject> implements Filterable {
    private final Context context;
    private final OnItemClickListener<JSONObject> listener;

    public MentionSearchAdapter(Context context, List<JSONObject> items, OnItemClickListener<JSONObject> listener) {
        super(context, R.layout.item_search, items);
        this.context = context;
        this.listener = listener;
    }

    static class ChildViewHolder {
        TextView textView1;
        TextView textView2;
        TextView hashtag;
        ProfileImageView imageView;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        if (rowView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With a null parent, the root layout parameters of item_search are not applied to the
            // new row.
            rowView = inflater.inflate(R.layout.item_search, null);
            ChildViewHolder holder = new ChildViewHolder();
            holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
            holder.hashtag = (TextView) rowView.findViewById(R.id.hashtag);
            holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);
            holder.imageView = (ProfileImageView) rowView.findViewById(R.id.imageView1);
            rowView.setTag(holder);
        }
        ChildViewHolder holder = (ChildViewHolder) rowView.getTag();
        // The hashtag view is always hidden and the other three are always shown, since every item
        // here is drawn as a user row.
        holder.hashtag.setVisibility(View.GONE);
        holder.textView1.setVisibility(View.VISIBLE);
        holder.textView2.setVisibility(View.VISIBLE);
        holder.imageView.setVisibility(View.VISIBLE);
        // optString returns an empty string for a missing key, so an item without full_name or
        // username shows an empty name or a lone @.
        holder.textView1.setText(getItem(position).optString("full_name"));
        holder.textView2.setText("@" + getItem(position).optString("username"));
        Utils.setImageUser(context.getApplicationContext(),
                holder.imageView,
                getItem(position).optString("profile_picture_url"));
        // A new listener replaces the earlier one on every call, so a recycled row reports its
        // current position.
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(getItem(position));
            }
        });

        return rowView;
    }
}
