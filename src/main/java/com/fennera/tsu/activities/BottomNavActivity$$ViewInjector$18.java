/*
 * Debounced click listener holding one activity reference; each click that the base class lets
 * through calls OpenVideoLibrary on that activity.
 */
package com.fennera.tsu.activities;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class BottomNavActivity$$ViewInjector$18 extends DebouncingOnClickListener {
  final BottomNavActivity target;

  BottomNavActivity$$ViewInjector$18(BottomNavActivity target) {
    this.target = target;
  }

  @Override public void doClick(View p0) {
    target.OpenVideoLibrary();
  }
}
