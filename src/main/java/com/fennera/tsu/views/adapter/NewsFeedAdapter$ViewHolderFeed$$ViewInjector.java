/*
 * Binds each view field of the feed row holder to the view with the matching id in a row, and
 * clears those fields again. inject looks up every id through the ButterKnife finder, casts the
 * result to the field's declared type and stores it on the holder. reset sets the same fields back
 * to null. The holder's constructor in the adapter calls ButterKnife.inject, which reaches this
 * class, so the ids here must match the holder's @InjectView annotations and the row layout.
 */
package com.fennera.tsu.views.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.fennera.tsu.R;
import com.fennera.tsu.views.ExpandableLinkTextView;
import com.fennera.tsu.views.ProfileImageView;
import com.fennera.tsu.views.ResizableImageView;
import com.fennera.tsu.views.ResizableImageViewGif;

/**
 * Sits in the same package as the adapter, which lets it write the holder's package-private fields
 * directly.
 */
public class NewsFeedAdapter$ViewHolderFeed$$ViewInjector {
  /**
   * Fills the holder's fields in declaration order, with the finder searching source for each id.
   * findRequiredView fails instead of returning null when an id is missing, and the string names
   * the field in that failure, so one absent view stops the whole binding. A view of another type
   * fails at its cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.views.adapter.NewsFeedAdapter.ViewHolderFeed target, Object source) {
    View view;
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
    view = finder.findRequiredView(source, R.id.likeBtn, "field 'likeButton'");
    target.likeButton = (ImageView) view;
    // The description keeps the field's spelling, commmentButton, while the id is commentBtn; id
    // and field are linked only by this pairing, not by name.
    view = finder.findRequiredView(source, R.id.commentBtn, "field 'commmentButton'");
    target.commmentButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.shareBtn, "field 'shareButton'");
    target.shareButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.moreActionsBtn, "field 'moreButton'");
    target.moreButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.privacy_status, "field 'privacy_status'");
    target.privacy_status = (ImageView) view;
    view = finder.findRequiredView(source, R.id.displayDate, "field 'displayDate'");
    target.displayDate = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedVideoDesc, "field 'feedVideoDesc'");
    target.feedVideoDesc = (TextView) view;
    view = finder.findRequiredView(source, R.id.follow, "field 'follow'");
    target.follow = (TextView) view;
    view = finder.findRequiredView(source, R.id.feedImageLayout, "field 'feedImageLayout'");
    target.feedImageLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.like_count, "field 'like_count'");
    target.like_count = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_count, "field 'comment_count'");
    target.comment_count = (TextView) view;
    view = finder.findRequiredView(source, R.id.share_count, "field 'share_count'");
    target.share_count = (TextView) view;
    // divider_original is typed as a plain View, so it is stored without a cast and any view type
    // in the layout fits.
    view = finder.findRequiredView(source, R.id.divider_original, "field 'divider_original'");
    target.divider_original = view;
    view = finder.findRequiredView(source, R.id.displayDateOriginal, "field 'displayDateOriginal'");
    target.displayDateOriginal = (TextView) view;
    view = finder.findRequiredView(source, R.id.cameraHolder, "field 'cameraHolder'");
    target.cameraHolder = (ImageView) view;
    view = finder.findRequiredView(source, R.id.imageGif, "field 'imageGif'");
    target.imageGif = (ResizableImageViewGif) view;
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = (TextView) view;
  }

  /**
   * Drops every reference the holder got from inject, so the holder no longer keeps the row's
   * views; any later use of these fields by the adapter would hit null.
   */
  public static void reset(com.fennera.tsu.views.adapter.NewsFeedAdapter.ViewHolderFeed target) {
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
    target.follow = null;
    target.feedImageLayout = null;
    target.like_count = null;
    target.comment_count = null;
    target.share_count = null;
    target.divider_original = null;
    target.displayDateOriginal = null;
    target.cameraHolder = null;
    target.imageGif = null;
    target.location = null;
  }
}
