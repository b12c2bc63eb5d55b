/*
 * Binds each FeedItem to a grid cell. With a media URL, the cell shows an image loaded through
 * Jaqen, with a background chosen by media kind. Without one, it shows the author's name in bold
 * above the post text, rendered from a small HTML template. Any earlier load into the recycled
 * image view is cancelled first, so a late result cannot land in the wrong cell.
 */
package com.fennera.tsu.views.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.views.adapter.listener.OnActivityFeedListener;

import java.util.List;

/**
 * Posts as grid cells below an optional header, one post a cell, as GridAdapter shows them: a
 * thumbnail when the post has a media URL, its author and text otherwise. A cell click passes the
 * post id. The list is held by reference, so callers that change it notify the adapter.
 */
public class PostGridAdapter extends HeaderRecyclerViewAdapter {
    /**
     * {0} takes the author's full name and {1} the content. Both are inserted by plain string
     * replacement, so any markup in them is rendered as HTML.
     */
    private static final String HTML = "<b><font color=\"#000000\">{0}</font></b><br/>{1}";
    private final List<FeedItem> posts;
    private final OnActivityFeedListener listener;

    public PostGridAdapter(List<FeedItem> posts, OnActivityFeedListener listener) {
        this.posts = posts;
        this.listener = listener;
    }

    @Override
    public int getBasicItemCount() {
        return posts.size();
    }

    @Override
    public int getBasicItemType(int position) {
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateBasicItemViewHolder(ViewGroup parent, int viewType) {
        return new CellViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_post_grid, parent, false));
    }

    @Override
    public void onBindBasicItemView(RecyclerView.ViewHolder viewHolder, int position) {
        CellViewHolder holder = (CellViewHolder) viewHolder;
        Context context = holder.itemView.getContext();
        final FeedItem post = posts.get(position);
        // A recycled cell may still have a load pending for its previous post.
        Jaqen.with(context).cancelLoad(holder.image);
        // Only a null URL selects the text layout; an empty URL still counts as media.
        boolean hasMedia = post.getMediaUrl() != null;
        holder.image.setVisibility(hasMedia ? View.VISIBLE : View.GONE);
        // The video marker shows only for media posts that have video.
        holder.video.setVisibility(hasMedia && post.getHas_video() ? View.VISIBLE : View.GONE);
        holder.text.setVisibility(hasMedia ? View.GONE : View.VISIBLE);
        if (hasMedia) {
            // Videos get no background. GIFs and pictures get a default drawable behind the image
            // being loaded.
            holder.image.setBackgroundResource(post.getHas_video() ? 0
                    : (post.getHas_gif() ? R.drawable.default_gif : R.drawable.default_picture));
            // Three cells fit across the screen. For example, a 1080 px wide screen passes 360 for
            // both sides, and the image is center-cropped into the view.
            int third = context.getResources().getDisplayMetrics().widthPixels / 3;
            Jaqen.with(context).load(post.getMediaUrl()).maxSize(third, third).centerCrop().into(holder.image);
        } else {
            // Empty content (or the text "null") is shown as the link, if any, or as "view post".
            String content = post.getContent();
            if ("null".equals(content) || "".equals(content)) {
                // A link is used only when has_link is set and the preview's link is non-null,
                // non-empty and not the text "null".
                boolean hasLink = post.getHas_link() && post.getLinkPreview() != null
                        && post.getLinkPreview().getLink() != null && !"".equals(post.getLinkPreview().getLink())
                        && !"null".equals(post.getLinkPreview().getLink());
                content = hasLink ? post.getLinkPreview().getLink() : context.getString(R.string.view_post);
            }
            holder.text.setText(Html.fromHtml(HTML.replace("{0}", post.getUser().getFull_name()).replace("{1}", content)));
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the post id is passed on, not the FeedItem.
                listener.onItemClicked(post.getId());
            }
        });
    }

    static class CellViewHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final View video;
        final TextView text;

        CellViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.imageView1);
            video = v.findViewById(R.id.video1);
            text = (TextView) v.findViewById(R.id.textView1);
        }
    }
}
