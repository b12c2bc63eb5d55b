/*
 * Binds the sign-up URL picker screen to its layout. It copies the three address input views into
 * the activity's fields. It also wires seven buttons so that each tap calls the activity method of
 * the same name. inject must run after the activity's content view is set, so that the ids can be
 * found; reset clears the references again.
 */
package com.fennera.tsu.activities.start;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

public class SelectUrlActivity$$ViewInjector {
  /**
   * Each lookup fails with an exception naming the field or method if the id is absent from
   * source, so a layout missing any of the ten views stops the screen at startup.
   * DebouncingOnClickListener drops taps that arrive in quick succession, so a double tap starts
   * only one environment switch.
   */
  public static void inject(ButterKnife.Finder finder, final SelectUrlActivity target, Object source) {
    View view ;
    view = finder.findRequiredView(source, R.id.custom_url_base, "field 'custom_url_base'");
    target.custom_url_base = (EditText) view;
    view = finder.findRequiredView(source, R.id.custom_url_ads, "field 'custom_url_ads'");
    target.custom_url_ads = (EditText) view;
    view = finder.findRequiredView(source, R.id.custom_url_notifs, "field 'custom_url_notifs'");
    target.custom_url_notifs = (EditText) view;
    view = finder.findRequiredView(source, R.id.int0, "method 'int0'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.int0();
        }
      });
    view = finder.findRequiredView(source, R.id.int1, "method 'int1'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.int1();
        }
      });
    view = finder.findRequiredView(source, R.id.int2, "method 'int2'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.int2();
        }
      });
    view = finder.findRequiredView(source, R.id.int3, "method 'int3'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.int3();
        }
      });
    view = finder.findRequiredView(source, R.id.staging, "method 'staging'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.staging();
        }
      });
    view = finder.findRequiredView(source, R.id.prod, "method 'prod'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.prod();
        }
      });
    view = finder.findRequiredView(source, R.id.custom, "method 'custom'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.custom();
        }
      });
  }

  /**
   * Only the three text fields are cleared; the click listeners stay attached to their views.
   */
  public static void reset(SelectUrlActivity target) {
    target.custom_url_base = null;
    target.custom_url_ads = null;
    target.custom_url_notifs = null;
  }
}
