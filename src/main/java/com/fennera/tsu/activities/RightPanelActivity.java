/*
 * Hosts one full-screen fragment, chosen by the screen type in the launching intent, inside the
 * single content frame of a simple layout. onCreate reads the TYPE extra and, for some screens,
 * KEY_ID, KEY_NAME or other string extras. It sets the toolbar title, then calls one of the open
 * methods, each of which replaces the frame's content with a newly built fragment. A fragment is
 * opened only on first creation, because on recreation the fragment manager restores the one
 * already shown. Back closes the activity instead of popping fragments.
 */
package com.fennera.tsu.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.fennera.tsu.R;
import com.fennera.tsu.fragments.AboutFragment;
import com.fennera.tsu.fragments.AccessContactFragment;
import com.fennera.tsu.fragments.AnalyticsFragment;
import com.fennera.tsu.fragments.BankFragment;
import com.fennera.tsu.fragments.CreateGroupTermsFragment;
import com.fennera.tsu.fragments.CreateOrEditGroupFragment;
import com.fennera.tsu.fragments.CreatePostFragmentNew;
import com.fennera.tsu.fragments.EditMemberFragment;
import com.fennera.tsu.fragments.EditPostFragment;
import com.fennera.tsu.fragments.FriendsFragment;
import com.fennera.tsu.fragments.FriendsRequestsFragment;
import com.fennera.tsu.fragments.GroupAdminRequestFragment;
import com.fennera.tsu.fragments.GroupFragment;
import com.fennera.tsu.fragments.HashTagsFragment;
import com.fennera.tsu.fragments.InviteFriendsAsAdminToGroupFragment;
import com.fennera.tsu.fragments.LikeListFragment;
import com.fennera.tsu.fragments.LocationsFragment;
import com.fennera.tsu.fragments.MessageFragment;
import com.fennera.tsu.fragments.NotifsListFragment;
import com.fennera.tsu.fragments.PendingGroupRequestFragment;
import com.fennera.tsu.fragments.SearchFragment;

import java.util.ArrayList;
import java.util.List;

public class RightPanelActivity extends TopToolBarBaseActivity {

    /**
     * Intent extra holding a TYPE_SREEN_SIMPLE constant; onCreate compares it by identity, which
     * works because a deserialized enum constant resolves to the same instance.
     */
    public static final String TYPE = "type";
    /**
     * Long extra carrying a group or post id; when the extra is missing it reads as 0.
     */
    public static final String KEY_ID = "key_id";
    /**
     * String extra carrying a group name; it becomes the title for EDIT_GROUP and is passed on to
     * the group and group-post fragments.
     */
    public static final String KEY_NAME = "key_name";

