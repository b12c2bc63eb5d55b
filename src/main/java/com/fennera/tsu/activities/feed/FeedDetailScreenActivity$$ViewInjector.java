/*
 * Connects FeedDetailScreenActivity's fields to the views of its current layout and wires four
 * buttons to the activity's handlers. inject looks up every view by id through the ButterKnife
 * Finder, casts it to the field's declared type and stores it on the target. It must run after the
 * layout is in place, because each lookup is required. reset clears the same fields so the
 * activity stops holding the view tree.
 */
package com.fennera.tsu.activities.feed;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;
import com.fennera.tsu.views.ExpandableLinkTextView;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.ResizableImageView;
import com.fennera.tsu.views.ResizableImageViewGif;

public class FeedDetailScreenActivity$$ViewInjector {
  /**
   * Each findRequiredView call fails with an error if source has no view with that id, and the
   * quoted description names the field, and the method where one exists, for that message. source
   * is whatever the Finder searches, such as the activity itself or a root view.
   */
  public static void inject(ButterKnife.Finder finder, final FeedDetailScreenActivity target, Object source) {
    // A single scratch variable is reused for every lookup, and each result is cast into its typed
    // field right after it is fetched.
    View view;
    view = finder.findRequiredView(source, R.id.post_loading, "field 'post_loading'");
    // The three loading indicators are stored as plain View with no cast, so any widget type in
    // the layout is accepted for them.
    target.post_loading = view;
    view = finder.findRequiredView(source, R.id.loading_comments, "field 'loading_comments'");
    target.loading_comments = view;
    view = finder.findRequiredView(source, R.id.loading_more_comments, "field 'loading_more_comments'");
    target.loading_more_comments = view;
    view = finder.findRequiredView(source, R.id.commentsPostBtn, "field 'commentsPostBtn' and method 'postComment'");
    target.commentsPostBtn = view;
    // DebouncingOnClickListener drops a click that arrives before ButterKnife re-enables clicks on
    // the main thread, so a fast double tap calls postComment once rather than posting the comment
    // twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // postComment takes no argument, so the tapped view p0 is not forwarded.
          target.postComment();
        }
      });
    // This cast is applied directly to the lookup result. If commentsLayout in the layout is not a
    // LinearLayout, it throws ClassCastException, the same as every other cast here.
    target.parent = (LinearLayout) finder.findRequiredView(source, R.id.commentsLayout, "field 'parent'");
    view = finder.findRequiredView(source, R.id.commentsBox, "field 'commentsBox'");
    target.commentsBox = (EditText) view;
    view = finder.findRequiredView(source, R.id.scroll_layout, "field 'scrollview'");
    target.scrollview = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.playButtonYoutube, "field 'playButtonYoutube'");
    target.playButtonYoutube = (ImageView) view;
    view = finder.findRequiredView(source, R.id.feedUser, "field 'feedUser'");
    target.feedUser = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedUserRecipient, "field 'feedUserRecipient'");
    target.feedUserRecipient = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedUserIndication, "field 'feedUserIndication'");
    target.feedUserIndication = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedUserIndicationOriginal, "field 'feedUserIndicationOriginal'");
    target.feedUserIndicationOriginal = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedUserOriginal, "field 'feedUserOriginal'");
    target.feedUserOriginal = (TextView) view;
    view = finder.findRequiredView(source, R.id.userImage, "field 'userImage'");
    target.userImage = (ProfileImageView) view;
    view = finder.findRequiredView(source, R.id.feedImage, "field 'feedImage'");
    target.feedImage = (ResizableImageView) view;
    view = finder.findRequiredView(source, R.id.feedContent, "field 'feedContent'");
    target.feedContent = (ExpandableLinkTextView) view;
    view = finder.findRequiredView(source, R.id.feedTitle, "field 'feedTitle'");
    target.feedTitle = (TextView) view;
    // The field name likeButton differs from the id likeBtn; the description string always uses
    // the field name.
    view = finder.findRequiredView(source, R.id.likeBtn, "field 'likeButton' and method 'like'");
    target.likeButton = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.like();
        }
      });
    // commentBtn only gets its field bound and has no click listener, unlike the like, share and
    // more buttons.
    view = finder.findRequiredView(source, R.id.commentBtn, "field 'commmentButton'");
    target.commmentButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareButton' and method 'share'");
    target.shareButton = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // share and more, unlike postComment and like, receive the tapped button as their
          // argument.
          target.share(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.moreActionsBtn, "field 'moreButton' and method 'more'");
    target.moreButton = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.more(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.privacy_status, "field 'privacy_status'");
    target.privacy_status = (ImageView) view;
    view = finder.findRequiredView(source, R.id.displayDate, "field 'displayDate'");
    target.displayDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedVideoDesc, "field 'feedVideoDesc'");
    target.feedVideoDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedImageLayout, "field 'feedImageLayout'");
    target.feedImageLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.like_count, "field 'like_count'");
    target.like_count = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_count, "field 'comment_count'");
    target.comment_count = (TextView) view;
    view = finder.findRequiredView(source, R.id.share_count, "field 'share_count'");
    target.share_count = (TextView) view;
    view = finder.findRequiredView(source, R.id.divider_original, "field 'divider_original'");
    // divider_original, like the loading views, is kept as an uncast View.
    target.divider_original = view;
    view = finder.findRequiredView(source, R.id.displayDateOriginal, "field 'displayDateOriginal'");
    target.displayDateOriginal = (TextView) view;
    view = finder.findRequiredView(source, R.id.cameraHolder, "field 'cameraHolder'");
    target.cameraHolder = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageGif, "field 'imageGif'");
    target.imageGif = (ResizableImageViewGif) view;
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_more_comments_layout, "field 'view_more_comments_layout'");
    target.view_more_comments_layout = (RelativeLayout) view;
  }

  /**
   * Sets to null every field that inject assigns, in the same order. The click listeners stay
   * attached to the views themselves. Any field added to inject needs a matching line here, or the
   * activity keeps that view alive.
   */
  public static void reset(FeedDetailScreenActivity target) {
    target.post_loading = null;
    target.loading_comments = null;
    target.loading_more_comments = null;
    target.commentsPostBtn = null;
    target.parent = null;
    target.commentsBox = null;
    target.scrollview = null;
    target.playButtonYoutube = null;
    target.feedUser = null;
    target.feedUserRecipient = null;
    target.feedUserIndication = null;
    target.feedUserIndicationOriginal = null;
    target.feedUserOriginal = null;
    target.userImage = null;
    target.feedImage = null;
    target.feedContent = null;
    target.feedTitle = null;
    target.likeButton = null;
    target.commmentButton = null;
    target.shareButton = null;
    target.moreButton = null;
    target.privacy_status = null;
    target.displayDate = null;
    target.feedVideoDesc = null;
    target.feedImageLayout = null;
    target.like_count = null;
    target.comment_count = null;
    target.share_count = null;
    target.divider_original = null;
    target.displayDateOriginal = null;
    target.cameraHolder = null;
    target.imageGif = null;
    target.location = null;
    target.view_more_comments_layout = null;
  }
}
