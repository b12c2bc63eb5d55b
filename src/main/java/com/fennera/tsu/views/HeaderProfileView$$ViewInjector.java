/*
 * Binds a HeaderProfileView to its inflated layout. inject finds views by id and stores fourteen
 * of them in the target's fields. For eight of those, plus info_about, it attaches a click
 * listener that forwards to the matching handler on the target. reset clears the fourteen fields.
 * Field names do not always match ids: header_logo feeds profile_image and post_to_profile feeds
 * mPostFriendWallTextView, so a layout change must keep both in step.
 */
package com.fennera.tsu.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class HeaderProfileView$$ViewInjector {
  /**
   * Every lookup uses findRequiredView, which throws with the quoted description if the id is
   * absent from source, so all fifteen ids must be present. The casts throw ClassCastException on
   * a type mismatch.
   */
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.views.HeaderProfileView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_logo, "field 'profile_image'");
    target.profile_image = (ImageView) view;
    view = finder.findRequiredView(source, R.id.header_logo_verified, "field 'profile_verified'");
    target.profile_verified = (ImageView) view;
    view = finder.findRequiredView(source, R.id.profile_name, "field 'mName'");
    target.mName = (TextView) view;
    view = finder.findRequiredView(source, R.id.profile_bio, "field 'mBio'");
    target.mBio = (TextView) view;
    // When a view is both a field and a click target, one lookup serves both, and the field is
    // assigned before the listener is set.
    view = finder.findRequiredView(source, R.id.friend, "field 'friend' and method 'onFriendClicked'");
    target.friend = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        // DebouncingOnClickListener filters rapid repeat clicks before doClick passes the clicked
        // view to the target's handler.
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFriendClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.follow, "field 'follow' and method 'onFollowClicked'");
    target.follow = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFollowClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.follower_count, "field 'follower_count'");
    target.follower_count = (TextView) view;
    view = finder.findRequiredView(source, R.id.friend_count, "field 'friend_count'");
    target.friend_count = (TextView) view;
    // The click area is the whole layout around the count, not the count TextView bound just
    // above.
    view = finder.findRequiredView(source, R.id.follower_count_layout, "field 'follower_count_layout' and method 'onFollowerCountClicked'");
    target.follower_count_layout = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFollowerCountClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.friend_count_layout, "field 'friend_count_layout' and method 'onFriendCountClicked'");
    target.friend_count_layout = (LinearLayout) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFriendCountClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.message, "field 'message' and method 'onMessageClicked'");
    target.message = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onMessageClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_grid, "field 'switch_grid' and method 'onSwitchGridClicked'");
    target.switch_grid = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSwitchGridClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.switch_list, "field 'switch_list' and method 'onSwitchListClicked'");
    target.switch_list = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onSwitchListClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.post_to_profile, "field 'mPostFriendWallTextView' and method 'onPostOnFriendWallClicked'");
    target.mPostFriendWallTextView = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPostOnFriendWallClicked(p0);
        }
      });
    // info_about is the only view here bound to a handler without a field, so the target keeps no
    // reference to it and reset has nothing to clear.
    view = finder.findRequiredView(source, R.id.info_about, "method 'onAboutClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onAboutClicked(p0);
        }
      });
  }

  /**
   * Listeners stay attached to the views and only the target's references are dropped. Setters on
   * the target that use these fields fail until inject runs again.
   */
  public static void reset(com.fennera.tsu.views.HeaderProfileView target) {
    target.profile_image = null;
    target.profile_verified = null;
    target.mName = null;
    target.mBio = null;
    target.friend = null;
    target.follow = null;
    target.follower_count = null;
    target.friend_count = null;
    target.follower_count_layout = null;
    target.friend_count_layout = null;
    target.message = null;
    target.switch_grid = null;
    target.switch_list = null;
    target.mPostFriendWallTextView = null;
  }
}
