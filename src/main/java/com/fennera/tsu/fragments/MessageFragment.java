/*
 * Shows a paged, pull-to-refresh list of message items, newest first, under an ad banner.
 * getMessages is the single loading path: a timestamp of 0 reloads from the top and clears the
 * list, while a nonzero timestamp (the oldest item's stamp, passed by the paging listener) appends
 * the next page. Each response is merged into the shared items list, re-sorted by ItemComparator
 * and shown through one MessagesAdapter created on the first successful response. Tapping an item
 * stores it as the current message and opens the conversation screen, and returning from it
 * reloads from the top.
 */
package com.fennera.tsu.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.message.MessageConversationListActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.MessageItem;
import com.fennera.tsu.dao.User;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.MessagesAdapter;
import com.fennera.tsu.views.adapter.listener.OnMessageClickListener;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class MessageFragment extends BaseFragment implements OnRefreshListener, OnMessageClickListener {

    private PagingListView listView;
    /**
     * Backing list handed to the adapter when it is created, so onResponse clears and appends it
     * in place.
     */
    private List<MessageItem> items;
    /**
     * Stays null until the first successful response builds it around items.
     */
    private MessagesAdapter adapter;
    private TextView no_data;
    private PullToRefreshLayout ptr_layout;

    private void startMessageConversationActivity(Activity context) {
        Intent intent;
        intent = new Intent(context, MessageConversationListActivity.class);
        // onActivityResult reloads from the top whatever request code or result comes back.
        startActivityForResult(intent, 500);
        getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        getMessages(0, false);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initializing
        View appView = inflater.inflate(R.layout.fragment_messages_list, container, false);

        //Ads
        AdView mAdView = (AdView) appView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);
        showProgress();
        // Clears the stored current message; onItemClicked sets it again before a conversation is
        // opened.
        data().setCurrentMessage(null);

        no_data = (TextView) appView.findViewById(R.id.no_data);
        listView = (PagingListView) appView.findViewById(R.id.pagingListView);
        ptr_layout = (PullToRefreshLayout) appView.findViewById(R.id.ptr_layout);
        // A pull gesture on any child of the layout ends in onRefreshStarted, which reloads with
        // the refresh spinner.
        ActionBarPullToRefresh.from(getActivity()).allChildrenArePullable().listener(this).setup(ptr_layout);
        listView.setPagingableListener(new PagingListView.Pagingable() {
            @Override
            public void onLoadMoreItems() {
                // The last item's timestamp is the cursor for the next page; since items are kept
                // sorted newest first, that is the oldest loaded item. With an empty list there is
                // no cursor, so nothing is requested.
                if (items.size() > 0) {
                    listView.setIsLoading(true);
                    getMessages(items.get(items.size() - 1).getmTimeStamp(), false);
                }
            }
        });
        //set visible the progress -- get information
        items = new ArrayList<MessageItem>();
        showProgress();

        getMessages(0, false);
        return appView;
    }

    private void deleteConversation(String userId) {
        TSUServerRequest.requestDeleteConversation(getActivity(), userId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null && isAdded()) {

                }
            }

        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    @Override
    public void onRefreshStarted(View view) {
        getMessages(0, true);
    }

    /**
     * Get Messages
     *
     * @param timestamp
     * @param refresh
     */
    public void getMessages(final long timestamp, boolean refresh) {
        // Callbacks can arrive after the fragment is detached, when getActivity and getString
        // cannot be used.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        if (no_data != null) {
            no_data.setVisibility(View.GONE);
        }

        // Without a connection the request is skipped, so the progress view and any refresh
        // spinner already started by a pull are stopped here.
        if (!TSUServerRequest.checkForConnection(getActivity())) {
            showSnack(getString(R.string.no_internet));
            hideProgress();
            listView.setIsLoading(false);
            if (ptr_layout != null) {
                ptr_layout.setRefreshComplete();
            }
            return;
        }

        // Only pull-started refreshes show the spinner; the first load and reloads after a
        // conversation rely on the progress view instead.
        if (ptr_layout != null && refresh) {
            ptr_layout.setRefreshing(true);
        }


        RequestFactory.getListMessage().withParam()
                .until(timestamp)
                .end()

                .inAllCases(this, new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        ptr_layout.setRefreshComplete();
                        listView.setIsLoading(false);
                    }
                })

                .succeedAndAttached(this, new Response.Listener<List<MessageItem>>() {
                    @Override
                    public void onResponse(List<MessageItem> list) {
                        // A timestamp of 0 means a fresh load, so earlier pages are dropped; the
                        // adapter is detached while both lists are cleared and then reattached,
                        // leaving the same adapter instance in place.
                        if (timestamp == 0) {
                            if (adapter != null) {
                                listView.setAdapter(null);
                                adapter.clear();
                                items.clear();
                                adapter.notifyDataSetChanged();
                                listView.setAdapter(adapter);
                            } else {
                                items.clear();
                            }
                        }

                        no_data.setVisibility(View.GONE);
                        // A nonempty page keeps paging enabled; an empty one turns it off so
                        // onLoadMoreItems stops asking for older items.
                        listView.setHasMoreItems(list != null && list.size() > 0);
                        items.addAll(list);
                        if (items != null && items.size() > 0) {
                            // Sorting after the merge keeps the combined list newest first
                            // regardless of the order the server returned.
                            Collections.sort(items, new ItemComparator());
                        }
                        if (adapter == null) {
                            adapter = new MessagesAdapter(getActivity(), items, MessageFragment.this);
                            listView.setAdapter(adapter);
                        } else {
                            adapter.notifyDataSetChanged();
                        }

                        // The empty-state text appears only when nothing at all is loaded, not
                        // when a later page comes back empty.
                        if (items == null || items.size() == 0) {
                            no_data.setVisibility(View.VISIBLE);
                        }
                    }
                })

                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity(),
                        new Runnable() {
                            @Override
                            public void run() {
                                listView.setHasMoreItems(false);
                            }
                        }))

                .send();
    }

    class ItemComparator implements Comparator<MessageItem> {
        @Override
        public int compare(MessageItem lhs, MessageItem rhs) {
            // Sorts in descending timestamp order: with lhs 200 and rhs 100, b < a gives -1, so
            // lhs comes first. Explicit comparisons avoid the overflow that subtracting two longs
            // could cause.
            long a = lhs.getmTimeStamp();
            long b = rhs.getmTimeStamp();
            return b < a ? -1
                    : b > a ? 1
                    : 0;
        }
    }

    @Override
    public void onItemClicked(User item) {
        data().setCurrentMessage(item);
        startMessageConversationActivity(getActivity());
    }

    @Override
    public void onProfileClicked(User item) {
        // The profile screen receives the tapped user's id under the extra key currentUserId.
        startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", item.getId()));
    }

    @Override
    public void onRemoveMessage(View v, int position, final MessageItem item) {
        PopupMenu popup = new PopupMenu(getActivity(), v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_delete_message, popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.delete:
                        // Picks the other participant: when the sender id matches the stored own
                        // id the recipient is used, otherwise the sender. With own id 7, sender 7
                        // and recipient 9 the result is "9".
                        String userId = "" + (item.getmSenderId() == data().getLongPreference("id") ? item.getRecipient().getId() : item.getSender().getId());
                        deleteConversation(userId);
                        // The row is removed locally right away, without waiting for the server to
                        // answer the delete request.
                        items.remove(item);
                        adapter.remove(item);
                        adapter.notifyDataSetChanged();
                        break;
                    default:
                        break;
                }
                // Returning true marks every menu click as handled, including ids that match no
                // case.
                return true;
            }

        });

        popup.show();

    }

    @Override
    public void onCancelRemove(int position, MessageItem item) {
    }

    @Override
    public void onStart() {
        super.onStart();
        trackScreen("message summary");
    }

}
