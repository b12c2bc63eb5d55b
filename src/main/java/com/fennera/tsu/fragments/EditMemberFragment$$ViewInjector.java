/*
 * Binds the member-editing screen to its layout. inject looks up the paging list, the search
 * container, the search field and the search progress bar in the source and stores each on the
 * target. reset sets the same four fields back to null.
 */
package com.fennera.tsu.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagingRecyclerView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class EditMemberFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.EditMemberFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pagingListView, "field 'listView'");
    target.listView = (PagingRecyclerView) view;
    view = finder.findRequiredView(source, R.id.search_layout, "field 'searchContainer'");
    target.searchContainer = view;
    view = finder.findRequiredView(source, R.id.search_edit, "field 'searchEditText'");
    target.searchEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.progressbar_circular, "field 'searchProgress'");
    target.searchProgress = (CircularProgressBar) view;
  }

  /**
   * The fields are cleared in the same order they were set in inject.
   */
  public static void reset(com.fennera.tsu.fragments.EditMemberFragment target) {
    target.listView = null;
    target.searchContainer = null;
    target.searchEditText = null;
    target.searchProgress = null;
  }
}
