/*
 * Shows the user's group memberships and suggested groups. refreshGroups fetches both lists in one
 * bound request, drops refused memberships, stores the rest in the shared memberships and
 * suggestedGroups lists and caches them through cookies() under TAG. initTabs then rebuilds the
 * screen from those lists: a single suggestions list when there are no memberships, otherwise a
 * tabbed ViewPager built from the buckets that generateMembershipsList fills. Join, dismiss and
 * click callbacks from the adapters send requests, then patch the shared lists, the cache and the
 * tabs in place. Cookie bus events from elsewhere overwrite the lists, and events tagged with this
 * fragment's own TAG are skipped.
 */
package com.fennera.tsu.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.api.RequestBuilderBinding;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Group;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.cookie.event.CreatedMembershipEvent;
import com.fennera.tsu.cookie.event.MembershipsEvent;
import com.fennera.tsu.cookie.event.SuggestedGroupsEvent;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.views.PagerSlidingTabStrip;
import com.fennera.tsu.views.PagingRecyclerView;
import com.fennera.tsu.views.RecyclerViewDelegate;
import com.fennera.tsu.views.adapter.GroupsAdapter;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public class GroupsFragment extends BaseFragment implements GroupsAdapter.OnGroupItemListener {
    private static final String TAG = "GroupsFragment";
    @InjectView(R.id.viewPager)
    ViewPager viewPager;
    @InjectView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @InjectView(R.id.list)
    PagingRecyclerView listView;
    @InjectView(R.id.ptr_layout)
    PullToRefreshLayout listviewPullToRefresh;
    @InjectView(R.id.no_data)
    RelativeLayout no_data;

    /**
     * Backs the "my groups" tab. groupsAdapterPending and groupsAdapterSuggested back the other
     * two tabs, and groupsAdapterSuggested also backs the single list shown when there are no
     * memberships.
     */
    private GroupsAdapter groupsAdapter;

    /**
     * These two lists are the state shared by request callbacks, bus handlers and initTabs. They
     * are cleared and refilled in place and are never reassigned.
     */
    private final List<Membership> memberships = Collections.synchronizedList(new ArrayList<Membership>());
    private final List<Group> suggestedGroups = Collections.synchronizedList(new ArrayList<Group>());
    /**
     * These three buckets are rebuilt from memberships on every initTabs call that has at least
     * one membership.
     */
    private final List<Membership> groupsInList = new ArrayList<>();
    private final List<Membership> groupsPendingList = new ArrayList<>();
    private final List<Membership> groupsInListWaitingApproval = new ArrayList<>();

    private MyPagerAdapter pagerAdapter;
    private GroupsAdapter groupsAdapterPending;
    private GroupsAdapter groupsAdapterSuggested;
    /**
     * These hold the layout and list whose pull gesture started the last refresh. They stay null
     * until the first pull, and refreshGroups and onPause use them to stop that page's indicators.
     */
    private PullToRefreshLayout tabsCurrentPullToRefreshLayout;
    private PagingRecyclerView tabsCurrentPagingRecyclerView;
    /**
     * Set when a group-created event arrives while the fragment is not visible, so onResume can
     * show the dialog later.
     */
    private boolean hasGroupBeenCreated;

    public GroupsFragment() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_groups, container, false);
        ButterKnife.inject(this, v);

        // The tabs stay hidden until the first successful refresh shows them.
        tabs.setVisibility(View.INVISIBLE);

        groupsAdapter = new GroupsAdapter(getActivity());
        groupsAdapterPending = new GroupsAdapter(getActivity(), true);
        groupsAdapterSuggested = new GroupsAdapter(getActivity());

        // This list is the top-level one used when the user has no memberships. Its pull gesture
        // goes to onRefreshStarted with this layout and list.
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .useViewDelegate(PagingRecyclerView.class, new RecyclerViewDelegate())
                .listener(new OnRefreshListener() {
                    @Override
                    public void onRefreshStarted(View view) {
                        GroupsFragment.this.onRefreshStarted(listviewPullToRefresh, listView);
                    }
                })
                .setup(listviewPullToRefresh);
        // Registered here and unregistered in onDestroyView, so bus events only arrive while the
        // view exists.
        cookies().getCookieBus().register(this);
        // A full reload runs each time the view is created.
        refreshGroups();

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Shows the dialog deferred by onGroupCreated once, then clears the flag so it does not
        // show again.
        if (hasGroupBeenCreated) {
            displayGroupCreatedDialog();
            hasGroupBeenCreated = false;
        }
    }

    @Override
    public void onPause() {
        // Only applies after a pull gesture has recorded a page. It stops every indicator so none
        // keeps spinning while the fragment is paused.
        if (tabsCurrentPullToRefreshLayout != null && tabsCurrentPagingRecyclerView != null) {
            showProgressTop(false);
            tabsCurrentPullToRefreshLayout.setRefreshComplete();
            tabsCurrentPagingRecyclerView.setIsLoading(false);
            hideProgress();
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        cookies().getCookieBus().unregister(this);
        super.onDestroyView();
    }

    /**
     * Records the page that was pulled so the response can stop its indicators. The library's own
     * spinner is ended at once and the fragment's top progress is shown in its place.
     */
    public void onRefreshStarted(PullToRefreshLayout pullToRefreshLayout, PagingRecyclerView pagingListView) {
        this.tabsCurrentPullToRefreshLayout = pullToRefreshLayout;
        this.tabsCurrentPagingRecyclerView = pagingListView;
        tabsCurrentPullToRefreshLayout.setRefreshComplete();
        tabsCurrentPullToRefreshLayout.setRefreshing(false);
        showProgressTop(true);
        if (getActivity() != null && getActivity() instanceof BottomNavActivity) {
            ((BottomNavActivity) getActivity()).refreshNotif();
        }
        // No new request is sent while the pulled list still reports that it is loading.
        if (tabsCurrentPagingRecyclerView != null && !tabsCurrentPagingRecyclerView.isLoading()) {
            refreshGroups();
        }
    }

    @Override
    public void onJoinButtonClicked(@Nullable final Membership membership, @NotNull final Group group) {
        if (membership != null && membership.hasAnAdminInvitation()) {
            cookies().membership(membership.getGroup().getId()).save(membership, TAG);
            startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
                    .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.GROUP_ADMIN_REQUEST)
                    .putExtra("key_id", group.getId())
            );
        } else if (membership != null && membership.isUserHasPendingRequest()) {
            RequestFactory.acceptInvitation().withParam()
                    .id(membership.getId())
                    .end()
                    .succeedAndAttached(this, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            // The status is changed on the object already held in memberships, so
                            // initTabs regroups it without adding it again.
                            membership.setStatus("accepted");
                            cookies().userMemberships().updateIfExists(membership, TAG);
                            initTabs(memberships, suggestedGroups);
                            //We go back to the first tab -> "my groups"
                            viewPager.setCurrentItem(0);
                        }
                    })
                    .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                    .send();
        } else if (membership != null && !group.isPublished() && group.getOwnerId() == data().getLongPreference("id")) {
            cookies().group(group.getId()).save(group, TAG);
            startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
                    .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.INVITE_FRIENDS_AS_GROUP_ADMIN)
                    .putExtra("key_id", group.getId())
            );
        } else {
            RequestFactory.joinOrInvitGroup().withParam()
                    .groupId(group.getId())
                    .token(data().getPreference("auth_token"))
                    .end()
                    .succeedAndAttached(this, new Response.Listener<Membership>() {
                        @Override
                        public void onResponse(Membership newMembership) {
                            // A group whose visibility is "open" is joined at once as "accepted".
                            // Any other visibility leaves the new membership "pending", so a
                            // published group moves to the Pending tab.
                            newMembership.setStatus("open".equals(group.getVisibility()) ? "accepted" : "pending");
                            newMembership.setGroup(group);
                            group.setMembersCount(group.getMembersCount() + 1);
                            // The group moves from the suggestions into memberships. Both caches
                            // are written under TAG, so this fragment's own bus handlers skip the
                            // resulting events.
                            memberships.add(newMembership);
                            suggestedGroups.remove(group);
                            cookies()
                                    .userMemberships()
                                    .save(memberships, TAG);
                            cookies()
                                    .userSuggestedGroups()
                                    .remove(group, TAG);
                            initTabs(memberships, suggestedGroups);
                        }
                    })
                    .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                    .send();
        }
        // This runs right after the request is queued, in every branch, before any response
        // arrives.
        listView.displayMenu(true);
    }

    @Override
    public void onDismissButtonClicked(final Membership membership, final Group group) {
        // A non-null membership means an invitation is refused. A null membership means a
        // suggestion is dismissed.
        if (membership != null) {
            RequestFactory.refuseInvitation().withParam()
                    .id(membership.getId())
                    .end()
                    .succeedAndAttached(this, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject jsonObject) {
                            membership.setStatus("refused");
                            cookies().userMemberships().updateIfExists(membership, TAG);
                            // The membership is removed after it is marked refused, which keeps
                            // the rule that memberships never holds refused entries.
                            memberships.remove(membership);
                            initTabs(memberships, suggestedGroups);
                        }
                    })
                    .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                    .send();
        } else {
            RequestFactory.dismissSuggestedGroup().withParam()
                    .id(group.getId())
                    .lastSuggestedGroupId(suggestedGroups.isEmpty() ? 0 : suggestedGroups.get(suggestedGroups.size() - 1).getId())
                    .end()
                    .succeedAndAttached(this, new Response.Listener<Group>() {
                        @Override
                        public void onResponse(Group newGroup) {
                            suggestedGroups.remove(group);
                            // A replacement group returned by the server is added only if it is
                            // not already listed, so no duplicates appear.
                            if (newGroup != null && !suggestedGroups.contains(newGroup)) {
                                suggestedGroups.add(newGroup);
                            }
                            cookies().userSuggestedGroups().save(suggestedGroups, TAG);
                            initTabs(memberships, suggestedGroups);
                        }
                    })
                    .errorAndAttached(this, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity()))
                    .send();
        }
        listView.displayMenu(true);
    }

    @Override
    public void onMembershipClicked(Membership membership) {
        // The membership and its group are both cached under the group ID before the screen opens.
        // An unpublished group the user does not own opens nothing.
        cookies().membership(membership.getGroup().getId()).save(membership, TAG);
        cookies().group(membership.getGroup().getId()).save(membership.getGroup(), TAG);

        if (membership.getGroup().isPublished()) {
            startActivity(new Intent(getActivity(), RightPanelActivity.class)
                    .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.GROUP)
                    .putExtra("key_id", membership.getGroup().getId())
            );
        } else if (membership.getGroup().getOwnerId() == data().getLongPreference("id")) {
            startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
                    .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.INVITE_FRIENDS_AS_GROUP_ADMIN)
                    .putExtra("key_id", membership.getGroup().getId())
            );
        }
    }

    @Override
    public void onDiscoverGroupClicked(Group group) {
        cookies().group(group.getId()).save(group, TAG);

        startActivity(new Intent(getActivity(), RightPanelActivity.class)
                .putExtra("type", RightPanelActivity.TYPE_SREEN_SIMPLE.GROUP)
                .putExtra("key_id", group.getId())
        );
    }

    @Subscribe
    public void onMembershipsListUpdated(MembershipsEvent event) {
        // Events saved with this fragment's own TAG are skipped, because the lists already reflect
        // that change.
        if (TAG.equals(event.getTag())) {
            return;
        }
        // This identity check matters. If the event carries this very list, clearing it first
        // would empty the source before the copy.
        if (event.getCookie() != memberships) {
            memberships.clear();
            // The cookie is cast through a raw List to reach List<Membership>. Refused entries are
            // dropped, as in refreshGroups.
            for (Membership m : (List<Membership>) (List) event.getCookie()) {
                if (!"refused".equals(m.getStatus())) {
                    memberships.add(m);
                }
            }
        }

        initTabs(memberships, suggestedGroups);
    }

    @Subscribe
    public void onGroupsUpdated(SuggestedGroupsEvent event) {
        if (TAG.equals(event.getTag())) {
            return;
        }
        // Same identity guard as for memberships: clearing the list that is also the source would
        // lose every group.
        if (event.getCookie() != suggestedGroups) {
            suggestedGroups.clear();
            suggestedGroups.addAll((Collection) event.getCookie());
        }
        initTabs(memberships, suggestedGroups);
    }

    @Subscribe
    public void onGroupCreated(CreatedMembershipEvent event) {
        // Only unpublished groups trigger the dialog. It shows now if the fragment is visible,
        // otherwise it waits for onResume.
        if (!event.getCookie().getGroup().isPublished()) {
            if (isVisible()) {
                displayGroupCreatedDialog();
            } else {
                hasGroupBeenCreated = true;
            }
        }
    }

    private void displayGroupCreatedDialog() {
        // The Close button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
                .setView(getLayoutInflater(null).inflate(R.layout.dialog_group_created_beta, null))
                .setPositiveButton(R.string.close, null)
                .show();
    }

    private void refreshGroups() {
        showProgress();
        // Both list requests are bound together, and onSuccess receives both results at once.
        // Errors go to the snack-or-logout listener.
        RequestBuilderBinding.execIfAttached(this,
                RequestFactory.membershipsList(),
                RequestFactory.suggestedGroupList(),
                new RequestBuilderBinding.BindRequestListener<List<Membership>, List<Group>>() {
                    @Override
                    public void onSuccess(List<Membership> m, List<Group> g) {
                        // The tabs are made visible here, but initTabs hides them again when there
                        // are no memberships.
                        tabs.setVisibility(View.VISIBLE);
                        hideProgress();
                        if (tabsCurrentPullToRefreshLayout != null && tabsCurrentPagingRecyclerView != null) {
                            showProgressTop(false);
                            tabsCurrentPullToRefreshLayout.setRefreshComplete();
                            tabsCurrentPagingRecyclerView.setIsLoading(false);
                        }
                        // Both lists are replaced in place rather than reassigned, because
                        // callbacks and bus handlers hold these same objects.
                        memberships.clear();
                        suggestedGroups.clear();
                        for (Membership membership : m) {
                            if (!"refused".equals(membership.getStatus())) {
                                memberships.add(membership);
                            }
                        }
                        suggestedGroups.addAll(g);
                        initTabs(memberships, suggestedGroups);
                        // The caches are written under TAG after the tabs are rebuilt, so this
                        // fragment's handlers skip the echo.
                        cookies().userMemberships().save(memberships, TAG);
                        cookies().userSuggestedGroups().save(suggestedGroups, TAG);
                    }
                }, new SnackDisplayOrLogoutErrorListener((BaseActivity) getActivity())
        ).send();
    }

    private void initTabs(List<Membership> memberships, List<Group> suggestedGroup) {
        // no_data is hidden first, and each branch then decides what is visible.
        no_data.setVisibility(View.GONE);
        // With no memberships the pager is hidden. Suggestions show in the single list with a
        // header, or no_data shows when there are no suggestions either.
        if (memberships.isEmpty()) {
            tabs.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            // The null check applies only to suggestions. memberships is dereferenced above
            // without one.
            if (suggestedGroup == null || suggestedGroup.size() == 0) {
                listviewPullToRefresh.setVisibility(View.GONE);
                no_data.setVisibility(View.VISIBLE);
            } else {
                listviewPullToRefresh.setVisibility(View.VISIBLE);
                no_data.setVisibility(View.GONE);
            }

            groupsAdapterSuggested.setSuggestedGroups(suggestedGroup);
            groupsAdapterSuggested.setListener(this);
            listView.setHeaderView(getActivity().getLayoutInflater().inflate(R.layout.header_groups_user_in_no_group, listView, false));
            listView.setAdapter(groupsAdapterSuggested);
            listView.setHasMoreItems(false);
        } else {
            listView.setHeaderView(null);
            tabs.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            listviewPullToRefresh.setVisibility(View.GONE);
            // The pager and its adapter are built again on every call, and tabs are added only for
            // non-empty buckets. For example, one accepted published membership gives the tabs [my
            // groups, discover], and adding a pending published request gives [my groups, pending,
            // discover].
            generateMembershipsList(memberships);
            List<String> titles = new ArrayList<>();
            List<GroupsAdapter> adapters = new ArrayList<>();
            List<Boolean> shouldDisplaysNotif = new ArrayList<>();
            // The my-groups tab also appears when the only memberships belong to unpublished
            // groups.
            if (!groupsInList.isEmpty() || !groupsInListWaitingApproval.isEmpty()) {
                titles.add(getString(R.string.my_groups));
                adapters.add(groupsAdapter);
                groupsAdapter.setMemberships(groupsInList);
                // This tab shows at most the first three suggestions. Five suggestions give the
                // first three, and two give both.
                groupsAdapter.setSuggestedGroups(suggestedGroup.subList(0, Math.min(suggestedGroup.size(), 3)));
                groupsAdapter.setWaitingApprovalMemberships(groupsInListWaitingApproval);
                // The notif flags run parallel to titles and adapters, one entry per tab. Only the
                // Pending tab shows a count badge.
                shouldDisplaysNotif.add(false);
            }
            if (!groupsPendingList.isEmpty()) {
                titles.add(getString(R.string.pending));
                adapters.add(groupsAdapterPending);
                groupsAdapterPending.setMemberships(groupsPendingList);
                shouldDisplaysNotif.add(true);
            }
            // The Discover tab is always added, so the pager always has at least one page.
            titles.add(getString(R.string.discover));
            adapters.add(groupsAdapterSuggested);
            groupsAdapterSuggested.setSuggestedGroups(suggestedGroup);
            shouldDisplaysNotif.add(false);
            groupsAdapter.setListener(this);
            groupsAdapterPending.setListener(this);
            groupsAdapterSuggested.setListener(this);

            pagerAdapter = new MyPagerAdapter(getActivity(), titles, adapters, shouldDisplaysNotif, this);
            // The current tab is read before setAdapter, so the rebuilt pager stays on the same
            // tab, capped by the new page count.
            int lastPosition = viewPager.getCurrentItem();
            viewPager.setPageMargin(2);
            viewPager.setPageMarginDrawable(R.drawable.timeline_line);
            viewPager.setAdapter(pagerAdapter);
            tabs.setViewPager(viewPager);
            viewPager.setCurrentItem(Math.min(lastPosition, pagerAdapter.getCount()));

            tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    if (getActivity() instanceof BottomNavActivity) {
                        ((BottomNavActivity) getActivity()).hideMenu(false);
                    }
                }
            });
        }
    }

    /**
     * Published memberships go to groupsInList if the user is a member, or to groupsPendingList if
     * a request is pending. Unpublished ones in either state go to groupsInListWaitingApproval. A
     * membership in neither state lands in no bucket, and null entries are skipped.
     */
    private void generateMembershipsList(List<Membership> memberships) {
        groupsInList.clear();
        groupsPendingList.clear();
        groupsInListWaitingApproval.clear();
        groupsInList.addAll(Collections2.filter(memberships, new Predicate<Membership>() {
            @Override
            public boolean apply(@Nullable Membership membership) {
                return membership != null && membership.isUserMemberOfTheGroup() && membership.getGroup().isPublished();
            }
        }));
        groupsPendingList.addAll(Collections2.filter(memberships, new Predicate<Membership>() {
            @Override
            public boolean apply(@Nullable Membership membership) {
                return membership != null && membership.isUserHasPendingRequest() && membership.getGroup().isPublished();
            }
        }));
        groupsInListWaitingApproval.addAll(Collections2.filter(memberships, new Predicate<Membership>() {
            @Override
            public boolean apply(@Nullable Membership membership) {
                return membership != null && (membership.isUserMemberOfTheGroup() || membership.isUserHasPendingRequest()) && !membership.getGroup().isPublished();
            }
        }));
    }

    /**
     * tabs is null until onCreateView injects it, so the call does nothing before then.
     */
    public void animateTabTranslation(int yTranslation, int duration) {
        if (tabs != null) {
            tabs.animate().setDuration(duration).translationY(yTranslation);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The screen is tracked on every start, not only on first creation.
        trackScreen("groups home");
    }

    /**
     * Builds one page per adapter and a tab view per position from three parallel lists that must
     * have the same length, with getCount taken from adapters. Each page inflates its own
     * pull-to-refresh layout and reports refreshes back to the fragment with that page's layout
     * and list.
     */
    static class MyPagerAdapter extends PagerAdapter implements PagerSlidingTabStrip.OnCreateTabViewContent {
        private final Activity activity;
        private final List<String> titles;
        private final List<GroupsAdapter> adapters;
        private final List<Boolean> shouldDisplayNotifs;
        private final GroupsFragment listener;

        public MyPagerAdapter(Activity activity, List<String> titles, List<GroupsAdapter> adapters, List<Boolean> shouldDisplayNotifs, GroupsFragment listener) {
            this.activity = activity;
            this.titles = titles;
            this.adapters = adapters;
            this.shouldDisplayNotifs = shouldDisplayNotifs;
            this.listener = listener;
        }

        @Override
        public int getCount() {
            return adapters.size();
        }

        @Override
        public Object instantiateItem(View collection, int position) {
            LayoutInflater inflater = (LayoutInflater) collection.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            final PullToRefreshLayout pullToRefreshLayout = (PullToRefreshLayout) inflater.inflate(R.layout.list_groups, (ViewGroup) collection, false);
            final PagingRecyclerView listView = (PagingRecyclerView) pullToRefreshLayout.findViewById(R.id.list);

            listView.setLayoutManager(new LinearLayoutManager(activity));
            ((ViewPager) collection).addView(pullToRefreshLayout, 0);
            // Paging is off, so each page shows only its adapter's current items.
            listView.setHasMoreItems(false);

            listView.setAdapter(adapters.get(position));

            ActionBarPullToRefresh.from(activity)
                    .allChildrenArePullable()
                    .useViewDelegate(PagingRecyclerView.class, new RecyclerViewDelegate())
                    .listener(new OnRefreshListener() {
                        @Override
                        public void onRefreshStarted(View view) {
                            // Passes this page's own views, so the refresh response stops the
                            // indicators on the page that was pulled.
                            listener.onRefreshStarted(pullToRefreshLayout, listView);
                        }
                    })
                    .setup(pullToRefreshLayout);

            return pullToRefreshLayout;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a view matches its page by
            // identity.
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            // Returning null means the adapter keeps no page state across saves.
            return null;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public View buildTabView(int position) {
            // Badge tabs inflate a layout with the title and a count text taken from that page
            // adapter's getBasicItemCount. The other tabs are a plain centered, single-line
            // TextView.
            if (shouldDisplayNotifs.get(position)) {
                View view = LayoutInflater.from(activity).inflate(R.layout.tab_with_notif, null);
                TextView text = (TextView) view.findViewById(R.id.text);
                TextView notif = (TextView) view.findViewById(R.id.text_notif);
                text.setText(getPageTitle(position));
                notif.setText("" + adapters.get(position).getBasicItemCount());
                return view;
            } else {
                TextView view = new TextView(activity);
                view.setText(getPageTitle(position));
                view.setGravity(Gravity.CENTER);
                view.setSingleLine();
                return view;
            }
        }
    }
}
