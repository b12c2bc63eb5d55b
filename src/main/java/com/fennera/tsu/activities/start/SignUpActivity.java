/*
 * Starts onboarding from a username typed by the user, or passed in through the "username" extra.
 * join checks the input is not empty, then checkValidusername asks the server about that name.
 * When the name exists, it opens the sign-up form with the name and closes this screen; otherwise
 * an error snack is shown. A layout listener hides the header image, the sign-in link and the
 * spacer while the soft keyboard appears to be open. Back and sign-in both lead to the login
 * screen.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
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
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.webservice.TSUServerRequest;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import org.json.JSONException;
import org.json.JSONObject;

public class SignUpActivity extends BaseActivity {

    @InjectView(R.id.loading_login)
    CircularProgressBar progress;
    @InjectView(R.id.error_message)
    TextView error_message;
    @InjectView(R.id.inviteCode)
    EditText inviteCode;
    @InjectView(R.id.intro)
    TextView intro;
    @InjectView(R.id.imageTop)
    ImageView top;
    @InjectView(R.id.signIn)
    TextView signIn;
    @InjectView(R.id.space)
    View space;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        ButterKnife.inject(this);

        inviteCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's Go action submits; other editor actions return false so the
                // system handles them.
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    join();
                    handled = true;
                }
                return handled;
            }
        });

        // Filled by the splash screen when it was opened from a user link, so the field arrives
        // pre-typed.
        if (getIntent() != null && getIntent().getStringExtra("username") != null) {
            inviteCode.setText(getIntent().getStringExtra("username"));
        }

        final View activityRootView = findViewById(R.id.root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener
                (new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The keyboard is inferred from the gap between the window root and this
                        // view. For example, a 1920 px root and a 1100 px content view give 820,
                        // which is above 100, so the compact layout is used. Equal heights give 0
                        // and the full layout.
                        int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                        if (heightDiff > 100) {
                            changeLayout(true);
                        } else {
                            changeLayout(false);
                        }

                    }
                });
    }

    /**
     * Fades the header to 10% opacity rather than hiding it, and removes the sign-in link and the
     * spacer from the layout.
     */
    private void changeLayout(boolean withKeyboard) {
        top.setAlpha(withKeyboard ? 0.1f : 1f);
        signIn.setVisibility(withKeyboard ? View.GONE : View.VISIBLE);
        space.setVisibility(withKeyboard ? View.GONE : View.VISIBLE);
    }

    @OnClick(R.id.joinBtn)
    void join() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_shortcode), getString(R.string.ga_check_shortcode));
        // Only the empty string is refused here; whitespace-only input still goes to the server.
        if (!inviteCode.getText().toString().isEmpty()) {
            checkValidusername(inviteCode.getText().toString());
        } else {
            Utils.showSnackFromTop(error_message, getString(R.string.error_code_username));
        }
    }

    @OnClick(R.id.signIn)
    void signIn() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_shortcode), getString(R.string.ga_sign_in));
        // This screen closes before the login screen opens, so back from login does not return
        // here.
        finish();
        startActivityFading(new Intent(SignUpActivity.this, LoginActivity.class));
    }

    // Asks the server whether the inviting username exists; a unique name means it does not
    private boolean checkValidusername(final String username) {
        // Without a connection no request is made and the progress bar stays hidden.
        if (!TSUServerRequest.checkForConnection(SignUpActivity.this)) {
            showSnack(getString(R.string.no_internet));
            return false;
        }

        progress.setVisibility(View.VISIBLE);
        error_message.performClick();
        TSUServerRequest.checkUserName(this, username, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    progress.setVisibility(View.INVISIBLE);
                    // A false is_unique means the name is already taken, so it counts as a valid
                    // invite. The name is forwarded and this screen is finished.
                    if (!response.getBoolean("is_unique")) {
                        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_shortcode), getString(R.string.ga_valid_shortcode));
                        Intent signUp = new Intent(SignUpActivity.this, SignupFormActivity.class);
                        signUp.putExtra("username", username);
                        startActivityFading(signUp);
                        finish();
                    } else {
                        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_shortcode), getString(R.string.ga_wrong_shortcode));
                        Utils.showSnackFromTop(error_message, getString(R.string.error_wrong_username));
                    }
                } catch (JSONException e) {

                    // A response without a boolean is_unique only hides the spinner; the user sees
                    // no message.
                    progress.setVisibility(View.INVISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures also just stop the spinner, leaving the screen ready for
                // another try.
                progress.setVisibility(View.INVISIBLE);
                error.printStackTrace();
            }
        });
        // The outcome is delivered through the callbacks above; the method returns false on both
        // of its return paths.
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back is replaced with a fade to the login screen, and this activity is finished.
        finish();
        startActivityFading(new Intent(SignUpActivity.this, LoginActivity.class));
    }
}
