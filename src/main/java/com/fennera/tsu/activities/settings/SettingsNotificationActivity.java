/*
 * Shows the user's mobile notification preferences as checkboxes and saves each change to the
 * server as soon as it is toggled. onCreate requests the current flags and binds the twelve boxes;
 * the reply sets each box and only afterwards attaches its listener. Each listener sends one
 * server key with the box's new state through updateNotif, so every toggle is its own request. A
 * 401 from either request logs the user out.
 */
package com.fennera.tsu.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.webservice.TSUServerRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsNotificationActivity extends TopToolBarBaseActivity {

	/**
	 * Container made visible once the flags arrive.
	 */
	private LinearLayout notif_layout;
	private CheckBox settings_comments_on_your_post;
	private CheckBox settings_someone_mentioned_you;
	private CheckBox settings_new_like_on_post;
	private CheckBox settings_new_like_on_comment;
	private CheckBox settings_new_direct_message;
	private CheckBox settings_new_follower;
	private CheckBox settings_new_friend_request;
	private CheckBox settings_new_friend_request_accepted;
	private CheckBox settings_new_post_on_your_wall;
	private CheckBox settings_someone_joined_your_network_mobile;
	private CheckBox settings_notif_share_mobile;
	private CheckBox settings_donation_received_mobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_notifications);
		setToolBarTitle(getString(R.string.notifications));

		// The request goes out before the boxes are bound; its reply reads the fields below, so it
		// relies on being delivered after onCreate has finished.
		requestNotificationsStatus();
		notif_layout = (LinearLayout) findViewById(R.id.notif_layout);
		// Each box maps to one server key, named in the reply handler and again in its listener;
		// the keys differ from the field names.
		settings_comments_on_your_post = (CheckBox) findViewById(R.id.settings_comments_on_your_post);
		settings_someone_mentioned_you = (CheckBox) findViewById(R.id.settings_someone_mentioned_you);
		settings_new_like_on_post = (CheckBox) findViewById(R.id.settings_new_like_on_post);
		settings_new_like_on_comment = (CheckBox) findViewById(R.id.settings_new_like_on_comment);
		settings_new_direct_message = (CheckBox) findViewById(R.id.settings_new_direct_message);
		settings_new_follower = (CheckBox) findViewById(R.id.settings_new_follower);
		settings_new_friend_request = (CheckBox) findViewById(R.id.settings_new_friend_request);
		settings_new_friend_request_accepted = (CheckBox) findViewById(R.id.settings_new_friend_request_accepted);
		settings_new_post_on_your_wall = (CheckBox) findViewById(R.id.settings_new_post_on_your_wall);
		settings_someone_joined_your_network_mobile = (CheckBox) findViewById(R.id.settings_someone_joined_your_network_mobile);
		settings_notif_share_mobile = (CheckBox) findViewById(R.id.settings_notif_share_mobile);
		settings_donation_received_mobile = (CheckBox) findViewById(R.id.settings_donation_received_mobile);

	}

	private void requestNotificationsStatus() {
		if (!TSUServerRequest
				.checkForConnection(SettingsNotificationActivity.this)) {
			// Without a connection nothing is loaded and no listeners are attached, so toggling a
			// box sends nothing.
			showSnack(getString(R.string.no_internet));
		} else {
			TSUServerRequest.requestSettingsNotification(
					SettingsNotificationActivity.this,
					new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
							try {
								// Made visible before parsing, so the boxes appear even when
								// "data" cannot be read.
								notif_layout.setVisibility(View.VISIBLE);
								// If "data" is missing or not an object, the JSONException skips
								// every setChecked call and all listener setup, leaving boxes
								// whose toggles are not sent.
								JSONObject booleans = jsonObject
										.getJSONObject("data");
								// A box whose key is missing or not a boolean keeps its current
								// state, and the listeners below are still attached.
								settings_comments_on_your_post.setChecked(booleans.optBoolean("new_comment_on_post_mobile", settings_comments_on_your_post.isChecked()));
								settings_someone_mentioned_you.setChecked(booleans.optBoolean("someone_mentioned_you_in_a_post_mobile", settings_someone_mentioned_you.isChecked()));
								settings_new_like_on_post.setChecked(booleans.optBoolean("new_like_on_post_mobile", settings_new_like_on_post.isChecked()));
								settings_new_like_on_comment.setChecked(booleans.optBoolean("new_like_on_comment_mobile", settings_new_like_on_comment.isChecked()));
								settings_new_direct_message.setChecked(booleans.optBoolean("new_direct_message_mobile", settings_new_direct_message.isChecked()));
								settings_new_follower.setChecked(booleans.optBoolean("new_follower_mobile", settings_new_follower.isChecked()));
								settings_new_friend_request.setChecked(booleans.optBoolean("new_friend_request_mobile", settings_new_friend_request.isChecked()));
								settings_new_friend_request_accepted.setChecked(booleans.optBoolean("notif_request_accepted_mobile", settings_new_friend_request_accepted.isChecked()));
								settings_new_post_on_your_wall.setChecked(booleans.optBoolean("new_post_on_your_wall_mobile", settings_new_post_on_your_wall.isChecked()));
								settings_someone_joined_your_network_mobile.setChecked(booleans.optBoolean("someone_joined_your_network_mobile", settings_someone_joined_your_network_mobile.isChecked()));
								settings_notif_share_mobile.setChecked(booleans.optBoolean("notif_share_mobile", settings_notif_share_mobile.isChecked()));
								settings_donation_received_mobile.setChecked(booleans.optBoolean("donation_received_mobile", settings_donation_received_mobile.isChecked()));

								// Listeners are attached only after every box has been set;
								// setChecked fires a change listener when the state changes, so
								// attaching earlier would send each loaded value straight back to
								// the server.
								settings_comments_on_your_post.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												// The box's isChecked equals the isChecked argument
												// here; the key must match the one read above so the
												// saved flag reloads into this same box.
												updateNotif(
														"new_comment_on_post_mobile",
														settings_comments_on_your_post
																.isChecked());
											}
										});

								settings_someone_mentioned_you
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												// The mention flag uses the longer key
												// someone_mentioned_you_in_a_post_mobile, both when
												// reading and when writing.
												updateNotif(
														"someone_mentioned_you_in_a_post_mobile",
														settings_someone_mentioned_you
																.isChecked());
											}
										});

								settings_new_like_on_post
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												updateNotif(
														"new_like_on_post_mobile",
														settings_new_like_on_post
																.isChecked());
											}
										});
								settings_new_like_on_comment
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												updateNotif(
														"new_like_on_comment_mobile",
														settings_new_like_on_comment
																.isChecked());
											}
										});
								settings_new_direct_message
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												// The direct message flag is sent under the same key
												// it was read from.
												updateNotif(
														"new_direct_message_mobile",
														settings_new_direct_message
																.isChecked());
											}
										});
								settings_new_follower
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												updateNotif(
														"new_follower_mobile",
														settings_new_follower
																.isChecked());
											}
										});
								settings_new_friend_request
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												updateNotif(
														"new_friend_request_mobile",
														settings_new_friend_request
																.isChecked());
											}
										});
								settings_new_friend_request_accepted
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												// This box uses notif_request_accepted_mobile, a key
												// unlike its field name; the read and write keys
												// must stay equal.
												updateNotif(
														"notif_request_accepted_mobile",
														settings_new_friend_request_accepted
																.isChecked());
											}
										});
								settings_new_post_on_your_wall
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												updateNotif(
														"new_post_on_your_wall_mobile",
														settings_new_post_on_your_wall
																.isChecked());
											}
										});
								settings_someone_joined_your_network_mobile
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												// Here the key is the field name without its
												// settings_ prefix.
												updateNotif(
														"someone_joined_your_network_mobile",
														settings_someone_joined_your_network_mobile
																.isChecked());
											}
										});
								settings_notif_share_mobile
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												updateNotif(
														"notif_share_mobile",
														settings_notif_share_mobile
																.isChecked());
											}
										});

								settings_donation_received_mobile
										.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

											@Override
											public void onCheckedChanged(
													CompoundButton buttonView,
													boolean isChecked) {
												// Donation flag, the last of the twelve listeners.
												updateNotif(
														"donation_received_mobile",
														settings_donation_received_mobile
																.isChecked());
											}
										});
							} catch (JSONException e) {
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// Other failures show nothing here, unlike in updateNotif, and no
							// listeners are attached.
							if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
								data().logout(SettingsNotificationActivity.this);
							}
						}
					});
		}
	}

	/**
	 * Sends one flag change. Failures other than 401 show a message, and the checkbox keeps its
	 * new state even if the server did not store it.
	 */
	private void updateNotif(String name, boolean param) {

		if (!TSUServerRequest
				.checkForConnection(SettingsNotificationActivity.this)) {
			// The box keeps its toggled state even though nothing is sent.
			showSnack(getString(R.string.no_internet));
		} else {
			// name is the server key and param the box's new state.
			TSUServerRequest.updateNotifsSettings(SettingsNotificationActivity.this,
					name, param, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject jsonObject) {
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							// A 401 logs out without a message; any other failure shows a generic
							// one.
							if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
								data().logout(SettingsNotificationActivity.this);
							} else {
								showSnack(getString(R.string.sorry_something_is_wrong));
							}
						}
					});
		}
	}
}
