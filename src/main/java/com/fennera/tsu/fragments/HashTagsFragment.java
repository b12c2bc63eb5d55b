/*
 * Shows a paged list of posts for one hashtag, taken from the hosting activity's intent, with
 * pull-to-refresh and loading on scroll. onCreateView reads the tag, inflates the layout and wires
 * up the refresh and paging listeners. onActivityCreated adds item clicks and starts the first
 * fetch through getNews. The success callback adds unseen posts to the shared items list, skipping
 * duplicates by id through the ids set, then either creates the adapter or notifies it. The page
 * counter is shared by refresh and paging, and a null adapter marks that no successful response
 * has arrived yet.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.FeedItemWrapper;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.NewsFeedAdapter;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class HashTagsFragment extends BaseFragmentWithListener implements  OnRefreshListener {
    private static final String TAG = "HashTagsFragment";
    private String hashTag;

    private View appView;

    private PagingListView listView;
    private TextView no_post;
    private NewsFeedAdapter adapter;
    /**
     * Page counter, set to 1 in onCreateView and on refresh and raised by the paging listener
     * before each load-more request.
     */
    private int page;
    private List<FeedItem> items = new ArrayList<>();
    /**
     * Ids of posts already in items; posts with these ids are skipped, so a refresh or a repeated
     * page never adds a post twice.
     */
    private HashSet<Integer> ids = new HashSet<>();

    @Override
    public void onRefreshStarted(View view) {
        // Reset so the next load-more asks for page 2; items and ids are kept, so a refresh only
        // adds posts not seen before.
        page = 1;
        getNews("page=" + 1);
    }

    /**
     * The argument is a query fragment such as "page=3", or an empty string for the first load and
     * for loads on resume, and it hides the page field inside this method.
     */
    void getNews(String page) {
        if (getActivity() == null || !isAdded()) return;

        // Without a connection the refresh spinner is stopped here, so a pull gesture does not
        // stay in its refreshing state.
        if (!TSUServerRequest.checkForConnection(getActivity())) {
            showSnack(getString(R.string.no_internet));
            ((PullToRefreshLayout) appView.findViewById(R.id.ptr_layout)).setRefreshComplete();
            return;
        }
        no_post.setVisibility(View.GONE);
        if (isAdded()) {
            listView.setIsLoading(true);
        }
        // A null adapter means no response has been handled yet, so the full progress indicator
        // appears only for the first load.
        if (adapter == null) {
            showProgress();
        }
        TSUServerRequest
                .requestHashTagFeed(getActivity(), hashTag,page,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // The response can arrive after the fragment has been detached,
                                // when its views and activity must not be touched.
                                if (getActivity() == null || !isAdded()) return;
                                if (response == null || !response.has("data")) return;

                                hideProgress();
                                ((PullToRefreshLayout) appView.findViewById(R.id.ptr_layout)).setRefreshComplete();
                                JSONArray postArray = response.optJSONArray("data");
                                // Any non-empty page is taken to mean more may follow; the checks
                                // below can still turn paging off.
                                if (postArray.length() > 0) {
                                    listView.setHasMoreItems(true);
                                } else {
                                    listView.setHasMoreItems(false);
                                }
                                for (int i = 0; i < postArray.length(); i++) {
                                    JSONObject j = postArray.optJSONObject(i);
                                    int Id = j.optInt("id");
                                    // For example, if a page returns ids 5, 6 and 7 and 6 is
                                    // already in ids, only posts 5 and 7 are parsed and appended.
                                    if (!ids.contains(Id)) {
                                        ids.add(Id);
                                    } else {
                                        continue;
                                    }
                                    items.add(FeedItemWrapper.parseFeedItem(getActivity(), j, FeedItemWrapper.type_post.FEED_POST));
                                }
                                // If nothing has been collected after the duplicates are skipped,
                                // there is nothing to page past.
                                if (items == null || items.size() == 0) {
                                    listView.setHasMoreItems(false);
                                }
                                // Stop paging past 250 items or when the server reports no further page
                                if (items.size() > 250 || postArray == null || postArray.length() == 0 || "done".equals(response.optString("next")) || "false".equals(response.optString("next"))) {
                                    listView.setHasMoreItems(false);
                                }
                                // The first response builds the adapter over the same items list;
                                // later responses only notify it, because the adapter already
                                // holds that list.
                                if (adapter == null) {
                                    adapter = new NewsFeedAdapter((BaseActivity) getActivity(), items,  HashTagsFragment.this);
                                    listView.setAdapter(adapter);
                                } else {
                                    adapter.notifyDataSetChanged();
                                }
                                listView.setIsLoading(false);
                            }
                        },
                        new Response.ErrorListener() {

                            @Override
                            public void onErrorResponse(VolleyError error) {
                                if (getActivity() == null || !isAdded()) return;
                                hideProgress();
                                ((PullToRefreshLayout) appView.findViewById(R.id.ptr_layout)).setRefreshComplete();
                                // A 401 status logs the user out, and the error is still shown
                                // afterwards.
                                if(error.networkResponse != null && error.networkResponse.statusCode == 401){
                                    data().logout(getActivity());
                                }
                                Utils.showError(getActivity(), error);
                                listView.setIsLoading(false);
                                // Paging stops after any failed request and only resumes when a
                                // later response returns a non-empty data array.
                                listView.setHasMoreItems(false);
                            }
                        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        page = 1;
        // The tag comes from the activity's "hashtag" intent extra, and the activity must be a
        // RightPanelActivity or the cast on the next line throws.
        hashTag = getActivity().getIntent().getStringExtra("hashtag");
        ((RightPanelActivity) getActivity()).setToolBarTitle("#" + hashTag);
        appView = inflater.inflate(R.layout.fragment_hashtag, container, false);
        listView = (PagingListView) appView.findViewById(R.id.pagingListView);
        listView.setHasMoreItems(true);
        no_post = (TextView) appView.findViewById(R.id.no_post);
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this)
                .setup((PullToRefreshLayout) appView.findViewById(R.id.ptr_layout));
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                if (!TSUServerRequest.checkForConnection(getActivity())) {
                    showSnack(getString(R.string.no_internet));
                    listView.setIsLoading(false);
                    return;
                }
                // The counter is raised before the request is sent and is not rolled back if that
                // request fails.
                page++;
                listView.setIsLoading(true);
                getNews("page=" + page);
            }
        });
        return appView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Looks up the same list view from appView that onCreateView already stored.
        listView = (PagingListView) appView.findViewById(R.id.pagingListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions at or past the end of items are ignored.
                if(i < items.size()) {
                    FeedItem item = items.get(i);
                    // The tapped item is saved under its post id before the detail screen opens,
                    // and that id is also passed to the screen as a string extra.
                    cookies().feedItem(item.getId()).save(item, TAG);
                    Intent commentsIntent = new Intent(getActivity(), FeedDetailScreenActivity.class)
                            .putExtra(FeedDetailScreenActivity.KEY_POST_ID, item.getId() + "");
                    startActivitySliding(commentsIntent);
                }
            }
        });
        listView.setHasMoreItems(true);
        // The initial load sends an empty page argument.
        getNews("");
    }

    @Override
    public void onResume() {
        super.onResume();
        if(no_post!=null) no_post.setVisibility(View.GONE);
        // A reload happens only once an adapter exists, that is, after a first response has
        // arrived; the first load itself comes from onActivityCreated.
        if(adapter!=null){
            getNews("");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports this screen under the name "hashtags" each time the fragment starts.
        trackScreen("hashtags");
    }

}
