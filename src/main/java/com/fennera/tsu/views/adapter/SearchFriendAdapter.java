/*
 * Renders Friend search results into item_search rows the same way as the JSON-based search
 * adapter, but reads each field through Friend getters instead of JSON keys. Each row shows a
 * place, a hashtag or a user, chosen by isLocation and hasHash, and hasNoItem overrides that with
 * a not-found message. getView reuses rows through a tag-held holder, and taps on other rows hand
 * the Friend to the listener.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.api.model.Friend;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.List;

public class SearchFriendAdapter extends ArrayAdapter<Friend> {

    private final Activity context;
    private final OnItemClickListener listener;

    /**
     * ArrayAdapter keeps the list and serves getItem and the count from it; the activity supplies
     * the inflater and strings.
     */
    public SearchFriendAdapter(Activity context, List<Friend> datas, OnItemClickListener<Friend> listener) {
        super(context, R.layout.item_search, datas);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Holds the row's child views so recycled rows skip findViewById.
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

        holder = (ChildViewHolder) rowView.getTag();

        // Location is tested before hashtag, and anything else is drawn as a user. Each branch
        // sets all four visibilities since a recycled row may carry another shape's state.
        if (getItem(position).isLocation()) {
            holder.hashtag.setVisibility(View.GONE);
            holder.textView1.setVisibility(View.VISIBLE);
            holder.textView2.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);

            holder.textView1.setText(getItem(position).getName());
            // Commas get a following space and brackets and quotes are stripped, so an address
            // text like ["1 Main St","Springfield"] shows as 1 Main St, Springfield.
            holder.textView2.setText(getItem(position).getFormattedAddress()
                    .replace(",", ", ")
                    .replace("[", "")
                    .replace("]", "")
                    .replace("\"", ""));

            holder.imageView.getProfile().setImageResource(R.drawable.location_off);
        } else if (getItem(position).hasHash()) {
            holder.hashtag.setVisibility(View.VISIBLE);
            holder.textView1.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.hashtag.setText("#" + getItem(position).getText());

        } else {

            holder.hashtag.setVisibility(View.GONE);
            holder.textView1.setVisibility(View.VISIBLE);
            holder.textView2.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);

            holder.textView1.setText(getItem(position).getFullName());
            holder.textView2.setText("@" + getItem(position).getUsername());
            Utils.setImageUser(context.getApplicationContext(), holder.imageView,
                    getItem(position).getProfilePictureUrl());
        }

        // Runs after the shape branches so a no-item entry always ends as the not-found text;
        // clearing the listener stops a recycled row from keeping a handler from an earlier
        // result.
        if (getItem(position).hasNoItem()) {
            holder.hashtag.setVisibility(View.VISIBLE);
            holder.textView1.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);

            holder.hashtag.setText(context.getString(R.string.no_search_found));

            rowView.setOnClickListener(null);

        } else {

            // Set the click listener
            rowView.setOnClickListener(new View.OnClickListener() {
                // getItem runs at click time with the position captured at bind time, which a
                // fresh listener per bind keeps in step with the row.
                public void onClick(View v) {

                    listener.onItemClicked(getItem(position));
                }
            });
        }

        return rowView;
    }
}
