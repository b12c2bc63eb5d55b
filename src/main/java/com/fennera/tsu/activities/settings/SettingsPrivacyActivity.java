/*
 * Loads the user's privacy flags from the server when the screen is created, shows them as
 * checkboxes, and sends each later tap back as an update of a single flag. requestPrivacy fills
 * the boxes from the response's "data" object and then attaches the click listeners, so a box
 * sends nothing until loading has finished. Five boxes show the inverse of an "is_..._private"
 * flag, so checked means visible. The friend-request, payment and activity-feed boxes show their
 * flag as it is. A 401 from either request logs the user out.
 */
package com.fennera.tsu.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.webservice.TSUServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsPrivacyActivity extends TopToolBarBaseActivity {

    /**
     * Each box mirrors one server flag. Its listener reads the box's state after the tap and sends
     * that state, inverted or not, under the same key it was loaded from.
     */
    private CheckBox settings_privacy_post, settings_privacy_message, settings_privacy_facebok, settings_privacy_twitter, settings_privacy_insta, settings_privacy_friends, settings_privacy_payment,
            settings_privacy_activity_feed;
    /**
     * Made visible only once a response has arrived, before its body is parsed.
     */
    private LinearLayout privacy_layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings_privacy);
        setToolBarTitle(getString(R.string.privacy));
        privacy_layout = (LinearLayout) findViewById(R.id.privacy_layout);
        settings_privacy_post = (CheckBox) findViewById(R.id.settings_privacy_post);
        settings_privacy_message = (CheckBox) findViewById(R.id.settings_privacy_message);
        settings_privacy_facebok = (CheckBox) findViewById(R.id.settings_privacy_facebok);
        settings_privacy_twitter = (CheckBox) findViewById(R.id.settings_privacy_twitter);
        settings_privacy_insta = (CheckBox) findViewById(R.id.settings_privacy_insta);
        settings_privacy_friends = (CheckBox) findViewById(R.id.settings_privacy_friends);
        settings_privacy_activity_feed = (CheckBox) findViewById(R.id.settings_privacy_activity_feed);
        settings_privacy_payment = (CheckBox) findViewById(R.id.settings_privacy_payment);
        // The settings are fetched on each onCreate, and nothing from an earlier instance is
        // reused for them.
        requestPrivacy();
    }

    private void requestPrivacy() {
        // When offline no request is made, so no box gets a click listener and the layout keeps
        // the visibility set in its layout file.
        if (!TSUServerRequest.checkForConnection(SettingsPrivacyActivity.this)) {
            showSnack(getString(R.string.no_internet));
            return;
        } else {
            // The progress indicator is hidden again in both the success and the error callback.
            showProgress();
            TSUServerRequest.requestSettingsPrivacy(this, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    try {
                        hideProgress();
                        privacy_layout.setVisibility(View.VISIBLE);
                        // getJSONObject throws when "data" is missing. The empty catch below then
                        // leaves the layout visible but the boxes unset and without listeners,
                        // because the two lines above have already run.
                        JSONObject settings = jsonObject.getJSONObject("data");
                        // optBoolean yields false for a missing or non-boolean key, so a response
                        // without "is_wall_private" shows this box checked.
                        settings_privacy_post.setChecked(!settings.optBoolean("is_wall_private"));
                        settings_privacy_message.setChecked(!settings.optBoolean("is_message_private"));
                        settings_privacy_facebok.setChecked(!settings.optBoolean("is_facebook_private"));
                        settings_privacy_twitter.setChecked(!settings.optBoolean("is_twitter_private"));
                        settings_privacy_insta.setChecked(!settings.optBoolean("is_instagram_private"));
                        // These two flags are not inverted: a true value shows as checked.
                        settings_privacy_friends.setChecked(settings.optBoolean("is_friend_request_public"));
                        settings_privacy_payment.setChecked(settings.optBoolean("donation_activated"));
                        // The activity-feed row appears only when the server sends this key;
                        // otherwise both the row and its divider are hidden. Here, checked means
                        // the feed is private.
                        if (settings.has("is_activity_feed_private")) {
                            settings_privacy_activity_feed.setChecked(settings.optBoolean("is_activity_feed_private"));
                        } else {
                            findViewById(R.id.settings_privacy_activity_feed_layout).setVisibility(View.GONE);
                            findViewById(R.id.settings_privacy_activity_feed_divider).setVisibility(View.GONE);
                        }

                        // By the time onClick runs the box has already toggled. A checked box that
                        // is tapped reads false, so "is_wall_private" is sent as true.
                        settings_privacy_post.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateNotif("is_wall_private", !settings_privacy_post.isChecked());
                            }
                        });
                        settings_privacy_message.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateNotif("is_message_private", !settings_privacy_message.isChecked());
                            }
                        });
                        settings_privacy_facebok.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateNotif("is_facebook_private", !settings_privacy_facebok.isChecked());
                            }
                        });
                        settings_privacy_twitter.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateNotif("is_twitter_private", !settings_privacy_twitter.isChecked());
                            }
                        });
                        settings_privacy_insta.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateNotif("is_instagram_private", !settings_privacy_insta.isChecked());
                            }
                        });
                        settings_privacy_friends.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // No inversion here: a checked box sends true for
                                // "is_friend_request_public".
                                updateNotif("is_friend_request_public", settings_privacy_friends.isChecked());
                            }
                        });
                        settings_privacy_activity_feed.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Sends true when checked, matching how the box was filled from
                                // "is_activity_feed_private".
                                updateNotif("is_activity_feed_private", settings_privacy_activity_feed.isChecked());
                            }
                        });
                        settings_privacy_payment.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                updateNotif("donation_activated", settings_privacy_payment.isChecked());
                            }
                        });

                    } catch (JSONException e) {

                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    hideProgress();
                    // networkResponse is null for Volley errors that carry no HTTP reply, such as
                    // timeouts. In that case the progress indicator is only hidden and no message
                    // is shown.
                    if (volleyError.networkResponse != null) {
                        if (volleyError.networkResponse.statusCode == 401) {
                            data().logout(SettingsPrivacyActivity.this);
                        }
                    }
                }
            });
        }

    }

    /**
     * Sends one privacy flag; the name is kept as it stands. Success is ignored. On a failure, or
     * when offline, a message says so, and the checkbox stays in its toggled state even though the
     * server did not change.
     */
    private void updateNotif(String name, boolean param) {
        if (!TSUServerRequest.checkForConnection(SettingsPrivacyActivity.this)) {
            showSnack(getString(R.string.no_internet));
            return;
        } else {
            TSUServerRequest.updatePrivacySettings(this, name, param, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (volleyError.networkResponse != null) {
                        if (volleyError.networkResponse.statusCode == 401) {
                            data().logout(SettingsPrivacyActivity.this);
                            // Returning here skips the error message after a logout.
                            return;
                        }
                    }
                    showSnack(getString(R.string.sorry_something_is_wrong));
                }
            });
        }

    }
}
