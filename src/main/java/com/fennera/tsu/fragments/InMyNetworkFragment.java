package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.settings.SettingsPrivacyActivity;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.InMyNetworkAdapter;
import com.fennera.tsu.views.adapter.listener.OnActivityFeedListener;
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
 * Shows the activity feed of the user's network, gated by the "is_activity_feed_private" privacy
 * setting, with pull to refresh and timestamp-based paging.
 */
public class InMyNetworkFragment extends BaseFragment implements
        OnRefreshListener, OnActivityFeedListener {

    // region Keys methods
    private static final int RESULT_SELECT_FRIEND = 1003;
    private static final int RESULT_CODE_MESSAGE = 1006;
    // endregion

    private InMyNetworkAdapter adapter;

    @InjectView(R.id.pagingListView)
    PagingListView listView;

    @InjectView(R.id.no_data)
    TextView no_data;


    @InjectView(R.id.ptr_layout)
    PullToRefreshLayout ptr_layout;

    private List<JSONObject> items;

    @InjectView(R.id.optin_layout)
    RelativeLayout optin_layout;

    @InjectView(R.id.optin_disclamer)
    TextView optin_disclamer;

    @InjectView(R.id.optin_go)
    LinearLayout optin_go;

    @InjectView(R.id.optin_nogo)
    TextView optin_nogo;

    @InjectView(R.id.optin_title)
    TextView optin_title;

    @InjectView(R.id.parent)
    RelativeLayout parent;

    @OnClick(R.id.optin_nogo)
    void goSettings() {
        startActivitySliding(new Intent(getActivity(), SettingsPrivacyActivity.class));
    }

    public static InMyNetworkFragment newInstance(Bundle bundle) {
        InMyNetworkFragment fragment = new InMyNetworkFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Paging cursor: -1 means "first page", and the response handler clears the list when it sees
     * -1 so a refresh does not append after old items.
     */
    private long nextTimeStamp = -1;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View appView = inflater.inflate(R.layout.fragment_in_my_network, container, false);

        ButterKnife.inject(this, appView);

        trackGA(getString(R.string.ga_metrics),getString(R.string.ga_in_my_network),"");

        optin_nogo.setVisibility(View.GONE);

        // Now initialise the PTR Layout
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .setup(ptr_layout);

        // Load-more is ignored until the first page has produced items, so an empty feed never
        // requests a page with the initial -1 cursor twice.
        listView.setPagingableListener(new PagingListView.Pagingable() {

            @Override
            public void onLoadMoreItems() {
                if (items.size() > 0) {
                    trackGA(getString(R.string.ga_metrics),getString(R.string.ga_load_more_in_my_network),"");
                    listView.setIsLoading(true);
                    getActivity(nextTimeStamp, false);
                }
            }
        });

        // Here we initialize the arrays
        items = new ArrayList<JSONObject>();

        // We display the progress bar while waiting for request
        showProgress();

        // The feed itself is only requested after the privacy answer arrives (or the privacy
        // request fails), so the opt-in panel can be shown first.
        requestPrivacy();
        return appView;
    }

    /**
     * Function called when the refreshing is started
     */
    @Override
    public void onRefreshStarted(View view) {
        trackGA(getString(R.string.ga_metrics),getString(R.string.ga_refresh_in_my_network),"");

        // The library's own indicator is stopped at once; the fragment's small top progress is
        // shown instead.
        ptr_layout.setRefreshing(false);
        // We display the mini progress bar
        showProgressTop(true);

        // Detaching the adapter before clearing forces the list to drop its cached rows;
        // reattaching makes it rebind to the now empty items list.
        if (adapter != null) {

            // These lines allow the adapter to refresh its view and actually empty it
            listView.setAdapter(null);
            adapter.clear();
            items.clear();
            adapter.notifyDataSetChanged();
            // This line allows the adapter element to be reloaded
            listView.setAdapter(adapter);
        }
        else {
            items.clear();
        }

        // Resetting the cursor makes the response handler treat this as a fresh first page.
        nextTimeStamp = -1;
        getActivity(nextTimeStamp, true);
    }

    /**
     * Hides the content and reruns the privacy check, so a changed setting is picked up before the
     * feed is reloaded.
     */
    public void refresh()
    {
        if(getActivity() != null && isAdded())
        {
            parent.setVisibility(View.GONE);
            showProgress();
            nextTimeStamp = -1;
            requestPrivacy();
        }
    }

    /**
     * Requests one feed page starting at timestamp; refresh only selects which progress indicator
     * is shown.
     */
    public void getActivity(final long timestamp, final boolean refresh) {
        // Only touch the UI while the fragment is attached
        if (getActivity() != null && isAdded()) {

            if (no_data != null)
                no_data.setVisibility(View.GONE);

            if (!TSUServerRequest.checkForConnection(getActivity())) {
                showSnack(getString(R.string.no_internet));
                listView.setIsLoading(false);
                showProgressTop(false);
            }
            else {
                if (refresh) {
                    // We only show the minimized progress cause the activity already has items
                    showProgressTop(true);
                }

                //When the fragment already has items, do not show the blocking progress bar
                else if (items == null || items.size() == 0 || adapter == null) {
                    showProgress();
                }

                TSUServerRequest.requestActivityFeedListData(getActivity(), timestamp, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Only touch the UI while the fragment is attached
                        if (getActivity() != null && isAdded()) {
                            parent.setVisibility(View.VISIBLE);
                            // We stop the progress bar
                            hideProgress();

                            // We stop the refreshing progress too
                            showProgressTop(false);

                            // We say to the listview that we have finished to load items
                            listView.setIsLoading(false);
                            try {
                                // Avoid inserting at the same place after a refresh
                                if (timestamp == -1) {

                                    if (adapter != null) {

                                        // These lines allow the adapter to refresh its view and actually empty it
                                        listView.setAdapter(null);
                                        adapter.clear();
                                        items.clear();
                                        adapter.notifyDataSetChanged();
                                        // This line allows the adapter element to be reloaded
                                        listView.setAdapter(adapter);
                                    } else {
                                        items.clear();
                                    }
                                }

                                no_data.setVisibility(View.GONE);
                                JSONArray postArray = response.getJSONArray("activities");

                                // optLong yields 0 when the key is absent; setHasMoreItems below
                                // stops paging in that case so the 0 is not requested.
                                nextTimeStamp = response.optLong("next_timestamp");

                                // When we have a result array, we make sure to not call the server if no more items are available
                                if (postArray != null) {
                                    // More items exist only when a next timestamp is returned and this page was not empty
                                    listView.setHasMoreItems(response.has("next_timestamp") && postArray.length() > 0);
                                }
                                // Without a result array we do not manage a loading item
                                else
                                    listView.setHasMoreItems(false);

                                // postArray is never null here because getJSONArray throws
                                // instead, which lands in the catch and shows the empty text.
                                for (int i = 0; i < postArray.length(); i++) {
                                    items.add(postArray.getJSONObject(i));
                                }
                                // If the adapter already exist, I don't need to create it again
                                if (adapter == null) {
                                    // The adapter shares the items list, so later additions need
                                    // only notifyDataSetChanged.
                                    adapter = new InMyNetworkAdapter(getActivity(), items, InMyNetworkFragment.this);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                if (items == null || items.size() == 0) {
                                    no_data.setVisibility(View.VISIBLE);
                                }
                            } catch (JSONException ex) {
                                no_data.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Only touch the UI while the fragment is attached
                        if (getActivity() != null && isAdded()) {

                            listView.setIsLoading(false);
                            // Paging is turned off after any error; only a refresh or a privacy
                            // reload restarts it.
                            listView.setHasMoreItems(false);

                            // We stop the progress bar
                            showProgressTop(false);
                            hideProgress();
                            // A 401 means the session is no longer valid, so the user is logged out
                            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                                data().logout(getActivity());
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Sets "is_activity_feed_private" to false and, on success, hides the opt-in panel and loads
     * the feed.
     */
    @OnClick(R.id.optin_go)
    void updateNotif() {
        if(!TSUServerRequest.checkForConnection(getActivity()))
            showSnack(getString(R.string.no_internet));
        else {
            showProgress();
            TSUServerRequest.updateNotifsSettings(getActivity(),"is_activity_feed_private", false, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {
                    // Only touch the UI while the fragment is attached
                    if (getActivity() != null && isAdded() && !Utils.showError(getActivity(), jsonObject)) {
                        optin_layout.setVisibility(View.GONE);
                        // Progress is not hidden here; the feed request ends it when its response
                        // arrives.
                        getActivity(nextTimeStamp, false);
                    } else {
                        hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // Progress is hidden even if the fragment is detached, before the attached
                    // check.
                    hideProgress();
                    // Only touch the UI while the fragment is attached
                    if (getActivity() != null && isAdded()) {
                        Utils.showError(getActivity(), volleyError);
                    }
                }
            });
        }
    }

    /**
     * Chooses between the opt-in panel and the feed from the "data" object of the privacy settings
     * response.
     */
    private void requestPrivacy()
    {
        if(!TSUServerRequest.checkForConnection(getActivity())) {
            showSnack(getString(R.string.no_internet));
            hideProgress();
        }
        else {
            TSUServerRequest.requestSettingsPrivacy(getActivity(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject jsonObject) {

                    // Only touch the UI while the fragment is attached
                    if(getActivity() != null && isAdded()) {
                        parent.setVisibility(View.VISIBLE);
                    }
                    try {
                        JSONObject settings = jsonObject.getJSONObject("data");

                        // No setting stored yet: show the full opt-in panel, without the settings
                        // link.
                        if(!settings.has("is_activity_feed_private")) // na podhike nikoy
                        {
                            hideProgress();
                            optin_layout.setVisibility(View.VISIBLE);
                            optin_nogo.setVisibility(View.GONE);
                        }
                        else if(settings.optBoolean("is_activity_feed_private")) { //ima go
                            hideProgress();
                            optin_layout.setVisibility(View.VISIBLE);
                            optin_title.setVisibility(View.GONE);
                            optin_go.setVisibility(View.GONE);
                            optin_nogo.setVisibility(View.VISIBLE);
                            optin_disclamer.setVisibility(View.GONE);
                        }
                        else if(!settings.optBoolean("is_activity_feed_private")){ //nqma go
                            optin_layout.setVisibility(View.GONE);
                            getActivity(nextTimeStamp, false);
                        }
                    } catch (JSONException e) {
                        hideProgress();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // If the privacy check fails, the feed is loaded anyway.
                    getActivity(nextTimeStamp, false);
                }
            });
        }
    }

    @Override
    public void onItemClicked(long id) {
        trackGA(getString(R.string.ga_metrics),getString(R.string.ga_click_from_in_my_network),getString(R.string.ga_post));

        startActivitySliding(new Intent(getActivity(), FeedDetailScreenActivity.class).putExtra(FeedDetailScreenActivity.KEY_POST_ID, "" + id));
    }

    @Override
    public void onProfileClicked(long id) {
        trackGA(getString(R.string.ga_metrics),getString(R.string.ga_click_from_in_my_network),getString(R.string.ga_profile));

        // The user id goes as a long extra, unlike the post id above, which is sent as a string.
        startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", id));
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreen("in my network");
    }
}
