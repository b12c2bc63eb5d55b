/*
 * Callbacks from a message thread: opening a profile by user id, or an image by its URL.
 */
package com.fennera.tsu.views.adapter.listener;

public interface OnMessageDetailClickListener {
	public void onProfileClicked(long userId);
	public void onImageClicked(String url);
}
