/*
 * Lists Friend search results on the invite-friends-as-admin screen, one row per item, and reports
 * a press on a row's invite button to the OnItemClickListener given at construction. getView
 * recycles rows through a ChildViewHolder kept in the view tag. It fills each row by item kind:
 * location, hashtag or person. When hasNoItem is true, a no-results message then overrides that
 * content. A separate selection list is changed by toggleSelectedFriend, which also redraws the
 * list, and is read back through getSelectedFriends.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.fennera.tsu.R;
import com.fennera.tsu.api.model.Friend;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendAsAdminToGroupAdapter extends ArrayAdapter<Friend> {
    private final Activity context;
    private final OnItemClickListener listener;
    /**
     * Friends picked so far. Each friend appears at most once as long as only toggleSelectedFriend
     * adds to the list, and matching uses Friend.equals.
     */
    private final List<Friend> selectedFriends = new ArrayList<Friend>();

    public InviteFriendAsAdminToGroupAdapter(Activity context,
                                             List<Friend> items, OnItemClickListener<Friend> listener) {
        // item_search is handed to the base class, but getView inflates its own row layout, so
        // rows do not show this id.
        super(context, R.layout.item_search, items);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Removes the friend if present and adds it otherwise, because remove returns false when no
     * equal element was found. Example: toggling A twice leaves the list empty.
     * notifyDataSetChanged then makes the list redraw its visible rows.
     */
    public void toggleSelectedFriend(Friend friend) {
        if (!selectedFriends.remove(friend)) {
            selectedFriends.add(friend);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the field itself, not a copy, so callers see later toggles, and any change they make
     * alters the adapter's selection.
     */
    public List<Friend> getSelectedFriends() {
        return selectedFriends;
    }

    static class ChildViewHolder {
        @InjectView(R.id.textView2)
        TextView textView2;
        @InjectView(R.id.imageView1)
        ImageView imageView;
        @InjectView(R.id.textView1)
        TextView textView1;
        @InjectView(R.id.hashtag)
        TextView hashtag;
        @InjectView(R.id.btn_invite)
        View selected;

        /**
         * ButterKnife.inject fills the annotated fields from the given row, which must carry all
         * five ids.
         */
        ChildViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // A null rowView means no recycled row is available, so a new row is inflated and its
        // holder is stored in the tag. Recycled rows reuse that holder and skip the view lookups.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_invite_friends_as_admin, parent, false);
            rowView.setTag(new ChildViewHolder(rowView));
        }
        ChildViewHolder holder = (ChildViewHolder) rowView.getTag();

        Friend friend = getItem(position);

        // Each branch sets all four visibilities, because a recycled row may still show the views
        // of a different item kind.
        if (friend.isLocation()) {
            holder.hashtag.setVisibility(View.GONE);
            holder.textView1.setVisibility(View.VISIBLE);
            holder.textView2.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView1.setText(getItem(position).getName());
            // Tidies the address for display: each comma gains a following space, and brackets and
            // double quotes are dropped. Example: ["Main St","Town"] becomes Main St, Town.
            holder.textView2.setText(getItem(position).getFormattedAddress().replace(",", ", ").replace("[", "").replace("]", "").replace("\"", ""));
            holder.imageView.setImageResource(R.drawable.location_off);
        } else if (friend.hasHash()) {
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
            Utils.setImageUser(context.getApplicationContext(),
                    holder.imageView,
                    getItem(position).getProfilePictureUrl());
        }

        // Runs after the kind branches, so the no-results text overrides whatever they set.
        if (friend.hasNoItem()) {
            holder.hashtag.setVisibility(View.VISIBLE);
            holder.textView1.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.hashtag.setText(context.getString(R.string.no_search_found));
            // The row's click listener and the invite button's listener are both cleared here, so a
            // recycled row keeps no earlier listener.
            rowView.setOnClickListener(null);
            holder.selected.setOnClickListener(null);
        } else {
            // Pressing the invite button passes the item at this position to the listener. The row
            // itself gets no click handler here.
            holder.selected.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    listener.onItemClicked(getItem(position));
                }
            });
        }

        return rowView;
    }
}
