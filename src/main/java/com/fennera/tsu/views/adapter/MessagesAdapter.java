/*
 * Shows the message inbox, one row per MessageItem with the other party's name, a preview text, a
 * relative time, a picture and a read mark. getView first works out whether the session user sent
 * the message by comparing the sender id with the stored id preference. That flag picks the other
 * party for the name, picture and taps, and also sets the text colour and background. Taps go to
 * OnMessageClickListener: the more icon asks for removal, while the picture and the row both pass
 * on the other party.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.api.model.MessageItem;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.adapter.listener.OnMessageClickListener;

import java.util.List;

public class MessagesAdapter extends ArrayAdapter<MessageItem> {
    private final Activity context;
    private final OnMessageClickListener listener;

    public MessagesAdapter(Activity context, List<MessageItem> items, OnMessageClickListener listener) {
        super(context, R.layout.item_message, items);
        this.context = context;
        this.listener = listener;
    }

    static class ChildViewHolder {
        public TextView textView1;
        public TextView textView2;
        public TextView textView3;
        public ProfileImageView imageView;
        public ImageView image_read;
        public ImageView more_message;
        RelativeLayout parent;
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        ChildViewHolder holder;
        if (rowView == null) {
            rowView = context.getLayoutInflater().inflate(R.layout.item_message, null);
            holder = new ChildViewHolder();
            holder.parent = (RelativeLayout) rowView.findViewById(R.id.parent);
            holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
            holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);
            holder.textView3 = (TextView) rowView.findViewById(R.id.textView3);
            holder.imageView = (ProfileImageView) rowView.findViewById(R.id.imageView1);
            holder.image_read = (ImageView) rowView.findViewById(R.id.image_read);
            holder.more_message = (ImageView) rowView.findViewById(R.id.more_message);
            rowView.setTag(holder);
        } else {
            holder = (ChildViewHolder) rowView.getTag();
        }
        final MessageItem child = getItem(position);

        // True when the session user sent the message; the row then shows the recipient, and
        // otherwise the sender. Example: with session id 7 and sender id 7, the row shows the
        // recipient's name and picture.
        final boolean isUserSender = child.getmSenderId() == SessionData.getInstance(context).getLongPreference("id");

        holder.textView1.setText(isUserSender ? child.getRecipient().getFull_name() : child.getSender().getFull_name());
        holder.textView2.setText(child.getmText());
        // A message with empty text but a non-empty picture url gets a photo notice. For the
        // sender it says whether the recipient has read it; for the recipient it says a photo was
        // sent.
        if ("".equals(child.getmText()) && !"".equals(child.getmProfilePictureUrl())) {
            holder.textView2.setText(isUserSender ? (child.ismIsRead() ? context.getString(R.string.received_your_photo) : context.getString(R.string.didnt_see_photo)) : context.getString(R.string.sent_you_a_photo));
        }
        holder.textView3.setText(Utils.getTimeAgo(child.getmTimeStamp(), context));
        Utils.setImageUser(context.getApplicationContext(),
                holder.imageView,
                isUserSender ? child.getRecipient().getVerified_status() : child.getSender().getVerified_status(),
                isUserSender ? child.getRecipient().getProfile_picture_url() : child.getSender().getProfile_picture_url(), false, 0);
        // Both states are set so a recycled row does not keep the previous message's read mark.
        // INVISIBLE keeps the icon's space.
        if (child.ismIsRead()) {
            holder.image_read.setVisibility(View.VISIBLE);
        } else {
            holder.image_read.setVisibility(View.INVISIBLE);
        }
        // Messages that are read, or that the user sent, get grey text and the plain background.
        // Only unread incoming messages get black text and the notification background.
        holder.textView2.setTextColor((child.ismIsRead() || isUserSender) ? context.getResources().getColor(R.color.location_grey) : Color.BLACK);
        holder.parent.setBackgroundResource((child.ismIsRead() || isUserSender) ? R.drawable.selector_transparent_to_gray : R.drawable.selector_notification);

        // All three listeners are replaced on each call, so a recycled row reports its current
        // position and item. onRemoveMessage also receives the tapped view.
        holder.more_message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onRemoveMessage(v, position, child);
            }
        });
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onProfileClicked(isUserSender ? child.getRecipient() : child.getSender());
            }
        });
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onItemClicked(isUserSender ? child.getRecipient() : child.getSender());
            }
        });

        return rowView;
    }
}
