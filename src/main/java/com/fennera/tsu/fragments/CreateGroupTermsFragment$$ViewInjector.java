/*
 * Binds the group terms screen to its layout. inject finds the web view and the accept and decline
 * buttons in the source, and stores the web view on the target. Clicks on the two buttons go
 * through debouncing listeners to acceptPromotion and declinePromotion.
 */
package com.fennera.tsu.fragments;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class CreateGroupTermsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.CreateGroupTermsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = (WebView) view;
    view = finder.findRequiredView(source, R.id.btn_accept, "method 'acceptPromotion'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.acceptPromotion();
        }
      });
    view = finder.findRequiredView(source, R.id.btn_decline, "method 'declinePromotion'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.declinePromotion();
        }
      });
  }

  /**
   * Only the web view field is cleared here; the click listeners stay on their buttons.
   */
  public static void reset(com.fennera.tsu.fragments.CreateGroupTermsFragment target) {
    target.webview = null;
  }
}
