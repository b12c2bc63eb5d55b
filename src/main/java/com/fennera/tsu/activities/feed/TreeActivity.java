/*
 * Pages are counted from 1. Each page's users are appended to one list that the adapter shares,
 * and the adapter is created on the first answer and only notified after that. The list view asks
 * for more by calling onLoadMoreItems, which raises page before fetching. When the connection
 * check fails, page is lowered again so the same page is asked for next time. A 401 answer signs
 * the user out, and any other error stops paging and shows a message.
 */
package com.fennera.tsu.activities.feed;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.SearchAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's family tree: the people who joined through the user's invitation, loaded
 * page by page from account/tree ("data" holds the users; an empty page ends paging). A row opens
 * that user's profile.
 */
public class TreeActivity extends TopToolBarBaseActivity implements OnItemClickListener<JSONObject> {

    private final List<JSONObject> items = new ArrayList<>();
    private SearchAdapter adapter;
    private PagingListView listView;
    private View noData;
    /**
     * This is the number of the page most recently requested. It starts at 1 and is raised before
     * each extra load.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tree);
        setToolBarTitle(getString(R.string.family_tree_title));
        noData = findViewById(R.id.no_data);
        listView = (PagingListView) findViewById(R.id.pagingListView);
        // This is set true before any answer arrives so the list may ask for more; the first
        // answer then resets it from that page's size.
        listView.setHasMoreItems(true);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // The page number goes up before the request is sent, and the offline branch of
                // getTree undoes that increase.
                page++;
                listView.setIsLoading(true);
                getTree();
            }
        });
        getTree();
    }

    private void getTree() {
        if (!TSUServerRequest.checkForConnection(this)) {
            showSnack(getString(R.string.no_internet));
            listView.setIsLoading(false);
            // For example, going offline while page 3 is requested lowers page to 2, so the next
            // scroll asks for 3 again. The first page is never lowered below 1.
            if (page > 1) {
                page--;
            }
            return;
        }
        // The user id stored under the "id" preference tells the server whose tree to return.
        TSUServerRequest.requestTreeData(data().getLongPreference("id"), this, page, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONArray arr = response.optJSONArray("data");
                // A missing "data" array counts as an empty page, so it ends paging the same way
                // an empty array does.
                int n = arr == null ? 0 : arr.length();
                for (int i = 0; i < n; i++) {
                    items.add(arr.optJSONObject(i));
                }
                listView.setIsLoading(false);
                // Any non-empty page keeps paging on. Only an empty page ends it, so after the
                // last full page one more request is made, and it comes back empty.
                listView.setHasMoreItems(n > 0);
                // The empty-state view follows the whole list, not this page, so an empty later
                // page keeps the rows already shown.
                noData.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
                // The adapter wraps this same items list, so rows appended above appear once
                // notifyDataSetChanged runs.
                if (adapter == null) {
                    adapter = new SearchAdapter(TreeActivity.this, items, TreeActivity.this);
                    listView.setAdapter(adapter);
                } else {
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                listView.setIsLoading(false);
                // After any error, paging stays off for this screen, and page keeps its raised
                // value.
                listView.setHasMoreItems(false);
                // networkResponse is null when no HTTP answer came back, so such failures get the
                // generic server message.
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    data().logout(TreeActivity.this);
                } else {
                    showSnack(getString(R.string.error_server));
                }
            }
        });
    }

    @Override
    public void onItemClicked(JSONObject item) {
        // optLong gives 0 when the row has no "id", and that 0 is passed on as the profile to
        // open.
        startActivitySliding(new Intent(this, ProfileNewActivity.class).putExtra("currentUserId", item.optLong("id")));
    }
}
