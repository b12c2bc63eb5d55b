/*
 * Binds the login screen's views to LoginActivity fields and hooks up its click handlers. inject
 * looks up each view by id through the ButterKnife finder, casts it to the field's declared type
 * and stores it on the activity. For the four clickable views it attaches a
 * DebouncingOnClickListener that calls the matching activity method. reset sets the same ten
 * fields back to null.
 */
package com.fennera.tsu.activities.start;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class LoginActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final LoginActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from the layout, and the quoted description
    // names the field in that failure, so a renamed layout id breaks binding immediately rather
    // than leaving a null field.
    view = finder.findRequiredView(source, R.id.userName, "field 'userName'");
    target.userName = (EditText) view;
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = (EditText) view;
    view = finder.findRequiredView(source, R.id.loading_login, "field 'loading_login'");
    target.loading_login = (CircularProgressBar) view;
    view = finder.findRequiredView(source, R.id.loginBtn, "field 'loginBtn' and method 'login'");
    target.loginBtn = (Button) view;
    // The debouncing listener ignores rapid repeat taps, so a double tap on the login button does
    // not send two login requests.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.login();
        }
      });
    // No listener is attached here, so the view is cast and stored in one step.
    target.error_message = (TextView) finder.findRequiredView(source, R.id.error_message, "field 'error_message'");
    view = finder.findRequiredView(source, R.id.learn_more, "field 'learn_more' and method 'learn_more'");
    target.learn_more = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.learn_more();
        }
      });
    view = finder.findRequiredView(source, R.id.createAccountBtn, "field 'createAccountBtn' and method 'signup'");
    target.createAccountBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.signup();
        }
      });
    target.intro = (TextView) finder.findRequiredView(source, R.id.intro, "field 'intro'");
    // The layout id is imageTop but the activity field is named top.
    view = finder.findRequiredView(source, R.id.imageTop, "field 'top'");
    target.top = (ImageView) view;
    view = finder.findRequiredView(source, R.id.forgotPwdBtn, "field 'forgotPwdBtn' and method 'forgot'");
    target.forgotPwdBtn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          android.view.View p0
        ) {
          target.forgot();
        }
      });
  }

  /**
   * Any of these fields used after reset will throw NullPointerException.
   */
  public static void reset(LoginActivity target) {
    target.userName = null;
    target.password = null;
    target.loading_login = null;
    target.loginBtn = null;
    target.error_message = null;
    target.learn_more = null;
    target.createAccountBtn = null;
    target.intro = null;
    target.top = null;
    target.forgotPwdBtn = null;
  }
}
