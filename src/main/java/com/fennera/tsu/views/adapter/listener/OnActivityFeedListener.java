/*
 * Callbacks that report a tapped activity item or profile by its numeric id.
 */
package com.fennera.tsu.views.adapter.listener;

public interface OnActivityFeedListener {
	void onItemClicked(long activityId);
	void onProfileClicked(long userId);
}
