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
	 * Identifies the reported item by id and type, with the owner's e-mail (or null) and the report nature.
	 */
	public void onReport(Activity activity, long reportId, String reportType, String email, int nature);
	/**
	 * The view id is the id of the tapped view.
	 */
	public void onExternalAdClick(Activity activity, FeedItem feedItem, int viewId);
}
