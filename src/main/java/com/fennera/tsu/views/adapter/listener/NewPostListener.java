package com.fennera.tsu.views.adapter.listener;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.User;

/**
 * Callbacks for the actions on a feed post row; most receive the calling activity and the post's
 * FeedItem.
 */
public interface NewPostListener {
	public void onCommentClick(Activity activity, FeedItem feedItem);
	/**
	 * Receives the like button and the count view so the row can be updated in place.
	 */
	public void onLikeClick(Activity activity, ImageView buttonLikeView, TextView likesCountView, FeedItem feedItem);
	public void onImageClick(Activity activity, View currentView, FeedItem feedItem);
	public void onMoreClick(BaseActivity activity, View moreView, FeedItem feedItem);
	public void onExternalLinkClick(Activity activity, FeedItem feedItem);
	public void onUserLikeClick(Activity activity, User user);
	public void onLikeListClick(Activity activity, FeedItem feedItem);
	/**
	 * Receives the pressed view and a text view alongside the post.
	 */
	public void onShareClick(Activity activity, View view, TextView textView, FeedItem feedItem);
	public void onChangePrivacy(Activity activity, View currentView, FeedItem feedItem);
	public void onFollowUser(Activity activity, View currentView, FeedItem feedItem);
	public void onGroupClick(Activity activity, long feedId);
	/**
	 * Identifies the reported item by feed id, source, type and list position.
	 */
	public void onReport(Activity activity, long feedId, String source, String type, int position);
	/**
	 * The position is the tapped item's place in the list.
	 */
	public void onExternalAdClick(Activity activity, FeedItem feedItem, int position);
}
