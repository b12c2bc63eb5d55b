/*
 * Connects the signup screen's layout to a SignupFormActivity. inject looks up each required view
 * by id in source, stores most of them in the activity's fields, and attaches click listeners that
 * pass taps on to the activity's handler methods. reset later nulls the stored view fields. inject
 * must run after the layout holding these ids is set, because findRequiredView fails when a view
 * is absent and uses the quoted description in its error message. One local variable is reused for
 * every lookup, so each listener is attached to the view found just before it.
 */
package com.fennera.tsu.activities.start;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.fennera.tsu.R;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class SignupFormActivity$$ViewInjector {
  /**
   * Captures target as final so that every listener calls back into the same activity instance
   * passed here. Views are bound in a fixed sequence, and a missing id stops the sequence at that
   * lookup, which leaves the later fields unset.
   */
  public static void inject(ButterKnife.Finder finder, final SignupFormActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.error_message, "field 'error_message'");
    target.error_message = (TextView) view;
    view = finder.findRequiredView(source, R.id.signup_birthday, "field 'birthDate' and method 'pickBirthday'");
    target.birthDate = (TextView) view;
    // Debouncing listeners ignore a quick second tap, so handlers such as signUp will not start
    // duplicate validation or requests from a double tap.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.pickBirthday();
        }
      });
    view = finder.findRequiredView(source, R.id.signup_gender, "field 'gender' and method 'pickGender'");
    target.gender = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          // The tapped view is passed on, and pickGender uses it as the anchor for the gender
          // popup.
          target.pickGender(p0);
        }
      });
    // The text label here and the image bound as phone_verify_one below both call phoneVerify, so
    // tapping either one switches the form to phone mode.
    view = finder.findRequiredView(source, R.id.phone_verify_two, "field 'phone_verify_two' and method 'phoneVerify'");
    target.phone_verify_two = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.phoneVerify();
        }
      });
    // The mail label and its image, bound as mail_verify_one below, both call mailVerify in the
    // same way.
    view = finder.findRequiredView(source, R.id.mail_verify_two, "field 'mail_verify_two' and method 'mailVerify'");
    target.mail_verify_two = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.mailVerify();
        }
      });
    view = finder.findRequiredView(source, R.id.phone_verify_one, "field 'phone_verify_one' and method 'phoneVerify'");
    target.phone_verify_one = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.phoneVerify();
        }
      });
    view = finder.findRequiredView(source, R.id.mail_verify_one, "field 'mail_verify_one' and method 'mailVerify'");
    target.mail_verify_one = (ImageView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.mailVerify();
        }
      });
    view = finder.findRequiredView(source, R.id.loading_login, "field 'progress'");
    target.progress = (CircularProgressBar) view;
    view = finder.findRequiredView(source, R.id.form_layout_scroll, "field 'form_layout_scroll'");
    target.form_layout_scroll = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.signup_firstname, "field 'firstname'");
    target.firstname = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_lastname, "field 'lastname'");
    target.lastname = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_username, "field 'username'");
    target.username = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_email, "field 'email'");
    target.email = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_pwd, "field 'password'");
    target.password = (EditText) view;
    view = finder.findRequiredView(source, R.id.signup_phone, "field 'phone'");
    target.phone = (EditText) view;
    // The phone code label is stored in a field and also opens the country code picker through
    // pickCode.
    view = finder.findRequiredView(source, R.id.signup_phone_code, "field 'signup_phone_code' and method 'pickCode'");
    target.signup_phone_code = (TextView) view;
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.pickCode(p0);
        }
      });
    // From here on, views are looked up only to receive clicks. No activity field keeps them, so
    // reset has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.clodsebtn, "method 'closeTwitterPanel'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.closeTwitterPanel(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.change_username, "method 'changeUsername'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.changeUsername(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.verify_twitter, "method 'verifyTwitter'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.verifyTwitter(p0);
        }
      });
    // A tap on the signup button starts the whole validation and request chain in signUp.
    view = finder.findRequiredView(source, R.id.signupBtn, "method 'signUp'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.signUp(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.agree_term, "method 'openTerms'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.openTerms(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.ab_back, "method 'back'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override public void doClick(View p0) {
          target.back();
        }
      });
  }

  /**
   * Nulls each of the sixteen view fields assigned in inject. Listeners already attached to the
   * views stay in place.
   */
  public static void reset(SignupFormActivity target) {
    target.error_message = null;
    target.birthDate = null;
    target.gender = null;
    target.phone_verify_two = null;
    target.mail_verify_two = null;
    target.phone_verify_one = null;
    target.mail_verify_one = null;
    target.progress = null;
    target.form_layout_scroll = null;
    target.firstname = null;
    target.lastname = null;
    target.username = null;
    target.email = null;
    target.password = null;
    target.phone = null;
    target.signup_phone_code = null;
  }
}
