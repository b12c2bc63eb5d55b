/*
 * Binds JSON user objects to rows with full name, "@username", a profile picture with verified
 * status, and a follow button styled by the item's "followed" flag. The isSettings flag, fixed per
 * adapter, routes taps. In settings mode a row tap opens the profile through onProfileItemClicked
 * and only the follow button calls onItemClicked. Otherwise the whole row calls onItemClicked with
 * the follow view, so the listener can restyle that button.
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
import com.fennera.tsu.views.adapter.listener.OnUserViewClickListener;

import java.util.List;

import org.json.JSONObject;

public class FindFriendsLineAdapter extends ArrayAdapter<JSONObject> {
	private final Activity context;
	/**
	 * Chosen once in the constructor; every row built by this adapter uses the same click routing.
	 */
	private boolean isSettings;
	private final OnUserViewClickListener listener;

	public FindFriendsLineAdapter(Activity context, List<JSONObject> values,
			OnUserViewClickListener listener, boolean isSettings) {
		super(context, R.layout.item_find_friend_line, values);
		this.context = context;
		this.isSettings = isSettings;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {

			rowView = context.getLayoutInflater().inflate(
					R.layout.item_find_friend_line, null);
			ChildViewHolder holder = new ChildViewHolder();

			holder.fullname = (TextView) rowView.findViewById(R.id.fullname);
			holder.username = (TextView) rowView.findViewById(R.id.username);
			holder.profile_pic = (ProfileImageView) rowView
					.findViewById(R.id.profile_pic);
			holder.follow = (TextView) rowView.findViewById(R.id.follow);

			rowView.setTag(holder);
		}
		final ChildViewHolder holder = (ChildViewHolder) rowView.getTag();

		holder.fullname.setText(this.getItem(position).optString("full_name"));
		holder.username.setText("@" + this.getItem(position).optString("username"));

		// A missing "verified_status" is passed as 0.
		Utils.setImageUser(context.getApplicationContext(), holder.profile_pic,
				this.getItem(position).optInt("verified_status", 0), this.getItem(position).optString("profile_picture_url"),
				true, R.drawable.user);

		// True gives a gray filled button with white "following" text. False gives a green
		// bordered "follow" button.
		if (this.getItem(position).has("followed")) {
			if (this.getItem(position).optBoolean("followed")) {
				holder.follow
						.setBackgroundResource(R.drawable.button_fill_gray);
				holder.follow.setTextColor(context.getResources().getColor(
						R.color.white));
				holder.follow.setVisibility(View.VISIBLE);
				holder.follow.setText(context.getString(R.string.following));
			} else {
				holder.follow
						.setBackgroundResource(R.drawable.button_border_green);
				holder.follow.setTextColor(context.getResources().getColor(
						R.color.color_selector_green_to_white));
				holder.follow.setVisibility(View.VISIBLE);
				holder.follow.setText(context.getString(R.string.follow));
			}
		} else {
			// With no "followed" key the button is styled exactly like the not-followed case.
			holder.follow.setVisibility(View.VISIBLE);
			holder.follow
			.setBackgroundResource(R.drawable.button_border_green);
			holder.follow.setTextColor(context.getResources().getColor(
					R.color.color_selector_green_to_white));
			holder.follow.setText(context.getString(R.string.follow));
		}

		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isSettings) {
					listener.onProfileItemClicked(FindFriendsLineAdapter.this.getItem(position));
				} else {
					// The follow view is passed along so the listener can change its text or style
					// after acting on the item.
					listener.onItemClicked(holder.follow, FindFriendsLineAdapter.this.getItem(position));
				}
			}
		});

		// Only settings mode gives the button its own listener. That makes button taps and row
		// taps lead to different callbacks.
		if (isSettings) {
			holder.follow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onItemClicked(holder.follow, FindFriendsLineAdapter.this.getItem(position));
				}
			});
		}
		
		return rowView;
	}

	static class ChildViewHolder {
		TextView fullname;
		TextView username;
		ProfileImageView profile_pic;
		TextView follow;
	}
}
