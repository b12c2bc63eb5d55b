/*
 * Runs the account signup form. The user enters name, username, email, password, phone, birthday
 * and gender. A Join tap validates these locally in a fixed order and reports only the first
 * failure. After that the server checks whether the username is available, the form is posted, the
 * returned session values are saved to preferences, and the next screen opens. The phone/mail
 * toggle sets isPhone, which decides whether a phone number is required, which verify_method is
 * sent and which screen follows. calendar holds the chosen birth date and feeds both the age check
 * and the posted birth fields. A separate Twitter path confirms that the authorized account
 * matches the typed username and then sends its tokens through connect.
 */
package com.fennera.tsu.activities.start;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.datetimepicker.date.DatePickerDialog;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.WebViewActivity;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own date listener: pickBirthday passes this to the picker, so a chosen date arrives
 * in onDateSet.
 */
public class SignupFormActivity extends BaseActivity implements DatePickerDialog.OnDateSetListener {

  /**
   * Serves as the anchor for every Utils.showSnackFromTop message. It is also clicked
   * programmatically at the start of resetFields, checkValidusername and postSignupValues.
   */
  @InjectView(R.id.error_message) TextView error_message;
  @InjectView(R.id.signup_birthday) TextView birthDate;

  @OnClick(R.id.signup_birthday)
  void pickBirthday() {
    // Opens on calendar's current fields. The first time, that is today's day and month thirteen
    // years back, as set in onCreate; after a pick it reopens on the last chosen date.
    DatePickerDialog.newInstance(this, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
        calendar.get(Calendar.DAY_OF_MONTH)).show(getFragmentManager(), "datePicker");
  }

  @InjectView(R.id.signup_gender) TextView gender;

  @OnClick(R.id.signup_gender)
  void pickGender(View v) {
    pickFromPopup(v);
  }

  @InjectView(R.id.phone_verify_two) TextView phone_verify_two;
  @InjectView(R.id.mail_verify_two) TextView mail_verify_two;
  @InjectView(R.id.phone_verify_one) ImageView phone_verify_one;
  @InjectView(R.id.mail_verify_one) ImageView mail_verify_one;

  /**
   * Phone mode: the phone field becomes required in validateFields, verify_method is posted as
   * "phone", and VerifyAccountActivity follows a successful signup. Phone's check image and text
   * are highlighted and mail's are greyed.
   */
  @OnClick({ R.id.phone_verify_two, R.id.phone_verify_one })
  void phoneVerify() {
    isPhone = true;
    phone_verify_one.setImageResource(R.drawable.signup_check_on);
    phone_verify_two.setTextColor(getResources().getColor(R.color.tsu_color));
    mail_verify_one.setImageResource(R.drawable.signup_check_off);
    mail_verify_two.setTextColor(getResources().getColor(R.color.gray_divider));
    phone.setHint(getString(R.string.phone_number));
  }

  /**
   * Mail mode: an empty phone field passes validation, as its hint now says, and a successful
   * signup leads to ProfileBioActivity instead.
   */
  @OnClick({ R.id.mail_verify_one, R.id.mail_verify_two })
  void mailVerify() {
    isPhone = false;
    phone_verify_one.setImageResource(R.drawable.signup_check_off);
    phone_verify_two.setTextColor(getResources().getColor(R.color.gray_divider));
    mail_verify_one.setImageResource(R.drawable.signup_check_on);
    mail_verify_two.setTextColor(getResources().getColor(R.color.tsu_color));
    phone.setHint(getString(R.string.phone_optional));
  }

  @InjectView(R.id.loading_login) CircularProgressBar progress;
  @InjectView(R.id.form_layout_scroll) ScrollView form_layout_scroll;
  @InjectView(R.id.signup_firstname) EditText firstname;
  @InjectView(R.id.signup_lastname) EditText lastname;
  @InjectView(R.id.signup_username) EditText username;
  @InjectView(R.id.signup_email) EditText email;
  @InjectView(R.id.signup_pwd) EditText password;
  @InjectView(R.id.signup_phone) EditText phone;
  @InjectView(R.id.signup_phone_code) TextView signup_phone_code;

