/*
 * Binds HeaderReelPick's single click: inject attaches a debounced listener to the view with id
 * 2131755733 that calls createNew, and reset has no fields to clear.
 */
package com.fennera.tsu.views;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

public class HeaderReelPick$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.views.HeaderReelPick target, Object source) {
    View view;
    view = finder.findRequiredView(source, 2131755733, "method 'createNew'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.createNew(p0);
        }
      });
  }

  public static void reset(com.fennera.tsu.views.HeaderReelPick target) {
  }
}
