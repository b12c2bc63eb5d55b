/*
 * Lists users suggested from the social network named by the intent's "provider" extra, fetched
 * from the server into a JSON list that DiscoverUserAdapter shows. onCreate maps the extra to a
 * toolbar title and a provider string and calls getSuggestedUsers, which empties the items list,
 * checks connectivity and sends the request. A successful response appends each entry to items and
 * creates the adapter the first time. Tapping a row opens that user's profile, and a follow tap
 * sends follow or unfollow based on the row's is_following flag, flipping the flag locally on
 * success. A 401 from either request logs the user out.
 */
package com.fennera.tsu.activities.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.DiscoverUserAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.fennera.tsu.views.adapter.listener.OnSuggesterClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.fennera.tsu.webservice.response_class.SuggestedUser;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListFindUserActivity extends TopToolBarBaseActivity implements OnItemClickListener<JSONObject>, OnSuggesterClickListener {

	private int										page;
	/**
	 * List handed to the adapter when it is created; responses append to it and then notify the
	 * adapter.
	 */
	private ArrayList<JSONObject>					items;
	private PagingListView							listView;
	private DiscoverUserAdapter						adapter;
	private TextView								no_match;
	
	/**
	 * Values expected in the "provider" extra; any other value, including a missing extra read as
	 * -1, finishes the activity.
	 */
	public final static int FACEBOOK  = 0;
	public final static int TWITTER   = 1;
	public final static int INSTAGRAM = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showProgress();
		page = 1;

		setContentView(R.layout.activity_list_find_users);
		listView = (PagingListView) findViewById(R.id.pagingListView);
		no_match = (TextView) findViewById(R.id.no_match);

		// Paging is turned off, so the list shows only what one request returns.
		listView.setHasMoreItems(false);

		items = new ArrayList<JSONObject>();
		
		switch(getIntent().getIntExtra("provider", -1)){
			case ListFindUserActivity.FACEBOOK :
				setToolBarTitle(getString(R.string.facebook));
				getSuggestedUsers("facebook");
				break;
				
			case ListFindUserActivity.TWITTER :
				setToolBarTitle(getString(R.string.twitter));
				getSuggestedUsers("twitter");
				break;
				
			case ListFindUserActivity.INSTAGRAM :
				setToolBarTitle(getString(R.string.instagram));
				getSuggestedUsers("instagram");
				break;
				
			default : finish();
		}
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();

			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	void getSuggestedUsers(String provider) {
		// If a list is already showing, it is detached, emptied along with the adapter and
		// reattached before the new request; on the first call only items is cleared.
		if (adapter != null) {
			listView.setAdapter(null);
			adapter.clear();
			items.clear();
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		}else{
			items.clear();
		}

		showProgress();

		// With no connection the progress indicator started above is hidden and a snack is shown.
		if (!TSUServerRequest.checkForConnection(ListFindUserActivity.this)) {
			hideProgress();
			showSnack(getString(R.string.no_internet));

		} else {
			TSUServerRequest.requestDiscoverUsers(this, provider, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject response) {
					hideProgress();

					try {
						// A missing or empty "data" array shows the no-match text instead of rows,
						// e.g. {"data":[]} takes the else branch.
						JSONArray arr = response.optJSONArray("data");
						if (arr != null && arr.length() != 0) {
							for (int i = 0; i < arr.length(); i++) {
								items.add(arr.getJSONObject(i));
							}
							listView.setIsLoading(false);

							// The first response with entries creates the adapter over items and
							// passes this activity for its listener roles; later responses only
							// refresh it.
							if (adapter == null) {
								adapter = new DiscoverUserAdapter(ListFindUserActivity.this, ListFindUserActivity.this,
										ListFindUserActivity.this, items);
								listView.setAdapter(adapter);

							} else {
								adapter.notifyDataSetChanged();
							}

						} else{
							no_match.setVisibility(View.VISIBLE);
						}
					} catch (Exception e) {
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					hideProgress();

					// networkResponse is null when no reply arrived, so only an actual 401 status
					// logs out; other failures just hide the progress indicator.
					if (null != error.networkResponse && error.networkResponse.statusCode == 401) {
						data().logout(ListFindUserActivity.this);
					}
				}
			});
		}
	}

	// click on an user
	@Override
	public void onItemClicked(final JSONObject item) {
		// Opens the tapped user's profile with its "id" as "currentUserId"; optLong gives 0 when
		// the entry has no id.
		startActivitySliding(new Intent(ListFindUserActivity.this, ProfileNewActivity.class).putExtra("currentUserId",
				item.optLong("id")));
	}

	@Override
	public void onFollowClicked(ImageView activityListRowFriendSuggestedFollow, SuggestedUser item) {
		// Do nothing
	}

	@Override
	public void onFollowClicked(final ImageView activityListRowFriendSuggestedFollow, final JSONObject item) {

		if (!TSUServerRequest.checkForConnection(this)) {
			showSnack(getString(R.string.no_internet));
		} else {
			showProgress();

			// Sends "unfollow" when is_following is true and "follow" otherwise, so a missing flag
			// counts as not following; the progress indicator stays up until one of the callbacks
			// runs.
			TSUServerRequest.requestFollowOrUnfollow(item.optLong("id"), this,
					item.optBoolean("is_following") ? "unfollow" : "follow", new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							hideProgress();

							try {
								// Flips the flag on the same JSONObject the row was built from, so
								// the next tap sends the opposite action.
								item.put("is_following", !item.optBoolean("is_following"));
							} catch (JSONException e) {
							}
							// Redraws the rows so the follow button reflects the new state.
							adapter.notifyDataSetChanged();
						}

					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							// A 401 logs out before the progress indicator is hidden.
							if (null != error.networkResponse && error.networkResponse.statusCode == 401) {
								data().logout(ListFindUserActivity.this);
							}

							hideProgress();
							error.printStackTrace();
						}
					});
		}
	}

	@Override
	public void onAddFriendClicked(ImageView activityListRowFriendSuggestedAdd, SuggestedUser item) {
		// Do nothing
	}
}
