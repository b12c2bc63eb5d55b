/*
 * Keeps every post received in one flat list and, after each answer, rebuilds from it a list of
 * three-post rows that GridAdapter draws. getPosts serves the first load, pull to refresh and
 * paging. A null page clears and starts over, while paging hands back the next_page object from
 * the previous answer. A tap finds the post in the flat list, saves it and opens the detail screen
 * by id.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.FeedItemWrapper;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.GridAdapter;
import com.fennera.tsu.views.adapter.listener.OnActivityFeedListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Discover's first page: the server's popular posts (posts/discovery), three a row, paged with the
 * next_page object each answer carries, and pull to refresh. A post opens its detail screen.
 */
public class PopularFragment extends BaseFragment implements OnRefreshListener, OnActivityFeedListener {

    /**
     * Passed along with the saved post when a post is opened.
     */
    private static final String TAG = "PopularFragment";

    /**
     * Every post received since the last first-page load, in answer order.
     */
    private final List<FeedItem> posts = new ArrayList<>();
    /**
     * posts split into rows of at most three, rebuilt from posts on each answer.
     */
    private final List<List<FeedItem>> rows = new ArrayList<>();
    /**
     * The next_page of the last answer; null before the first one.
     */
    private JSONObject nextPage;
    private PagingListView listView;
    private PullToRefreshLayout ptr_layout;
    private GridAdapter adapter;

    public static BaseFragment newInstance() {
        return new PopularFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View appView = inflater.inflate(R.layout.fragment_popular, container, false);
        ptr_layout = (PullToRefreshLayout) appView.findViewById(R.id.ptr_layout);
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(ptr_layout);
        listView = (PagingListView) appView.findViewById(R.id.pagingListView);
        adapter = new GridAdapter(getActivity(), rows, this);
        listView.setAdapter(adapter);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                getPosts(nextPage);
            }
        });
        showProgress();
        getPosts(null);
        return appView;
    }

    @Override
    public void onRefreshStarted(View view) {
        getPosts(null);
    }

    /**
     * A null page asks for the first page, which replaces the posts shown. Paging ends on an empty
     * page or one without next_page.
     */
    private void getPosts(final JSONObject page) {
        TSUServerRequest.requestDiscoverFeed(getActivity(), page, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null || !isAdded()) return;
                hideProgress();
                ptr_layout.setRefreshComplete();
                listView.setIsLoading(false);
                // First load and refresh start over; a paging answer adds to the end.
                if (page == null) posts.clear();
                JSONArray data = response.optJSONArray("data");
                // A missing data array adds nothing, but nextPage and paging are still updated
                // below.
                if (data != null) {
                    posts.addAll(FeedItemWrapper.parseFeed(getActivity(), response, FeedItemWrapper.type_post.OTHER_POST));
                }
                nextPage = response.optJSONObject("next_page");
                // Example: an answer with 12 posts and a next_page keeps paging on; 0 posts or no
                // next_page ends it.
                listView.setHasMoreItems(nextPage != null && data != null && data.length() > 0);
                // Rows are copies, so a row a click listener holds stays valid as pages come in.
                rows.clear();
                // Example: 7 posts give rows of 3, 3 and 1, and Math.min cuts the last row short
                // so it stays inside the list.
                for (int i = 0; i < posts.size(); i += 3) {
                    rows.add(new ArrayList<>(posts.subList(i, Math.min(i + 3, posts.size()))));
                }
                adapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getActivity() == null || !isAdded()) return;
                hideProgress();
                ptr_layout.setRefreshComplete();
                listView.setIsLoading(false);
                // A failure stops paging until a first-page answer turns it back on.
                listView.setHasMoreItems(false);
                if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                    data().logout(getActivity());
                }
                // Besides the 401 check, every failure is shown to the user.
                Utils.showError(getActivity(), error);
            }
        });
    }

    @Override
    public void onItemClicked(long id) {
        // Linear search by id; if no post matches, nothing is saved and the detail screen gets
        // only the id.
        for (FeedItem post : posts) {
            if (post.getId() == id) {
                cookies().feedItem(id).save(post, TAG);
                break;
            }
        }
        startActivitySliding(new Intent(getActivity(), FeedDetailScreenActivity.class)
                .putExtra(FeedDetailScreenActivity.KEY_POST_ID, id + ""));
    }

    /**
     * Profile taps do nothing on this screen.
     */
    @Override
    public void onProfileClicked(long userId) {
    }
}
