/*
 * Callbacks for a message list: opening a conversation or a profile for a User, and removing an
 * item at a position or undoing that removal.
 */
package com.fennera.tsu.views.adapter.listener;

import android.view.View;

import com.fennera.tsu.api.model.MessageItem;
import com.fennera.tsu.dao.User;

public interface OnMessageClickListener {
	public void onItemClicked(User user);
	public void onRemoveMessage(View view, int position, MessageItem item);
	public void onProfileClicked(User user);
	public void onCancelRemove(int position, MessageItem item);
}
