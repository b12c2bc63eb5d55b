/*
 * Binds the contact fragment's views from an inflated source: each findRequiredView call looks up
 * one id and the result is cast into the matching field of the target. The follow-all view also
 * gets a debounced click listener that calls followAll on the target. reset sets the same four
 * fields back to null.
 */
package com.fennera.tsu.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagingListView;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class AccessContactFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.fragments.AccessContactFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.pagingListView, "field 'listView'");
    target.listView = (PagingListView) view;
    view = finder.findRequiredView(source, R.id.search_edit, "field 'searchEdit'");
    target.searchEdit = (EditText) view;
    view = finder.findRequiredView(source, R.id.progressbar_circular, "field 'progress'");
    target.progress = (CircularProgressBar) view;
    // This single view fills both the follow_all field and the click binding, which is why its
    // description names a field and a method.
    view = finder.findRequiredView(source, R.id.follow_all, "field 'follow_all' and method 'followAll'");
    target.follow_all = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.followAll();
        }
      });
  }

  /**
   * Clears exactly the fields that inject assigned.
   */
  public static void reset(com.fennera.tsu.fragments.AccessContactFragment target) {
    target.listView = null;
    target.searchEdit = null;
    target.progress = null;
    target.follow_all = null;
  }
}
