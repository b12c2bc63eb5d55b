/*
 * Binds the tutorial's skip label into its field and makes a tap on it call the activity's close
 * method, with repeated taps debounced; reset drops the field reference.
 */
package com.fennera.tsu.activities.start;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class TutoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final TutoActivity target, Object source) {
    View view ;
    view = finder.findRequiredView(source, R.id.close_tuto, "field 'skip' and method 'close'");
    target.skip = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.close();
        }
      });
  }

  public static void reset(TutoActivity target) {
    target.skip = null;
  }
}
