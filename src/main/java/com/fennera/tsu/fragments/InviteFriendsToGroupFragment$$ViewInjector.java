/*
 * Binds the fragment's four view fields to views looked up by resource id in an inflated layout,
 * and clears them again. `inject` is meant to run after the layout is inflated. `reset` nulls the
 * same fields once the views are no longer needed.
 */
package com.fennera.tsu.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagingListView;

public class InviteFriendsToGroupFragment$$ViewInjector {
  /**
   * `findRequiredView` is the ButterKnife lookup for a view that must exist. The quoted field text
   * names the field in its failure message if the id is absent from the source layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.InviteFriendsToGroupFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pagingListView, "field 'listView'");
    target.listView = (PagingListView) view;
    view = finder.findRequiredView(source, R.id.search_layout, "field 'searchLayout'");
    target.searchLayout = view;
    view = finder.findRequiredView(source, R.id.no_data, "field 'no_friends'");
    target.no_friends = view;
    target.searchEdittext = (EditText) finder.findRequiredView(source, R.id.search_edit, "field 'searchEdittext'");
  }

  /**
   * Nulls exactly the four fields that `inject` sets, so the fragment keeps no view references
   * after the view is gone.
   */
  public static void reset(com.fennera.tsu.fragments.InviteFriendsToGroupFragment target) {
    target.listView = null;
    target.searchLayout = null;
    target.no_friends = null;
    target.searchEdittext = null;
  }
}