  /**
   * Opens the country code list. onActivityResult fills signup_phone_code whenever a returned
   * intent carries a "code" extra.
   */
  @OnClick(R.id.signup_phone_code)
  void pickCode(View v) {
    startActivitySliding(new Intent(SignupFormActivity.this, CountryCodeActivity.class));
  }

  @OnClick(R.id.clodsebtn)
  void closeTwitterPanel(View v) {
    findViewById(R.id.twitterLayout).setVisibility(View.GONE);
  }

  @OnClick(R.id.change_username)
  void changeUsername(View v) {
    // Hides the Twitter panel and clears the username so that a different one can be typed.
    findViewById(R.id.twitterLayout).setVisibility(View.GONE);
    username.setText("");
  }

  @OnClick(R.id.verify_twitter)
  void verifyTwitter(View v) {
    // The client is kept in a field because onActivityResult must pass activity results to it for
    // authorize to complete. Each tap replaces the previous client.
    mTwitterAuthClient = new TwitterAuthClient();
    mTwitterAuthClient.authorize(SignupFormActivity.this,
        new com.twitter.sdk.android.core.Callback<TwitterSession>() {
          @Override
          public void success(Result<TwitterSession> result) {
            // Uses exact, case-sensitive String.equals, so an account named "Alice" does not match
            // a typed "alice" and ends in the wrong-account message.
            if (result.data.getUserName().equals(username.getText().toString())) {
              findViewById(R.id.twitterLayout).setVisibility(View.GONE);
              Map<String, String> params = new HashMap<>();
              params.put("authentication[provider]", "twitter");
              // Appending "" turns the numeric user id into the string the params map needs.
              params.put("authentication[provider_user_id]", result.data.getUserId() + "");
              params.put("authentication[provider_username]", result.data.getUserName());
              params.put("authentication[token]", result.data.getAuthToken().token);
              params.put("authentication[token_secret]", result.data.getAuthToken().secret);
              // The provider, id, name, token and secret are sent as bracketed form keys through
              // connect.
              connect(params);
            } else {
              showSnack(getString(R.string.sorry_wrong_account));
            }
          }

          @Override public void failure(TwitterException e) {
            showSnack(getString(R.string.sorry_twitter));
          }
        });
  }

