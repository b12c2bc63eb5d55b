/*
 * Binds an InMyNetworkFragment's views from a source object into its fields, and clears them
 * again. inject looks up each view by id through the finder, casts it to the field's type and
 * stores it, and attaches click listeners that forward to the fragment's updateNotif and
 * goSettings. reset sets the same nine fields back to null. The fragment must not touch these
 * fields before inject has run or after reset.
 */
package com.fennera.tsu.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class InMyNetworkFragment$$ViewInjector {
  /**
   * Each findRequiredView call gets a description naming the field, and sometimes the method, for
   * the failure raised when no view with that id exists. The target is final so the anonymous
   * listeners below can call back into it.
   */
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.InMyNetworkFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820920, "field 'listView'");
    target.listView = (com.fennera.tsu.views.PagingListView) view;
    view = finder.findRequiredView(source, 2131820926, "field 'no_data'");
    target.no_data = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131820924, "field 'ptr_layout'");
    target.ptr_layout = (uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout) view;
    view = finder.findRequiredView(source, 2131821142, "field 'optin_layout'");
    target.optin_layout = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, 2131821146, "field 'optin_disclamer'");
    target.optin_disclamer = (android.widget.TextView) view;
    // This one view fills the optin_go field and also gets the click listener that calls
    // updateNotif.
    view = finder.findRequiredView(source, 2131821148, "field 'optin_go' and method 'updateNotif'");
    target.optin_go = (android.widget.LinearLayout) view;
    // DebouncingOnClickListener suppresses rapid repeated clicks and only forwards the rest to
    // doClick.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view) {
          target.updateNotif();
        }
      });
    view = finder.findRequiredView(source, 2131821147, "field 'optin_nogo' and method 'goSettings'");
    target.optin_nogo = (android.widget.TextView) view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View view) {
          target.goSettings();
        }
      });
    view = finder.findRequiredView(source, 2131821145, "field 'optin_title'");
    target.optin_title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131820921, "field 'parent'");
    target.parent = (android.widget.RelativeLayout) view;
  }

  /**
   * Only the fields are cleared; the click listeners stay on the views themselves.
   */
  public static void reset(com.fennera.tsu.fragments.InMyNetworkFragment target) {
    target.listView = null;
    target.no_data = null;
    target.ptr_layout = null;
    target.optin_layout = null;
    target.optin_disclamer = null;
    target.optin_go = null;
    target.optin_nogo = null;
    target.optin_title = null;
    target.parent = null;
  }
}
