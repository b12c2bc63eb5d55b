/*
 * Shows a paged list of the followers of one user: the id comes from the "currentUserId" intent
 * extra, or from the stored "id" preference when that extra is absent. onCreateView builds the
 * views, resets page to 1 and fetches page 1. Each load-more callback from the list raises page
 * and calls getUserFriends. On success that method appends JSON rows to items; when the fetch is
 * skipped offline or fails, it steps page back. The adapter is built on the first successful page
 * and only notified afterwards, so items must remain the list instance the adapter was given.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.SearchAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FollowersFragment extends BaseFragment implements OnItemClickListener<JSONObject> {

    private View appView;
    LinearLayout layout;

    /**
     * Rows from every page loaded so far, in arrival order; handed to the adapter on the first
     * success and then appended to in place.
     */
    List<JSONObject> items;
    private SearchAdapter adapter;
    /**
     * Number of the last page asked for, starting at 1; a skipped or failed request sets it to one
     * less than that page, so the next scroll asks for the same page again.
     */
    private int page;
    private PagingListView listView;
    private LinearLayout hint;
    private ImageView close_hint;



    public FollowersFragment() {
    }



    public static Fragment newInstance() {
        return new FollowersFragment();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reset each time the view is built so a recreated view starts again from the first page.
        page=1;
        appView = inflater.inflate(R.layout.fragment_friend, container, false);
        hint=(LinearLayout)appView.findViewById(R.id.hint);
        close_hint=(ImageView)appView.findViewById(R.id.close_hint);
        // True only when the list belongs to the signed-in user; with no extra, both sides are the
        // stored id, so the hint shows.
        if(data().getLongPreference("id")==getActivity().getIntent().getLongExtra("currentUserId",data().getLongPreference("id"))){
            hint.setVisibility(View.VISIBLE);
            hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        // The "settings" extra is passed along to the contact list screen.
                        startActivitySliding(new Intent(getActivity(), ContactListActivity.class).putExtra("settings",true));

                }
            });
            close_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hint.setVisibility(View.GONE);
                }
            });
        }else{
            hint.setVisibility(View.GONE);
        }
        listView =(PagingListView)appView.findViewById(R.id.pagingListView);
        // Starts true so scrolling may ask for page 2; the success handler turns it off once a
        // page comes back empty.
        listView.setHasMoreItems(true);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // The page advances before the request and rolls back when the fetch is skipped
                // offline or fails.
                page++;
                listView.setIsLoading(true);
                getUserFriends( getActivity().getIntent().getLongExtra("currentUserId",data().getLongPreference("id")),page);
            }
        });


        // Created before the first fetch because the success handler appends to it.
        items = new ArrayList<>();
        getUserFriends(getActivity().getIntent().getLongExtra("currentUserId", data().getLongPreference("id")), page);

        return appView;
    }





    /**
     * Bails out when the fragment is detached or offline; the offline path shows a snack, clears
     * the list's loading flag and steps the page back.
     */
    void getUserFriends(final long id, int page) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (!TSUServerRequest.checkForConnection(getActivity())) {
            showSnack(getString(R.string.no_internet));
            listView.setIsLoading(false);
            // Based on the argument rather than the field: if page 4 is asked for offline, the
            // field becomes 3.
            this.page = page - 1;
            return;
        }


        TSUServerRequest.requestFollowers(
                id,
                getActivity(),
                page,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        try {
                            // A missing "data" key or a bad row throws into the catch below, which
                            // leaves the loading flag and the paging state as they were.
                            JSONArray item=response.getJSONArray("data");
                            for (int i=0;i<item.length();i++){
                                items.add(item.getJSONObject(i));
                            }
                            listView.setIsLoading(false);
                            // An empty page is the end signal; for example, pages of 20, 20 and 0
                            // rows leave 40 rows and stop further loads.
                            listView.setHasMoreItems(item.length() > 0);
                            // The first successful page creates and attaches the adapter; later
                            // pages only notify it, because it already holds items.
                            if(adapter==null) {
                                adapter=new SearchAdapter(getActivity(),items,FollowersFragment.this);
                                listView.setAdapter(adapter);
                            }else {
                                adapter.notifyDataSetChanged();
                            }


                        }catch (Exception e)
                        {


                        }

                    }
                },

                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if (getActivity() == null || !isAdded()) {
                            return;
                        }
                        listView.setIsLoading(false);
                        // Uses the page that was requested, captured from the argument, so a
                        // failed page 3 leaves the field at 2.
                        FollowersFragment.this.page = page - 1;
                        // Session expired , redirect to login.

                        if (error.networkResponse != null) {
                            // Only a 401 logs the user out; other errors are otherwise ignored.
                            if (error.networkResponse.statusCode == 401) {
                                data().logout(getActivity());
                            }
                        }
                    }
                }
        );
    }

    @Override
    public void onItemClicked(JSONObject item) {
        // Tapping the row of the user whose list is being shown does nothing, so that profile is
        // not opened again.
        if (item.optLong("id") != getActivity().getIntent().getLongExtra("currentUserId", data().getLongPreference("id")))

            startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", item.optLong("id")));

    }
}
