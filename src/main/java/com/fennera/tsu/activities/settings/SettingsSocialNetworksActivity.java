/*
 * Shows and toggles whether the user's Twitter, Facebook and Instagram accounts are linked on the
 * server. On create it configures the Facebook and Instagram helpers, inflates and injects the
 * layout, then asks the server which providers are linked and switches each linked row to its
 * disconnect look. A tap on a linked row resets preferences and UI and asks the server to unlink.
 * A tap on an unlinked row runs that provider's login flow, whose success builds an authentication
 * parameter map and hands it to connect with code 0 for Twitter, 1 for Facebook or 2 for
 * Instagram. The has_* flags pick the branch a tap takes, and mTwitterSession, responseFacebook
 * and mSimpleInstagram carry the account name that connect shows on success.
 */
package com.fennera.tsu.activities.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.shared.social.facebook.FBSettings;
import com.fennera.tsu.shared.social.instagram.SimpleInstagram;
import com.fennera.tsu.shared.social.instagram.SimpleInstagramLoginListener;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.facebook.SessionDefaultAudience;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnLogoutListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingsSocialNetworksActivity extends TopToolBarBaseActivity {

    @InjectView(R.id.twitterBtn)
    TextView twitterBtn;

    @InjectView(R.id.fbBtn)
    TextView fbBtn;

    @InjectView(R.id.instagramBtn)
    TextView instagramBtn;

    @InjectView(R.id.userTwitter)
    TextView userTwitter;

    @InjectView(R.id.userFacebook)
    TextView userFacebook;

    @InjectView(R.id.userInstagram)
    TextView userInstagram;

    @InjectView(R.id.progress)
    RelativeLayout progress;

    private int step;

    private static final String TAG = "simpleFacebook";
    /**
     * Set in the Twitter authorize success callback just before connect(0), whose response handler
     * reads the user name from it; nulled on disconnect.
     */
    private Result<TwitterSession> mTwitterSession;
    /**
     * These flags are set from the server status or a successful connect and cleared by
     * disconnect; each click handler reads its flag to choose between unlinking and logging in.
     */
    private boolean has_twitter = false;
    private boolean has_facebook = false;
    private boolean has_instagram = false;


    /**
     * Saved before connect(1) so the success handler can show and store the profile name.
     */
    private Profile responseFacebook;

    /**
     * This method has three branches: already linked means unlink; an existing SDK login that is
     * not yet linked only needs the permission request and profile; otherwise a full login runs
     * through onLoginFacebookListener.
     */
    @OnClick(R.id.fbBtn)
    void onFacebookClick() {
        if (has_facebook) {
            // The logout listener ignores every outcome, and disconnect runs straight after,
            // without waiting for the logout result.
            mSimpleFacebook.logout(new OnLogoutListener() {
                @Override
                public void onLogout() {
                }

                @Override
                public void onThinking() {

                }

                @Override
                public void onException(Throwable throwable) {

                }

                @Override
                public void onFail(String s) {

                }
            });
            disconnect("facebook");

        } else if (mSimpleFacebook.isLogin()) {
            mSimpleFacebook.requestNewPermissions(FBSettings.PERMISSIONS, true, new OnNewPermissionsListener() {
                @Override
                public void onSuccess(String accessToken, List<Permission> declinedPermissions) {
                    mSimpleFacebook.getProfile(new OnProfileListener() {
                        @Override
                        public void onComplete(Profile response) {
                            super.onComplete(response);
                            // Linking goes ahead only when the session holds the publish
                            // permission; otherwise the user is told to retry and nothing is sent
                            // to the server.
                            if (mSimpleFacebook.getSession().isPermissionGranted(Permission.PUBLISH_ACTION.getValue())) {
                                responseFacebook = response;
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("authentication[provider]", "facebook");
                                params.put("authentication[provider_user_id]", response.getId());
                                params.put("authentication[provider_username]", response.getName());
                                params.put("authentication[token]", mSimpleFacebook.getSession().getAccessToken());

                                // Code 1 selects the Facebook branch in connect.
                                connect(1, params);

                            } else {
                                showSnack(String.format("You need publish right to be able to post on facebook from ts\u016b, please retry"));
                            }
                        }

                        @Override
                        public void onFail(String reason) {
                            super.onFail(reason);
                            showSnack(reason);
                        }
                    });

                }

                @Override
                public void onNotAcceptingPermissions(Permission.Type type) {
                    showSnack(String.format("You need publish right to be able to post on facebook from ts\u016b, please retry"));
                    // Closes the session and clears its token, so a refused grant does not leave a
                    // stored token behind.
                    clearFacebookCache();

                }

                @Override
                public void onThinking() {
                }

                @Override
                public void onException(Throwable throwable) {
                    showSnack(getString(R.string.sorry_facebook));

                }

                @Override
                public void onFail(String s) {
                    showSnack(getString(R.string.sorry_facebook));
                }
            });
        } else {
            mSimpleFacebook.login(onLoginFacebookListener);
        }
    }

    /**
     * Unlinking drops the stored session and updates state through disconnect; no Twitter SDK call
     * is made on that path.
     */
    @OnClick(R.id.twitterBtn)
    void onTwitterClick() {

        if (has_twitter) {
            mTwitterSession = null;
            disconnect("twitter");
        } else {
            // A new auth client is made on each linking attempt and kept in a field so
            // onActivityResult can forward the login result to it.
            mTwitterAuthClient = new TwitterAuthClient();
            mTwitterAuthClient.authorize(SettingsSocialNetworksActivity.this, new Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> result) {
                    mTwitterSession = result;
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("authentication[provider]", "twitter");
                    // The numeric user id is turned into a string by concatenating it with an
                    // empty string.
                    params.put("authentication[provider_user_id]", result.data.getUserId() + "");
                    params.put("authentication[provider_username]", result.data.getUserName());
                    params.put("authentication[token]", result.data.getAuthToken().token);
                    // Twitter is the only provider that also sends a token secret.
                    params.put("authentication[token_secret]", result.data.getAuthToken().secret);

                    // Code 0 selects the Twitter branch in connect.
                    connect(0, params);

                }

                @Override
                public void failure(TwitterException e) {
                    showSnack(getString(R.string.sorry_twitter));
                }
            });
        }

    }

    @OnClick(R.id.instagramBtn)
    void onInstagramClick() {
        // Unlinking logs out of the Instagram helper first, then resets local and server state;
        // otherwise the login result arrives in onLoginInstagramListener.
        if (has_instagram) {
            mSimpleInstagram.logout(this);
            disconnect("instagram");
        } else
            mSimpleInstagram.login(this, onLoginInstagramListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Setup failures are swallowed so the screen still opens. Both configurations are set
        // here, before onResume fetches the helper instances.
        try {
            initFacebook();
        } catch (Exception e) {

        }
        try {
            initInstagram();
        } catch (Exception e) {

        }

        // The layout must be set before injection, and injection must come before checkStatus,
        // whose callbacks write to the injected views.
        setContentView(R.layout.activity_settings_social_networks);
        setToolBarTitle(getString(R.string.social_networks));

        ButterKnife.inject(this);

        checkStatus();

    }

    /**
     * Facebook always gets the result. Twitter gets it only once a Twitter tap has created the
     * auth client.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Hand the result to the Facebook and Twitter login flows.
        mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
        if (mTwitterAuthClient != null)
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * The helper instances are fetched again on each resume. The click handlers and listeners use
     * these fields, so they depend on onResume having run after the configuration in onCreate.
     */
    @Override
    public void onResume() {
        super.onResume();
        mSimpleFacebook = SimpleFacebook.getInstance(this);
        mSimpleInstagram = SimpleInstagram.getInstance();
    }

    /**
     * Loads the linked providers from the server and shows each one as connected; rows absent from
     * the reply keep the look set by the layout.
     */
    private void checkStatus() {
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
        } else {

            TSUServerRequest.requestSocialNetworkStatus(this, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    progress.setVisibility(View.GONE);
                    // Each entry of the data array names a provider and its user name; for example
                    // an entry with provider twitter and provider_username abc stores twitter_user
                    // as @abc and shows @abc.
                    JSONArray providers = jsonObject.optJSONArray("data");
                    for (int i = 0; i < providers.length(); i++) {
                        // The three checks are independent, so any provider name other than these
                        // three is ignored.
                        if ("twitter".equals(providers.optJSONObject(i).optString("provider"))) {

                            data().setPreference("twitter", "true");
                            data().setPreference("twitter_user", "@" + providers.optJSONObject(i).optString("provider_username"));

                            has_twitter = true;
                            twitterBtn.setText(getString(R.string.disconnect));
                            twitterBtn.setBackgroundResource(R.drawable.button_border_gray);
                            twitterBtn.setTextColor(getResources().getColor(R.color.gray_tsu));
                            userTwitter.setText("@" + providers.optJSONObject(i).optString("provider_username"));

                        }
                        if ("facebook".equals(providers.optJSONObject(i).optString("provider"))) {

                            data().setPreference("facebook", "true");
                            data().setPreference("facebook_user", providers.optJSONObject(i).optString("provider_username"));

                            has_facebook = true;
                            fbBtn.setText(getString(R.string.disconnect));
                            fbBtn.setBackgroundResource(R.drawable.button_border_gray);
                            fbBtn.setTextColor(getResources().getColor(R.color.gray_tsu));
                            userFacebook.setText(providers.optJSONObject(i).optString("provider_username"));

                        }
                        if ("instagram".equals(providers.optJSONObject(i).optString("provider"))) {

                            data().setPreference("instagram", "true");
                            data().setPreference("instagram_user", providers.optJSONObject(i).optString("provider_username"));

                            has_instagram = true;
                            instagramBtn.setText(getString(R.string.disconnect));
                            instagramBtn.setBackgroundResource(R.drawable.button_border_gray);
                            instagramBtn.setTextColor(getResources().getColor(R.color.gray_tsu));
                            userInstagram.setText(providers.optJSONObject(i).optString("provider_username"));
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // A 401 reply logs the user out of the app; any other error only hides the
                    // spinner.
                    if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                        data().logout(SettingsSocialNetworksActivity.this);
                    }
                    progress.setVisibility(View.GONE);

                }

            });

        }

    }

    /**
     * Local preferences, flags and button styles are reset before the server call and regardless
     * of its outcome. The server's success reply is ignored.
     */
    private void disconnect(final String provider) {
        // The provider string must be exactly twitter, facebook or instagram for any local state
        // to change. Any other value is still sent to the server.
        if ("twitter".equals(provider)) {

            // Preference flags are stored as the strings true and false; the user name preference
            // is emptied on unlink.
            data().setPreference("twitter", "false");
            data().setPreference("twitter_user", "");

            has_twitter = false;
            twitterBtn.setText(getString(R.string.connect));
            twitterBtn.setBackgroundResource(R.drawable.button_border_green);
            twitterBtn.setTextColor(getResources().getColor(R.color.color_selector_green_to_white));
            userTwitter.setText(getString(R.string.twitter));

        }
        if ("facebook".equals(provider)) {

            data().setPreference("facebook", "false");
            data().setPreference("facebook_user", "");

            has_facebook = false;
            fbBtn.setText(getString(R.string.connect));
            fbBtn.setBackgroundResource(R.drawable.button_border_green);
            fbBtn.setTextColor(getResources().getColor(R.color.color_selector_green_to_white));
            userFacebook.setText(getString(R.string.facebook));

        }
        if ("instagram".equals(provider)) {

            data().setPreference("instagram", "false");
            data().setPreference("instagram_user", "");

            has_instagram = false;
            instagramBtn.setText(getString(R.string.connect));
            instagramBtn.setBackgroundResource(R.drawable.button_border_green);
            instagramBtn.setTextColor(getResources().getColor(R.color.color_selector_green_to_white));
            userInstagram.setText(getString(R.string.instagram));
        }

        // With no connection the user sees a message, but the local reset above has already
        // happened.
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
        } else {
            TSUServerRequest.requestDisconnectSocialNetwork(this, provider, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                        data().logout(SettingsSocialNetworksActivity.this);
                    }
                    progress.setVisibility(View.GONE);

                }

            });
        }
    }


    /**
     * Sends the provider's authentication parameters to the server unchanged. On success it marks
     * the row linked, using code 0 for Twitter, 1 for Facebook and 2 for Instagram. Any other code
     * still sends the request but changes nothing locally.
     */
    private void connect(final int provider, Map<String, String> params) {
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
        } else {
            TSUServerRequest.requestConnectSocialNetwork(this, params, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    // The row is updated only when Utils.showError returns false for the response
                    // body.
                    if (!Utils.showError(SettingsSocialNetworksActivity.this, jsonObject)) {
                        switch (provider) {

                            case 0:

                                has_twitter = true;
                                data().setPreference("twitter", "true");
                                // Relies on mTwitterSession having been set in the authorize
                                // callback before connect(0) was called.
                                data().setPreference("twitter_user", "@" + mTwitterSession.data.getUserName());

                                twitterBtn.setText(getString(R.string.disconnect));
                                twitterBtn.setBackgroundResource(R.drawable.button_border_gray);
                                twitterBtn.setTextColor(getResources().getColor(R.color.gray_tsu));
                                userTwitter.setText("@" + mTwitterSession.data.getUserName());
                                break;

                            case 1:
                                has_facebook = true;
                                data().setPreference("facebook", "true");
                                // Relies on responseFacebook having been set before connect(1).
                                data().setPreference("facebook_user", responseFacebook.getName());

                                fbBtn.setText(getString(R.string.disconnect));
                                fbBtn.setBackgroundResource(R.drawable.button_border_gray);
                                fbBtn.setTextColor(getResources().getColor(R.color.gray_tsu));
                                userFacebook.setText(responseFacebook.getName());
                                break;

                            case 2:

                                has_instagram = true;
                                data().setPreference("instagram", "true");
                                // Reads the name from the Instagram helper instance fetched in
                                // onResume.
                                data().setPreference("instagram_user", mSimpleInstagram.getUserName());

                                instagramBtn.setText(getString(R.string.disconnect));
                                instagramBtn.setBackgroundResource(R.drawable.button_border_gray);
                                instagramBtn.setTextColor(getResources().getColor(R.color.gray_tsu));
                                userInstagram.setText(mSimpleInstagram.getUserName());
                                break;
                        }
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // The error is shown first, then a 401 also logs the user out; progress is
                    // null-checked before it is hidden.
                    Utils.showError(SettingsSocialNetworksActivity.this, volleyError);
                    if (volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                        data().logout(SettingsSocialNetworksActivity.this);
                    }
                    if (progress != null)
                        progress.setVisibility(View.GONE);
                }
            });
        }
    }

    /**
     * Assigned in onResume and used by the click handler, the login listener and
     * clearFacebookCache.
     */
    private SimpleFacebook mSimpleFacebook;
    /**
     * Handles a fresh Facebook login. It repeats the profile fetch and publish-permission check of
     * the permission-request path, but takes its retry message from a string resource.
     */
    private OnLoginListener onLoginFacebookListener = new OnLoginListener() {

        @Override
        public void onLogin() {
            mSimpleFacebook.getProfile(new OnProfileListener() {
                @Override
                public void onComplete(Profile response) {
                    super.onComplete(response);
                    if (mSimpleFacebook.getSession().isPermissionGranted(Permission.PUBLISH_ACTION.getValue())) {
                        responseFacebook = response;
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("authentication[provider]", "facebook");
                        params.put("authentication[provider_user_id]", response.getId());
                        params.put("authentication[provider_username]", response.getName());
                        params.put("authentication[token]", mSimpleFacebook.getSession().getAccessToken());

                        connect(1, params);

                    } else {
                        showSnack(String.format(getString(R.string.publish_authorization)));
                    }
                }

                @Override
                public void onFail(String reason) {
                    super.onFail(reason);
                    showSnack(reason);
                }
            });
        }

        // A refused permission prompt shows the retry message and discards the session token.
        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            showSnack(String.format(getString(R.string.publish_authorization)));
            clearFacebookCache();

        }

        @Override
        public void onThinking() {
        }

        @Override
        public void onException(Throwable throwable) {
        }

        @Override
        public void onFail(String s) {
            showSnack(getString(R.string.sorry_facebook));
        }
    };

    /**
     * Both the helper and its session are null-checked, so this does nothing if Facebook setup
     * never produced a session.
     */
    private void clearFacebookCache()
    {
        if(mSimpleFacebook != null && mSimpleFacebook.getSession() != null)
        {
            mSimpleFacebook.getSession().closeAndClearTokenInformation();
        }

    }

    private SimpleInstagram mSimpleInstagram;
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * On a successful Instagram login, builds the parameters from the helper instance and links
     * with code 2; on failure it only shows a message.
     */
    private SimpleInstagramLoginListener onLoginInstagramListener = new SimpleInstagramLoginListener() {
        @Override
        public void onLoginFailed() {
            showSnack(getString(R.string.sorry_instagram));
        }

        @Override
        public void onLoginSuccess() {
            Map<String, String> params = new HashMap<String, String>();
            params.put("authentication[provider]", "instagram");
            // The user id is turned into a string by concatenating it with an empty string.
            params.put("authentication[provider_user_id]", "" + mSimpleInstagram.getUserId());
            params.put("authentication[provider_username]", mSimpleInstagram.getUserName());
            params.put("authentication[token]", mSimpleInstagram.getAccessToken());

            connect(2, params);

        }
    };

    /**
     * The client key, secret and callback come from string resources; onCreate calls this before
     * onResume fetches the helper instance.
     */
    private void initInstagram() {
        SimpleInstagram.setConfiguration(this, getString(R.string.instagram_key),
                getString(R.string.instagram_secret),
                getString(R.string.instagram_callback));

    }

    /**
     * Asks for all permissions at once, using the same FBSettings.PERMISSIONS set that the click
     * handler requests. Posts default to a public audience.
     */
    private void initFacebook() {
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.facebook_id))
                .setNamespace("tsu")
                .setAskForAllPermissionsAtOnce(true)
                .setDefaultAudience(SessionDefaultAudience.EVERYONE)
                .setPermissions(FBSettings.PERMISSIONS)
                .build();

        // This must run before SimpleFacebook.getInstance in onResume, which onCreate ensures.
        SimpleFacebook.setConfiguration(configuration);
    }

}
