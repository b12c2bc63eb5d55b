/*
 * Lists Friend search results for inviting friends to a group. A tap on a whole row goes to the
 * OnItemClickListener, and rows whose friend is in the selection list are marked. getView recycles
 * rows through a ChildViewHolder stored in the view tag and fills each row by item kind: location,
 * hashtag or person. When hasNoItem is true it swaps in a no-results message, and last it shows or
 * hides the selection marker. toggleSelectedFriend changes the selection and triggers a redraw, so
 * the marker follows each toggle.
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

public class InviteFriendToGroupAdapter extends ArrayAdapter<Friend> {
    private final Activity context;
    private final OnItemClickListener listener;
    /**
     * Friends currently marked. getView checks it with contains, which compares using
     * Friend.equals.
     */
    private final List<Friend> selectedFriends = new ArrayList<Friend>();

    public InviteFriendToGroupAdapter(Activity context,
                                      List<Friend> items, OnItemClickListener<Friend> listener) {
        super(context, R.layout.item_search, items);
        this.context = context;
        this.listener = listener;
    }

    /**
     * Removes the friend if present and adds it otherwise. Example: starting from [A], toggling B
     * gives [A, B], and toggling A then gives [B]. The redraw updates the marker on each visible
     * row.
     */
    public void toggleSelectedFriend(Friend friend) {
        if (!selectedFriends.remove(friend)) {
            selectedFriends.add(friend);
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the live list itself, so edits by callers change which rows getView marks.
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
        @InjectView(R.id.image_invite)
        View selected;

        ChildViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }

    @Override
    public View getView(final int position, View rowView, ViewGroup parent) {
        // A new row is inflated and tagged only when none is recycled. Later calls read the same
        // holder back from the tag.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.item_invite_friends, parent, false);
            rowView.setTag(new ChildViewHolder(rowView));
        }
        ChildViewHolder holder = (ChildViewHolder) rowView.getTag();

        Friend friend = getItem(position);

        // Every branch sets all four visibilities, since a recycled row may carry state from
        // another kind of item.
        if (friend.isLocation()) {
            holder.hashtag.setVisibility(View.GONE);
            holder.textView1.setVisibility(View.VISIBLE);
            holder.textView2.setVisibility(View.VISIBLE);
            holder.imageView.setVisibility(View.VISIBLE);
            holder.textView1.setText(getItem(position).getName());
            // Same address clean-up as before: commas gain a space, and brackets and double quotes
            // are removed, so ["A","B"] shows as A, B.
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

        // Runs after the kind branches and overrides them. Clearing the row listener stops a
        // recycled row from reporting a tap on the no-results item.
        if (friend.hasNoItem()) {
            holder.hashtag.setVisibility(View.VISIBLE);
            holder.textView1.setVisibility(View.GONE);
            holder.textView2.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
            holder.hashtag.setText(context.getString(R.string.no_search_found));
            rowView.setOnClickListener(null);
        } else {
            rowView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    listener.onItemClicked(getItem(position));
                }
            });
        }

        // Set on every call, recycled rows included, so the marker never keeps a previous item's
        // state. INVISIBLE keeps the marker's space, so the row layout does not shift.
        holder.selected.setVisibility(selectedFriends.contains(friend) ? View.VISIBLE : View.INVISIBLE);

        return rowView;
    }
}
