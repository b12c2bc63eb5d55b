/*
 * Reuses NotifsListFragment's item list, adapter, row actions and error listener, but replaces the
 * parent's view setup with a smaller panel. The visible flag is the source of truth: setVisibility
 * stores it at any time, and onCreateView applies it once the panel is inflated.
 * refreshNotifications replaces the list with one summary answer and pushes its unread count to
 * the host's badge. Opening the panel reports the notifications seen and zeroes that badge.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.views.adapter.NotificationsAdapter;
import com.fennera.tsu.webservice.TSUServerRequest;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * BottomNavActivity's notification panel (notif_frame): the latest notifications (summary, three
 * at most) under "mark all read" and "see all" (RightPanelActivity NOTIFS). It starts hidden, as
 * the bell toggles it. Each load sets the bell's badge to the count of unread_notification_ids;
 * showing the panel marks the notifications seen and clears the badge. Rows act as in
 * NotifsListFragment.
 */
public class NotifSummaryFragment extends NotifsListFragment {

	/**
	 * Wanted visibility, kept apart from the view so it holds before onCreateView runs.
	 */
	private boolean visible;
	private View panel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent's onCreateView is not called, so listView and ptr_layout stay null here; the
		// null check in the parent's onError allows for that.
		panel = inflater.inflate(R.layout.fragment_notif_summary, container, false);
		noItems = (TextView) panel.findViewById(R.id.no_items);
		adapter = new NotificationsAdapter(getActivity(), items, this);
		((ListView) panel.findViewById(R.id.listView)).setAdapter(adapter);
		panel.findViewById(R.id.mark_all_read).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAllRead();
			}
		});
		panel.findViewById(R.id.title_see_all).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The panel hides before the full list opens, and no seen request goes out because
				// show is false.
				setVisibility(false, false);
				startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
						.putExtra(RightPanelActivity.TYPE, RightPanelActivity.TYPE_SREEN_SIMPLE.NOTIFS));
			}
		});
		panel.setVisibility(visible ? View.VISIBLE : View.GONE);
		refreshNotifications();
		return panel;
	}

	public boolean isNotificationVisible() {
		return visible;
	}

	/**
	 * Can be called before the panel is attached (BottomNavActivity hides a new panel at once); the
	 * state is then applied when its view is made. No caller asks for an animation.
	 */
	public void setVisibility(boolean show, boolean animate) {
		visible = show;
		if (panel != null) {
			panel.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		if (show && getActivity() instanceof BottomNavActivity) {
			// Only showing reports seen; hiding makes no request and leaves the badge as it is.
			TSUServerRequest.requesttNotifsSeen(getActivity(), "seen", data().getLongPreference("id"), IGNORE, onError);
			((BottomNavActivity) getActivity()).setNbNotifs(0);
		}
	}

	/**
	 * Does nothing until the panel is attached.
	 */
	public void refreshNotifications() {
		if (getActivity() == null || !isAdded()) return;
		TSUServerRequest.requestNotifSummary(getActivity(), data().getLongPreference("id"), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (getActivity() == null || !isAdded()) return;
				show(response, true);
				// Example: five unread ids set the badge to 5, and an answer without the array
				// sets it to 0.
				JSONArray unread = response.optJSONArray("unread_notification_ids");
				if (getActivity() instanceof BottomNavActivity) {
					((BottomNavActivity) getActivity()).setNbNotifs(unread == null ? 0 : unread.length());
				}
			}
		}, onError);
	}
}
