/*
 * Binds each Reel to a row. The thumbnail is loaded through Jaqen with a default picture as
 * placeholder, and the text is the content of the reel's post. A row tap hands the Reel object to
 * the listener. Holders are inflated with the context given at construction, not the parent's.
 */
package com.fennera.tsu.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.api.model.Reel;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.List;

/**
 * The user's reels below an optional header, each with its thumbnail and the text of its post; a
 * row click picks the reel. The list is held by reference, so callers that change it notify the
 * adapter.
 */
public class ReelListAdapter extends HeaderRecyclerViewAdapter {
    private final Context context;
    private final List<Reel> reels;
    /**
     * Called on every row tap without a null check, so it has to be supplied.
     */
    private final OnItemClickListener<Reel> listener;

    public ReelListAdapter(Context context, List<Reel> reels, OnItemClickListener<Reel> listener) {
        this.context = context;
        this.reels = reels;
        this.listener = listener;
    }

    @Override
    public int getBasicItemCount() {
        return reels.size();
    }

    @Override
    public int getBasicItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new ReelViewHolder(LayoutInflater.from(context).inflate(R.layout.item_reel, parent, false));
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
        ReelViewHolder holder = (ReelViewHolder) viewHolder;
        final Reel reel = reels.get(position);
        // A recycled holder may still be loading its previous reel's thumbnail, which would
        // otherwise overwrite this one.
        Jaqen.with(context).cancelLoad(holder.thumbnail);
        // The placeholder fills the view until the thumbnail arrives.
        Jaqen.with(context).load(reel.getThumbnail()).placeholder(R.drawable.default_picture).into(holder.thumbnail);
        // A reel without a post clears the text, so a recycled row does not keep the previous
        // reel's caption.
        holder.text.setText(reel.getPost() != null ? reel.getPost().getContent() : null);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports the reel captured at bind time.
                listener.onItemClicked(reel);
            }
        });
    }

    static class ReelViewHolder extends RecyclerView.ViewHolder {
        final ImageView thumbnail;
        final TextView text;

        ReelViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.imageView1);
            text = (TextView) v.findViewById(R.id.textView1);
        }
    }
}
