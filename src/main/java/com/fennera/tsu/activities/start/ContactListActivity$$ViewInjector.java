/*
 * Binds the list, skip label and back icon of ContactListActivity through the given Finder, and
 * routes clicks on skip and back to the activity's close and back methods through debouncing click
 * listeners. reset sets the three bound fields back to null.
 */
package com.fennera.tsu.activities.start;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;
import com.fennera.tsu.views.PagingListView;

public class ContactListActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ContactListActivity target, Object source) {
    View view;
    // findRequiredView fails with an error naming the field, rather than returning null, when the
    // id is missing.
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (PagingListView) view;
    view = finder.findRequiredView(source, R.id.ab_skip, "field 'ab_skip' and method 'close'");
    target.ab_skip = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.close();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_back, "field 'ab_back' and method 'back'");
    target.ab_back = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View view) {
          target.back();
        }
      });
  }

  public static void reset(ContactListActivity target) {
    target.listView = null;
    target.ab_skip = null;
    target.ab_back = null;
  }
}
