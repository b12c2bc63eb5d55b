/*
 * Shows a paged list of the accounts one user follows, using the same flow as the followers list
 * but calling requestFollowings. The user id comes from the "currentUserId" extra, with the stored
 * "id" preference as the fallback. The page counter, the shared items list and the lazily built
 * adapter work together. A load-more event raises page, getUserFriends fetches that page, success
 * appends its rows, and a skipped or failed fetch steps page back. The hint that links to the
 * contact list appears only on the signed-in user's own list.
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

public class FollowingFragment extends BaseFragment implements OnItemClickListener<JSONObject> {

    private View appView;
    LinearLayout layout;

    /**
     * Rows from all loaded pages; after the first success, the adapter is attached to this same
     * list and is then only notified of appends.
     */
    List<JSONObject> items;
    private SearchAdapter adapter;
    /**
     * Last page asked for, from 1 upwards; set back to one below the requested page when a fetch
     * does not happen or fails.
     */
    private int page;
    private PagingListView listView;
    private LinearLayout hint;
    private ImageView close_hint;



    public FollowingFragment() {
    }




    public static Fragment newInstance() {
        return new FollowingFragment();
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Starting from page 1 on every view creation keeps the counter in step with the fresh,
        // empty list built below.
        page=1;
        appView = inflater.inflate(R.layout.fragment_friend, container, false);

        hint=(LinearLayout)appView.findViewById(R.id.hint);
        close_hint=(ImageView)appView.findViewById(R.id.close_hint);
        // The hint is for the signed-in user's own list: it shows when the viewed id equals the
        // stored id, which includes the case where no extra was passed.
        if(data().getLongPreference("id")==getActivity().getIntent().getLongExtra("currentUserId",data().getLongPreference("id"))){
            hint.setVisibility(View.VISIBLE);
            hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                        // Opens the contact list with its "settings" flag set.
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
        // Allows the first scroll-triggered load; an empty page returned later turns this off.
        listView.setHasMoreItems(true);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // The counter moves forward before the fetch and is stepped back when the fetch is
                // skipped offline or fails.
                page++;
                listView.setIsLoading(true);
                getUserFriends( getActivity().getIntent().getLongExtra("currentUserId",data().getLongPreference("id")),page);
            }
        });


        // Must exist before the first request, since the response handler adds rows to it.
        items = new ArrayList<>();
        getUserFriends(getActivity().getIntent().getLongExtra("currentUserId", data().getLongPreference("id")), page);

        return appView;
    }





    /**
     * Returns early when detached or without a connection; offline, the loading flag is cleared
     * and the page stepped back.
     */
    void getUserFriends(final long id, int page) {
        if (getActivity() == null || !isAdded()) {
            return;
        }
        if (!TSUServerRequest.checkForConnection(getActivity())) {
            showSnack(getString(R.string.no_internet));
            listView.setIsLoading(false);
            // For example, requesting page 5 without a connection leaves the field at 4, so the
            // next scroll tries 5 again.
            this.page = page - 1;
            return;
        }


        TSUServerRequest.requestFollowings(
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
                            // The rows of each page sit under "data"; a parse failure goes to the
                            // empty catch, with no rollback of page.
                            JSONArray item=response.getJSONArray("data");
                            for (int i=0;i<item.length();i++){
                                items.add(item.getJSONObject(i));
                            }
                            listView.setIsLoading(false);
                            // A page with zero rows ends paging: pages of 15 and then 0 rows leave
                            // 15 rows with no more loads.
                            listView.setHasMoreItems(item.length() > 0);
                            // The adapter is made once, on the first page that parses; later pages
                            // only refresh it.
                            if(adapter==null) {
                                adapter=new SearchAdapter(getActivity(),items,FollowingFragment.this);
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
                        // Rolls the field back relative to the requested page held in the
                        // argument, not to whatever the field holds now.
                        FollowingFragment.this.page = page - 1;
                        // Session expired , redirect to login.

                        if (error.networkResponse != null) {
                            // Logout happens only on a 401; any other failure is otherwise ignored.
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
        // Skips navigation when the tapped row is the user whose list is already being shown.
        if (item.optLong("id") != getActivity().getIntent().getLongExtra("currentUserId", data().getLongPreference("id")))

            startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", item.optLong("id")));

    }
}
