/*
 * Binds the five view fields of GroupsFragment from a layout source and later clears them. inject
 * looks up each view by its ID through the ButterKnife finder and casts it to the field's type.
 * reset nulls the same five fields so the fragment keeps no view references.
 */
package com.fennera.tsu.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagerSlidingTabStrip;
import com.fennera.tsu.views.PagingRecyclerView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class GroupsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.GroupsFragment target, Object source) {

    View view;
    // The third argument names the field, so the error raised for a missing ID says which binding
    // failed.
    view = finder.findRequiredView(source, R.id.viewPager, "field 'viewPager'");
    target.viewPager = (ViewPager) view;

    view = finder.findRequiredView(source, R.id.tabs, "field 'tabs'");
    target.tabs = (PagerSlidingTabStrip) view;

    view = finder.findRequiredView(source, R.id.list, "field 'listView'");
    target.listView = (PagingRecyclerView) view;

    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'listviewPullToRefresh'");
    target.listviewPullToRefresh = (PullToRefreshLayout) view;

    view = finder.findRequiredView(source, R.id.no_data, "field 'no_data'");
    target.no_data = (RelativeLayout) view;
  }

  /**
   * Clears exactly the fields inject set.
   */
  public static void reset(com.fennera.tsu.fragments.GroupsFragment target) {
    target.viewPager = null;
    target.tabs = null;
    target.listView = null;
    target.listviewPullToRefresh = null;
    target.no_data = null;
  }
}
