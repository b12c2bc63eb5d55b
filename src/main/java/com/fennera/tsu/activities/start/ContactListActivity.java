/*
 * Shows a find-friends screen: a header of source buttons for contacts, Facebook, Twitter,
 * Instagram and suggested users above a list of suggested users loaded from the server, each of
 * which can be followed or unfollowed. When a provider is already linked, as recorded in
 * preferences, tapping its button opens FriendsListActivity for that source. Otherwise it runs
 * that provider's login and sends the credentials through connect, which records the link and then
 * opens the list. The "settings" intent extra switches between the onboarding flow, where skip
 * moves on to suggested friends, and the settings flow, which shows a back icon and uses a
 * different tracking category. friendOnTsu is the list handed to the adapter, so the response
 * handlers change it in place and then notify the adapter.
 */
package com.fennera.tsu.activities.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.crashlytics.android.Crashlytics;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.model.MyContact;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.shared.social.facebook.FBSettings;
import com.fennera.tsu.shared.social.instagram.SimpleInstagram;
import com.fennera.tsu.shared.social.instagram.SimpleInstagramLoginListener;
import com.fennera.tsu.views.HeaderContactList;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.FindFriendsLineAdapter;
import com.fennera.tsu.views.adapter.listener.OnUserViewClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.facebook.SessionDefaultAudience;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnNewPermissionsListener;
import com.sromku.simple.fb.listeners.OnProfileListener;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own row listener for the adapter and its own header listener, so each user row and
 * each header button calls back into the methods below.
 */
public class ContactListActivity extends BaseActivity implements OnUserViewClickListener<JSONObject>, HeaderContactList.OnHeaderViewListener {

    @InjectView(R.id.listView)
    PagingListView listView;

    @InjectView(R.id.ab_skip)
    TextView ab_skip;

    @InjectView(R.id.ab_back)
    ImageView ab_back;

    /**
     * Suggested users as raw JSON objects, passed to the adapter at creation; handlers add to it
     * or flip each item's "followed" flag, then call notifyDataSetChanged.
     */
    List<JSONObject> friendOnTsu;
    LinkedList<MyContact> friends;
    private FindFriendsLineAdapter adapter;
    HeaderContactList headerView;
    /**
     * True only when the activity was opened with the "settings" extra; set once in onCreate and
     * read by close, onContactLoad, the FriendsListActivity extras and the 401 handling in
     * connect.
     */
    boolean isSettings = false;
    /**
     * Category for every trackGA call here; onboarding by default, replaced with the settings
     * category in onCreate before any click can use it.
     */
    String tracker_category;


