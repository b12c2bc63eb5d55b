/*
 * Binds the four views of an InviteFriendsAsAdminToGroupFragment from a source object into its
 * fields through the finder, and nulls them again in reset.
 */
package com.fennera.tsu.fragments;

import android.view.View;

import butterknife.ButterKnife;

public class InviteFriendsAsAdminToGroupFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.InviteFriendsAsAdminToGroupFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131820920, "field 'listView'");
    target.listView = (com.fennera.tsu.views.PagingListView) view;
    view = finder.findRequiredView(source, 2131820926, "field 'no_friends'");
    target.no_friends = (android.widget.TextView) view;
    view = finder.findRequiredView(source, 2131821132, "field 'searchEdittext'");
    target.searchEdittext = (android.widget.EditText) view;
    view = finder.findRequiredView(source, 2131821136, "field 'searchLayout'");
    // The field is declared as a plain View, so no cast is needed here.
    target.searchLayout = view;
  }

  public static void reset(com.fennera.tsu.fragments.InviteFriendsAsAdminToGroupFragment target) {
    target.listView = null;
    target.no_friends = null;
    target.searchEdittext = null;
    target.searchLayout = null;
  }
}
