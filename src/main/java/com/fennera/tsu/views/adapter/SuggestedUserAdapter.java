/*
 * Lists suggested users in item_suggested_user rows with name, @username, avatar, and add-friend
 * and follow buttons. Count and items come from usersList, the same list given to the superclass,
 * and getView reuses rows through a tag-held holder. Each button hands the listener both the
 * tapped button view and the row's SuggestedUser.
 */
package com.fennera.tsu.views.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.OnSuggesterClickListener;
import com.fennera.tsu.webservice.response_class.SuggestedUser;

import java.util.ArrayList;

public class SuggestedUserAdapter extends ArrayAdapter<SuggestedUser> {

    class HeaderViewHolder {
        TextView text;
    }

    static class ViewHolder {
        TextView textView1, textView2;
        ImageView imageView, friend, follow;
    }

    /**
     * Replaced in the constructor by the caller's list itself, so changes the caller makes to that
     * list show up here.
     */
    private ArrayList<SuggestedUser> usersList = new ArrayList<SuggestedUser>();
    private Context context;
    private OnSuggesterClickListener listener;
    private LayoutInflater inflater;

    /**
     * textViewResourceId goes only to the superclass; rows are always inflated from
     * item_suggested_user.
     */
    public SuggestedUserAdapter(Context context, int textViewResourceId, OnSuggesterClickListener listener, ArrayList<SuggestedUser> objects) {
        super(context, textViewResourceId, objects);
        inflater = LayoutInflater.from(context);
        usersList = objects;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public SuggestedUser getItem(int position) {
        return usersList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;

        if (convertView == null) {

            holder = new ViewHolder();

            // Passing parent with attachToRoot false applies the parent's layout params without
            // adding the view, which the list does itself.
            convertView = inflater.inflate(R.layout.item_suggested_user, parent, false);
            holder.textView1 = (TextView) convertView.findViewById(R.id.textView1);
            holder.textView2 = (TextView) convertView.findViewById(R.id.textView2);
            holder.friend = (ImageView) convertView.findViewById(R.id.friendBtn);
            holder.follow = (ImageView) convertView.findViewById(R.id.followBtn);
            holder.imageView = (ImageView) convertView.findViewById(R.id.imageView1);

            convertView.setTag(holder);

        } else {

            holder = (ViewHolder) convertView.getTag();

        }

        // All row data comes from the nested response object of each SuggestedUser.
        holder.textView1.setText(getItem(position).getResponseClass().getFull_name());
        holder.textView2.setText("@" + getItem(position).getResponseClass().getUsername());
        Utils.setImageUser(context.getApplicationContext(), holder.imageView,
                getItem(position).getResponseClass().getProfile_picture_url());

        // Listeners are set on every bind so a recycled row's buttons report the item at its
        // current position; holder is final so the click code can pass the button it belongs to.
        holder.friend.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onAddFriendClicked(holder.friend, getItem(position));
            }
        });

        holder.follow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                listener.onFollowClicked(holder.follow, getItem(position));
            }
        });

        return convertView;
    }
}
