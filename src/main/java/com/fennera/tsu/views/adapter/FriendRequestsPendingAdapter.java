/*
 * Shows pending friend requests in the shared notification row layout, item_notifs. Each bind
 * hides that layout's notification-only parts (header, empty message, see-all link, hash and
 * mark-all-read) and shows the accept and decline block. Tapping accept or decline passes the
 * row's FriendRequest to the listener, and tapping the row opens the sender's profile. Every view
 * state and listener is set again on each bind, so a recycled row never keeps what an earlier item
 * left on it.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.api.model.FriendRequest;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.FriendRequestsPendingListener;

import java.util.List;

public class FriendRequestsPendingAdapter extends ArrayAdapter<FriendRequest> {
	private final Activity context;
	private final FriendRequestsPendingListener listener;

	public FriendRequestsPendingAdapter(Activity context,
			List<FriendRequest> values, FriendRequestsPendingListener listener) {
		// The resource id handed to the superclass matches the layout inflated in getView.
		super(context, R.layout.item_notifs, values);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {

			rowView = context.getLayoutInflater().inflate(R.layout.item_notifs,
					null);
			ChildViewHolder holder = new ChildViewHolder();

			holder.textView1 = (TextView) rowView.findViewById(R.id.textView1);
			holder.textViewPreview = (TextView) rowView
					.findViewById(R.id.textViewPreview);
			holder.textView2 = (TextView) rowView.findViewById(R.id.textView2);
			holder.imageView = (ImageView) rowView.findViewById(R.id.imageView1);
			holder.parent = (RelativeLayout) rowView.findViewById(R.id.parent);
			holder.friend_request_layout = (LinearLayout) rowView
					.findViewById(R.id.friend_request_layout);
			holder.accept = (TextView) rowView.findViewById(R.id.accept);
			holder.decline = (TextView) rowView.findViewById(R.id.decline);
			holder.no_item = (TextView) rowView.findViewById(R.id.no_item);
			holder.title = (TextView) rowView.findViewById(R.id.title);
			holder.title_see_all = (TextView) rowView.findViewById(R.id.title_see_all);
			holder.mark_all_read = (TextView) rowView.findViewById(R.id.mark_all_read);
			holder.hash = (TextView) rowView.findViewById(R.id.hash);
			rowView.setTag(holder);
		}
		final ChildViewHolder holder = (ChildViewHolder) rowView.getTag();

		// Drops the previous click handler before rebinding; it is replaced again further down.
		holder.parent.setOnClickListener(null);

		// Kept final so the click handlers below act on this request object itself rather than on
		// a position looked up later.
		final FriendRequest currentItem = this.getItem(position);

		// Reset on every bind because item_notifs also serves other row types. Its notification
		// parts must be hidden and its image and text shown, whatever state the recycled view
		// arrives in.
		holder.no_item.setVisibility(View.GONE);
		holder.title.setVisibility(View.GONE);
		holder.title_see_all.setVisibility(View.GONE);
		holder.title_see_all.setOnClickListener(null);
		holder.hash.setVisibility(View.GONE);
		holder.mark_all_read.setVisibility(View.GONE);
		holder.imageView.setVisibility(View.VISIBLE);
		holder.textView2.setVisibility(View.VISIBLE);
		holder.textView1.setVisibility(View.VISIBLE);

		Utils.setImageUser(context, holder.imageView,
				currentItem.getProfilePictureUrl());

		// Reads as the sender's full name followed by the localized "sent you a friend request"
		// text.
		holder.textView1.setText(currentItem.getFullName() + " "
				+ context.getString(R.string.sent_you_friend_request));
		// Shows how long ago the request was created, as a relative time.
		holder.textView2.setText(Utils.getTimeAgo(currentItem.getCreatedAt(),
				context));

		// Shows the accept and decline buttons and hides the message preview, which has no use for
		// a request.
		holder.friend_request_layout.setVisibility(View.VISIBLE);
		holder.textViewPreview.setVisibility(View.GONE);

		holder.accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onAcceptFriendRequest(currentItem);
			}
		});

		holder.decline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onDeclineFriendRequest(currentItem);
			}
		});

		holder.parent.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				listener.onProfileClicked(currentItem);
			}
		});

		return rowView;
	}

	static class ChildViewHolder {
		ImageView imageView;
		TextView textView1;
		TextView textView2;
		TextView textViewPreview;
		LinearLayout friend_request_layout;
		TextView accept;
		TextView decline;
		RelativeLayout parent;
		TextView no_item;
		TextView title;
		TextView title_see_all;
		TextView mark_all_read;

		TextView hash;
	}
}
