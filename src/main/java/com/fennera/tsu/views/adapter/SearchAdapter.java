/*
 * Turns JSON search results into item_search rows, showing each item as a place (name, address,
 * location icon), a hashtag, or a user (full name, @username, avatar). getView reuses rows through
 * a tag-held holder, fills in the chosen shape, and lets a noitem flag override it with a
 * not-found message. Taps on other rows pass that row's JSON object to the listener.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.List;

import org.json.JSONObject;

public class SearchAdapter extends ArrayAdapter<JSONObject> {

    private final Activity context;
    private final OnItemClickListener listener;

    public SearchAdapter(Activity context, List<JSONObject> datas, OnItemClickListener listener) {
        super(context, R.layout.item_search, datas);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Caches the row's child views so recycled rows skip findViewById.
     */
    static class ChildViewHolder {
        TextView hashtag;
        TextView textView1;
        TextView textView2;
        ProfileImageView imageView;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        ChildViewHolder holder = null;

        if (rowView == null) {

            // Inflate rowView from our custom layout file
            rowView = context.getLayoutInflater().inflate(R.layout.item_search, null);
            holder = new ChildViewHolder();

            holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
            holder.hashtag = (TextView) rowView.findViewById(R.id.hashtag);
            holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);
            holder.imageView = (ProfileImageView) rowView.findViewById(R.id.imageView1);

            rowView.setTag(holder);
        }

        // Read from the tag on both paths, so new and recycled rows are handled alike.
        holder = (ChildViewHolder) rowView.getTag();

        // optBoolean yields false for a missing key, so an item with neither islocation nor hash
        // falls to the user branch. Every branch sets all four visibilities because a recycled row
        // may keep another shape's settings.
        if (getItem(position).optBoolean("islocation")) {

            holder.hashtag.setVisibility(View.GONE);
            holder.textView1.setVisibility(View.VISIBLE);
            holder.textView2.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);

            holder.textView1.setText(getItem(position).optString("name"));
            // If formattedAddress is a JSON array, optString returns its JSON text, so ["1 Main
            // St","Springfield"] ends as 1 Main St, Springfield once commas are spaced and
            // brackets and quotes are dropped.
            holder.textView2.setText(getItem(position).optJSONObject("location").optString("formattedAddress").toString()
                    .replace(",", ", ")
                    .replace("[", "")
                    .replace("]", "")
                    .replace("\"", ""));

            holder.imageView.getProfile().setImageResource(R.drawable.location_off);

        } else if (getItem(position).optBoolean("hash")) {
            holder.hashtag.setVisibility(View.VISIBLE);
            holder.textView1.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.hashtag.setText("#" + getItem(position).optString("text"));

        } else {

            holder.hashtag.setVisibility(View.GONE);
            holder.textView1.setVisibility(View.VISIBLE);
            holder.textView2.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);

            holder.textView1.setText(getItem(position).optString("full_name"));
            holder.textView2.setText("@" + getItem(position).optString("username"));
            Utils.setImageUser(context.getApplicationContext(), holder.imageView,
                    getItem(position).optInt("verified_status", 0),
                    getItem(position).optString("profile_picture_url"), false, 0);
        }

        // Checked after the shape is chosen so it wins over it; the listener is cleared because a
        // recycled row may still hold one from an earlier result.
        if (getItem(position).optBoolean("noitem")) {
            holder.hashtag.setVisibility(View.VISIBLE);
            holder.textView1.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);

            holder.hashtag.setText(context.getString(R.string.no_search_found));

            rowView.setOnClickListener(null);

        } else {

            // Set the click listener
            rowView.setOnClickListener(new View.OnClickListener() {
                // Reads the item at click time through the captured position; a new listener on
                // each bind keeps that position matched to the row's current item.
                public void onClick(View v) {

                    listener.onItemClicked(getItem(position));
                }
            });
        }

        return rowView;
    }
}
