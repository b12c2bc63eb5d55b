/*
 * Shows one group: a header with tabs over a paging list that shows the group's posts as a list or
 * a three-column grid, or shows its members. The group and the caller's membership are read from
 * the cookie cache by the id in the arguments; when the group is not cached it is fetched, saved
 * and then shown. The posts, member and paging fields are shared by the tab handlers, the
 * load-more and refresh callbacks, and the bus subscribers, and each of these rebuilds the list
 * from that state for the selected tab. Header buttons and popup items save the group or
 * membership to the cache and open sliding screens that get only ids and names.
 */
package com.fennera.tsu.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.crashlytics.android.Crashlytics;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.RightPanelPagerActivity;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.GroupUser;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.api.model.PostAnswer;
import com.fennera.tsu.api.request.TsuRequest;
import com.fennera.tsu.cookie.event.GroupEvent;
import com.fennera.tsu.cookie.event.MembershipEvent;
import com.fennera.tsu.cookie.event.PostForGroupEvent;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.views.GroupHeaderView;
import com.fennera.tsu.views.PagingRecyclerView;
import com.fennera.tsu.views.RecyclerViewDelegate;
import com.fennera.tsu.views.adapter.GroupMembersAdapter;
import com.fennera.tsu.views.adapter.NoDataRecyclerAdapter;
import com.fennera.tsu.views.adapter.PostGridAdapter;
import com.fennera.tsu.views.adapter.PostListAdapter;
import com.fennera.tsu.views.adapter.listener.OnActivityFeedListener;
import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class GroupFragment extends BaseFragmentWithListener implements OnRefreshListener,
        PagingRecyclerView.Pagingable, GroupHeaderView.onButtonsClicked, OnActivityFeedListener, GroupMembersAdapter.OnEditPopupItemSelectedListener {

    private static final String TAG = "GroupFragment";

    @InjectView(R.id.ptr_layout)
    PullToRefreshLayout pullToRefreshLayout;
    @InjectView(R.id.list)
    PagingRecyclerView pagingListView;

    /**
     * Number of the last member page that loaded without error; 0 until the first load, and
     * load-more asks for this plus one.
     */
    private int pageGroupMembers;
    private Group group;
    private Membership membership;
    /**
     * Latest posts page from the server; its next-page value is the cursor for load-more, and null
     * means nothing has loaded yet.
     */
    private PostAnswer lastPostAnswer;
    /**
     * Both lists are final and changed only in place, because the adapters are built from these
     * objects and are then just notified of changes.
     */
    private final List<GroupUser> groupUsers = new ArrayList<>();
    private final List<FeedItem> posts = new ArrayList<>();
    private GroupMembersAdapter membersAdapter;
    private PostGridAdapter gridAdapter;
    private PostListAdapter listAdapter;
    /**
     * Held so that switching to a posts tab can cancel a member load that has not finished.
     */
    private TsuRequest<List<GroupUser>> loadMemberRequest;

    private static final String KEY_GROUP_ID = "key_group_id";
    private static final String KEY_GROUP_NAME = "key_group_name";
    private GroupHeaderView groupHeaderView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_group, container, false);
        // The injected view fields are null until this call, so it must come before any use of the
        // list or refresh layout.
        ButterKnife.inject(this, v);

        // Starting layout only; each display method sets the layout manager again for its tab.
        pagingListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Inflated against the list for layout params but not attached to it; the header's
        // selected tab then decides which data the list shows.
        groupHeaderView = (GroupHeaderView) inflater.inflate(R.layout.header_group, pagingListView, false);
        groupHeaderView.setListener(this);
        pagingListView.setHeaderView(groupHeaderView);
        pagingListView.setPagingableListener(this);

        // The delegate lets the pull-to-refresh library tell whether a PagingRecyclerView is at
        // its top before a pull starts a refresh.
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .useViewDelegate(PagingRecyclerView.class, new RecyclerViewDelegate())
                .setup(pullToRefreshLayout);

        // Hidden again by the inAllCases callbacks of whichever load runs next, or by initView
        // when there is no tab.
        showProgress();

        // getLong returns 0 when the argument is absent.
        long idGroup = getArguments().getLong(KEY_GROUP_ID);
        membership = cookies().membership(idGroup).retrieve();
        group = cookies().group(idGroup).retrieve();

        // With a cached group the view is built at once; otherwise it is built in refreshGroup's
        // success callback.
        if (group == null) {
            refreshGroup(idGroup);
        } else {
            initView();
        }
        // Registered even while the group is still loading, which is why each subscriber checks
        // group for null; unregistered in onDestroyView.
        cookies().getCookieBus().register(this);
        return v;
    }

    @Override
    public void onDestroyView() {
        cookies().getCookieBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * The server answers with a Membership that carries the group. Both are saved to the cache
     * before initView, which then reloads the content of the selected tab. On error the listener
     * shows its message and the runnable closes the activity, since there is no group to show.
     */
    public void refreshGroup(long idGroup) {
        showProgress();
        RequestFactory.getGroup().withParam().name(getArguments().getString(KEY_GROUP_NAME, null))
                .id(idGroup)
                .end()
                .succeedAndAttached(this, new Response.Listener<Membership>() {
                    @Override
                    public void onResponse(Membership m) {
                        hideProgress();
                        membership = m;
                        group = membership.getGroup();
                        cookies().membership(group.getId()).save(membership, TAG);
                        cookies().group(group.getId()).save(group, TAG);
                        initView();
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity(), new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        getActivity().finish();
                    }
                }))
                .send();
    }

    /**
     * Called by the paging list near its end. The list and grid tabs share one posts request
     * starting from the last page's cursor, and the members tab asks for the next member page.
     */
    @Override
    public void onLoadMoreItems() {
        switch (groupHeaderView.getTabSelected()) {
            case LIST:
            case GRID:
                RequestFactory.groupPostsList(getActivity()).withParam()
                        .id(group.getId())
                        .until(lastPostAnswer == null ? 0 : lastPostAnswer.getNextPage())
                        .end()
                        .inAllCases(new Runnable() {
                            @Override
                            public void run() {
                                pagingListView.setIsLoading(false);
                            }
                        })
                        .succeedAndAttached(this, new Response.Listener<PostAnswer>() {
                            @Override
                            public void onResponse(PostAnswer postAnswer) {
                                // Paging stops on an empty page or when the server reports no next
                                // page; otherwise it stays on.
                                if (postAnswer == null || postAnswer.getFeedItems() == null || postAnswer.getFeedItems().size() <= 0 || !postAnswer.hasNextPage()) {
                                    pagingListView.setHasMoreItems(false);
                                } else {
                                    pagingListView.setHasMoreItems(true);
                                }
                                // Each item gets this group's id stamped on it before it is
                                // stored.
                                for (FeedItem feedItem : postAnswer.getFeedItems()) {
                                    feedItem.setGroupId(group.getId());
                                }
                                lastPostAnswer = postAnswer;
                                // Items are added one at a time so existing adapters get insert
                                // notices; then the whole list is saved to the cache under TAG.
                                addAllPosts(postAnswer.getFeedItems());
                                cookies().postForGroup(group.getId()).save(posts, TAG);
                            }
                        })
                        .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                        .send();
                break;

            case MEMBERS:
                loadGroupMembers(pageGroupMembers + 1);
                break;
        }
    }

    /**
     * Clears only the data of the selected tab and notifies its adapter. The tab's click handler
     * then finds the data empty and fetches from the first page. For example, on the list tab with
     * 40 posts, posts becomes empty, so onListButtonClicked sends a request without a cursor.
     */
    @Override
    public void onRefreshStarted(View view) {
        pullToRefreshLayout.setRefreshing(true);
        switch (groupHeaderView.getTabSelected()) {
            case LIST:
                posts.clear();
                if (listAdapter != null) {
                    listAdapter.notifyDataSetChanged();
                }
                onListButtonClicked();
                break;
            case GRID:
                posts.clear();
                if (gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
                onGridButtonClicked();
                break;
            case MEMBERS:
                groupUsers.clear();
                if (membersAdapter != null) {
                    membersAdapter.notifyDataSetChanged();
                }
                onMembersButtonClicked();
                break;
        }
    }

    /**
     * Cancels any member load first. An empty posts list or no page yet means a fresh first-page
     * request; otherwise the posts already held are shown again without a request. For example, 20
     * posts with lastPostAnswer set means no network call.
     */
    @Override
    public void onGridButtonClicked() {
        if (loadMemberRequest != null) {
            loadMemberRequest.cancel();
        }
        if (posts.isEmpty() || lastPostAnswer == null) {
            RequestFactory.groupPostsList(getActivity())
                    .withParam()
                    .id(group.getId())
                    .end()
                    .inAllCases(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            pagingListView.setIsLoading(false);
                            // Also ends a pull-to-refresh started by onRefreshStarted, on success
                            // or failure.
                            pullToRefreshLayout.setRefreshComplete();
                        }
                    })
                    .succeedAndAttached(this, new Response.Listener<PostAnswer>() {
                        @Override
                        public void onResponse(PostAnswer postAnswer) {
                            for (FeedItem feedItem : postAnswer.getFeedItems()) {
                                feedItem.setGroupId(group.getId());
                            }
                            lastPostAnswer = postAnswer;
                            // Posts are kept and cached even when the user has left the tab, but
                            // they are only drawn if the grid is still selected.
                            posts.addAll(postAnswer.getFeedItems());
                            cookies().postForGroup(group.getId()).save(posts, TAG);
                            if (groupHeaderView.getTabSelected() == GroupHeaderView.Tab.GRID) {
                                displayPostsInGrid(posts, postAnswer);
                            }
                        }
                    })
                    .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                    .send();
        } else {
            displayPostsInGrid(posts, lastPostAnswer);
        }
    }

    /**
     * Same flow as onGridButtonClicked, drawing the posts as a linear list instead of a grid.
     */
    @Override
    public void onListButtonClicked() {
        if (loadMemberRequest != null) {
            loadMemberRequest.cancel();
        }
        if (posts.isEmpty() || lastPostAnswer == null) {
            RequestFactory.groupPostsList(getActivity())
                    .withParam()
                    .id(group.getId())
                    .end()
                    .inAllCases(new Runnable() {
                        @Override
                        public void run() {
                            hideProgress();
                            pagingListView.setIsLoading(false);
                            pullToRefreshLayout.setRefreshComplete();
                        }
                    })
                    .succeedAndAttached(this, new Response.Listener<PostAnswer>() {
                        @Override
                        public void onResponse(PostAnswer postAnswer) {
                            for (FeedItem feedItem : postAnswer.getFeedItems()) {
                                feedItem.setGroupId(group.getId());
                            }
                            lastPostAnswer = postAnswer;
                            posts.addAll(postAnswer.getFeedItems());
                            cookies().postForGroup(group.getId()).save(posts, TAG);
                            // The tab may have changed while the request was pending, so the list
                            // is drawn only if the list tab is still selected.
                            if (groupHeaderView.getTabSelected() == GroupHeaderView.Tab.LIST) {
                                displayPostsInList(posts, postAnswer);
                            }
                        }
                    })
                    .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                    .send();
        } else {
            displayPostsInList(posts, lastPostAnswer);
        }
    }

    /**
     * Loads the first member page only when no members are held; otherwise it shows the members
     * already loaded.
     */
    @Override
    public void onMembersButtonClicked() {
        if (groupUsers.isEmpty()) {
            loadGroupMembers(1);
        } else {
            displayGroupMembers(groupUsers);
        }
    }

    // Page 1 fills the member list, later pages are appended to it
    private void loadGroupMembers(final int page) {
        // Stored so the post tabs can cancel it. The cleanup runnable runs on success and on
        // failure.
        loadMemberRequest = RequestFactory.groupMembersList().withParam().id(group.getId()).page(page).end().inAllCases(this, new Runnable() {
            @Override
            public void run() {
                hideProgress();
                pagingListView.setIsLoading(false);
                pullToRefreshLayout.setRefreshComplete();
            }
        })
                .succeedAndAttached(this, new Response.Listener<List<GroupUser>>() {
                    @Override
                    public void onResponse(List<GroupUser> nextGroupUser) {
                        // Set only on success, so a failed page is asked for again. For example,
                        // after pages 1 and 2 the counter is 2; if page 3 fails, the next scroll
                        // asks for 3 again.
                        pageGroupMembers = page;
                        if (page == 1) {
                            groupUsers.addAll(nextGroupUser);
                            // Page 1 goes through displayGroupMembers, which attaches the adapter
                            // and layout. Later pages are inserted into the existing adapter, and
                            // an empty page turns paging off.
                            displayGroupMembers(groupUsers);
                        } else {
                            addAllMembers(nextGroupUser);
                            pagingListView.setHasMoreItems(!nextGroupUser.isEmpty());
                        }
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                .send();
    }

    @Override
    public void onPostButtonClicked() {
        // Only a membership allowing content may post; otherwise a snack explains the restriction.
        if (membership.isAdd_content()) {
            // The group is written to the cache before the post screen opens, and the intent
            // carries only its id and name.
            cookies().group(group.getId()).save(group, TAG);
            startActivitySliding(new Intent(getActivity(), RightPanelActivity.class).putExtra("type",
                    RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST_IN_GROUP)
                    .putExtra("key_id", group.getId())
                    .putExtra("key_name", group.getName()));
        } else {
            showSnack("Posting in this group has been restricted by the admin");
        }

    }

    @Override
    public void onInviteFriendsClicked() {
        // Same pattern: the group is cached, and the invite pager gets only the group id.
        cookies().group(group.getId()).save(group, TAG);
        startActivitySliding(new Intent(getActivity(), RightPanelPagerActivity.class)
                .putExtra("type", RightPanelPagerActivity.TYPE_SREEN_DOUBLE.INVITE_TO_GROUP)
                .putExtra("id", membership.getGroup().getId()));
    }

    @Override
    public void onRequestJoinClicked() {
        // The saved auth token is sent with the request. On success the returned membership is not
        // used; refreshGroup reloads both group and membership and rebuilds the view.
        RequestFactory.joinOrInvitGroup().withParam().groupId(group.getId())
                .token(data().getPreference("auth_token"))
                .end()
                .succeedAndAttached(this, new Response.Listener<Membership>() {
                    @Override
                    public void onResponse(Membership newMembership) {
                        refreshGroup(group.getId());
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                .send();
    }

    @Override
    public void onAcceptInvitationClicked() {
        // On success the local membership is marked accepted, the user's membership list is
        // updated only if it already holds it, and the header is redrawn.
        RequestFactory.acceptInvitation().withParam().id(membership.getId())
                .end()
                .succeedAndAttached(this, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        membership.setStatus("accepted");
                        cookies().userMemberships().updateIfExists(membership, TAG);
                        updateView();
                    }
                })
                .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                .send();
    }

    @Override
    public void onDisplayAdminInvitation() {
        // The membership is cached under its group's id so the admin request screen opened with
        // that id can use it.
        cookies().membership(membership.getGroup().getId()).save(membership, TAG);
        startActivitySliding(new Intent(getActivity(), RightPanelActivity.class).putExtra("type",
                RightPanelActivity.TYPE_SREEN_SIMPLE.GROUP_ADMIN_REQUEST)
                .putExtra("key_id", group.getId()));
    }

    @Override
    public void onEditGroupPopupButtonClicked() {
        // Attaches the current group first, so the cached membership carries the latest group
        // data.
        membership.setGroup(group);
        cookies().membership(membership.getGroup().getId()).save(membership, TAG);
        startActivitySliding(new Intent(getActivity(), RightPanelActivity.class).putExtra("type",
                RightPanelActivity.TYPE_SREEN_SIMPLE.EDIT_GROUP)
                .putExtra("key_id", membership.getGroup().getId())
                .putExtra("key_name", membership.getGroup().getName()));
    }

    @Override
    public void onMembersPopupButtonClicked() {
        // Cached before opening the member editing screen, which gets only the group id.
        cookies().group(group.getId()).save(group, TAG);
        startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
                .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.EDIT_MEMBER)
                .putExtra("key_id", group.getId()));
    }

    @Override
    public void onSharePopupButtonClicked() {
    }

    @Override
    public void onLeavePopupButtonClicked() {
        // Leaving happens only after the user confirms in the dialog; cancel does nothing.
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.are_you_sure_leave_group)
                .setPositiveButton(R.string.leave_group, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RequestFactory.cancelMembership().withParam().id(membership.getId())
                                .end()
                                .succeedAndAttached(GroupFragment.this, new Response.Listener<JSONObject>() {
                                    @Override
                                    public void onResponse(JSONObject jsonObject) {
                                        // Removed from the user's membership cache, then the
                                        // activity closes after 1000 ms while the success snack is
                                        // on screen.
                                        cookies().userMemberships().remove(membership, TAG);
                                        showSnack(getString(R.string.success_leave_group));
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The activity may already be gone when this runs
                                                if (getActivity() != null) {
                                                    getActivity().finish();
                                                }
                                            }
                                        }, 1000);
                                    }
                                })
                                .errorAndAttached(GroupFragment.this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                                .send();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    @Override
    public void onReportPopupButtonClicked() {
        // Reports this group by id with type group; the snack shows the server's message, which
        // optString gives as an empty string if absent.
        RequestFactory.report().withParam().reportId(group.getId()).reportType("group")
                .end().succeedAndAttached(this, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                showSnack(response.optString("message"));
            }
        }).errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity())).send();
    }

    @Override
    public void onMemberRequestsPopupButtonClicked() {
        // Cached before opening the pending join request screen for this group id.
        cookies().group(group.getId()).save(group, TAG);
        startActivitySliding(new Intent(getActivity(), RightPanelActivity.class).putExtra("type",
                RightPanelActivity.TYPE_SREEN_SIMPLE.PENDING_JOIN_GROUP_REQUEST)
                .putExtra("key_id", group.getId()));
    }

    @Subscribe
    public void onMembershipUpdated(MembershipEvent event) {
        // Skips events saved under this fragment's own TAG and events for other groups; group may
        // still be null while refreshGroup runs.
        if (!TAG.equals(event.getTag()) && group != null && event.getIdGroup() == group.getId()) {
            membership = event.getCookie();
            updateView();
        }
    }

    @Subscribe
    public void onGroupDataUpdated(GroupEvent groupEvent) {
        // Unlike the other two subscribers, this one does not filter on the tag, so any matching
        // group update sets the title and redraws the header.
        if (group != null && groupEvent.getIdGroup() == group.getId()) {
            group = groupEvent.getCookie();
            ((TopToolBarBaseActivity) getActivity()).setToolBarTitle(group.getName());
            updateView();
        }
    }

    @Subscribe
    public void onPostForGroupUpdated(PostForGroupEvent event) {
        if (!TAG.equals(event.getTag()) && group != null && event.getGroupId() == group.getId()) {
            // Identity check: if the event carries this same list object, clearing it first would
            // leave nothing to copy back.
            if (posts != event.getCookie()) {
                posts.clear();
                posts.addAll(event.getCookie());
            }
            // Only the post tabs are redrawn; the members tab is left as it is.
            switch (groupHeaderView.getTabSelected()) {
                case LIST:
                    displayPostsInList(posts, lastPostAnswer);
                    break;
                case GRID:
                    displayPostsInGrid(posts, lastPostAnswer);
                    break;
            }
        }
    }

    /**
     * Sets the toolbar title only when the host activity has a toolbar, redraws the header, then
     * loads the selected tab's content. Any other tab value hides progress and shows an empty
     * adapter.
     */
    private void initView() {
        if (getActivity() instanceof TopToolBarBaseActivity) {
            ((TopToolBarBaseActivity) getActivity()).setToolBarTitle(group.getName());
        }
        updateView();
        if (groupHeaderView.getTabSelected() == GroupHeaderView.Tab.GRID) {
            onGridButtonClicked();
        } else if (groupHeaderView.getTabSelected() == GroupHeaderView.Tab.LIST) {
            onListButtonClicked();
        } else if (groupHeaderView.getTabSelected() == GroupHeaderView.Tab.MEMBERS) {
            onMembersButtonClicked();
        } else {
            hideProgress();
            displayWithNoTabs();
        }
    }

    private void updateView() {
        groupHeaderView.setData(membership, group);
    }

    private void addMember(GroupUser item) {
        if (groupUsers != null) {
            groupUsers.add(item);
            if (membersAdapter != null) {
                membersAdapter.notifyItemInserted(groupUsers.size());
            }
        }
    }

    public void addAllMembers(List<GroupUser> items) {
        if (groupUsers != null) {
            for (GroupUser i : items) {
                addMember(i);
            }
        }
    }

    /**
     * Both post adapters are notified when present, since both may have been built from the same
     * posts list on earlier tab visits.
     */
    private void addPost(FeedItem item) {
        if (posts != null) {
            posts.add(item);
            if (gridAdapter != null) {
                gridAdapter.notifyItemInserted(posts.size());
            }
            if (listAdapter != null) {
                listAdapter.notifyItemInserted(posts.size());
            }
        }
    }

    public void addAllPosts(List<FeedItem> items) {
        if (posts != null) {
            for (FeedItem i : items) {
                addPost(i);
            }
        }
    }

    /**
     * The posts parameter hides the field; callers pass the field itself. The adapter is built
     * once and after that only notified, but it is attached again each time because another tab
     * may have replaced it. Paging stays on only when the page is non-empty and has a next page;
     * for example, 12 items with a next page gives true, and a null answer gives false.
     */
    private void displayPostsInGrid(List<FeedItem> posts, PostAnswer postAnswer) {
        groupHeaderView.setIsEmpty(posts.isEmpty());
        pagingListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));

        if (gridAdapter == null) {
            gridAdapter = new PostGridAdapter(posts, this);
        } else {
            gridAdapter.notifyDataSetChanged();
        }
        pagingListView.setAdapter(gridAdapter);
        pagingListView.setHasMoreItems(postAnswer != null && postAnswer.getFeedItems() != null
                && postAnswer.getFeedItems().size() > 0 && postAnswer.hasNextPage());
    }

    /**
     * Same as the grid version with a linear layout and the list adapter; the host activity is
     * cast to BaseActivity for the adapter.
     */
    private void displayPostsInList(List<FeedItem> posts, PostAnswer postAnswer) {
        groupHeaderView.setIsEmpty(posts.isEmpty());
        pagingListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (listAdapter == null) {
            listAdapter = new PostListAdapter((BaseActivity) getActivity(), posts, this);
        } else {
            listAdapter.notifyDataSetChanged();
        }
        pagingListView.setAdapter(listAdapter);
        pagingListView.setHasMoreItems(postAnswer != null && postAnswer.getFeedItems() != null
                && postAnswer.getFeedItems().size() > 0 && postAnswer.hasNextPage());
    }

    /**
     * Paging stays on while any members are held, so it stops only when a later page comes back
     * empty.
     */
    private void displayGroupMembers(List<GroupUser> groupUsers) {
        pagingListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        if (membersAdapter == null) {
            membersAdapter = new GroupMembersAdapter(getActivity(), groupUsers);
            membersAdapter.setListener(this);
        } else {
            membersAdapter.notifyDataSetChanged();
        }
        pagingListView.setAdapter(membersAdapter);
        pagingListView.setHasMoreItems(!groupUsers.isEmpty());
    }

    /**
     * Turns paging off first so that an empty adapter does not trigger load-more.
     */
    private void displayWithNoTabs() {
        pagingListView.setHasMoreItems(false);
        pagingListView.setAdapter(new NoDataRecyclerAdapter());
    }

    /**
     * Finds the clicked post by id, with null as the default when no post matches. A match is
     * cached and opens the detail screen with the id as a string. A miss logs a non-fatal report
     * listing the held ids; for example, id 7 with posts 3 and 5 gives "The id: 7 is not in the
     * list of posts (3,5)".
     */
    @Override
    public void onItemClicked(final long id) {
        FeedItem feedItem = Iterables.find(posts, new Predicate<FeedItem>() {
            @Override
            public boolean apply(FeedItem feedItem) {
                return feedItem.getId() == id;
            }
        }, null);
        if (feedItem != null) {
            cookies().feedItem(id).save(feedItem, TAG);
            startActivitySliding(new Intent(getActivity(), FeedDetailScreenActivity.class)
                    .putExtra(FeedDetailScreenActivity.KEY_POST_ID, id + ""));
        } else {
            Crashlytics.logException(new IllegalStateException("The id: " + id + " is not in the list of posts ("
                    + Joiner.on(",").join(Iterables.transform(posts, new Function<FeedItem, Long>() {
                @Override
                public Long apply(FeedItem feedItem) {
                    return feedItem.getId();
                }
            })) + ")"));
        }
    }

    @Override
    public void onProfileClicked(long id) {
    }

    @Override
    public void onDisplayMember(GroupUser user) {
        // Just display the profile
        startActivitySliding(new Intent(getActivity(), ProfileNewActivity.class).putExtra("currentUserId", user.getId())
                .putExtra("username", user.getUsername()));
    }

    @Override
    public void onRemoveMember(final GroupUser membership) {
        // Not handled in this view
    }

    @Override
    public void onPromoteMember(final GroupUser membership) {
        // Not handled in this view
    }

    /**
     * idPost is stored as the group id under KEY_GROUP_ID, and the name is stored for
     * refreshGroup, which passes null when it is absent.
     */
    public static Fragment build(long idPost, String name) {
        GroupFragment groupFragment = new GroupFragment();
        Bundle args = new Bundle();
        args.putLong(KEY_GROUP_ID, idPost);
        args.putString(KEY_GROUP_NAME, name);
        groupFragment.setArguments(args);
        return groupFragment;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tracked on each start, not only on first creation.
        trackScreen("group detail");
    }
}
