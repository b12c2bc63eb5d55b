/*
 * Binds the pager activity's two view fields: inject looks up the tab strip and view pager by id
 * in the source with findRequiredView, which throws when a view is missing, and casts them, while
 * reset sets both fields back to null.
 */
package com.fennera.tsu.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagerSlidingTabStrip;

public class RightPanelPagerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.activities.RightPanelPagerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (PagerSlidingTabStrip) view;
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;
  }

  public static void reset(com.fennera.tsu.activities.RightPanelPagerActivity target) {
    target.tabs = null;
    target.viewPager = null;
  }
}
