/*
 * Binds the views of a GroupHeaderView to its annotated fields and connects their clicks to its
 * handler methods through ButterKnife. inject looks up each id in the source, stores the cast view
 * in the matching field and, for clickable ids, attaches a DebouncingOnClickListener that forwards
 * to the target. reset clears every field that inject assigned but leaves the click listeners on
 * the views. inject has to run after the layout exists, since every lookup is required.
 */
package com.fennera.tsu.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class GroupHeaderView$$ViewInjector {
  /**
   * One local view variable is reused for every lookup; each field is assigned and each listener
   * attached before the next lookup overwrites it.
   */
  public static void inject(ButterKnife.Finder finder, final GroupHeaderView target, Object source) {
    View view;
    // findRequiredView throws when the id is absent from source, and the quoted text names the
    // field or method in the error message.
    view = finder.findRequiredView(source, R.id.image_photo, "field 'photoImageView'");
    target.photoImageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.text_members, "field 'membersTextView'");
    target.membersTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_charity, "field 'charityTextView'");
    target.charityTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_owner, "field 'ownerTextView'");
    target.ownerTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.text_desc, "field 'descTextView'");
    target.descTextView = (TextView) view;
    view = finder.findRequiredView(source, R.id.btn_request_or_invite, "field 'requestOrInviteTextView' and method 'onRequestOrInviteButtonClicked'");
    target.requestOrInviteTextView = (TextView) view;
    // The debouncing listener ignores a click that follows another too closely, so a quick double
    // tap does not run the handler twice.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onRequestOrInviteButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_settings, "field 'settingsView' and method 'onMoreOptionsClicked'");
    target.settingsView = view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // Passes the clicked view on, because the handler anchors its popup to it.
          target.onMoreOptionsClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_grid, "field 'gridButtonView' and method 'onPrivacyRadioButtonClicked'");
    target.gridButtonView = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          // Grid, list and members buttons share one handler; the clicked view is passed as an
          // ImageView so the handler can tell which tab was chosen by comparing it with the
          // fields.
          target.onPrivacyRadioButtonClicked((ImageView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_list, "field 'listButtonView' and method 'onPrivacyRadioButtonClicked'");
    target.listButtonView = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPrivacyRadioButtonClicked((ImageView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_members, "field 'membersButtonView' and method 'onPrivacyRadioButtonClicked'");
    target.membersButtonView = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPrivacyRadioButtonClicked((ImageView) p0);
        }
      });
    view = finder.findRequiredView(source, R.id.btn_post, "field 'postButtonView' and method 'onPostButtonClicked'");
    target.postButtonView = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPostButtonClicked();
        }
      });
    view = finder.findRequiredView(source, R.id.empty_group, "field 'empty_group'");
    target.empty_group = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.text_snack_top, "field 'snackTopTextView' and method 'onTopSnackClicked'");
    target.snackTopTextView = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTopSnackClicked();
        }
      });
    // The empty-state post button gets no field; it only shares the post handler with btn_post.
    view = finder.findRequiredView(source, R.id.btn_post_empty, "method 'onPostButtonClicked'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onPostButtonClicked();
        }
      });
    // The list holds the separators in the order sep1, sep2, sep3, and each one is required.
    target.sepViews = ButterKnife.Finder.listOf(
        finder.findRequiredView(source, R.id.sep1, "sepViews"), 
        finder.findRequiredView(source, R.id.sep2, "sepViews"), 
        finder.findRequiredView(source, R.id.sep3, "sepViews")
    );
    target.sepTopBotViews = ButterKnife.Finder.listOf(
        finder.findRequiredView(source, R.id.sep_top, "sepTopBotViews"), 
        finder.findRequiredView(source, R.id.sep_bot, "sepTopBotViews")
    );
  }

  /**
   * Nulls every field set by inject, both lists included, so the target no longer references the
   * views; the click listeners stay attached to the views themselves.
   */
  public static void reset(GroupHeaderView target) {
    target.photoImageView = null;
    target.membersTextView = null;
    target.charityTextView = null;
    target.ownerTextView = null;
    target.descTextView = null;
    target.requestOrInviteTextView = null;
    target.settingsView = null;
    target.gridButtonView = null;
    target.listButtonView = null;
    target.membersButtonView = null;
    target.postButtonView = null;
    target.empty_group = null;
    target.snackTopTextView = null;
    target.sepViews = null;
    target.sepTopBotViews = null;
  }
}
