/*
 * Callbacks for notification list events, each given the raw JSON object: accepting or declining a
 * friend request and opening an item, plus one callback for marking all as read.
 */
package com.fennera.tsu.views.adapter.listener;

import org.json.JSONObject;

/**
 * Interface for getting notification adapter
 * click events
 */
public interface NotificationsListener {
	public void onAcceptFriendRequest(final JSONObject notification);
	public void onDeclineFriendRequest(final JSONObject notification);
	public void onItemClicked(final JSONObject notification);
	public void onAllRead();
}
