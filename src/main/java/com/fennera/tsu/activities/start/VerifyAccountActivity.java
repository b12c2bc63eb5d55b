/*
 * Lets a user confirm a sign-up by typing a code sent by phone or email, with the channel chosen
 * by the isPhone intent extra read in onCreate. Submitting posts the code plus the stored phone
 * number or email through TSUServerRequest; resending posts the channel, contact and username.
 * Both requests show the progress bar until a response or error arrives. A confirmed code, skip,
 * back button or system back each finish this screen and open ProfileBioActivity. Views must be
 * injected in onCreate before any click handler runs.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.webservice.TSUServerRequest;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class VerifyAccountActivity extends BaseActivity {

    @InjectView(R.id.error_message)
    TextView error_message;
    @InjectView(R.id.code)
    EditText code;
    @InjectView(R.id.verify_intro)
    TextView verify_intro;
    @InjectView(R.id.imageTop)
    ImageView top;
    @InjectView(R.id.loading_login)
    CircularProgressBar loading_login;

    @InjectView(R.id.form_layout_scroll)
    ScrollView form_layout_scroll;

    /**
     * Logs a skip event, then leaves for ProfileBioActivity. verifyAccount also calls this after a
     * good code, so that path logs the skip event too.
     */
    @OnClick(R.id.ab_skip)
    void close() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_verify_account), getString(R.string.ga_skip_verify));
        finish();
        startActivityFading(new Intent(this, ProfileBioActivity.class));
    }

    @OnClick(R.id.ab_back)
    void back() {
        finish();
        startActivityFading(new Intent(this, ProfileBioActivity.class));
    }

    /**
     * Starts true, but onCreate always overwrites it from the intent, where a missing extra gives
     * false and so the email path.
     */
    boolean isPhone = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_account);
        ButterKnife.inject(this);

        isPhone = getIntent().getBooleanExtra("isPhone", false);

        if (isPhone) {
            verify_intro.setText(getString(R.string.verify_phone));
            top.setImageResource(R.drawable.signup_verify_phone);
        } else {
            verify_intro.setText(getString(R.string.verify_mail));
            top.setImageResource(R.drawable.signup_verif_mail);
        }

        final View activityRootView = findViewById(R.id.root);

        // Runs on every layout pass of the root view and detects the soft keyboard by how much
        // shorter the root is than the window's root view.
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // Example: a 1920-pixel window root and a 1100-pixel activity root give 820, which
                // passes the check.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...

                    // The scroll is posted so it runs after the current layout pass, and only
                    // while some view in the window has focus, which keeps the bottom of the form
                    // visible above the keyboard.
                    new Handler().post(new Runnable() {
                        @Override
                        public void run() {
                            if (getWindow() != null && getWindow().getCurrentFocus() != null) {
                                form_layout_scroll.fullScroll(View.FOCUS_DOWN);
                            }
                        }
                    });
                }
            }
        });


    }


    /**
     * Does not call super, so system back does not return to the previous screen; it goes to
     * ProfileBioActivity like the toolbar back button.
     */
    @Override
    public void onBackPressed() {
        finish();
        startActivityFading(new Intent(this, ProfileBioActivity.class));
    }

    @OnClick(R.id.submit)
    void verifyAccount() {
        error_message.performClick();
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
        } else {
            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_verify_account), getString(R.string.ga_submit));
            // Only an exactly empty field is caught here; text made only of spaces is still sent
            // to the server.
            if ("".equals(code.getText().toString())) {
                Utils.showSnackFromTop(error_message, getString(R.string.err_no_code));
            } else {
                loading_login.setVisibility(View.VISIBLE);
                JSONObject params = new JSONObject();
                try {
                    params.put("code", code.getText().toString());
                    // The contact sent is the one saved in preferences under phone_number or
                    // email, not anything typed on this screen.
                    if (isPhone)
                        params.put("phone_number", data().getPreference("phone_number"));
                    else
                        params.put("email", data().getPreference("email"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Both callbacks hide the progress bar first, so it clears on every outcome.
                TSUServerRequest.requestVerify(this, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        loading_login.setVisibility(View.GONE);
                        if (!Utils.showError(VerifyAccountActivity.this, response)) {
                            // Success needs a data field that reads as boolean true; a missing
                            // field or false counts as a wrong code. showError returning true
                            // means an error was already reported, so nothing else is shown.
                            if (response.has("data") && response.optBoolean("data")) {
                                trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_verify_account), getString(R.string.ga_good_code));
                                close();
                            } else {
                                trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_verify_account), getString(R.string.ga_wrong_code));
                                Utils.showSnackFromTop(error_message, getString(R.string.wrong_code));
                            }
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading_login.setVisibility(View.GONE);
                        // A 404 status is reported as a wrong code. Any other error, including one
                        // with no network response, takes the generic path.
                        if (null != error.networkResponse && error.networkResponse.statusCode == 404) {
                            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_verify_account), getString(R.string.ga_wrong_code));
                            Utils.showSnackFromTop(error_message, getString(R.string.wrong_code));
                        } else {
                            Utils.showError(VerifyAccountActivity.this, error);
                            // Tries to read the error body as UTF-8 JSON and report that as well.
                            // With no network response or a non-JSON body, the exception is
                            // swallowed and only the first report stands.
                            try {
                                String responseBody = new String(error.networkResponse.data, "utf-8");
                                JSONObject jsonObject = new JSONObject(responseBody);
                                Utils.showError(VerifyAccountActivity.this, jsonObject);
                            } catch (JSONException e) {
                            } catch (Exception e) {
                            }
                            error.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    @OnClick(R.id.resend_code)
    void resendCode() {
        error_message.performClick();
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
        } else {
            trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_verify_account), getString(R.string.ga_resend_code));
            loading_login.setVisibility(View.VISIBLE);
            JSONObject params = new JSONObject();
            try {
                // verify_method names the channel and is paired with the matching contact from
                // preferences; username is sent in both cases.
                if (isPhone) {
                    params.put("verify_method", "phone");
                    params.put("phone_number", data().getPreference("phone_number"));
                } else {
                    params.put("verify_method", "email");
                    params.put("email", data().getPreference("email"));
                }
                params.put("username", data().getPreference("username"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            TSUServerRequest.requestResendCode(this, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    loading_login.setVisibility(View.GONE);
                    if (!Utils.showError(VerifyAccountActivity.this, response)) {
                        // On success only the intro text changes, and the code field is left as it
                        // is.
                        verify_intro.setText(getString(R.string.just_resent));
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    loading_login.setVisibility(View.GONE);
                    // Reports errors as verifyAccount does, but without the 404 wrong-code case.
                    Utils.showError(VerifyAccountActivity.this, error);
                    try {
                        String responseBody = new String(error.networkResponse.data, "utf-8");
                        JSONObject jsonObject = new JSONObject(responseBody);
                        Utils.showError(VerifyAccountActivity.this, jsonObject);
                    } catch (JSONException e) {
                    } catch (Exception e) {
                    }
                    error.printStackTrace();
                }
            });
        }
    }
}
