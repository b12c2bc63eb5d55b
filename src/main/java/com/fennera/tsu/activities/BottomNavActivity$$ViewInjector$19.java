/*
 * Debounced click listener bound to one activity; each click the base class passes on calls that
 * activity's OpenSearch.
 */
package com.fennera.tsu.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class BottomNavActivity$$ViewInjector$19 extends DebouncingOnClickListener {
  final BottomNavActivity target;

  BottomNavActivity$$ViewInjector$19(BottomNavActivity target) {
    this.target = target;
  }

  @Override public void doClick(View p0) {
    target.OpenSearch();
  }
}
