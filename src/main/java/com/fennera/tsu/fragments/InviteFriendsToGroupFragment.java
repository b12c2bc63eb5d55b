/*
 * Lists the current user's friends in a paging list so they can be picked for a group invite. The
 * list can be narrowed by a server-side search once at least two characters are typed. The
 * `friends` list is shared with the adapter and is mutated in place before each
 * `notifyDataSetChanged`. `page` and `request` are shared between paging, searching and error
 * handling. Each selection is reported to the host activity through the listener taken in
 * `onAttach`. The toolbar invite button asks the host to invite the selected friends to the group.
 */
package com.fennera.tsu.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Friend;
import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.param.FriendListParam;
import com.fennera.tsu.api.param.SearchFriendsParam;
import com.fennera.tsu.api.request.TsuRequest;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.views.PagingListView;
import com.fennera.tsu.views.adapter.InviteFriendToGroupAdapter;
import com.fennera.tsu.views.adapter.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class InviteFriendsToGroupFragment extends BaseFragment implements OnItemClickListener<Friend>, PagingListView.Pagingable, EditableToolbarFragment {
    /**
     * Argument keys: the group id, and whether the toolbar back button should act as a skip
     * button.
     */
    private static final String ID = "ID";
	private static final String SKIPPABLE = "SKIPPABLE";
	@InjectView(R.id.pagingListView)
    PagingListView listView;
    @InjectView(R.id.search_layout)
    View searchLayout;
    @InjectView(R.id.no_data)
    View no_friends;
    @InjectView(R.id.search_edit)
    EditText searchEdittext;
    private final List<Friend> friends = new ArrayList<>();
    private InviteFriendToGroupAdapter adapter;
    private OnFriendInvitedToGroupListener listener;
    /**
     * One-based page number of the unfiltered friend list. It is reset to 1 when the view is built
     * and whenever a search starts.
     */
    private int page;
    private Group group;
    private TopToolBarBaseActivity topToolBarBaseActivity;

    public static InviteFriendsToGroupFragment build(long groupId) {
        InviteFriendsToGroupFragment f = new InviteFriendsToGroupFragment();
        Bundle b = new Bundle();
        b.putLong(ID, groupId);
        b.putBoolean(SKIPPABLE, false);
        f.setArguments(b);
        return f;
    }

	/**
	 * Same as `build`, but with `SKIPPABLE` set to true, so `updateToolbar` also shows the back
	 * button as a skip button.
	 */
	public static InviteFriendsToGroupFragment buildSkippable(long groupId) {
		InviteFriendsToGroupFragment f = new InviteFriendsToGroupFragment();
		Bundle b = new Bundle();
		b.putLong(ID, groupId);
		b.putBoolean(SKIPPABLE, true);
		f.setArguments(b);
		return f;
	}

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement `OnFriendInvitedToGroupListener`; any other activity
        // makes this cast throw a `ClassCastException`.
        listener = (OnFriendInvitedToGroupListener) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = 1;
        View appView = inflater.inflate(R.layout.fragment_friend, container, false);
        ButterKnife.inject(this, appView);
        // Paging is switched on so that reaching the end of the list calls `onLoadMoreItems`.
        listView.setHasMoreItems(true);
        listView.setPagingableListener(this);
        adapter = new InviteFriendToGroupAdapter(getActivity(), friends, this);
        listView.setAdapter(adapter);
        // The group is read from local storage using the id passed in the arguments. Its id is
        // used both for searching and for the invite button.
        group = cookies().group(getArguments().getLong(ID)).retrieve();
        getUserFriends(data().getLongPreference("id"), page);
        searchLayout.setVisibility(View.VISIBLE);
        searchEdittext.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cancelling the in-flight page or search request keeps a slower earlier response
                // from landing after the newer one.
                if (request != null) {
                    request.cancel();
                }
                // Only terms of two or more characters reach the server: "a" takes the else
                // branch, while "ab" starts a search.
                if (s.length() >= 2) {
                    page = 1;
                    // Paging is switched off because a search response replaces the whole list
                    // rather than adding a page.
                    listView.setHasMoreItems(false);
                    request = RequestFactory.searchFriends().withParam().idGroup(group.getId()).term(s.toString()).end().succeedAndAttached(InviteFriendsToGroupFragment.this, new Response.Listener<List<Friend>>() {
                        @Override
                        public void onResponse(List<Friend> response) {
                            friends.clear();
                            friends.addAll(response);
                            adapter.notifyDataSetChanged();
                        }
                    }).send();
                } else {
                    // Search sets `page` back to 1. So going from "ab" back to "a" clears the list
                    // and refetches the first page. After scrolling to page 3 without searching, a
                    // single character changes nothing.
                    if (page == 1) {
                        friends.clear();
                        getUserFriends(getActivity().getIntent().getLongExtra("currentUserId", data().getLongPreference("id")), page);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        return appView;
    }

	@Override
	public void onDetach() {
		topToolBarBaseActivity = null;
		super.onDetach();
	}

	/**
	 * Holds whichever friend-list or search request was sent last, so the text watcher can cancel
	 * it.
	 */
	private TsuRequest<List<Friend>> request;

    /**
     * The `page` parameter shadows the field of the same name. Results are appended to `friends`,
     * and the empty view is hidden while the request is pending.
     */
    private void getUserFriends(long id, int page) {
        no_friends.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        request = RequestFactory.friendsList().withParam().userId(id).page(page).end().succeedAndAttached(this, new Response.Listener<List<Friend>>() {
            @Override
            public void onResponse(List<Friend> response) {
                friends.addAll(response);
                listView.setIsLoading(false);
                // Paging stops at the first page that comes back empty. Any non-empty page keeps
                // it going.
                listView.setHasMoreItems(response.size() > 0);
                adapter.notifyDataSetChanged();
                // The empty view and the list are shown alternately, based on the accumulated list
                // rather than the last page alone.
                no_friends.setVisibility(friends.isEmpty() ? View.VISIBLE : View.GONE);
                listView.setVisibility(friends.isEmpty() ? View.GONE : View.VISIBLE);
            }
        }).errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity(), new Runnable() {
            @Override
            public void run() {
                // The failed page is asked for again; page 1 stays, so a cleared search reloads it.
                listView.setIsLoading(false);
                // For example, if page 3 fails, the field drops to 2, and the next
                // `onLoadMoreItems` increments it back to 3.
                if (page > 1) InviteFriendsToGroupFragment.this.page = page - 1;
            }
        })).send();
    }

    @Override
    public void onItemClicked(Friend friend) {
        // The adapter keeps the visual selection. The host receives the id and username and keeps
        // the actual selection used when inviting.
        adapter.toggleSelectedFriend(friend);
        listener.addOrRemoveId(friend.getId(), friend.getUsername());
		// Relies on `editToolbar` having stored the toolbar activity before any item is clicked.
		updateToolbar(topToolBarBaseActivity);
    }

    @Override
    public void onLoadMoreItems() {
        // The page is incremented before the fetch; the error handler in `getUserFriends` rolls it
        // back if the request fails.
        page++;
        listView.setIsLoading(true);
        getUserFriends(getActivity().getIntent().getLongExtra("currentUserId", data().getLongPreference("id")), page);
    }

	@Override
	public void editToolbar(TopToolBarBaseActivity topToolBarBaseActivity) {
		// The toolbar activity is kept so that later clicks can refresh the toolbar. `onDetach`
		// clears it.
		this.topToolBarBaseActivity = topToolBarBaseActivity;
		updateToolbar(this.topToolBarBaseActivity);
	}

	private void updateToolbar(TopToolBarBaseActivity topToolBarBaseActivity) {
		// The skip button is only ever switched on here, and only for fragments created by
		// `buildSkippable`.
		if (getArguments().getBoolean(SKIPPABLE)) {
			topToolBarBaseActivity.setBackButtonAsSkipVisible(true);
		}
		topToolBarBaseActivity.setInviteVisible(true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the group id is passed; the host supplies the ids it collected through
                // `addOrRemoveId`.
                listener.inviteSelectedFriends(group.getId());
            }
        });
	}
}
