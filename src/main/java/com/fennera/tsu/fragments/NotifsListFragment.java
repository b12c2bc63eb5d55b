/*
 * Keeps one in-memory list of notification JSON objects that the adapter draws. getNotifs fills
 * it, and the row actions change it in place. A first load or a pull asks with a null cursor and
 * replaces the list, while reaching the end asks with the last item's id and appends. Read and
 * friend-request actions edit or drop the shared objects and redraw the adapter, and every failed
 * request goes through onError. The fields are package-private, and NotifSummaryFragment points
 * them at its own views.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.NotificationsAdapter;
import com.fennera.tsu.views.adapter.listener.NotificationsListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * All notifications (RightPanelActivity NOTIFS): the notifications host's feed, older pages asked
 * for with the id of the last one shown as cursor, and pull to refresh. A tap marks the
 * notification read and opens its post (target_id), or else its sender's profile; friend requests
 * are answered in the row. NotifSummaryFragment shares these actions.
 */
public class NotifsListFragment extends BaseFragment implements NotificationsListener, OnRefreshListener {

	/**
	 * Shared no-op answer handler for requests whose reply is not used; their failures still reach
	 * onError.
	 */
	static final Response.Listener<JSONObject> IGNORE = new Response.Listener<JSONObject>() {
		@Override
		public void onResponse(JSONObject response) {
		}
	};

	/**
	 * These are the objects the adapter shows, so changing a field in one, as setRead does,
	 * changes its row after notifyDataSetChanged.
	 */
	final List<JSONObject> items = new ArrayList<>();
	NotificationsAdapter adapter;
	TextView noItems;
	private PagingListView listView;
	private PullToRefreshLayout ptr_layout;

	final Response.ErrorListener onError = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError error) {
			// Answers that arrive after the fragment has left its activity are dropped without
			// touching any view.
			if (getActivity() == null || !isAdded()) return;
			hideProgress();
			// Null in NotifSummaryFragment, which never sets them. When they are set, a failure
			// ends the loading state and stops paging until a later first-page answer turns it
			// back on.
			if (listView != null) {
				listView.setIsLoading(false);
				listView.setHasMoreItems(false);
				ptr_layout.setRefreshComplete();
			}
			// An HTTP 401 logs the user out; other errors only reset the list state.
			if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
				data().logout(getActivity());
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View appView = inflater.inflate(R.layout.fragment_notifications_list, container, false);
		ptr_layout = (PullToRefreshLayout) appView.findViewById(R.id.ptr_layout);
		ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(ptr_layout);
		noItems = (TextView) appView.findViewById(R.id.no_items);
		noItems.setText(R.string.notifs_none);
		listView = (PagingListView) appView.findViewById(R.id.pagingListView);
		adapter = new NotificationsAdapter(getActivity(), items, this);
		listView.setAdapter(adapter);
		listView.setPagingableListener(new PagingListView.Pagingable() {
			@Override
			public void onLoadMoreItems() {
				// The cursor is the id of the last notification in the list, read as a string.
				getNotifs(items.get(items.size() - 1).optString("id"));
			}
		});
		showProgress();
		getNotifs(null);
		return appView;
	}

	@Override
	public void onRefreshStarted(View view) {
		getNotifs(null);
	}

	/**
	 * A null cursor asks for the newest page, which replaces the list; an empty page ends paging.
	 */
	private void getNotifs(final String cursor) {
		TSUServerRequest.requestNotifs(getActivity(), data().getLongPreference("id"), cursor, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (getActivity() == null || !isAdded()) return;
				hideProgress();
				ptr_layout.setRefreshComplete();
				listView.setIsLoading(false);
				show(response, cursor == null);
				// Example: a page of 20 keeps paging on, while an empty or missing data array
				// turns it off.
				listView.setHasMoreItems(response.optJSONArray("data") != null && response.optJSONArray("data").length() > 0);
			}
		}, onError);
	}

	/**
	 * Adds the answer's notifications to the list, or puts them in its place.
	 */
	void show(JSONObject response, boolean replace) {
		if (replace) items.clear();
		JSONArray data = response.optJSONArray("data");
		for (int i = 0; data != null && i < data.length(); i++) {
			items.add(data.optJSONObject(i));
		}
		adapter.notifyDataSetChanged();
		noItems.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onItemClicked(JSONObject notification) {
		// Unread notifications are marked read locally at once, without waiting for the server; a
		// failed request does not undo this.
		if (!notification.optBoolean("is_read")) {
			TSUServerRequest.requesttNotifsRead(getActivity(), data().getLongPreference("id"), notification.optLong("id"), IGNORE, onError);
			setRead(notification);
			adapter.notifyDataSetChanged();
		}
		// optLong gives 0 when target_id is missing or not a number, and 0 sends the tap to the
		// sender's profile.
		long postId = notification.optLong("target_id");
		if (postId > 0) {
			startActivitySliding(new Intent(getActivity(), FeedDetailScreenActivity.class)
					.putExtra(FeedDetailScreenActivity.KEY_POST_ID, postId + ""));
		} else {
			startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class)
					.putExtra("currentUserId", notification.optLong("deliver_id"))
					.putExtra("username", notification.optString("deliver_username")));
		}
	}

	@Override
	public void onAcceptFriendRequest(JSONObject notification) {
		answerFriendRequest(notification, "accept", R.string.friend_request_accepted);
	}

	@Override
	public void onDeclineFriendRequest(JSONObject notification) {
		answerFriendRequest(notification, "decline", R.string.friend_request_decline);
	}

	/**
	 * Answers the sender's request; once the server agrees, the notification leaves the list.
	 */
	private void answerFriendRequest(final JSONObject notification, String answer, final int message) {
		TSUServerRequest.requestFriend(notification.optLong("deliver_id"), getActivity(), answer, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (getActivity() == null || !isAdded()) return;
				showSnack(getString(message));
				// Removes the tapped object. On failure the row stays and onError handles the
				// error.
				items.remove(notification);
				adapter.notifyDataSetChanged();
			}
		}, onError);
	}

	@Override
	public void onAllRead() {
		// Marks everything read on the server with "read", not the "seen" value the summary panel
		// sends on opening; local rows are flipped before any answer comes.
		TSUServerRequest.requesttNotifsSeen(getActivity(), "read", data().getLongPreference("id"), IGNORE, onError);
		for (JSONObject notification : items) {
			setRead(notification);
		}
		adapter.notifyDataSetChanged();
	}

	private static void setRead(JSONObject notification) {
		try {
			// put with a fixed key and a boolean does not fail here, so the checked exception is
			// ignored.
			notification.put("is_read", true);
		} catch (JSONException ignored) {
		}
	}
}
