/*
 * Callbacks that a pending friend requests list uses to report a tap on a request's profile, or an
 * accept or decline of that request.
 */
package com.fennera.tsu.views.adapter.listener;

import com.fennera.tsu.api.model.FriendRequest;

public interface FriendRequestsPendingListener {
	public void onProfileClicked(FriendRequest friendRequest);
	public void onAcceptFriendRequest(final FriendRequest request);
	public void onDeclineFriendRequest(final FriendRequest request);
}