  @OnClick(R.id.signupBtn)
  void signUp(View v) {
    trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_sign_in),
        getString(R.string.ga_join));
    // Clicks error_message before validating. resetFields repeats that click as its first step.
    error_message.performClick();
    validateFields();
  }

  @OnClick(R.id.agree_term)
  void openTerms(View v) {
    trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_sign_in),
        getString(R.string.ga_terms_conditions));
    // Stores the terms URL in data() before WebViewActivity starts, so it is in place when that
    // activity opens.
    data().setCurrentUrl(getString(R.string.terms_url));
    startActivitySliding(new Intent(SignupFormActivity.this, WebViewActivity.class));
  }

  @OnClick(R.id.ab_back)
  void back() {
    // Returns to SignUpActivity and finishes this form, so anything typed here is dropped.
    startActivityFading(new Intent(SignupFormActivity.this, SignUpActivity.class));
    finish();
  }

  /**
   * Holds the localized label of the chosen popup item and is posted as user[gender]. It stays
   * empty until an item is picked.
   */
  private String genderStr = "";
  /**
   * Starts in phone mode to match the phone hint set by phoneVerify.
   */
  private boolean isPhone = true;

  /**
   * Stores the birth date. onCreate sets it to thirteen years before the current moment, onDateSet
   * replaces its year, month and day, and its time of day stays at the moment onCreate ran.
   */
  private Calendar calendar;
  private DateFormat dateFormat;
  /**
   * A long date style in the device locale, used to display the chosen birthday.
   */
  private DateFormat localeFormat;
  private TwitterAuthClient mTwitterAuthClient;

  /**
   * Handles two kinds of result on every call. A "code" extra updates the calling code, and the
   * Twitter client, once created, receives all results, including those that are not its own.
   */
  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (data != null && data.hasExtra("code")) {
      signup_phone_code.setText(Utils.getCountryCallingCode(this, data.getStringExtra("code")));
    }
    if (mTwitterAuthClient != null) {
      mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before ButterKnife.inject, because inject looks up the views by id in
    // it. resetFields comes after inject because it uses those fields.
    setContentView(R.layout.activity_signup_form);
    //Inject all views
    ButterKnife.inject(this);

    // Gives the password field the default typeface while PasswordTransformationMethod masks what
    // is typed.
    password.setTypeface(Typeface.DEFAULT);
    password.setTransformationMethod(new PasswordTransformationMethod());

    resetFields();

    calendar = Calendar.getInstance();
    // Moves only the year back: year Y becomes Y minus 13, with month, day and time unchanged.
    // This is the picker's starting date.
    calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR) - 13);
    dateFormat = new SimpleDateFormat("yyyy-MM-dd");
    localeFormat = DateFormat.getDateInstance(DateFormat.LONG, Locale.getDefault());
    progress.setVisibility(View.GONE);

    // Sets the calling code shown by default, before any pick, by passing null as the country.
    signup_phone_code.setText(Utils.getCountryCallingCode(this, null));

    final View activityRootView = findViewById(R.id.root);
    // Runs on every layout pass. When the window's root view is more than 100 pixels taller than
    // this activity's root view, the form is scrolled to the top if focus is in one of five text
    // fields. Password focus does not trigger the scroll.
    activityRootView.getViewTreeObserver()
        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
          @Override public void onGlobalLayout() {
            int heightDiff =
                activityRootView.getRootView().getHeight() - activityRootView.getHeight();
            // Example: a root view 1920 pixels tall and an activity root 1100 pixels tall give
            // 820, above 100, so the scroll is posted. A difference of 80 does nothing.
            if (heightDiff > 100) {
              // Posting defers the focus check and scroll until after the current layout pass has
              // finished.
              new Handler().post(new Runnable() {
                @Override public void run() {
                  if (getWindow() != null && getWindow().getCurrentFocus() != null) {
                    switch (getWindow().getCurrentFocus().getId()) {
                      case R.id.signup_firstname:
                      case R.id.signup_lastname:
                      case R.id.signup_username:
                      case R.id.signup_phone:
                      case R.id.signup_email:
                        form_layout_scroll.scrollTo(0, 0);
                        break;
                    }
                  }
                }
              });
            }
          }
        });
  }

  /**
   * Restores black text and the default hint color on all eight inputs, so a field flagged by an
   * earlier validation no longer shows as an error.
   */
  void resetFields() {
    error_message.performClick();

    firstname.setTextColor(getResources().getColor(R.color.black));
    lastname.setTextColor(getResources().getColor(R.color.black));
    gender.setTextColor(getResources().getColor(R.color.black));
    birthDate.setTextColor(getResources().getColor(R.color.black));
    username.setTextColor(getResources().getColor(R.color.black));
    email.setTextColor(getResources().getColor(R.color.black));
    password.setTextColor(getResources().getColor(R.color.black));
    phone.setTextColor(getResources().getColor(R.color.black));
    firstname.setHintTextColor(getResources().getColor(R.color.default_hint));
    lastname.setHintTextColor(getResources().getColor(R.color.default_hint));
    gender.setHintTextColor(getResources().getColor(R.color.default_hint));
    birthDate.setHintTextColor(getResources().getColor(R.color.default_hint));
    password.setHintTextColor(getResources().getColor(R.color.default_hint));
    username.setHintTextColor(getResources().getColor(R.color.default_hint));
    email.setHintTextColor(getResources().getColor(R.color.default_hint));
    phone.setHintTextColor(getResources().getColor(R.color.default_hint));
  }

  /**
   * Each branch is reached only if every earlier one passed, so one failure colors one field and
   * shows one message. Empty fields are checked first by coloring the hint, which is what shows
   * while a field is empty. Length and format checks then color the typed text instead. Only when
   * every check passes does the username go to the server.
   */
  private void validateFields() {
    resetFields();

    if ("".equals(firstname.getText().toString())) {
      firstname.setHintTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_enter_firstname));
    } else if ("".equals(lastname.getText().toString())) {
      lastname.setHintTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_enter_lastname));
    } else if ("".equals(username.getText().toString())) {
      username.setHintTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_enter_username));
    } else if (isPhone && "".equals(phone.getText().toString())) {
      phone.setHintTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_enter_phone));
    } else if ("".equals(email.getText().toString())) {
      email.setHintTextColor(getResources().getColor(R.color.error_message));
      Utils.showSnackFromTop(error_message, getString(R.string.err_enter_email));
    } else if ("".equals(password.getText().toString())) {
      password.setHintTextColor(getResources().getColor(R.color.error_message));
      Utils.showSnackFromTop(error_message, getString(R.string.err_enter_password));
    } else if ("".equals(birthDate.getText().toString())) {
      birthDate.setHintTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_enter_birthday));
    } else if ("".equals(gender.getText().toString())) {
      gender.setHintTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_enter_gender));
    } else if (firstname.getText().toString().length() < 2) {
      firstname.setTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_firstname_length));
    } else if (lastname.getText().toString().length() < 2) {
      lastname.setTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_lastname_length));
    } else if (username.getText().toString().length() < 5) {
      username.setTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_username_length));
    } else if (!("".equals(phone.getText().toString())) && !PhoneNumberUtils.isGlobalPhoneNumber(
        phone.getText().toString())) {
      phone.setTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.please_enter_valid_phone));
    } else if (!Patterns.EMAIL_ADDRESS.matcher(email.getText().toString()).matches()) {
      email.setTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.please_enter_valid_email));
    } else if (password.getText().toString().length() < 8) {
      password.setTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_pwd_length));
    } else if (tooYoung()) {
      birthDate.setTextColor(getResources().getColor(R.color.error));
      Utils.showSnackFromTop(error_message, getString(R.string.err_too_young));
    } else {
      checkValidusername(username.getText().toString());
    }
  }

  /**
   * Moves the current moment back thirteen years and reports too young when that moment still
   * falls before the birth date, meaning the birthday is less than thirteen years ago. Both values
   * carry a time of day. An untouched calendar, set earlier in onCreate, therefore lies slightly
   * before today minus thirteen years and passes, but an untouched birthday has already failed the
   * empty-text check.
   */
  private boolean tooYoung() {
    Calendar today = Calendar.getInstance();
    today.add(Calendar.YEAR, -13);

    return today.before(calendar);
  }

  /**
   * The parameter shadows the username field, so the callback reads the EditText through
   * SignupFormActivity.this. Signup continues only when is_reserved is false and is_unique is
   * true. A missing key or a non-boolean value raises JSONException, which shows the generic
   * checking error.
   */
  public void checkValidusername(String username) {
    if (!TSUServerRequest.checkForConnection(this)) {
      showSnack(getString(R.string.no_internet));
    } else {
      progress.setVisibility(View.VISIBLE);

      error_message.performClick();

      TSUServerRequest.checkUserName(this, username, new Response.Listener<JSONObject>() {
        @Override public void onResponse(JSONObject jsonObject) {
          // The progress bar is hidden on every outcome, both here and in the error listener.
          progress.setVisibility(View.GONE);
          try {
            if (!jsonObject.getBoolean("is_reserved") && jsonObject.getBoolean("is_unique")) {
              postSignupValues(SignupFormActivity.this.username.getText().toString());
            } else {
              SignupFormActivity.this.username.setTextColor(
                  getResources().getColor(R.color.error));
              Utils.showSnackFromTop(error_message, getString(R.string.username_not_available));
            }
          } catch (JSONException e) {
            Utils.showSnackFromTop(error_message, getString(R.string.err_checking_username));
          }
        }
      }, new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
          progress.setVisibility(View.GONE);
          error.printStackTrace();
          Utils.showSnackFromTop(error_message, getString(R.string.err_checking_username));
        }
      });
    }
  }

  /**
   * Sends the form fields under bracketed keys along with the device's ANDROID_ID and the app
   * version. Connectivity is checked again because this runs after an asynchronous round trip.
   */
  private void postSignupValues(String username) {
    if (!TSUServerRequest.checkForConnection(this)) {
      showSnack(getString(R.string.no_internet));
    } else {
      HashMap<String, String> params = new HashMap<>();
      params.put("device_id", Settings.Secure.getString(SignupFormActivity.this.getContentResolver(),
          Settings.Secure.ANDROID_ID));
      params.put("app_version", Utils.getVersionApp(this));
      params.put("user[username]", username);
      params.put("user[firstname]", SignupFormActivity.this.firstname.getText().toString());
      // The first name is saved to preferences before the request is sent, so it stays stored even
      // if the signup fails.
      data().setPreference("firstname", SignupFormActivity.this.firstname.getText().toString());
      params.put("user[lastname]", SignupFormActivity.this.lastname.getText().toString());
      params.put("user[email]", SignupFormActivity.this.email.getText().toString());
      params.put("user[password]", SignupFormActivity.this.password.getText().toString());
      params.put("user[gender]", genderStr);
      params.put("birth_day", "" + calendar.get(Calendar.DAY_OF_MONTH));
      // Calendar months start at zero, so one is added. January is MONTH 0 and is posted as "1".
      params.put("birth_month", "" + (calendar.get(Calendar.MONTH) + 1));
      params.put("birth_year", "" + (calendar.get(Calendar.YEAR)));
      // Comes from the starting intent's "username" extra, and is null when that extra is absent.
      params.put("user[invited_by_username]", getIntent().getStringExtra("username"));
      if (!("".equals(SignupFormActivity.this.phone.getText().toString()))) {
        // The calling-code text is followed directly by the typed digits with no separator. An
        // empty phone field leaves the key out entirely.
        params.put("user[phone_number]", signup_phone_code.getText().toString()
            + SignupFormActivity.this.phone.getText().toString());
      }

      //verify_method : can be "phone" or "mail"
      params.put("verify_method", isPhone ? "phone" : "mail");
      trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_sign_in),
          isPhone ? getString(R.string.ga_verify_by_sms) : getString(R.string.ga_verify_by_mail));

      progress.setVisibility(View.VISIBLE);
      error_message.performClick();

      TSUServerRequest.postSignupValues(this, params, new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject jsonObject) {
              progress.setVisibility(View.GONE);
              // Sets "notseen" to false in the "tuto" preferences. commit writes the change
              // synchronously before the session values are stored.
              SharedPreferences sharedPref = getSharedPreferences("tuto", Context.MODE_PRIVATE);
              SharedPreferences.Editor editor = sharedPref.edit();
              editor.putBoolean("notseen", false);
              editor.commit();

              try {
                // If "data" or any required key is missing, the exception is swallowed and the
                // remaining stores are skipped, but the screen change below still happens.
                JSONObject jo = jsonObject.getJSONObject("data");
                data().setPreference("auth_token", jo.getString("auth_token"));
                data().setPreference("full_name", jo.getString("full_name"));
                data().setPreference("username", jo.getString("username"));
                data().setPreference("id", jo.getLong("id"));
                data().setPreference("email", email.getText().toString());
                data().setPreference("phone_number",
                    signup_phone_code.getText().toString() + phone.getText().toString());
                // The roles admin, sheriff and moderator all store "true". optString returns an
                // empty string when role is absent, which stores "false".
                if ("admin".equals(jo.optString("role"))
                    || "sheriff".equals(jo.optString("role"))
                    || "moderator".equals(jo.optString("role"))) {
                  data().setPreference("sheriff", "true");
                } else {
                  data().setPreference("sheriff", "false");
                }
              } catch (JSONException e) {
              }
              // Phone mode goes to VerifyAccountActivity with the isPhone extra, mail mode goes to
              // ProfileBioActivity, and the form finishes in both cases.
              if (isPhone) {
                startActivityFading(

                    new Intent(SignupFormActivity.this, VerifyAccountActivity.class).putExtra(
                        "isPhone", isPhone));
              } else {
                startActivityFading(new Intent(SignupFormActivity.this, ProfileBioActivity.class));
              }
              finish();
            }
          }, new Response.ErrorListener() {
        @Override public void onErrorResponse(VolleyError error) {
          progress.setVisibility(View.GONE);
          // A 500 status shows only the generic server message. Any other error is read from the
          // response body.
          if (error.networkResponse != null && error.networkResponse.statusCode == 500) {
            Utils.showSnackFromTop(error_message, getString(R.string.error_server));
          } else {
            try {
              String responseBody = new String(error.networkResponse.data, "utf-8");
              JSONObject jsonObject = new JSONObject(responseBody);
              // First reads "message" as an array and joins its entries with newlines before
              // trimming. For example, ["Email taken","Username taken"] becomes "Email
              // taken\nUsername taken".
              JSONArray jsonArray = jsonObject.getJSONArray("message");
              String errors = "";
              for (int i = 0; i < jsonArray.length(); i++) {
                errors += jsonArray.getString(i) + "\n";
              }
              Utils.showSnackFromTop(error_message, errors.trim());
            } catch (JSONException e) {
              // Reached when "message" is not an array. The body is parsed again and the message
              // is shown as a plain string.
              try {
                String responseBody = new String(error.networkResponse.data, "utf-8");
                JSONObject jsonObject = new JSONObject(responseBody);
                Utils.showSnackFromTop(error_message, jsonObject.optString("message").trim());
                // The localized email word is checked before the phone word, so a message that
                // mentions both colors only the email field.
                if (jsonObject.optString("message")
                    .toLowerCase()
                    .contains(getString(R.string.email).toLowerCase())) {
                  email.setTextColor(getResources().getColor(R.color.error));
                } else if (jsonObject.optString("message")
                    .toLowerCase()
                    .contains(getString(R.string.phone).toLowerCase())) {
                  phone.setTextColor(getResources().getColor(R.color.error));
                }
              } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
              } catch (JSONException e1) {
                e1.printStackTrace();
              }
            } catch (Exception exception) {
            }

            error.printStackTrace();
          }
        }
      });
    }
  }

  /**
   * Anchors the gender menu on the tapped view and hides the keyboard using that view's window
   * token. Each item sets genderStr and the displayed text to the same localized label. Returning
   * true marks the click as handled, and an unlisted item id leaves both values unchanged.
   */
  private void pickFromPopup(final View view) {
    PopupMenu popup = new PopupMenu(SignupFormActivity.this, view);
    popup.getMenuInflater().inflate(R.menu.popup_gender, popup.getMenu());
    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
      @Override public boolean onMenuItemClick(MenuItem item) {
        InputMethodManager imm =
            (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
          imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        switch (item.getItemId()) {
          case R.id.male:
            genderStr = getString(R.string.male);
            gender.setText(genderStr);
            break;
          case R.id.female:
            genderStr = getString(R.string.female);
            gender.setText(genderStr);
            break;
          case R.id.business:
            genderStr = getString(R.string.business);
            gender.setText(genderStr);
            break;
          case R.id.other:
            genderStr = getString(R.string.other);
            gender.setText(genderStr);
            break;
        }
        return true;
      }
    });

    popup.show();
  }

  /**
   * Sends the Twitter credentials built in verifyTwitter. The progress bar is shown first, and the
   * error listener hides it.
   */
  private void connect(Map<String, String> params) {
    if (!TSUServerRequest.checkForConnection(this)) {
      showSnack(getString(R.string.no_internet));
    } else {
      progress.setVisibility(View.VISIBLE);
      TSUServerRequest.requestConnectSocialNetwork(this, params,
          new Response.Listener<JSONObject>() {
            @Override public void onResponse(JSONObject data) {

            }
          }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
              progress.setVisibility(View.GONE);
            }
          });
    }
  }

  @Override public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear,
      int dayOfMonth) {
    // The picker's month is zero-based like Calendar's, so it is passed on unchanged. The time of
    // day kept in calendar does not change.
    calendar.set(year, monthOfYear, dayOfMonth);
    // Resets the text color to black, which clears the red that the too-young check may have
    // applied.
    birthDate.setTextColor(getResources().getColor(R.color.black));
    birthDate.setText(localeFormat.format(calendar.getTime()));
  }

}
