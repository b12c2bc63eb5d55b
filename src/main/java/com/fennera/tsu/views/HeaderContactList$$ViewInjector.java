/*
 * Binds a HeaderContactList to its inflated layout. inject looks up seven views by resource id and
 * stores them in the target's package-private fields, then attaches click listeners to six more
 * views that forward to the target's handler methods. reset clears those seven fields again but
 * leaves the listeners on the views. inject must run before any target method that uses the
 * fields, and HeaderContactList arranges this from onFinishInflate.
 */
package com.fennera.tsu.views;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class HeaderContactList$$ViewInjector {
  /**
   * source is the object searched for views, here the target itself. findRequiredView throws with
   * the quoted description when an id is missing, so every id below must exist in the layout. Each
   * cast throws ClassCastException if the layout declares a different view type.
   */
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.views.HeaderContactList target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.header_empty, "field 'header_empty'");
    target.header_empty = (CircularProgressBar) view;
    view = finder.findRequiredView(source, R.id.chevron_contact, "field 'chevron_contact'");
    target.chevron_contact = (ImageView) view;
    view = finder.findRequiredView(source, R.id.chevron_facebook, "field 'chevron_facebook'");
    target.chevron_facebook = (ImageView) view;
    view = finder.findRequiredView(source, R.id.chevron_instagram, "field 'chevron_instagram'");
    target.chevron_instagram = (ImageView) view;
    view = finder.findRequiredView(source, R.id.chevron_twitter, "field 'chevron_twitter'");
    target.chevron_twitter = (ImageView) view;
    view = finder.findRequiredView(source, R.id.chevron_suggested, "field 'chevron_suggested'");
    target.chevron_suggested = (ImageView) view;
    view = finder.findRequiredView(source, R.id.suggested_layout, "field 'suggested_layout'");
    target.suggested_layout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.header_contact, "method 'load_contact'");
    // Every click handler goes through DebouncingOnClickListener, which drops rapid repeat clicks
    // before doClick forwards the clicked view to the target's method.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.load_contact(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.header_facebook, "method 'load_facebook'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.load_facebook(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.header_instagram, "method 'load_instagram'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.load_instagram(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.header_twitter, "method 'load_twitter'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.load_twitter(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.header_suggested, "method 'load_suggested'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.load_suggested(p0);
        }
      });
    // follow_all is the only one of the six click targets whose method leaves the chevrons
    // unchanged.
    view = finder.findRequiredView(source, R.id.follow_all, "method 'follow_all'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.follow_all(p0);
        }
      });
  }

  /**
   * Only the fields are nulled. After reset, the target's methods that touch the chevrons or
   * suggested_layout fail until inject runs again.
   */
  public static void reset(com.fennera.tsu.views.HeaderContactList target) {
    target.header_empty = null;
    target.chevron_contact = null;
    target.chevron_facebook = null;
    target.chevron_instagram = null;
    target.chevron_twitter = null;
    target.chevron_suggested = null;
    target.suggested_layout = null;
  }
}
