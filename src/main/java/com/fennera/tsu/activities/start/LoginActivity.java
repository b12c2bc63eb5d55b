/*
 * Presents the sign-in form, sends the credentials to the server and stores the session it
 * returns. onCreate binds the views, lets the keyboard's Go action run the same login() as the
 * button, and watches layout changes so secondary links hide while the soft keyboard takes up
 * space. login() checks that both fields are filled, builds a JSON body and passes success and
 * error callbacks to TSUServerRequest.requestLogin. On success profile values go into preferences
 * and BottomNavActivity opens; on failure the spinner hides and a message built from the server's
 * reply is shown. The other click handlers log an analytics event and open the reset-password,
 * tutorial or sign-up screens.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.Settings;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.webservice.TSUServerRequest;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @InjectView(R.id.userName)
    EditText userName;
    @InjectView(R.id.password)
    EditText password;
    @InjectView(R.id.loading_login)
    CircularProgressBar loading_login;
    @InjectView(R.id.loginBtn)
    Button loginBtn;
    @InjectView(R.id.error_message)
    TextView error_message;
    @InjectView(R.id.learn_more)
    TextView learn_more;
    @InjectView(R.id.createAccountBtn)
    TextView createAccountBtn;
    @InjectView(R.id.intro)
    TextView intro;
    @InjectView(R.id.imageTop)
    ImageView top;
    @InjectView(R.id.forgotPwdBtn)
    TextView forgotPwdBtn;

    private static final String TAG = "LoginActivity";

    /**
     * Opens the reset screen without finishing, so Back returns to this form.
     */
    @OnClick(R.id.forgotPwdBtn)
    void forgot() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_welcome), getString(R.string.ga_forgot_password));
        startActivityFading(new Intent(LoginActivity.this, ResetPasswordActivity.class));
    }

    /**
     * Finishes before starting the tutorial, so Back from the tutorial does not come back here;
     * isBack=true is passed to the tutorial.
     */
    @OnClick(R.id.learn_more)
    void learn_more() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_welcome), getString(R.string.ga_learn_more));
        finish();
        startActivityFading(new Intent(LoginActivity.this, TutoActivity.class).putExtra("isBack", true));
    }

    /**
     * Keeps this activity on the stack, like forgot().
     */
    @OnClick(R.id.createAccountBtn)
    void signup() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_welcome), getString(R.string.create_account));
        startActivityFading(new Intent(LoginActivity.this, SignUpActivity.class));
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.inject(this);

        password.setTypeface(Typeface.DEFAULT);
        // Masks the typed characters in code, whatever input type the layout sets.
        password.setTransformationMethod(new PasswordTransformationMethod());
        password.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false for any action other than Go leaves it to the default editor
                // handling.
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    login();
                    handled = true;
                }
                return handled;
            }
        });
        final View activityRootView = findViewById(R.id.root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The activity root shrinks when the soft keyboard takes space while the window
                // root keeps its size; for example 1920 minus 1100 gives 820, above 100, so the
                // keyboard is treated as open. The threshold is in raw pixels, not dp.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();

                if (heightDiff > 100) {
                    changeLayout(true);
                } else {
                    changeLayout(false);
                }
            }
        });

        // Below density 1.6 the header image stays dimmed at all times, because changeLayout only
        // touches its alpha at 1.6 and above.
        if (getResources().getDisplayMetrics().density < 1.6) {
            top.setAlpha(0.1f);
        }
    }

    /**
     * Runs on every global layout pass, so it must only set state and stay repeatable; isOpen true
     * hides the intro and the three secondary links.
     */
    private void changeLayout(boolean isOpen) {

        if (getResources().getDisplayMetrics().density >= 1.6)
            top.setAlpha(isOpen ? 0.1f : 1.0f);

        intro.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        learn_more.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        forgotPwdBtn.setVisibility(isOpen ? View.GONE : View.VISIBLE);
        createAccountBtn.setVisibility(isOpen ? View.GONE : View.VISIBLE);

    }


    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Performs a click on the error view, the same step login() takes before sending, and
        // hides any spinner left visible from an earlier attempt.
        error_message.performClick();
        loading_login.setVisibility(View.INVISIBLE);
        // The environnement resource selects a banner: "2" warns of dev mode, "1" of staging, and
        // any other value shows none.
        if ("2".equals(getString(R.string.environnement))) {
            Utils.showSnackFromTop(error_message, " /!\\ Dev mode is activated /!\\ ");
        } else if ("1".equals(getString(R.string.environnement))) {
            Utils.showSnackFromTop(error_message, " /!\\ Stagging mode is activated /!\\ ");
        }

    }

    @OnClick(R.id.loginBtn)
    void login() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_welcome), getString(R.string.ga_login));
        // Without a connection, no request is built and the no_internet snack is shown.
        if (TSUServerRequest.checkForConnection(LoginActivity.this)) {
            // Only truly empty fields are rejected; a value of spaces is sent as is.
            if (userName.getText().toString().equals("") || password.getText().toString().equals("")) {
                Utils.showSnackFromTop(error_message, getString(R.string.login_empty));

            } else {
                error_message.performClick();
                loading_login.setVisibility(View.VISIBLE);
                JSONObject params = new JSONObject();
                // The body carries login, password, the device's Android ID as device_id, and
                // app_version; a JSONException from put is ignored and the request is still sent.
                try {
                    params.put("login", ((EditText) findViewById(R.id.userName)).getText().toString());
                    params.put("password", ((EditText) findViewById(R.id.password)).getText().toString());
                    params.put("device_id", Settings.Secure.getString(LoginActivity.this.getContentResolver(),
                            Settings.Secure.ANDROID_ID));
                    params.put("app_version", Utils.getVersionApp(LoginActivity.this));
                } catch (JSONException e) {
                    // ignore
                }

                TSUServerRequest.requestLogin(LoginActivity.this, params, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // If the reply has no data object, res is null and the next optString
                            // throws NullPointerException, which the catch below turns into the
                            // invalid message with the spinner hidden.
                            JSONObject res = response.optJSONObject("data");
                            data().setPreference("auth_token", res.optString("auth_token"));
                            data().setPreference("full_name", res.optString("full_name"));
                            data().setPreference("username", res.optString("username"));
                            cookies().userProfilePicture().save(res.optString("profile_picture_url"), "LoginActivity");
                            data().setPreference("gender", res.optString("gender"));
                            data().setPreference("age", Utils.getAge(res.optString("birthday")));
                            data().setPreference("id", res.optLong("id"));
                            // Any of the roles admin, sheriff or moderator stores sheriff as the
                            // string "true"; every other role, or a missing one, stores "false".
                            if ("admin".equals(res.optString("role"))
                                    || "sheriff".equals(res.optString("role"))
                                    || "moderator".equals(res.optString("role"))) {
                                data().setPreference("sheriff", "true");
                            } else {
                                data().setPreference("sheriff", "false");
                            }


                            // CLEAR_TOP together with newSession=true opens the main screen as a
                            // fresh session.
                            Intent i = new Intent(LoginActivity.this, BottomNavActivity.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            i.putExtra("newSession", true);
                            startActivityFading(i);


                        } catch (Exception e) {
                            Utils.showSnackFromTop(error_message, getString(R.string.invalid));
                            loading_login.setVisibility(View.INVISIBLE);

                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading_login.setVisibility(View.INVISIBLE);
                        // A 503 reply shows the offline message and changes the button text to
                        // retry, without reading the body.
                        if (error.networkResponse != null && error.networkResponse.statusCode == 503) {
                            Utils.showSnackFromTop(error_message, getString(R.string.offline));
                            error.printStackTrace();
                            loginBtn.setText(R.string.retry);
                        } else {
                            String error_text = getString(R.string.sorry_something_is_wrong);
                            // The body is read first as {"message": [...]} and its entries are
                            // joined by newlines, so ["Bad password","Locked"] becomes "Bad
                            // password\nLocked". A JSONException means message is not an array,
                            // and the body is parsed again for a plain string.
                            try {
                                //message as a JSON array
                                String responseBody = new String(
                                        error.networkResponse.data, "utf-8");
                                JSONObject errorMessage = new JSONObject(responseBody);
                                JSONArray jsonArray = errorMessage.getJSONArray("message");
                                String errors = "";
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    errors += jsonArray.getString(i) + "\n";
                                }
                                error_text = (errors.trim());
                            } catch (JSONException notAnArray) {
                                try {
                                    //message as a JSON string
                                    String responseBody = new String(
                                            error.networkResponse.data, "utf-8");
                                    error_text = new JSONObject(responseBody).optString("message").trim();
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } catch (Exception ignore) {

                            }
                            Utils.showSnackFromTop(error_message, error_text);
                            error.printStackTrace();
                            loginBtn.setText(R.string.retry);
                        }

                    }
                });
            }
        } else {
            // showSnack comes from BaseActivity, unlike the error_message snacks used elsewhere in
            // this class.
            showSnack(getString(R.string.no_internet));
        }
    }

}
