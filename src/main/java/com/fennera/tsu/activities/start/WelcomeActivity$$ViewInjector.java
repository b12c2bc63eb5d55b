/*
 * Binds WelcomeActivity's view pager field and attaches debounced click listeners to the join,
 * learn more and login buttons, each calling the matching activity method; reset only clears
 * viewPager.
 */
package com.fennera.tsu.activities.start;

import android.view.View;

import butterknife.ButterKnife;

import com.fennera.tsu.R;

public class WelcomeActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.activities.start.WelcomeActivity target, Object source) {
    View view;
    // Required lookup: a layout without view_pager fails here, and the cast means the layout must
    // use InfiniteViewPager.
    view = finder.findRequiredView(source, R.id.view_pager, "field 'viewPager'");
    target.viewPager = (com.fennera.tsu.views.infinitepager.InfiniteViewPager) view;
    // The button views are not kept in fields; only their listeners hold the activity.
    view = finder.findRequiredView(source, R.id.join_btn, "method 'join'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.join();
        }
      });
    view = finder.findRequiredView(source, R.id.learn_more, "method 'learn_more'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.learn_more();
        }
      });
    view = finder.findRequiredView(source, R.id.login_btn, "method 'login'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
  }

  public static void reset(com.fennera.tsu.activities.start.WelcomeActivity target) {
    target.viewPager = null;
  }
}
