/*
 * Looks up GroupFragment's pull-to-refresh layout and paging list by resource id in the given
 * source and casts each view into its field; reset nulls both fields so the fragment stops holding
 * them.
 */
package com.fennera.tsu.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagingRecyclerView;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;

public class GroupFragment$$ViewInjector {
  /**
   * Each lookup uses findRequiredView, so a layout lacking either id fails here, with the field
   * name in the message.
   */
  public static void inject(ButterKnife.Finder finder, final GroupFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ptr_layout, "field 'pullToRefreshLayout'");
    target.pullToRefreshLayout = (PullToRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.list, "field 'pagingListView'");
    target.pagingListView = (PagingRecyclerView) view;
  }

  public static void reset(GroupFragment target) {
    target.pullToRefreshLayout = null;
    target.pagingListView = null;
  }
}
