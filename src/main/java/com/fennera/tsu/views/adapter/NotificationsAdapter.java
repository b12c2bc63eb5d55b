/*
 * Fills one row per JSON notification. Fields are read with opt getters, so a missing key gives an
 * empty or zero value instead of throwing. Row, accept and decline taps go to the listener with
 * the JSON object bound to that row. The notification type decides whether the preview or the
 * friend-request buttons are shown.
 */
package com.fennera.tsu.views.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.fennera.tsu.R;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.adapter.listener.NotificationsListener;

import java.util.List;

import org.json.JSONObject;

/**
 * Notifications as the notifications host sends them (raw JSON: text, link_text, created_at,
 * is_read, notification_type...) in the shared notification row layout. Unread rows are
 * highlighted; friend requests show accept and decline instead of the text preview. The layout's
 * title, no-item and hash parts stay hidden, as the layout has them.
 */
public class NotificationsAdapter extends ArrayAdapter<JSONObject> {
	/**
	 * notification_type of a friend request (the seventh notification setting, new_friend_request).
	 */
	private static final int TYPE_FRIEND_REQUEST = 7;

	/**
	 * Used for its layout inflater and as the context for the time-ago text.
	 */
	private final Activity context;
	private final NotificationsListener listener;

	public NotificationsAdapter(Activity context, List<JSONObject> values, NotificationsListener listener) {
		super(context, R.layout.item_notifs, values);
		this.context = context;
		this.listener = listener;
	}

	@Override
	public View getView(int position, View rowView, ViewGroup parent) {
		// A recycled row is reused. Every visible part is set again below, so nothing is left over
		// from the item it showed before.
		if (rowView == null) {
			rowView = context.getLayoutInflater().inflate(R.layout.item_notifs, parent, false);
		}
		final JSONObject item = getItem(position);
		// A missing type reads as 0, which is not a friend request.
		boolean isRequest = item.optInt("notification_type") == TYPE_FRIEND_REQUEST;
		// Android's optString gives "" for a missing key and "null" for a JSON null, so both cases
		// are checked below.
		String preview = item.optString("link_text");

		((TextView) rowView.findViewById(R.id.textView1)).setText(item.optString("text"));
		((TextView) rowView.findViewById(R.id.textView2)).setText(Utils.getTimeAgo(item.optLong("created_at"), context));
		TextView textViewPreview = (TextView) rowView.findViewById(R.id.textViewPreview);
		textViewPreview.setText(preview);
		// The preview hides for friend requests and for an empty or null link text.
		textViewPreview.setVisibility(isRequest || "".equals(preview) || "null".equals(preview) ? View.GONE : View.VISIBLE);
		rowView.findViewById(R.id.friend_request_layout).setVisibility(isRequest ? View.VISIBLE : View.GONE);

		View row = rowView.findViewById(R.id.parent);
		// A missing is_read reads as false, so the row gets the unread highlight.
		row.setBackgroundResource(item.optBoolean("is_read") ? R.drawable.selector_transparent_to_gray : R.drawable.selector_notification);
		// Each listener captures this row's item, so a recycled view reports the item last bound.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onItemClicked(item);
			}
		});
		// Accept and decline get listeners on every row, even while their layout is hidden.
		rowView.findViewById(R.id.accept).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onAcceptFriendRequest(item);
			}
		});
		rowView.findViewById(R.id.decline).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				listener.onDeclineFriendRequest(item);
			}
		});
		return rowView;
	}
}
