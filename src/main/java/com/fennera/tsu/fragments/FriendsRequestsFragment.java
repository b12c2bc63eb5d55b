/*
 * Shows the user's pending friend requests in a pull-to-refresh paging list, fetched 20 at a time
 * with a server cursor kept between pages. The first load in onCreateView and each paging callback
 * both call getFriendsRequestsPending. Its success callback appends the page to the shared friends
 * list, stores the next cursor and has-more flag, and creates the adapter on the first answer. A
 * pull-to-refresh empties the list and resets the cursor before reloading. Accept and decline each
 * send one request through TSUServerRequest. On success they remove the item locally, and a 401
 * answer logs the user out.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.FriendRequest;
import com.fennera.tsu.api.model.FriendRequestAnswer;
import com.fennera.tsu.api.request.TsuError;
import com.fennera.tsu.api.request.TsuErrorListener;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.FriendRequestsPendingAdapter;
import com.fennera.tsu.views.adapter.listener.FriendRequestsPendingListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class FriendsRequestsFragment extends BaseFragment implements OnRefreshListener, FriendRequestsPendingListener {

	public static Fragment newInstance(int page) {
		FriendsRequestsFragment fragment = new FriendsRequestsFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	private PullToRefreshLayout ptr_layout;

	private View appView;
	private PagingListView listView;
	LinearLayout layout;
	List<FriendRequest> friends;
	private FriendRequestsPendingAdapter adapter;
	private TextView noItems;
	/**
	 * -1 is sent for the first page and restored on refresh; each successful response replaces it
	 * with the cursor the server returns.
	 */
	private long cursor = -1; // last known cursor on friend request list

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		appView = inflater.inflate(R.layout.fragment_notifications_list, container, false);
		ptr_layout = (PullToRefreshLayout) appView.findViewById(R.id.ptr_layout);
		noItems = (TextView) appView.findViewById(R.id.no_items);
		noItems.setText(getString(R.string.no_friend_requests));
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(ptr_layout);
		listView = (PagingListView) appView.findViewById(R.id.pagingListView);
		// Starts true so the list can ask for more before the first response reports isHasMore.
		listView.setHasMoreItems(true);
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// Marks the list busy so the next call waits until the response or error clears the flag.
				listView.setIsLoading(true);
				getFriendsRequestsPending();

			}
		});
		// Must exist before the first fetch because onResponse appends to it and the adapter wraps
		// this same list.
		friends = new ArrayList<FriendRequest>();
		getFriendsRequestsPending();
		return appView;
	}

	void getFriendsRequestsPending() {
		RequestFactory
		.friendsRequestList()
		.withParam()
		.count(20)
		.cursor(cursor)
		.end()
		.succeedAndAttached(this, new Response.Listener<FriendRequestAnswer>() {

			@Override
			public void onResponse(FriendRequestAnswer response) {
				// Appends rather than replaces, so pages accumulate; only onRefreshStarted empties
				// the list.
				friends.addAll(response.getFriendRequestList());
				noItems.setVisibility(friends != null && friends.size() == 0 ? View.VISIBLE : View.GONE);
				listView.setIsLoading(false);
				listView.setHasMoreItems(response.isHasMore());
				cursor = response.getCursor();
				// The adapter is built lazily on the first answer and shares the friends list, so
				// later pages only need a change notification.
				if (adapter == null) {
					adapter = new FriendRequestsPendingAdapter(getActivity(), friends, FriendsRequestsFragment.this);
					listView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				if (ptr_layout != null) {
					ptr_layout.setRefreshing(false);
				}
			}
		})
		.errorAndAttached(this, new TsuErrorListener() {

			@Override
			public void onError(TsuError error) {
				// An expired session logs the user out; other errors only stop the refresh spinner
				// and clear the loading flag.
				listView.setIsLoading(false);
				if (error.hasSessionExpired())
					data().logout(getActivity());
				if (ptr_layout != null) {
					ptr_layout.setRefreshing(false);
				}

			}

		})
		.send();
	}

	@Override
	public void onRefreshStarted(View view) {
		if (adapter != null) {
			// Empties the adapter and the shared list while detached, then reattaches so the view
			// shows nothing until the reload answers.
			listView.setAdapter(null);
			adapter.clear();
			friends.clear();
			adapter.notifyDataSetChanged();
			listView.setAdapter(adapter);
		} else
			friends.clear();
		// Resetting the cursor makes the next request start from the first page, and re-enabling
		// more items lets paging resume after a last page.
		cursor = -1;
		listView.setHasMoreItems(true);
		getFriendsRequestsPending();

	}

	@Override
	public void onProfileClicked(FriendRequest item) {
		// Opens the requester's profile, passing their user id under "currentUserId".
		startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", item.getUserId()));
	}

	@Override
	public void onAcceptFriendRequest(final FriendRequest item) {
		// getActivity is needed for the connection check and the request, so a detached fragment
		// does nothing.
		if (getActivity() == null || !isAdded()) {
			return;
		}

		if (!TSUServerRequest.checkForConnection(getActivity())) {
			showSnack(getString(R.string.no_internet));
		} else {
			showProgress();

			TSUServerRequest.requestFriend(item.getUserId(), getActivity(), "accept", new Response.Listener<JSONObject>() {

				public void onResponse(JSONObject response) {
					// The fragment may have been detached while the request was in flight, so
					// callbacks stop before touching views.
					if (getActivity() == null || !isAdded()) {
						return;
					}
					hideProgress();

					trackGA(getString(R.string.ga_user_relationships), getString(R.string.ga_accept), null);
					showSnack(getActivity().getString(R.string.friend_request_accepted));
					if (friends != null) {
						// Removal is local only; the cursor is unchanged and no reload happens.
						friends.remove(item);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					noItems.setVisibility(friends != null && friends.size() == 0 ? View.VISIBLE : View.GONE);
				}
			}, new Response.ErrorListener() {

				public void onErrorResponse(VolleyError error) {
					if (getActivity() == null || !isAdded()) {
						return;
					}
					hideProgress();
					// Only a 401 logs out; any other error just hides the progress with no
					// message.
					if (error.networkResponse != null && error.networkResponse.statusCode == 401){
						data().logout(getActivity());
						return;
					}

				}
			});
		}
	}

	@Override
	public void onDeclineFriendRequest(final FriendRequest item) {
		if (getActivity() == null || !isAdded()) {
			return;
		}
		if (!TSUServerRequest.checkForConnection(getActivity())) {
			showSnack(getString(R.string.no_internet));
		} else {
			showProgress();

			// Mirrors accept with the "decline" action and its own analytics label and snack text.
			TSUServerRequest.requestFriend(item.getUserId(), getActivity(), "decline", new Response.Listener<JSONObject>() {

				public void onResponse(JSONObject response) {
					if (getActivity() == null || !isAdded()) {
						return;
					}
					hideProgress();

					trackGA(getString(R.string.ga_user_relationships), getString(R.string.ga_decline), null);
					showSnack(getActivity().getString(R.string.friend_request_decline));
					if (friends != null) {
						friends.remove(item);
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					noItems.setVisibility(friends != null && friends.size() == 0 ? View.VISIBLE : View.GONE);
				}
			}, new Response.ErrorListener() {

				public void onErrorResponse(VolleyError error) {
					if (getActivity() == null || !isAdded()) {
						return;
					}
					hideProgress();
					if (error.networkResponse != null && error.networkResponse.statusCode == 401){
						data().logout(getActivity());
						return;
					}
				}
			});
		}
	}
}
