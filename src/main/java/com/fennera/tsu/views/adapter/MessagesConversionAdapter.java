/*
 * Shows the messages of one conversation as chat bubbles in two row layouts. View type 0 is for
 * the other person's messages, shown on the left with their picture; type 1 is for messages the
 * session user sent, shown on the right. getItemViewType compares each sender id with the user id,
 * which the constructor reads from the session once. getViewTypeCount declares two types, so rows
 * are recycled only into a layout of the same type. The other person's picture and verified status
 * come from the constructor, not from the items, and picture taps go to
 * OnMessageDetailClickListener.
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
import com.fennera.tsu.api.model.MessageItem;
import com.fennera.tsu.jaqen.Jaqen;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.LinkEnableTextView;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.adapter.listener.OnMessageDetailClickListener;

import java.util.List;

public class MessagesConversionAdapter extends ArrayAdapter<MessageItem> {
    private final Activity context;
    private final OnMessageDetailClickListener listener;
    /**
     * Session user id, read once at construction. It decides which side each message is drawn on.
     */
    private final long userId;
    private final String sender_profile_picture;
    private int sender_verified_status;

    public MessagesConversionAdapter(Activity context, List<MessageItem> items, String sender_profile_picture, int sender_verified_status, OnMessageDetailClickListener listener) {
        super(context, R.layout.item_search, items);
        this.context = context;
        this.userId = SessionData.getInstance(context).getLongPreference("id");
        this.listener = listener;
        this.sender_profile_picture = sender_profile_picture;
        this.sender_verified_status = sender_verified_status;
    }

    static class ChildViewHolder {
        public LinkEnableTextView textView1;
        public TextView textView2;
        public ImageView imageView;
        public ProfileImageView imageView1;
        public ImageView image_read;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {

        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();

            // The layout is chosen only when a new row is inflated. A recycled row already matches
            // this position's type, because the list recycles rows by type.
            int type = getItemViewType(position);
            if (type == 0) {
                rowView = inflater.inflate(R.layout.item_conversation_friend_left, null);
            } else {
                rowView = inflater.inflate(R.layout.item_conversation_user_right, null);
            }

            ChildViewHolder holder = new ChildViewHolder();
            holder.textView1 = (LinkEnableTextView) rowView.findViewById(R.id.textView1);
            holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);
            holder.imageView1 = (ProfileImageView) rowView.findViewById(R.id.imageView1);
            holder.imageView = (ImageView) rowView.findViewById(R.id.imageView);
            holder.image_read = (ImageView) rowView.findViewById(R.id.image_read);
            rowView.setTag(holder);
        }

        ChildViewHolder holder = (ChildViewHolder) rowView.getTag();

        MessageItem child = getItem(position);
        holder.image_read.setVisibility(child.ismIsRead() ? View.VISIBLE : View.GONE);
        holder.textView2.setText(Utils.getTimeAgo(child.getmTimeStamp(), context));
        // Empty text hides the text view, as for a picture-only message. Otherwise
        // Utils.addLinkContentSimple fills it and is told whether the message sits on the left.
        if (!"".equals(child.getmText())) {
            holder.textView1.setVisibility(View.VISIBLE);
            Utils.addLinkContentSimple(context, holder.textView1, "", "", child.getmText(), "", getItemViewType(position) == 0);
        } else {
            holder.textView1.setVisibility(View.GONE);
        }

        // Only left-side rows get the other person's picture; right-side rows leave imageView1 as
        // it is.
        if (getItemViewType(position) == 0) {
            Utils.setImageUser(context.getApplicationContext(),
                    holder.imageView1,
                    sender_verified_status,
                    sender_profile_picture,
                    false, 0);
        }
        // The attached picture is loaded with Jaqen and shown only for a valid url. Otherwise the
        // view is hidden, so a recycled row does not show an earlier picture.
        if (Utils.isValidImageUrl(child.getmPictureUrl())) {
            Jaqen.with(context)
                    .load(child.getmPictureUrl())
                    .into(holder.imageView);
            holder.imageView.setVisibility(View.VISIBLE);
        } else {
            holder.imageView.setVisibility(View.GONE);
        }
        holder.image_read.setVisibility(child.ismIsRead() ? View.VISIBLE : View.GONE);
        holder.imageView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sender id is reported only when it is not the session user, so tapping the
                // picture on the user's own messages does nothing.
                if (getItem(position).getmSenderId() != userId) {
                    listener.onProfileClicked(getItem(position).getmSenderId());
                }

            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap on the attached picture passes the picture url of the item at this
                // position.
                listener.onImageClicked(getItem(position).getmPictureUrl());
            }
        });

        return rowView;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with user id 7, sender 12 gives 0 (left) and sender 7 gives 1 (right).
        return userId != getItem(position).getmSenderId() ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of values getItemViewType can return, here 0 and 1.
        return 2;
    }
}
