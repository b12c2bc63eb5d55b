/*
 * Binds FriendsListActivity's view fields and click handlers to views found in a source object,
 * and clears those fields again. inject looks up each view by id, casts it to the field's type and
 * stores it on the target. For follow_all, ab_skip and ab_back it also installs a debouncing click
 * listener that calls followAll, skip or back. reset nulls the six fields that inject sets.
 */
package com.fennera.tsu.activities.start;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class FriendsListActivity$$ViewInjector {
  /**
   * findRequiredView fails, with the description string in its message, when the id is absent from
   * the source. Each cast fails if the view's class differs from the field's type.
   */
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.activities.start.FriendsListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.listView, "field 'listView'");
    target.listView = (com.fennera.tsu.views.PagingListView) view;
    view = finder.findRequiredView(source, R.id.no_match, "field 'no_match'");
    target.no_match = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.follow_all, "field 'follow_all' and method 'followAll'");
    target.follow_all = (android.widget.TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.followAll();
        }
      });
    view = finder.findRequiredView(source, R.id.intro, "field 'intro'");
    target.intro = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ab_title, "field 'ab_title'");
    target.ab_title = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.ab_skip, "field 'ab_skip' and method 'skip'");
    target.ab_skip = (android.widget.TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.skip();
        }
      });
    // ab_back is looked up only to attach the back() listener. No field holds it, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.ab_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
  }

  public static void reset(com.fennera.tsu.activities.start.FriendsListActivity target) {
    target.listView = null;
    target.no_match = null;
    target.follow_all = null;
    target.intro = null;
    target.ab_title = null;
    target.ab_skip = null;
  }
}
