/*
 * Lets the user pick friends to invite as admins of a group: the list shows the current user's
 * friends page by page, or group-scoped search results once the search text has two or more
 * characters. The shared friends list backs the adapter, so every response mutates it in place and
 * then notifies the adapter. The page field and the latest request are shared between paging,
 * search and reload, so typing can cancel a pending request. Tapping a friend sends a membership
 * request with role "admin" and finishes the activity on success. A warning dialog is shown once
 * per group, remembered in shared preferences.
 */
package com.fennera.tsu.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Friend;
import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.api.request.TsuError;
import com.fennera.tsu.api.request.TsuErrorListener;
import com.fennera.tsu.api.request.TsuRequest;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.InviteFriendAsAdminToGroupAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnItemClickListener so the adapter reports taps here, and Pagingable so the list
 * calls onLoadMoreItems when it needs the next page.
 */
public class InviteFriendsAsAdminToGroupFragment extends BaseFragment implements OnItemClickListener<Friend>, PagingListView.Pagingable {

    private static final String ID = "ID";

    /**
     * Argument key for the flag that build sets to false and buildSkippable sets to true.
     */
    private static final String SKIPPABLE = "SKIPPABLE";

    @InjectView(R.id.pagingListView)
    PagingListView listView;

    @InjectView(R.id.no_data)
    TextView no_friends;

    @InjectView(R.id.search_edit)
    EditText searchEdittext;

    @InjectView(R.id.search_layout)
    View searchLayout;

    /**
     * This list is final and is the one passed to the adapter, so search results and pages are
     * written into it rather than replacing it.
     */
    private final List<Friend> friends = new ArrayList<>();

    private InviteFriendAsAdminToGroupAdapter adapter;

    // Show something that warns the user that this is kind of a beta feature.
    private static final String KEY_INVITE_BETA = "key_invite_beta_";
    /**
     * group is set in onCreateView; onStart reads group.getId(), which relies on onCreateView
     * having already run.
     */
    private Group group;
    /**
     * Holds the most recent friends or search request, so a keystroke can cancel it.
     */
    private TsuRequest<List<Friend>> request;

    public static InviteFriendsAsAdminToGroupFragment build(long groupId) {
        InviteFriendsAsAdminToGroupFragment f = new InviteFriendsAsAdminToGroupFragment();
        Bundle b = new Bundle();
        b.putLong(ID, groupId);
        b.putBoolean(SKIPPABLE, false);
        f.setArguments(b);
        return f;
    }

    public static InviteFriendsAsAdminToGroupFragment buildSkippable(long groupId) {
        InviteFriendsAsAdminToGroupFragment f = new InviteFriendsAsAdminToGroupFragment();
        Bundle b = new Bundle();
        b.putLong(ID, groupId);
        b.putBoolean(SKIPPABLE, true);
        f.setArguments(b);
        return f;
    }

    /**
     * The current 1-based page of the friends list; search results always reset it to 1.
     */
    private int page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        page = 1;
        View appView = inflater.inflate(R.layout.fragment_friend, container, false);
        ButterKnife.inject(this, appView);

        // We ask the listview to manage a loading item for loading more items
        listView.setHasMoreItems(true);
        // Paging listview implementation
        listView.setPagingableListener(this);

        adapter = new InviteFriendAsAdminToGroupAdapter(getActivity(), friends, this);
        listView.setAdapter(adapter);

        // The first page is requested for the stored user id, while later pages and reloads use
        // the "currentUserId" intent extra, falling back to that same id.
        group = cookies().group(getArguments().getLong(ID)).retrieve();
        getUserFriends(data().getLongPreference("id"), page);

        searchLayout.setVisibility(View.VISIBLE);

        searchEdittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // Each keystroke cancels the pending request when a new search or reload replaces
                // it, so an older answer cannot overwrite or add to newer results.
                if (request != null && (cs.length() >= 2 || page == 1)) request.cancel();
                // Example: typing "ab" sets page to 1 and sends a search. Searches are not paged,
                // so the paging footer is turned off.
                if (cs.length() >= 2) {
                    page = 1;
                    listView.setHasMoreItems(false);
                    request = RequestFactory
                            .searchFriends().withParam().idGroup(group.getId()).term(cs.toString()).end()
                            .succeedAndAttached(InviteFriendsAsAdminToGroupFragment.this, new Response.Listener<List<Friend>>() {
                                @Override
                                public void onResponse(List<Friend> f) {
                                    // Search results replace the list instead of appending to it.
                                    friends.clear();
                                    friends.addAll(f);
                                    adapter.notifyDataSetChanged();
                                }
                            })
                            .send();
                } else {
                    // Below two characters, the friends list is reloaded only when page is 1. For
                    // example, deleting from "ab" to "a" after a search clears the list and
                    // fetches page 1 again. If the user has scrolled to page 3, the same edit
                    // leaves the list unchanged.
                    if (page == 1) {
                        friends.clear();
                        getUserFriends(getActivity().getIntent().getLongExtra("currentUserId", data().getLongPreference("id")), page);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });

        return appView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The key is per group. For group 42 it is "key_invite_beta_42", so the dialog appears
        // once for each group.
        if (!getSharedPreferences().getBoolean(KEY_INVITE_BETA + group.getId(), false)) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(getString(R.string.group_select_admin_beta))
                    .setPositiveButton(R.string.ok, null)
                    .show();
            getSharedPreferences().edit()
                    .putBoolean(KEY_INVITE_BETA + group.getId(), true)
                    .apply();
        }
    }

    private SharedPreferences getSharedPreferences() {
        return getActivity().getSharedPreferences("group_invite_admin_beta", Context.MODE_PRIVATE);
    }

    /**
     * The page parameter shadows the field. The error handler uses it to step the field back.
     */
    private void getUserFriends(long id, int page) {
        // We hide the empty view
        no_friends.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        request = RequestFactory
                .friendsList().withParam().userId(id).page(page).end()
                .succeedAndAttached(this, new Response.Listener<List<Friend>>() {

                    @Override
                    public void onResponse(List<Friend> response) {
                        // Pages are appended. An empty page turns paging off, and the empty view
                        // is shown only when no friends at all have been loaded.
                        friends.addAll(response);
                        // We say to the listview that we have finished to load items
                        listView.setIsLoading(false);
                        listView.setHasMoreItems(response.size() > 0);
                        adapter.notifyDataSetChanged();
                        if (friends.isEmpty()) {
                            no_friends.setVisibility(View.VISIBLE);
                            listView.setVisibility(View.GONE);
                        }
                    }

                })
                .errorAndAttached(this, new TsuErrorListener() {
                    @Override
                    public void onError(TsuError error) {
                        // The failed page is asked for again; page 1 stays, so a cleared search
                        // reloads it.
                        listView.setIsLoading(false);
                        if (page > 1) InviteFriendsAsAdminToGroupFragment.this.page = page - 1;
                        // Besides stepping the page back, the only other error handling is logging
                        // out when the session has expired.
                        if (error.hasSessionExpired()) {
                            data().logout(getActivity());
                        }
                    }
                })
                .send();
    }

    @Override
    public void onItemClicked(Friend friend) {

        // Sends an invite for the tapped friend with role "admin" and the stored auth token.
        // Errors go to a SnackDisplayOrLogoutErrorListener built with the hosting activity, which
        // must be a BaseActivity for the cast to succeed.
        RequestFactory
                .joinOrInvitGroup().withParam()
                .token(data().getPreference("auth_token"))
                .userId(friend.getId())
                .groupId(group.getId())
                .role("admin")
                .end()
                .succeedAndAttached(this, new Response.Listener<Membership>() {
                    @Override
                    public void onResponse(Membership jsonObject) {
                        // On success the whole hosting activity is closed.
                        getActivity().finish();
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                .send();

    }

    @Override
    public void onLoadMoreItems() {
        // Pages are 1-based; page is incremented before the request and stepped back if the load
        // fails.
        page++;
        // We display the small progress bar to inform we are loading more items
        listView.setIsLoading(true);
        // The next page uses the same user id rule as the reload in the search watcher.
        getUserFriends(getActivity().getIntent().getLongExtra("currentUserId",
                data().getLongPreference("id")), page);

    }

}
