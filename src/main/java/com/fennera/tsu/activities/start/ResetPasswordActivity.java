/*
 * Lets a user request a password reset by email during onboarding and then returns to the login
 * screen. The address is checked locally before any request is made. The server's JSON reply
 * decides between an error message and a success toast, and a keyboard-height check reshapes the
 * layout while the user types. Each way out, including the back key, goes to LoginActivity.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {
    @InjectView(R.id.loading_login)
    CircularProgressBar progress;
    @InjectView(R.id.error_message)
    TextView error_message;

    @InjectView(R.id.inviteCode)
    EditText emailInput;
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
        setContentView(R.layout.activity_reset_password);
        ButterKnife.inject(this);
        // The keyboard's Go action submits the same way the reset button does.
        emailInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    sendReset();
                    handled = true;
                }
                return handled;
            }
        });
        // The login screen may pass a username to prefill this field.
        if (getIntent() != null && getIntent().getStringExtra("username") != null) {
            emailInput.setText(getIntent().getStringExtra("username"));
        }
        final View activityRootView = findViewById(R.id.root);
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // A height gap above 100 pixels is taken as the keyboard being open. The check
                // reruns on every layout pass, so the screen follows the keyboard both as it opens
                // and as it closes.
                int heightDiff = activityRootView.getRootView().getHeight() - activityRootView.getHeight();
                if (heightDiff > 100) {
                    changeLayout(true);
                } else {
                    changeLayout(false);
                }
            }
        });
    }

    private void changeLayout(boolean keyboardOpen) {
        // With the keyboard open, the top image fades to 10 percent opacity and the sign-in link
        // and spacer are removed from the layout to free room.
        top.setAlpha(keyboardOpen ? .1f : 1f);
        signIn.setVisibility(keyboardOpen ? View.GONE : View.VISIBLE);
        space.setVisibility(!keyboardOpen ? View.VISIBLE : View.GONE);
    }

    @OnClick(R.id.joinBtn)
    void sendReset() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_forgot), getString(R.string.ga_reset));
        // Empty text, or text the platform email pattern rejects such as one with no dot after the
        // @, shows an error and sends nothing.
        if (emailInput.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(emailInput.getText().toString()).matches()) {
            Utils.showSnackFromTop(error_message, getString(R.string.enter_valid_email));
        } else {
            resetPassword(emailInput.getText().toString());
        }
    }

    @OnClick(R.id.signIn)
    void signIn() {
        trackGA(getString(R.string.ga_onboarding), getString(R.string.ga_forgot), getString(R.string.ga_remember));
        finish();
        startActivityFading(new Intent(this, LoginActivity.class));
    }


    /**
     * Returns false on every path; the outcome arrives only through the listeners.
     */
    private boolean resetPassword(String email) {

        // Without a connection only a snack is shown and no request is made.
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
        } else {
            progress.setVisibility(View.VISIBLE);
            error_message.performClick();
            TSUServerRequest.resetPassword(ResetPasswordActivity.this, email, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    progress.setVisibility(View.INVISIBLE);
                    // A reply with error set to true is shown as its message and the user stays on
                    // this screen; any other reply counts as success.
                    if (response.has("error") && response.optBoolean("error")) {
                        Utils.showSnackFromTop(error_message, response.optString("message"));
                        progress.setVisibility(View.INVISIBLE);
                    } else {
                        Toast.makeText(ResetPasswordActivity.this, getString(R.string.new_password_sent), Toast.LENGTH_SHORT).show();
                        startActivityFading(new Intent(ResetPasswordActivity.this, LoginActivity.class));
                        finish();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Any Volley failure is reported to the user as an unknown email.
                    Utils.showSnackFromTop(error_message, getString(R.string.error_unknow_email));
                    progress.setVisibility(View.INVISIBLE);
                }
            });
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Back returns to the login screen rather than to the previous activity.
        finish();
        startActivityFading(new Intent(this, LoginActivity.class));
    }
}
