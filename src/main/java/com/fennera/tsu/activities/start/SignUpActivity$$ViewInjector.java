/*
 * Binds the invite-code screen's views into the activity's fields and routes taps on the sign-in
 * link and the join button to their handlers. Every lookup is required, so a missing id fails at
 * bind time.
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

public class SignUpActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final SignUpActivity target, Object source) {
    View view ;
    view = finder.findRequiredView(source, R.id.loading_login, "field 'progress'");
    target.progress = (CircularProgressBar) view;
    view = finder.findRequiredView(source, R.id.error_message, "field 'error_message'");
    target.error_message = (TextView) view;
    view = finder.findRequiredView(source, R.id.inviteCode, "field 'inviteCode'");
    target.inviteCode = (EditText) view;
    view = finder.findRequiredView(source, R.id.intro, "field 'intro'");
    target.intro = (TextView) view;
    view = finder.findRequiredView(source, R.id.imageTop, "field 'top'");
    target.top = (ImageView) view;
    // One view serves both as a field and as a click target; the field is set before the listener
    // is attached.
    view = finder.findRequiredView(source, R.id.signIn, "field 'signIn' and method 'signIn'");
    target.signIn = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.signIn();
        }
      });
    // Kept as a plain View with no cast, since it is only shown or hidden.
    view = finder.findRequiredView(source, R.id.space, "field 'space'");
    target.space = view;
    // The join button gets a listener but no field reference.
    view = finder.findRequiredView(source, R.id.joinBtn, "method 'join'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.join();
        }
      });
  }

  /**
   * Listeners are left on their views; only the seven references are dropped.
   */
  public static void reset(SignUpActivity target) {
    target.progress = null;
    target.error_message = null;
    target.inviteCode = null;
    target.intro = null;
    target.top = null;
    target.signIn = null;
    target.space = null;
  }
}
