/*
 * Shows the users who liked a post, read from the `postId` extra of the host activity's intent. A
 * single like-list request fills a JSON object list, and the adapter is created on the first
 * response. Clicking a user opens that user's profile.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.SearchAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LikeListFragment extends BaseFragment implements
		OnItemClickListener<JSONObject> {

	/**
	 * Argument key under which `newInstance` stores its int.
	 */
	private static final String KEY_CONTENT = "TestFragment:LikeList";

	private SearchAdapter adapter;
	private View appView;
	private PagingListView listView;

	public static Fragment newInstance(int content) {
		LikeListFragment f = new LikeListFragment();

		Bundle b = new Bundle();
		b.putInt(KEY_CONTENT, content);
		f.setArguments(b);

		return f;
	}

	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		appView = inflater.inflate(R.layout.fragment_friend, container, false);
		listView = (PagingListView) appView.findViewById(R.id.pagingListView);
		// Paging is off, and no paging listener is set, so only one request is ever made.
		listView.setHasMoreItems(false);
		// The list must exist before the request, since the response appends to it and the adapter
		// is built on it.
		items = new ArrayList<JSONObject>();
		// A missing `postId` extra becomes 0.
		getLike_list(getActivity().getIntent().getLongExtra("postId", 0));

		return appView;
	}

	LinearLayout layout;

	void getLike_list(long id) {
		// With no connection, only a snack is shown and no request is sent.
		if (!TSUServerRequest.checkForConnection(getActivity())) {

			showSnack(getString(R.string.no_internet));
			hideProgress();

		} else {
			showProgress();

			TSUServerRequest.requestLikeList(id, getActivity(),
					new Response.Listener<JSONObject>() {

						@Override
						public void onResponse(JSONObject response) {
							hideProgress();

							try {

								JSONArray arr = response.getJSONArray("data");
								for (int i = 0; i < arr.length(); i++)
									items.add(arr.getJSONObject(i));
								listView.setIsLoading(false);
								// More items are flagged only when exactly 10 arrive: 10 results
								// give true, 7 give false.
								listView.setHasMoreItems(arr.length() == 10);
								// The adapter wraps `items` itself, so the first response creates
								// it and later responses only need a notify.
								if (adapter == null) {
									adapter = new SearchAdapter(getActivity(),
											items, LikeListFragment.this);
									listView.setAdapter(adapter);
								} else {

									adapter.notifyDataSetChanged();
								}

							} catch (Exception e) {

							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideProgress();

							// Failures without an HTTP response, such as no connection, end here
							// after the progress is hidden.
							if (error.networkResponse == null) {

								return;
							}

							// on logout
							if (error.networkResponse.statusCode == 401) {
								// A 401 status logs the user out.
								data().logout(getActivity());
							}

						}
					});
		}

	}

	List<JSONObject> items;

	

	

	// when a user is clicked
	@Override
	public void onItemClicked(JSONObject item) {
		// start the profile activity
		startActivitySliding(new Intent(getActivity(),
				ProfileNewActivity.class).putExtra("currentUserId",
				item.optLong("id")));
	}
}
