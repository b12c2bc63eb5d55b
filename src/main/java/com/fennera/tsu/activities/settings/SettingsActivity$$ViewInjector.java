/*
 * Binds SettingsActivity's views for ButterKnife. inject looks up each view by id in source
 * through the finder, stores the app-version TextView and the HQ CheckBox in the activity's
 * package-visible fields, and attaches click listeners that call the matching activity method.
 * Every lookup goes through findRequiredView, so a layout missing any of these ids makes inject
 * fail with the description string that names the field or method. inject must therefore run after
 * the content view is set.
 */
package com.fennera.tsu.activities.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class SettingsActivity$$ViewInjector {
  /**
   * target receives the fields and the click calls; source is the object the finder searches for
   * the views.
   */
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.activities.settings.SettingsActivity target, Object source) {
    // This one variable is reused for every lookup, so each listener is attached before the next
    // assignment replaces it.
    View view;
    view = finder.findRequiredView(source, R.id.app_version, "field 'versionApp'");
    target.versionApp = (TextView) view;
    // The HQ checkbox is both stored and clickable; its click runs setHq, which writes the
    // preference and sets the checked state itself.
    view = finder.findRequiredView(source, R.id.settings_hq, "field 'settings_hq' and method 'setHq'");
    target.settings_hq = (CheckBox) view;
    // A DebouncingOnClickListener ignores a click that arrives while an earlier click from any
    // debouncing listener is still pending, so a quick double tap runs the action once.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.setHq();
        }
      });
    // From here on, views are looked up only to attach listeners, and nothing about them is stored
    // in target.
    view = finder.findRequiredView(source, R.id.settings_bank, "method 'goBank'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goBank();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_analytics, "method 'goAnalytics'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goAnalytics();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_find_friends, "method 'goFindFriend'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goFindFriend();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_family_tree, "method 'goTree'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goTree();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_send_shortcode, "method 'goShortCode'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goShortCode();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_faq, "method 'goFaq'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goFaq();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_general, "method 'goGeneral'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goGeneral();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_profile, "method 'goProfile'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goProfile();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_social, "method 'goSocial'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goSocial();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_notifications, "method 'goNotifs'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goNotifs();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_privacy, "method 'goPrivacy'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goPrivacy();
        }
      });
    view = finder.findRequiredView(source, R.id.settings_support, "method 'goSupport'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goSupport();
        }
      });
    // Logout uses the same debouncing, so a rapid second tap does not call goLogout again.
    view = finder.findRequiredView(source, R.id.settings_logout, "method 'goLogout'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.goLogout();
        }
      });
  }

  /**
   * Nulls only the two fields that inject assigned; the click listeners stay on the views and
   * still point at target.
   */
  public static void reset(com.fennera.tsu.activities.settings.SettingsActivity target) {
    target.versionApp = null;
    target.settings_hq = null;
  }
}
