/*
 * Shows two tabbed fragment pages chosen by the TYPE extra: followers and following, or friends
 * and contacts for inviting people to a group. Views are bound after setContentView, then an
 * adapter of prebuilt fragments is attached to the view pager and the tab strip. On the invite
 * screen, selections arrive through addOrRemoveId, which keeps a map of user id to name and
 * updates the toolbar count. inviteSelectedFriends then sends one request per selected user and
 * finishes once every request succeeds.
 */
package com.fennera.tsu.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.android.volley.Response;
import com.fennera.tsu.R;
import com.fennera.tsu.api.RequestFactory;
import com.fennera.tsu.api.model.Membership;
import com.fennera.tsu.fragments.AccessContactFragment;
import com.fennera.tsu.fragments.EditableToolbarFragment;
import com.fennera.tsu.fragments.FollowersFragment;
import com.fennera.tsu.fragments.FollowingFragment;
import com.fennera.tsu.fragments.InviteFriendsToGroupFragment;
import com.fennera.tsu.fragments.OnFriendInvitedToGroupListener;
import com.fennera.tsu.helpers.SnackDisplayOrLogoutErrorListener;
import com.fennera.tsu.views.PagerSlidingTabStrip;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class RightPanelPagerActivity extends TopToolBarBaseActivity implements OnFriendInvitedToGroupListener {

    public static final String TYPE = "type";
    public static final String ID = "id";
    public static final String SKIPPABLE = "skippable";
    @InjectView(R.id.tabs)
    PagerSlidingTabStrip tabs;
    @InjectView(R.id.viewPager)
    ViewPager viewPager;
    /**
     * Selected user ids mapped to the names used in error messages; only addOrRemoveId changes it.
     */
    Map<Long, String> inviteForGroups = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_pager);
        // Binding has to follow setContentView, because the fields are looked up in the layout it
        // inflates.
        ButterKnife.inject(this);
        if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_DOUBLE.FOLLOW) {
            displayFollowScreen();
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_DOUBLE.INVITE_TO_GROUP) {
            // Missing extras fall back to group id 0 and a non-skippable friends page.
            displayInviteToGroupScreen(getIntent().getLongExtra(ID, 0), getIntent().getBooleanExtra(SKIPPABLE, false));
        }
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
    }

    @Override
    protected void onPause() {
        hideKeyboard();
        super.onPause();
    }

    private void displayFollowScreen() {
        setToolBarTitle(getString(R.string.follow));
        // The titles and fragments arrays run in parallel: index 0 is the first tab in both.
        viewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager(), new String[]{getString(R.string.followers), getString(R.string.following)}, new Fragment[]{FollowersFragment.newInstance(), FollowingFragment.newInstance()}));
        tabs.setViewPager(viewPager);
    }

    private void displayInviteToGroupScreen(long groupId, boolean skippable) {
        setToolBarTitle(getString(R.string.invite_friends));

        final MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), new String[]{getString(R.string.friends), getString(R.string.contacts)},
                new Fragment[]{skippable ? InviteFriendsToGroupFragment.buildSkippable(groupId) : InviteFriendsToGroupFragment.build(groupId), AccessContactFragment.buildForInviteToGroup(groupId)});
        viewPager.setAdapter(adapter);
        tabs.setViewPager(viewPager);
        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Each newly selected page adjusts the shared toolbar, so both fragments here must
            // implement EditableToolbarFragment or the cast throws ClassCastException.
            @Override
            public void onPageSelected(int position) {
                ((EditableToolbarFragment) adapter.getItem(position)).editToolbar(RightPanelPagerActivity.this);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        ((EditableToolbarFragment) adapter.getItem(0)).editToolbar(this);
    }

    @Override
    public void addOrRemoveId(long id, String pseudo) {
        // Toggle: remove returns the stored name when the id was selected, and that id is dropped;
        // a null return means the id was absent, so it is added. Selecting id 7 twice leaves the
        // map as it was.
        if (inviteForGroups.remove(id) == null) {
            inviteForGroups.put(id, pseudo);
        }
        setInviteUserNb(inviteForGroups.size());
    }

    @Override
    public void inviteSelectedFriends(final long groupId) {
        // Counts outstanding requests down from the selection size; with three users it goes 3, 2,
        // 1, 0, and only the last success finishes. A failure never decrements, so the activity
        // stays open, and an empty selection sends nothing and never finishes.
        final AtomicInteger count = new AtomicInteger(inviteForGroups.size());
        for (final Map.Entry<Long, String> ids : inviteForGroups.entrySet()) {
            RequestFactory
                    .joinOrInvitGroup()
                    .withParam()
                    .token(data().getPreference("auth_token"))
                    .userId(ids.getKey())
                    .groupId(groupId)
                    .end()
                    .succeed(new Response.Listener<Membership>() {
                        @Override
                        public void onResponse(Membership jsonObject) {
                            if (count.decrementAndGet() == 0) {
                                finish();
                            }
                        }
                    })
                    .error(new SnackDisplayOrLogoutErrorListener(this, new SnackDisplayOrLogoutErrorListener.DisplayErrorMessageDelegate() {
                        @Override
                        public String mapMessage(String message) {
                            // Prefixes the error with the user's name, as in "name: message", to
                            // show which invite failed.
                            return ids.getValue() + ": " + message;
                        }
                    }))
                    .send();
        }
    }


    public enum TYPE_SREEN_DOUBLE {FOLLOW, INVITE_TO_GROUP}

    public class MyPagerAdapter extends FragmentPagerAdapter {

        private final String[] titles;
        private final Fragment[] fragments;

        public MyPagerAdapter(FragmentManager fm, String[] titles, Fragment[] fragments) {
            super(fm);
            this.titles = titles;
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            // The page count comes from titles, so fragments must be at least as long.
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt instance from the array instead of creating one on each call.
            return fragments[position];
        }
    }
}
