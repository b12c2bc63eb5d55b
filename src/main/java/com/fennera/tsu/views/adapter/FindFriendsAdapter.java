/*
 * Binds a list of JSON user objects to rows that show "@username", a profile picture and an add or
 * remove icon. Rows are recycled through a holder stored as the view's tag. Tapping a row first
 * reports the item to the listener, then flips the item's "followed" flag in place, swaps the icon
 * and spins it half a turn. Because the flag is written into the list's own JSON object, a later
 * rebind of that position shows the new state.
 */
package com.fennera.tsu.views.adapter;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FindFriendsAdapter extends ArrayAdapter<JSONObject> {
	private final Activity context;
	OvershootInterpolator overShootInterpolator = new OvershootInterpolator();
	private final OnItemClickListener listener;
	/**
	 * Holds the most recent rotation animator; each tap replaces it with a new one.
	 */
	ObjectAnimator oa;

	public FindFriendsAdapter(Activity context, List<JSONObject> values,
			OnItemClickListener listener) {
		super(context, R.layout.item_find_friend, values);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		// Inflate and look up child views only when no recycled row is offered; recycled rows
		// already carry their holder.
		if (rowView == null) {

			rowView = context.getLayoutInflater().inflate(
					R.layout.item_find_friend, null);
			ChildViewHolder holder = new ChildViewHolder();

			holder.username = (TextView) rowView.findViewById(R.id.username);
			holder.profile_pic = (ImageView) rowView
					.findViewById(R.id.profile_pic);

			holder.add_friend = (ImageView) rowView
					.findViewById(R.id.add_friend);

			rowView.setTag(holder);
		}
		// Read from the tag for both fresh and recycled rows, so the binding below runs the same
		// way in either case.
		final ChildViewHolder holder = (ChildViewHolder) rowView.getTag();

		holder.username.setText("@" + this.getItem(position).optString("username"));

		Utils.setImageUser(context.getApplicationContext(), holder.profile_pic,
				this.getItem(position).optString("profile_picture_url"),
				true, R.drawable.user);

		// A missing "followed" key counts as not followed and gets the add icon.
		if (this.getItem(position).has("followed")
				&& this.getItem(position).optBoolean("followed")) {
			holder.add_friend.setImageResource(R.drawable.find_contact_remove);
		} else {
			holder.add_friend.setImageResource(R.drawable.find_contact_add);
		}
		
		rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The listener runs before the flag flips, so it sees the item's previous
				// "followed" value.
				listener.onItemClicked(FindFriendsAdapter.this.getItem(position));
				try {

					if (FindFriendsAdapter.this.getItem(position).has("followed")
							&& FindFriendsAdapter.this.getItem(position).optBoolean(
									"followed")) {
						holder.add_friend
								.setImageResource(R.drawable.find_contact_add);
						FindFriendsAdapter.this.getItem(position).put("followed", false);
					} else {
						holder.add_friend
								.setImageResource(R.drawable.find_contact_remove);
						FindFriendsAdapter.this.getItem(position).put("followed", true);
					}
					// Rotates the icon from 0 to 180 degrees over 300 ms.
					oa = ObjectAnimator.ofFloat(holder.add_friend, "rotation",
							0.0f, 180.0f).setDuration(300);

					oa.start();
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});

		return rowView;
	}

	static class ChildViewHolder {
		TextView username;
		ImageView add_friend;
		ImageView profile_pic;
	}
}
