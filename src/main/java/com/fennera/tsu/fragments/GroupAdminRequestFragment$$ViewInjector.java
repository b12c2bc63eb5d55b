/*
 * Binds GroupAdminRequestFragment's three view fields and its two button handlers from a view
 * source, and clears those fields on reset. inject finds each id with findRequiredView and casts
 * it to the field's type. The accept and decline buttons forward clicks to acceptPromotion and
 * declinePromotion.
 */
package com.fennera.tsu.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.fennera.tsu.R;

public class GroupAdminRequestFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.GroupAdminRequestFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text_msg, "field 'msgTextView'");
    target.msgTextView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.image_photo, "field 'groupImageView'");
    target.groupImageView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.text_members, "field 'membersTextView'");
    target.membersTextView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.btn_accept, "method 'acceptPromotion'");
    // The debouncing listener ignores further clicks until the current one is handled, so one tap
    // sends one request.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.acceptPromotion();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_decline, "method 'declinePromotion'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.declinePromotion();
        }
      });
  }

  /**
   * Only the fields are nulled; the click listeners stay on their views.
   */
  public static void reset(com.fennera.tsu.fragments.GroupAdminRequestFragment target) {
    target.msgTextView = null;
    target.groupImageView = null;
    target.membersTextView = null;
  }
}
