/*
 * Connects the reset-password activity's fields to their views and routes taps on the sign-in link
 * and the reset button to signIn and sendReset. It runs once after the layout is set, and reset
 * then nulls the seven fields.
 */
package com.fennera.tsu.activities.start;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

/**
 * Binds the reset-password views and wires the sign-in and reset clicks with debouncing. Every
 * lookup is required.
 */
public class ResetPasswordActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.fennera.tsu.activities.start.ResetPasswordActivity target, Object source) {
    View view;
    // The progress field is bound to the view with id loading_login.
    view = finder.findRequiredView(source, R.id.loading_login, "field 'progress'");
    target.progress = (CircularProgressBar) view;
    view = finder.findRequiredView(source, R.id.error_message, "field 'error_message'");
    target.error_message = (TextView) view;
    // The email input is looked up under the id inviteCode, so the layout must use that id for it.
    view = finder.findRequiredView(source, R.id.inviteCode, "field 'emailInput'");
    target.emailInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.intro, "field 'intro'");
    target.intro = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageTop, "field 'top'");
    target.top = (ImageView) view;
    // One view serves as both the signIn field and a click target, hence the combined description
    // reported if it is missing.
    view = finder.findRequiredView(source, R.id.signIn, "field 'signIn' and method 'signIn'");
    target.signIn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.signIn();
        }
      });
    view = finder.findRequiredView(source, R.id.space, "field 'space'");
    target.space = (View) view;
    // The reset button is wired by id only and gets no field.
    view = finder.findRequiredView(source, R.id.joinBtn, "method 'sendReset'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View p0
        ) {
          target.sendReset();
        }
      });
  }

  /**
   * Clears the fields set in inject; the click listeners stay on their views.
   */
  public static void reset(com.fennera.tsu.activities.start.ResetPasswordActivity target) {
    target.progress = null;
    target.error_message = null;
    target.emailInput = null;
    target.intro = null;
    target.top = null;
    target.signIn = null;
    target.space = null;
  }
}
