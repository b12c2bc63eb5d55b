/*
 * Binds a VerifyAccountActivity's views and click handlers from a layout source. inject looks up
 * each required id, casts it to the field's widget type and assigns it, then attaches debounced
 * click listeners that forward to close, back, verifyAccount and resendCode. reset clears the six
 * view fields again and leaves the listeners on the views themselves.
 */
package com.fennera.tsu.activities.start;

import android.view.View;

import butterknife.ButterKnife;

import com.fennera.tsu.R;

public class VerifyAccountActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.activities.start.VerifyAccountActivity target, Object source) {
    View view;
    // Each lookup is required, so a layout lacking one of these ids fails here instead of leaving
    // a null field; the quoted text names the field in that failure.
    view = finder.findRequiredView(source, R.id.error_message, "field 'error_message'");
    target.error_message = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.code, "field 'code'");
    target.code = (android.widget.EditText) view;
    view = finder.findRequiredView(source, R.id.verify_intro, "field 'verify_intro'");
    target.verify_intro = (android.widget.TextView) view;
    // Field top is bound to id imageTop, and the description string uses the field name.
    view = finder.findRequiredView(source, R.id.imageTop, "field 'top'");
    target.top = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.loading_login, "field 'loading_login'");
    target.loading_login = (fr.castorflex.android.circularprogressbar.CircularProgressBar) view;
    view = finder.findRequiredView(source, R.id.form_layout_scroll, "field 'form_layout_scroll'");
    target.form_layout_scroll = (android.widget.ScrollView) view;
    // From here on the views are not stored. Each one only gets a listener that calls the matching
    // activity method, and the debouncing drops closely repeated clicks.
    view = finder.findRequiredView(source, R.id.ab_skip, "method 'close'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.close();
        }
      });
    view = finder.findRequiredView(source, R.id.ab_back, "method 'back'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.back();
        }
      });
    view = finder.findRequiredView(source, R.id.submit, "method 'verifyAccount'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.verifyAccount();
        }
      });
    view = finder.findRequiredView(source, R.id.resend_code, "method 'resendCode'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.resendCode();
        }
      });
  }

  public static void reset(com.fennera.tsu.activities.start.VerifyAccountActivity target) {
    target.error_message = null;
    target.code = null;
    target.verify_intro = null;
    target.top = null;
    target.loading_login = null;
    target.form_layout_scroll = null;
  }
}
