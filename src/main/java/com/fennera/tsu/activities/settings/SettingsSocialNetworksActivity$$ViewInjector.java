/*
 * Binds the social-network settings screen's views to fields of SettingsSocialNetworksActivity and
 * connects its three buttons to the activity's click methods. inject looks up each required view
 * by id in the source, casts it and stores it on the target. It also gives the Twitter, Facebook
 * and Instagram buttons listeners that call onTwitterClick, onFacebookClick and onInstagramClick.
 * reset nulls the same seven fields afterwards.
 */
package com.fennera.tsu.activities.settings;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class SettingsSocialNetworksActivity$$ViewInjector {
  /**
   * The single view local is reused for every lookup; the description string names the field and
   * handler reported when a required id cannot be found in source.
   */
  public static void inject(final ButterKnife.Finder finder, final SettingsSocialNetworksActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.twitterBtn, "field 'twitterBtn' and method 'onTwitterClick'");
    target.twitterBtn = (TextView) view;
    // The ButterKnife debouncing wrapper collapses rapid repeat taps, so one burst of taps starts
    // at most one login or disconnect.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onTwitterClick();
        }
      });
    view = finder.findRequiredView(source, R.id.fbBtn, "field 'fbBtn' and method 'onFacebookClick'");
    target.fbBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onFacebookClick();
        }
      });
    view = finder.findRequiredView(source, R.id.instagramBtn, "field 'instagramBtn' and method 'onInstagramClick'");
    target.instagramBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.onInstagramClick();
        }
      });
    // The three user labels and the progress overlay are display-only, so they are stored without
    // listeners.
    view = finder.findRequiredView(source, R.id.userTwitter, "field 'userTwitter'");
    target.userTwitter = (TextView) view;
    view = finder.findRequiredView(source, R.id.userFacebook, "field 'userFacebook'");
    target.userFacebook = (TextView) view;
    view = finder.findRequiredView(source, R.id.userInstagram, "field 'userInstagram'");
    target.userInstagram = (TextView) view;
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = (RelativeLayout) view;
  }

  /**
   * Nulls all seven fields that inject set, so the activity drops its view references; the click
   * listeners stay on the views themselves.
   */
  public static void reset(SettingsSocialNetworksActivity target) {
    target.twitterBtn = null;
    target.fbBtn = null;
    target.instagramBtn = null;
    target.userTwitter = null;
    target.userFacebook = null;
    target.userInstagram = null;
    target.progress = null;
  }
}