    /**
     * Shared exit for the skip label, the back icon and the system back key. In onboarding it
     * finishes and opens the suggested friends list so the flow continues; in settings it only
     * finishes, returning to the screen below.
     */
    @OnClick(R.id.ab_skip)
    void close() {
        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_skip_find_friends));
        finish();
        if (!isSettings) {
            startActivityFading(new Intent(this, FriendsListActivity.class)
                    .putExtra("type", "suggested"));
        }
    }

    /**
     * Reports the screen each time the activity becomes visible, not only when it is first
     * created.
     */
    @Override
    public void onStart() {
        super.onStart();
        trackScreen("fidn friends");
    }

    /**
     * The back icon is only made visible in the settings flow, where close just finishes.
     */
    @OnClick(R.id.ab_back)
    void back() {
        close();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // inject must follow setContentView so the listView, ab_skip and ab_back lookups find
        // inflated views; the header inflation below reads listView.
        setContentView(R.layout.activity_contact_list);
        ButterKnife.inject(this);

        AdView mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        // Taken before any click can reach onFacebookLoad, which uses it without a null check.
        mSimpleFacebook = SimpleFacebook.getInstance(this);

        // Inflated with listView as parent but not attached, so it gets list layout params and is
        // added as a header further down.
        headerView = (HeaderContactList) getLayoutInflater().inflate(R.layout.header_contact_list, listView, false);
        headerView.setListener(this);

        tracker_category = getString(R.string.ga_onboarding);


        // Settings flow: swap skip for back, tell the header, and switch the tracking category;
        // this runs before the adapter is built because isSettings is passed to it.
        if (getIntent().getBooleanExtra("settings", false)) {
            ab_back.setVisibility(View.VISIBLE);
            ab_skip.setVisibility(View.GONE);
            headerView.setSettings(true);
            isSettings = true;

            tracker_category = getString(R.string.ga_settings);


        }


        listView.addHeaderView(headerView);
        // Paging is off because getSuggestedUsers loads everything in one request and never asks
        // for another page.
        listView.setHasMoreItems(false);
        listView.setIsLoading(false);

        // Both lists start empty; friendOnTsu fills only when getSuggestedUsers succeeds.
        friendOnTsu = new ArrayList<>();
        friends = new LinkedList<>();
        adapter = new FindFriendsLineAdapter(this, friendOnTsu, this, isSettings);
        listView.setAdapter(adapter);


        // Provider setup errors are sent to Crashlytics and swallowed so the screen still opens.
        try {
            initFacebook();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        try {
            initInstagram();
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }

        // Taken after initInstagram has set the Instagram configuration.
        mSimpleInstagram = SimpleInstagram.getInstance();

        // Starts the single load of suggested users for the list under the header.
        getSuggestedUsers();


    }


    /**
     * Toggles following for one suggested user, with the current "followed" flag choosing both the
     * tracked events and the server action. For example, followed=true sends "unfollow", while a
     * missing flag reads as false and sends "follow". Offline taps only show a message.
     */
    @Override
    public void onItemClicked(View view, final JSONObject item) {
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
            return;
        }

        // Two events per tap: one under this screen's category, and one under the user
        // relationships category with no label.
        trackGA(tracker_category, getString(R.string.find_friends), item.optBoolean("followed") ?
                getString(R.string.ga_unfollow_user_recommended)
                : getString(R.string.ga_follow_user_recommended));

        trackGA(getString(R.string.ga_user_relationships), item.optBoolean("followed") ?
                getString(R.string.ga_unfollow)
                : getString(R.string.ga_follow), null);


        // On success the flag on this same JSONObject is flipped and the list redrawn; on error
        // nothing changes, so the row keeps its previous state.
        TSUServerRequest.requestFollowOrUnfollow(item.optLong("id"),
                this, item.optBoolean("followed") ? "unfollow" : "follow", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            item.put("followed", !(item.optBoolean("followed")));
                            adapter.notifyDataSetChanged();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
            }
        });
    }


    @Override
    public void onProfileItemClicked(JSONObject item) {
        // Opens the tapped user's profile by id; optLong gives 0 when the item has no id.
        startActivitySliding(new Intent(this, ProfileNewActivity.class)
                .putExtra("currentUserId", item.optLong("id")));
    }


    /**
     * Follows every user currently in friendOnTsu with one request whose body is built from each
     * item's id, e.g. ids 5 and 9 give {"user_ids":[5,9]}. Progress is shown first and hidden on
     * every exit: offline, success or error. An empty list sends an empty array.
     */
    void followAll(final View v) {
        showProgress();
        if (!TSUServerRequest.checkForConnection(this)) {
            hideProgress();
            showSnack(getString(R.string.no_internet));
            return;
        }

        JSONObject jo = new JSONObject();
        JSONArray ids = new JSONArray();
        for (JSONObject object : friendOnTsu) {
            ids.put(object.optLong("id"));
        }

        try {
            jo.put("user_ids", ids);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // On success the view v is hidden and every item is marked followed without reading the
        // response body; on error only the progress indicator is hidden and the flags stay as they
        // were.
        TSUServerRequest.requestFollowAll(this, jo, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgress();
                v.setVisibility(View.GONE);
                for (JSONObject friendObject : friendOnTsu) {
                    try {
                        friendObject.put("followed", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                hideProgress();
            }
        });


    }


    /**
     * Loads suggested users in one request and appends each element of the response's "data" array
     * to friendOnTsu. Items are only appended, never cleared, so the list matches the server's
     * only because this runs once from onCreate.
     */
    void getSuggestedUsers() {
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
            return;
        }

        TSUServerRequest.requestDiscoverUsers(this, "tsu", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                // Set on success and on error alike, so the header leaves its empty state once the
                // request finishes however it ends.
                headerView.setIsListEmpty(false);
                // A response without a "data" array, or with a non-object element, lands in the
                // catch; elements read before a bad one stay in the list, but the adapter is not
                // notified.
                try {
                    JSONArray arr = jsonObject.getJSONArray("data");
                    for (int i = 0; i < arr.length(); i++) {
                        friendOnTsu.add(arr.getJSONObject(i));
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }

                } catch (Exception ignored) {
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                headerView.setIsListEmpty(false);

            }
        });
    }


    /**
     * Facebook and Twitter login screens return here, and each client that exists gets the result
     * so its pending login callback can finish. mTwitterAuthClient stays null until onTwitterLoad
     * starts a Twitter login.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mSimpleFacebook != null)
            mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);

        if (mTwitterAuthClient != null)
            mTwitterAuthClient.onActivityResult(requestCode, resultCode, data);

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume because connect stores the linked username in preferences; a
        // provider counts as linked when its stored username is non-empty, which decides whether
        // its header button opens the list or starts a login.
        has_instagram = !("".equals(data().getPreference("instagram_user")));
        has_twitter = !("".equals(data().getPreference("twitter_user")));
        has_facebook = !("".equals(data().getPreference("facebook_user")));

    }


    /**
     * Linked-provider flags, refreshed in onResume and set to true by connect after a successful
     * link.
     */
    private boolean has_twitter = false, has_facebook = false, has_instagram = false;

    /**
     * Sends one provider's credentials to the server to link the account. provider is chosen by
     * the caller: 0 for Twitter, 1 for Facebook and 2 for Instagram; any other value only hides
     * the progress. The connection check comes before showProgress, so no indicator is left
     * showing when offline.
     */
    private void connect(final int provider, Map<String, String> params) {
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
            return;
        }
        showProgress();
        TSUServerRequest.requestConnectSocialNetwork(this, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                hideProgress();
                // When Utils.showError returns true the handler stops here, so no flag, preference
                // or navigation change happens.
                if (Utils.showError(ContactListActivity.this, jsonObject)) {
                    return;
                }
                switch (provider) {
                    case 0:
                        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_success_twitter));
                        // Reads twitterSession, which onTwitterLoad's success callback sets before
                        // calling connect(0); the stored username gets an @ prefix, so name abc is
                        // saved as @abc.
                        has_twitter = true;
                        data().setPreference("twitter", "true");
                        data().setPreference("twitter_user", "@" + twitterSession.data.getUserName());
                        startActivitySliding(new Intent(ContactListActivity.this, FriendsListActivity.class)
                                .putExtra("type", "twitter"));
                        break;
                    case 1:
                        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_success_facebook));
                        has_facebook = true;
                        data().setPreference("facebook", "true");
                        // Uses responseFacebook, which both Facebook paths assign just before
                        // calling connect(1).
                        data().setPreference("facebook_user", responseFacebook.getName());
                        startActivitySliding(new Intent(ContactListActivity.this, FriendsListActivity.class)
                                .putExtra("type", "facebook"));
                        break;
                    case 2:
                        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_success_instagram));
                        has_instagram = true;
                        data().setPreference("instagram", "true");
                        // Instagram values come from mSimpleInstagram, the same source
                        // onLoginSuccess used to build the request.
                        data().setPreference("instagram_user", mSimpleInstagram.getUserName());
                        startActivitySliding(new Intent(ContactListActivity.this, FriendsListActivity.class)
                                .putExtra("type", "instagram"));
                        break;
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                Utils.showError(ContactListActivity.this, volleyError);
                // In the settings flow an HTTP 401 from the link request logs the user out, while
                // onboarding only shows the error. Volley leaves networkResponse null when no HTTP
                // reply arrived, such as on a timeout, so it is checked first.
                if (isSettings && volleyError.networkResponse != null && volleyError.networkResponse.statusCode == 401) {
                    data().logout(ContactListActivity.this);
                }
                hideProgress();
            }
        });
    }


    /**
     * The system back key takes the same path as skip, so in onboarding it moves on to the
     * suggested list instead of just leaving.
     */
    @Override
    public void onBackPressed() {
        close();
    }

    /**
     * In settings this opens the contacts access screen; in onboarding it opens the contact-based
     * friends list. The settings extra sent there is always false, since that branch only runs
     * when isSettings is false.
     */
    @Override
    public void onContactLoad(View v) {

        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_click_my_contact));

        if (isSettings) {
            startActivitySliding(new Intent(this, RightPanelActivity.class)
                    .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.ACCESS_CONTACTS));
        } else {
            startActivitySliding(new Intent(this, FriendsListActivity.class)
                    .putExtra("type", "contact").putExtra("settings", isSettings));
        }
    }

    private Profile responseFacebook;
    private Result<TwitterSession> twitterSession;


    /**
     * Three paths. A linked account opens the Facebook friends list. An active Facebook login asks
     * for the configured permissions, then fetches the profile and links it. Otherwise a fresh
     * login runs through onLoginFacebookListener, which ends in the same profile-and-link steps.
     */
    @Override
    public void onFacebookLoad(View v) {
        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_click_facebook));
        if (has_facebook) {
            startActivitySliding(new Intent(ContactListActivity.this, FriendsListActivity.class)
                    .putExtra("type", "facebook").putExtra("settings", isSettings));
        } else if (mSimpleFacebook.isLogin()) {
            mSimpleFacebook.requestNewPermissions(FBSettings.PERMISSIONS, true,
                    new OnNewPermissionsListener() {
                        @Override
                        public void onSuccess(String s, List<Permission> list) {
                            mSimpleFacebook.getProfile(new OnProfileListener() {
                                @Override
                                public void onComplete(Profile response) {
                                    super.onComplete(response);
                                    // Linking goes ahead only when the publish permission is
                                    // granted; without it the user is asked to retry and nothing
                                    // is sent.
                                    if (mSimpleFacebook.getSession().isPermissionGranted(Permission.PUBLISH_ACTION.getValue())) {
                                        responseFacebook = response;
                                        Map<String, String> params = new HashMap<>();
                                        params.put("authentication[provider]", "facebook");
                                        params.put("authentication[provider_user_id]", response.getId());
                                        params.put("authentication[provider_username]", response.getName());
                                        // The current session's Facebook access token is the
                                        // credential the server receives.
                                        params.put("authentication[token]", mSimpleFacebook.getSession().getAccessToken());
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
                            // After declined permissions the session is closed and its token
                            // cleared, so a later tap does not reuse that session.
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
     * A linked account opens the Twitter list. Otherwise a new TwitterAuthClient starts
     * authorization and is kept in a field so onActivityResult can pass it the login screen's
     * result.
     */
    @Override
    public void onTwitterLoad(View v) {
        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_click_twitter));
        if (has_twitter) {
            startActivitySliding(new Intent(ContactListActivity.this, FriendsListActivity.class)
                    .putExtra("type", "twitter").putExtra("settings", isSettings));
        } else {
            mTwitterAuthClient = new TwitterAuthClient();
            mTwitterAuthClient.authorize(this, new com.twitter.sdk.android.core.Callback<TwitterSession>() {
                @Override
                public void success(Result<TwitterSession> sessionResult) {
                    twitterSession = sessionResult;
                    Map<String, String> params = new HashMap<>();
                    params.put("authentication[provider]", "twitter");
                    // The numeric user id becomes a string by concatenation; Twitter credentials
                    // are an OAuth token plus its secret, so both are sent with the id and
                    // username.
                    params.put("authentication[provider_user_id]", "" + sessionResult.data.getUserId());
                    params.put("authentication[provider_username]", sessionResult.data.getUserName());
                    params.put("authentication[token]", sessionResult.data.getAuthToken().token);
                    params.put("authentication[token_secret]", sessionResult.data.getAuthToken().secret);
                    connect(0, params);
                }

                @Override
                public void failure(TwitterException e) {
                    // A failed or cancelled authorization is tracked and reported, and connect is
                    // never reached.
                    trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_fail_twitter));
                    showSnack(getString(R.string.sorry_twitter));
                }
            });
        }
    }


    /**
     * A linked account opens the Instagram list; otherwise Instagram login starts, and on success
     * onLoginInstagramListener links the account through connect(2).
     */
    @Override
    public void onInstagramLoad(View v) {
        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_click_instagram));
        if (has_instagram) {
            startActivitySliding(new Intent(ContactListActivity.this, FriendsListActivity.class)
                    .putExtra("type", "instagram").putExtra("settings", isSettings));
        } else {
            mSimpleInstagram.login(this, onLoginInstagramListener);
        }
    }

    /**
     * Tracks the click and follows every suggested user; v is the view the header passed, which
     * followAll hides once the request succeeds.
     */
    @Override
    public void onFollowAll(View v) {
        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_follow_all_recommended));
        followAll(v);
    }

    /**
     * Opens the full suggested list whether or not any provider is linked, passing the current
     * flow.
     */
    @Override
    public void onSuggestedLoad(View v) {
        trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_click_suggested));
        startActivitySliding(new Intent(ContactListActivity.this, FriendsListActivity.class)
                .putExtra("type", "suggested").putExtra("settings", isSettings));
    }


    private SimpleFacebook mSimpleFacebook;
    /**
     * Handles a fresh Facebook login started by onFacebookLoad. After login it loads the profile
     * and links it with connect(1) only when the publish permission was granted. Each failure path
     * tracks the Facebook failure event; onException does so without showing a message.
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
                        Map<String, String> params = new HashMap<>();
                        params.put("authentication[provider]", "facebook");
                        params.put("authentication[provider_user_id]", response.getId());
                        params.put("authentication[provider_username]", response.getName());
                        params.put("authentication[token]", mSimpleFacebook.getSession().getAccessToken());
                        connect(1, params);
                    } else {
                        showSnack(String.format("You need publish right to be able to post on facebook from ts\u016b, please retry"));
                    }
                }

                @Override
                public void onFail(String reason) {
                    super.onFail(reason);
                    trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_fail_facebook));
                    showSnack(reason);
                }
            });
        }

        @Override
        public void onNotAcceptingPermissions(Permission.Type type) {
            trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_fail_facebook));
            showSnack(String.format(getString(R.string.publish_right)));
            clearFacebookCache();
        }

        @Override
        public void onThinking() {
        }

        @Override
        public void onException(Throwable throwable) {
            trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_fail_facebook));
        }

        @Override
        public void onFail(String reason) {
            trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_fail_facebook));
            showSnack(getString(R.string.sorry_facebook));
        }
    };

    /**
     * Does nothing when the Facebook client or its session is absent.
     */
    private void clearFacebookCache() {
        if (mSimpleFacebook != null && mSimpleFacebook.getSession() != null)
            mSimpleFacebook.getSession().closeAndClearTokenInformation();
    }

    private SimpleInstagram mSimpleInstagram;
    private TwitterAuthClient mTwitterAuthClient;
    /**
     * Login outcome for Instagram: failure only tracks and shows a message, while success reads
     * the access token, user id and username from mSimpleInstagram and links them through
     * connect(2).
     */
    private SimpleInstagramLoginListener onLoginInstagramListener = new SimpleInstagramLoginListener() {
        @Override
        public void onLoginFailed() {
            trackGA(tracker_category, getString(R.string.find_friends), getString(R.string.ga_fail_instagram));
            showSnack(getString(R.string.sorry_instagram));
        }

        @Override
        public void onLoginSuccess() {
            Map<String, String> params = new HashMap<>();
            params.put("authentication[provider]", "instagram");
            params.put("authentication[provider_user_id]", "" + mSimpleInstagram.getUserId());
            params.put("authentication[provider_username]", mSimpleInstagram.getUserName());
            params.put("authentication[token]", mSimpleInstagram.getAccessToken());
            connect(2, params);
        }
    };

    /**
     * Configures Instagram with the key, secret and callback held in string resources; onCreate
     * calls it before taking SimpleInstagram.getInstance.
     */
    private void initInstagram() {
        SimpleInstagram.setConfiguration(this, getString(R.string.instagram_key),
                getString(R.string.instagram_secret),
                getString(R.string.instagram_callback));
    }

    /**
     * Configures the Facebook client: every permission in FBSettings is asked for at once and the
     * default audience is set to everyone.
     */
    private void initFacebook() {
        SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
                .setAppId(getString(R.string.facebook_id))
                .setNamespace("tsu")
                .setAskForAllPermissionsAtOnce(true)
                .setDefaultAudience(SessionDefaultAudience.EVERYONE)
                .setPermissions(FBSettings.PERMISSIONS)
                .build();

        SimpleFacebook.setConfiguration(configuration);
    }

}