    private final List<Long> inviteForGroups = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_frame);
        // Each branch reads the extra again and compares it with ==, so at most one branch runs; a
        // type that matches no branch adds no fragment at all.
        if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.MESSAGES) {
            setToolBarTitle(getString(R.string.messages));
            setMessageVisible(true);
            // The savedInstanceState check stops a recreated activity, for example after rotation,
            // from placing a second fragment over the one the fragment manager restores, while the
            // title is still set on every creation.
            if (savedInstanceState == null) OpenMessages();

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.SEARCH) {
            setToolBarTitle(getString(R.string.search));
            if (savedInstanceState == null) OpenSearch();

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.NOTIFS) {
            setToolBarTitle(getString(R.string.notifications));
            if (savedInstanceState == null) OpenNotif();

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.CREATE_POST
                || Intent.ACTION_SEND.equals(getIntent().getAction())) {
            setToolBarTitle(getString(R.string.publish));
            if (savedInstanceState == null) OpenCreatePost();
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.CREATE_POST_IN_GROUP) {
            // Group id and name come from KEY_ID and KEY_NAME; with no KEY_ID the id is 0, and
            // with no KEY_NAME the name is null.
            long idGroup = getIntent().getLongExtra(KEY_ID, 0);
            String name = getIntent().getStringExtra(KEY_NAME);
            setToolBarTitle(getString(R.string.publish));
            if (savedInstanceState == null) OpenCreatePostInGroup(idGroup, name);

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.EDIT_POST
                || Intent.ACTION_SEND.equals(getIntent().getAction())) {
            setToolBarTitle(getString(R.string.edit_post));
            // The id of the post to edit travels in KEY_ID.
            if (savedInstanceState == null) OpenEditPost(getIntent().getLongExtra(KEY_ID, 0));
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.HASH_TAGS) {
            // The title is built from a separate "hashtag" string extra; if that extra is absent,
            // string concatenation turns it into "#null".
            setToolBarTitle("#" + getIntent().getStringExtra("hashtag"));
            if (savedInstanceState == null) OpenHashTags();

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.ABOUT) {
            // Same pattern with a "username" extra, prefixed with "@".
            setToolBarTitle("@" + getIntent().getStringExtra("username"));
            if (savedInstanceState == null) OpenAbout();

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.FRIENDS) {
            setToolBarTitle(getString(R.string.friends));
            if (savedInstanceState == null) OpenFriends();

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.LOCATION) {
            setToolBarTitle(getString(R.string.add_location));
            if (savedInstanceState == null) OpenGetLocation();

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.LIKE_LIST) {
            setToolBarTitle(getString(R.string.likes));
            if (savedInstanceState == null) OpenLikeList();
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.PENDING_FRIEND_REQUESTS) {
            setToolBarTitle(getString(R.string.friends_request_title));
            if (savedInstanceState == null) OpenFriendsRequest();
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.ACCESS_CONTACTS) {
            setToolBarTitle(getString(R.string.contacts));
            if (savedInstanceState == null) OpenAccessContact();
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.CREATE_GROUP) {
            setToolBarTitle(getString(R.string.new_group));
            if (savedInstanceState == null) OpenCreateGroup();
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.EDIT_GROUP) {
            long idGroup = getIntent().getLongExtra(KEY_ID, 0);
            String name = getIntent().getStringExtra(KEY_NAME);
            // Here the group's own name becomes the title rather than a fixed string.
            setToolBarTitle(name);
            if (savedInstanceState == null) OpenEditGroup(idGroup);
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.GROUP) {
            long idGroup = getIntent().getLongExtra(KEY_ID, 0);
            String nameGroup = getIntent().getStringExtra(KEY_NAME);
            // No title is set for the group screen; the name, which is null when KEY_NAME is
            // missing, goes to GroupFragment instead.
            if (savedInstanceState == null) OpenGroup(idGroup, nameGroup);
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.EDIT_MEMBER) {
            long idGroup = getIntent().getLongExtra(KEY_ID, 0);
            setToolBarTitle(getString(R.string.members));
            if (savedInstanceState == null) OpenEditMember(idGroup);
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.PENDING_JOIN_GROUP_REQUEST) {
            long idGroup = getIntent().getLongExtra(KEY_ID, 0);
            setToolBarTitle(getString(R.string.members));
            if (savedInstanceState == null) openPendingJoinGroupRequest(idGroup);
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.GROUP_ADMIN_REQUEST) {
            long idGroup = getIntent().getLongExtra(KEY_ID, 0);
            setToolBarTitle(getString(R.string.admin_request));
            if (savedInstanceState == null) openGroupAdminRequest(idGroup);
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.CREATE_GROUP_TERMS) {
            setToolBarTitle(getString(R.string.terms_conditions));
            if (savedInstanceState == null) OpenCreateGroupTerms();

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.INVITE_FRIENDS_AS_GROUP_ADMIN) {
            // Inviting admins always uses the skippable build of the fragment.
            long idGroup = getIntent().getLongExtra(KEY_ID, 0);
            setToolBarTitle(getString(R.string.invite_admins));
            if (savedInstanceState == null) OpenInviteAdmins(idGroup);
        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.SETTINGS_BANK) {
            setToolBarTitle(getString(R.string.bank));
            if (savedInstanceState == null) OpenSettingBank();

        } else if (getIntent().getSerializableExtra(TYPE) == TYPE_SREEN_SIMPLE.SETTINGS_ANALYTICS) {
            setToolBarTitle(getString(R.string.analytics));
            if (savedInstanceState == null) OpenSettingsAnalytics();
        }
    }

    /**
     * Every open method follows one pattern: begin a transaction, replace whatever sits in the
     * content container with a new fragment, and commit. Commit only schedules the change, so the
     * fragment attaches on a later pass of the main thread.
     */
    private void OpenSettingBank() {
        Fragment fragment = new BankFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    private void OpenSettingsAnalytics() {
        Fragment fragment = new AnalyticsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    private void OpenInviteAdmins(long idGroup) {
        Fragment fragment = InviteFriendsAsAdminToGroupFragment.buildSkippable(idGroup);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    private void openGroupAdminRequest(long idGroup) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, GroupAdminRequestFragment.build(idGroup));
        transaction.commit();
    }

    private void openPendingJoinGroupRequest(long idGroup) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, PendingGroupRequestFragment.build(idGroup));
        transaction.commit();
    }

    /**
     * Public like OpenSearch, so it can be called from outside the class as well as from onCreate.
     */
    public void OpenMessages() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, new MessageFragment());
        transaction.commit();
    }

    public void OpenSearch() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, new SearchFragment());
        transaction.commit();
    }

    private void OpenNotif() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, new NotifsListFragment());
        transaction.commit();
    }

    private void OpenCreatePost() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Uses the inMyFeed factory, the counterpart of the inGroup factory below, which takes a
        // group id and name.
        transaction.replace(R.id.content, CreatePostFragmentNew.inMyFeed());
        transaction.commit();
    }

    private void OpenCreatePostInGroup(long idGroup, String nameGroup) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, CreatePostFragmentNew.inGroup(idGroup, nameGroup));
        transaction.commit();
    }

    private void OpenCreateGroupTerms() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, CreateGroupTermsFragment.build());
        transaction.commit();
    }

    private void OpenCreateGroup() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // One fragment class serves both creation, through newGroup, and editing, through edit
        // with a group id.
        transaction.replace(R.id.content, CreateOrEditGroupFragment.newGroup());
        transaction.commit();
    }

    private void OpenEditGroup(long idGroup) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, CreateOrEditGroupFragment.edit(idGroup));
        transaction.commit();
    }

    private void OpenGroup(long idGroup, @Nullable String name) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, GroupFragment.build(idGroup, name));
        transaction.commit();
    }

    private void OpenEditMember(long idGroup) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, EditMemberFragment.build(idGroup));
        transaction.commit();
    }

    private void OpenEditPost(long idPost) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content, EditPostFragment.build(idPost));
        transaction.commit();
    }

    private void OpenHashTags() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        HashTagsFragment fragment = new HashTagsFragment();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    private void OpenAbout() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        AboutFragment fragment = new AboutFragment();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    private void OpenFriends() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FriendsFragment fragment = new FriendsFragment();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    private void OpenFriendsRequest() {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        FriendsRequestsFragment fragment = new FriendsRequestsFragment();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    private void OpenGetLocation() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LocationsFragment fragment = new LocationsFragment();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    private void OpenLikeList() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        LikeListFragment fragment = new LikeListFragment();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    private void OpenAccessContact() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // This contacts screen is built for invitations to join, unlike the group-invite build
        // used by RightPanelPagerActivity.
        AccessContactFragment fragment = AccessContactFragment.buildForInviteToJoin();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        hideKeyboard();
        finish();
    }

    @Override
    protected void onPause() {
        hideProgress();
        hideKeyboard();
        super.onPause();
    }

    /**
     * Constants accepted in the TYPE extra; onCreate maps each handled constant to a title and a
     * fragment.
     */
    public enum TYPE_SREEN_SIMPLE {
        MESSAGES, SEARCH, DISCOVER, NOTIFS, CREATE_POST, EDIT_POST, HASH_TAGS, ABOUT, FRIENDS, LOCATION, LIKE_LIST, PENDING_FRIEND_REQUESTS, ACCESS_CONTACTS, CREATE_GROUP, GROUP, EDIT_MEMBER, EDIT_GROUP, CREATE_POST_IN_GROUP, PENDING_JOIN_GROUP_REQUEST, GROUP_ADMIN_REQUEST, CREATE_GROUP_TERMS, INVITE_FRIENDS_AS_GROUP_ADMIN, SETTINGS_BANK, SETTINGS_ANALYTICS
    }
}
