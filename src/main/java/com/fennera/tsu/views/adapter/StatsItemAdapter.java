/*
 * Shows per-post statistics from JSON objects in item_stats rows: a content preview, view, like,
 * comment and share counts, and an optional thumbnail. getView reuses rows through a tag-held
 * holder, falls back to a view-post label when there is no content, loads the picture only for a
 * usable URL, and sends taps with the row's JSON object to the listener.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.List;

import org.json.JSONObject;

public class StatsItemAdapter extends ArrayAdapter<JSONObject> {

    private Activity context;
    private OnItemClickListener<JSONObject> listener;

    public StatsItemAdapter(Activity context, List<JSONObject> datas, OnItemClickListener<JSONObject> listener) {
        super(context, R.layout.item_stats, datas);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Keeps the five text views and the thumbnail so recycled rows skip findViewById.
     */
    static class ChildViewHolder {
        TextView textView1, textView2, textView3, textView4, textView5;
        ImageView imageView;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        ChildViewHolder holder = null;

        if (rowView == null) {

            // Inflate rowView from our custom layout file
            rowView = context.getLayoutInflater().inflate(R.layout.item_stats, null);
            holder = new ChildViewHolder();

            holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
            holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);
            holder.textView3 = (TextView) rowView.findViewById(R.id.textView3);
            holder.textView4 = (TextView) rowView.findViewById(R.id.textView4);
            holder.textView5 = (TextView) rowView.findViewById(R.id.textView5);
            holder.imageView = (ImageView) rowView.findViewById(R.id.imageView);

            rowView.setTag(holder);
        }

        holder = (ChildViewHolder) rowView.getTag();

        // Covers a missing key, where optString gives an empty string, and a JSON null, which
        // optString renders as the text null.
        if ("null".equals(getItem(position).optString("content")) || "".equals(getItem(position).optString("content"))) {
            holder.textView1.setText(context.getString(R.string.view_post));
        } else {
            // Line breaks are removed and the ends trimmed to give a single-line preview, e.g.
            // "Hi\nthere " becomes "Hithere".
            holder.textView1.setText(getItem(position).optString("content")
                    .replace("\n", "").trim());
        }

        // Counts are shown as optString text; a missing key yields an empty label rather than
        // zero.
        holder.textView2.setText(getItem(position).optString("view_count"));
        holder.textView3.setText(getItem(position).optString("like_count"));
        holder.textView4.setText(getItem(position).optString("comment_count"));
        holder.textView5.setText(getItem(position).optString("share_count"));

        // A thumbnail is loaded only when the key exists and its text is not null, empty or a path
        // starting with a slash; otherwise the image view is hidden so a recycled row drops any
        // old picture.
        if (getItem(position).has("picture_url") &&
                getItem(position).optString("picture_url") != null &&
                !"null".equals(getItem(position).optString("picture_url")) &&
                !"".equals(getItem(position).optString("picture_url")) &&
                !getItem(position).optString("picture_url").startsWith("/")) {

            holder.imageView.setVisibility(View.VISIBLE);
            // An out-of-memory error from the load is caught so the row still renders with its
            // text.
            try {
                if (context != null) {
                    Jaqen.with(context)
                            .load(getItem(position).optString("picture_url"))
                            .maxSize(R.dimen.size_image_stat, R.dimen.size_image_stat)
                            .centerCrop()
                            .into(holder.imageView);
                }
            } catch (OutOfMemoryError e) {
                // NOTHING TO DO
            }

        } else {
            holder.imageView.setVisibility(View.GONE);
        }

        // Set the click listener
        rowView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                listener.onItemClicked(getItem(position));
            }
        });
        return rowView;
    }
}
