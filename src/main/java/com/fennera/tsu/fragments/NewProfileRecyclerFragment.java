/*
 * Shows one user's profile as a header above a paging list of that user's posts. onCreateView
 * reads the display mode and the user from the arguments or the host intent, installs the adapter,
 * header and pull-to-refresh, registers on the cookie bus and calls refreshUser. The user/info
 * answer fills the header through displayUser, and only then does loadPosts fetch the first page,
 * so the posts always use the id from that answer. Later pages come through onLoadMoreItems, while
 * a pull-to-refresh or a friend or follow action restarts the chain. The single posts list is what
 * both adapters read, and each page saves it to the profile cache.
 */
package com.fennera.tsu.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fennera.tsu.R;
import com.fennera.tsu.activities.BaseActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.RightPanelPagerActivity;
import com.fennera.tsu.activities.TopToolBarBaseActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.message.MessageConversationListActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.settings.SettingsProfileActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.cookie.event.ProfileEvent;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.dao.FeedItemWrapper;
import com.fennera.tsu.dao.User;
import com.fennera.tsu.shared.Utils;
import com.fennera.tsu.views.DonateButtonView;
import com.fennera.tsu.views.HeaderProfileView;
import com.fennera.tsu.views.PagingRecyclerView;
import com.fennera.tsu.views.RecyclerViewDelegate;
import com.fennera.tsu.views.adapter.PostGridAdapter;
import com.fennera.tsu.views.adapter.PostListAdapter;
import com.fennera.tsu.views.adapter.listener.OnActivityFeedListener;
import com.fennera.tsu.webservice.TSUServerRequest;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * A user's profile: HeaderProfileView (user/info) at the top of one paging list of the user's
 * posts (posts/list/{id}, older pages by the last post's timestamp), shown as a list or a
 * three-column grid. The bottom bar opens the user's own profile through newInstance;
 * ProfileNewActivity names the user with its "currentUserId" or "username" extra. The posts are
 * kept in the user's profile cache, so posts made, edited or deleted elsewhere show up here.
 */
public class NewProfileRecyclerFragment extends BaseFragmentWithListener implements OnRefreshListener,
        PagingRecyclerView.Pagingable, HeaderProfileView.OnHeaderViewListener, OnActivityFeedListener {

    /**
     * Tags this fragment's own cache saves, so onProfileUpdated can skip the events those saves
     * raise.
     */
    private static final String TAG = "NewProfileRecyclerFragment";
    private static final String KEY_DISPLAY = "key_display";
    private static final String KEY_IS_CURRENT_USER = "key_is_current_user";
    private static final String KEY_USER_ID = "key_user_id";

    private PullToRefreshLayout pullToRefreshLayout;
    private PagingRecyclerView pagingListView;
    private HeaderProfileView header;
    private DonateButtonView donate;
    /**
     * Final and shared by reference with both adapters, so it is always cleared and refilled in
     * place; assigning a new list would leave the adapters showing the old one.
     */
    private final List<FeedItem> posts = new ArrayList<>();
    /**
     * Each adapter is created once on first use and then reused, so switching between list and
     * grid keeps both wrapped around the same posts.
     */
    private PostListAdapter listAdapter;
    private PostGridAdapter gridAdapter;

    private boolean displayList;
    private boolean isCurrentUser;
    /**
     * 0 until user/info answers when only a username is known.
     */
    private long userId;
    private String username;
    /**
     * The data object of the last user/info answer.
     */
    private JSONObject user;
    /**
     * Starts as NOT_FRIEND until displayUser sets it from the server's friendship_status.
     */
    private HeaderProfileView.FriendStatus friendStatus = HeaderProfileView.FriendStatus.NOT_FRIEND;

    /**
     * display: 0 shows the posts as a list, anything else as a grid.
     */
    public static NewProfileRecyclerFragment newInstance(int display, boolean isCurrentUser, long userId) {
        // The values go into the arguments Bundle, so they survive when Android recreates the
        // fragment, and onCreateView reads them back.
        NewProfileRecyclerFragment fragment = new NewProfileRecyclerFragment();
        Bundle args = new Bundle();
        args.putInt(KEY_DISPLAY, display);
        args.putBoolean(KEY_IS_CURRENT_USER, isCurrentUser);
        args.putLong(KEY_USER_ID, userId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_profile, container, false);
        pullToRefreshLayout = (PullToRefreshLayout) v.findViewById(R.id.ptr_layout);
        pagingListView = (PagingRecyclerView) v.findViewById(R.id.list);

        Bundle args = getArguments();
        if (args != null) {
            // Example: display 0 gives a list, while 1 or any other value gives a grid.
            displayList = args.getInt(KEY_DISPLAY) == 0;
            isCurrentUser = args.getBoolean(KEY_IS_CURRENT_USER);
            userId = args.getLong(KEY_USER_ID);
        } else {
            // A mention names the user by username only; with neither extra it is the user's own.
            displayList = true;
            userId = getActivity().getIntent().getLongExtra("currentUserId", 0);
            username = getActivity().getIntent().getStringExtra("username");
            // With no id and no username in the intent, the profile is the logged-in user's own,
            // taken from the stored "id" preference.
            if (userId == 0 && username == null) userId = data().getLongPreference("id");
        }

        // The list needs its layout manager before the header can take its layout params.
        displayPosts();
        header = (HeaderProfileView) inflater.inflate(R.layout.header_profile, pagingListView, false);
        header.setOnHeaderViewListener(this);
        header.setSwitchTypeImageResource(displayList);
        donate = (DonateButtonView) header.findViewById(R.id.donate);
        // The view is its own click listener, so it handles its taps itself.
        donate.setOnClickListener(donate);
        pagingListView.setHeaderView(header);
        pagingListView.setPagingableListener(this);
        ActionBarPullToRefresh.from(getActivity())
                .allChildrenArePullable()
                .listener(this)
                .useViewDelegate(PagingRecyclerView.class, new RecyclerViewDelegate())
                .setup(pullToRefreshLayout);

        // Registering here and unregistering in onDestroyView ties the bus subscription to the
        // view's life, so no event reaches views that are gone.
        cookies().getCookieBus().register(this);
        showProgress();
        refreshUser();
        return v;
    }

    @Override
    public void onDestroyView() {
        cookies().getCookieBus().unregister(this);
        super.onDestroyView();
    }

    private final Response.ErrorListener onError = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // The answer can arrive after the fragment was detached, when getActivity() is null;
            // the guard stops it from touching dead views.
            if (getActivity() == null || !isAdded()) return;
            hideProgress();
            pullToRefreshLayout.setRefreshComplete();
            // Clearing the loading flag lets the list ask for a page again after a failure.
            pagingListView.setIsLoading(false);
            // An HTTP 401 answer logs the user out before the error is shown.
            if (error.networkResponse != null && error.networkResponse.statusCode == 401) {
                data().logout(getActivity());
            }
            Utils.showError(getActivity(), error);
        }
    };

    /**
     * Reloads the header, then the first page of posts.
     */
    private void refreshUser() {
        // The username goes out only while no id is known. Example: an open from a mention has
        // userId 0 and sends the username; after the first answer userId is positive and null is
        // sent instead.
        TSUServerRequest.requestUserDetails(getActivity(), userId > 0 ? null : username, userId, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null || !isAdded() || response.optJSONObject("data") == null) return;
                displayUser(response.optJSONObject("data"));
                // The posts load only after displayUser has set userId from the answer, which is
                // needed when the screen was opened by username and userId was still 0.
                loadPosts(true);
            }
        }, onError);
    }

    /**
     * Fills the header. friendship_status is "friend", "pending" (a request to answer), "sent" or
     * anything else for none.
     */
    private void displayUser(JSONObject user) {
        this.user = user;
        userId = user.optLong("id");
        username = user.optString("username");
        // The |= keeps a true passed in the arguments and also turns it on when the answered id
        // equals the stored "id", so a profile opened by one's own username counts as one's own.
        isCurrentUser |= userId == data().getLongPreference("id");
        String status = user.optString("friendship_status");
        // Example: "sent" gives SENT, while "" or any unknown value gives NOT_FRIEND.
        friendStatus = "friend".equals(status) ? HeaderProfileView.FriendStatus.FRIEND
                : "pending".equals(status) ? HeaderProfileView.FriendStatus.PENDING
                : "sent".equals(status) ? HeaderProfileView.FriendStatus.SENT
                : HeaderProfileView.FriendStatus.NOT_FRIEND;
        boolean isFriend = friendStatus == HeaderProfileView.FriendStatus.FRIEND;

        header.setName(user.optString("full_name"));
        header.setBio(user.optString("bio"));
        header.setProfileImageUrl(user.optString("profile_picture_url"));
        // Both badges share one view: 1 is verified, 2 a charity.
        boolean isCharity = user.optInt("verified_status") == 2;
        if (isCharity) {
            header.setIsCharityProfile(true);
        } else {
            header.setIsVerifiedProfile(user.optInt("verified_status") == 1);
        }
        header.setFollowerCount(user.optLong("follower_count"));
        header.setFriendCount(user.optLong("friend_count"));
        header.setIsCurrentUserProfile(isCurrentUser, user.optBoolean("is_friend_request_public"), isFriend);
        // On the user's own profile these buttons are edit profile and find friends.
        if (!isCurrentUser) {
            header.setIsFollow(user.optBoolean("is_following"));
            header.setFriendStatus(friendStatus);
        }
        // Transfers, or donations to a charity, go to another user only.
        donate.setVisibility(isCurrentUser ? View.GONE : View.VISIBLE);
        // The donate button gets the id as a string, built by concatenating it onto "".
        donate.setupDonate("" + userId, username);
        donate.setCharity(isCharity);
        header.setMessageEnable(isCurrentUser, !user.optBoolean("is_message_private"), isFriend);
        // The first name goes along with the wall flag, so the header can name the user when the
        // wall is private.
        header.setIsWallPrivate(user.optBoolean("is_wall_private"), user.optString("firstname"));
        if (getActivity() instanceof TopToolBarBaseActivity) {
            ((TopToolBarBaseActivity) getActivity()).setToolBarTitle("@" + username);
        }
    }

    /**
     * first asks for the newest page, which replaces the posts; an empty page ends paging.
     */
    private void loadPosts(final boolean first) {
        // Example: if the last post's timestamp is 1500, until is "until=1500"; the first page, or
        // an empty list, sends "" to ask for the newest posts.
        String until = first || posts.isEmpty() ? "" : "until=" + posts.get(posts.size() - 1).getTimestamp();
        TSUServerRequest.requestMyDiaryFeed(getActivity(), "" + userId, until, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() == null || !isAdded()) return;
                hideProgress();
                pullToRefreshLayout.setRefreshComplete();
                pagingListView.setIsLoading(false);
                // An answer without "data" counts as an empty page, so it also stops paging.
                List<FeedItem> page = response.has("data")
                        ? FeedItemWrapper.parseFeed(getActivity(), response, FeedItemWrapper.type_post.DIARY_POST)
                        : new ArrayList<FeedItem>();
                // The old posts are cleared only once the new first page has arrived, so the list
                // never sits empty while it waits.
                if (first) posts.clear();
                posts.addAll(page);
                // Any non-empty page keeps paging on; the first empty page turns it off until the
                // next refresh.
                pagingListView.setHasMoreItems(!page.isEmpty());
                pagingListView.getAdapter().notifyDataSetChanged();
                // Saving under TAG lets other screens see these posts, while this fragment's own
                // event is skipped in onProfileUpdated.
                cookies().userProfile(userId).save(posts, TAG);
            }
        }, onError);
    }

    /**
     * Both displays page through the same posts; only the layout and the adapter change.
     */
    private void displayPosts() {
        if (displayList) {
            // A new layout manager is set on every switch, but the adapter is kept, so the posts
            // and their scroll data are not fetched again.
            pagingListView.setLayoutManager(new LinearLayoutManager(getActivity()));
            if (listAdapter == null) listAdapter = new PostListAdapter((BaseActivity) getActivity(), posts, this);
            pagingListView.setAdapter(listAdapter);
        } else {
            // A grid of three columns.
            pagingListView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            if (gridAdapter == null) gridAdapter = new PostGridAdapter(posts, this);
            pagingListView.setAdapter(gridAdapter);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        refreshUser();
    }

    @Override
    public void onLoadMoreItems() {
        loadPosts(false);
    }

    /**
     * Posts added, changed or removed by other screens. The event may carry this very list.
     */
    @Subscribe
    public void onProfileUpdated(ProfileEvent event) {
        // Events tagged by this fragment, or meant for another user, are ignored.
        if (!TAG.equals(event.getTag()) && event.getIdUser() == userId) {
            // When the event carries this very list, clear() would empty the source before addAll
            // and lose every post, so the copy is skipped and only a redraw happens.
            if (posts != event.getCookie()) {
                posts.clear();
                posts.addAll(event.getCookie());
            }
            pagingListView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A tap on a grid cell.
     */
    @Override
    public void onItemClicked(long id) {
        // Finds the tapped post by id and saves it to its feedItem cache before opening the detail
        // screen, which is sent only the id as a string.
        for (FeedItem post : posts) {
            if (post.getId() == id) {
                cookies().feedItem(id).save(post, TAG);
                break;
            }
        }
        startActivitySliding(new Intent(getActivity(), FeedDetailScreenActivity.class)
                .putExtra(FeedDetailScreenActivity.KEY_POST_ID, id + "")
                .putExtra(FeedDetailScreenActivity.KEY_FROM_PROFILE, getActivity() instanceof ProfileNewActivity));
    }

    @Override
    public void onProfileClicked(long userId) {
    }

    /**
     * Sends a request, accepts one, or else (friends, request sent) ends the friendship or
     * request; the header is then reloaded.
     */
    @Override
    public void onAddFriendClicked(View v) {
        Response.Listener<JSONObject> reload = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (getActivity() != null && isAdded()) refreshUser();
            }
        };
        // Each branch reloads the header through refreshUser on success, so friendStatus always
        // comes from the server and is never changed here.
        if (friendStatus == HeaderProfileView.FriendStatus.NOT_FRIEND) {
            TSUServerRequest.requestFriend(userId, getActivity(), "request", reload, onError);
        } else if (friendStatus == HeaderProfileView.FriendStatus.PENDING) {
            TSUServerRequest.requestFriend(userId, getActivity(), "accept", reload, onError);
        } else {
            TSUServerRequest.requestDeleteFriend(getActivity(), userId, reload, onError);
        }
    }

    @Override
    public void onFollowClicked(View v) {
        // No action until the first user/info answer, because user is still null.
        if (user == null) return;
        // Example: if the last answer had is_following true, "unfollow" is sent; the state only
        // flips after the reload.
        TSUServerRequest.requestFollowOrUnfollow(userId, getActivity(), user.optBoolean("is_following") ? "unfollow" : "follow",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (getActivity() != null && isAdded()) refreshUser();
                    }
                }, onError);
    }

    @Override
    public void onFollowerCountClicked(View v) {
        startActivitySliding(new Intent(getActivity(), RightPanelPagerActivity.class)
                .putExtra(RightPanelPagerActivity.TYPE, RightPanelPagerActivity.TYPE_SREEN_DOUBLE.FOLLOW)
                .putExtra("currentUserId", userId));
    }

    @Override
    public void onFriendCountClicked(View v) {
        startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
                .putExtra(RightPanelActivity.TYPE, RightPanelActivity.TYPE_SREEN_SIMPLE.FRIENDS)
                .putExtra("currentUserId", userId));
    }

    @Override
    public void onFindFriendsClicked(View v) {
        startActivitySliding(new Intent(getActivity(), ContactListActivity.class).putExtra("settings", true));
    }

    @Override
    public void onAboutClicked(View v) {
        startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
                .putExtra(RightPanelActivity.TYPE, RightPanelActivity.TYPE_SREEN_SIMPLE.ABOUT)
                .putExtra("currentUserId", userId)
                .putExtra("username", username));
    }

    @Override
    public void onEditProfileClicked(View v) {
        startActivitySliding(new Intent(getActivity(), SettingsProfileActivity.class));
    }

    /**
     * Opens the conversation when the header shows messaging as allowed.
     */
    @Override
    public void onMessageClicked(View v) {
        // Same rule as the header's message button: the user's own profile, or a user with private
        // messages who is not a friend, returns before anything opens.
        if (user == null || isCurrentUser || (user.optBoolean("is_message_private")
                && friendStatus != HeaderProfileView.FriendStatus.FRIEND)) return;
        // The recipient is built from the last answer and handed over through
        // data().setCurrentMessage, not through the intent.
        User recipient = new User();
        recipient.setId(userId);
        recipient.setFull_name(user.optString("full_name"));
        recipient.setUsername(username);
        recipient.setProfile_picture_url(user.optString("profile_picture_url"));
        recipient.setVerified_status(user.optInt("verified_status"));
        data().setCurrentMessage(recipient);
        startActivitySliding(new Intent(getActivity(), MessageConversationListActivity.class));
    }

    @Override
    public void onSwitchListClicked(View v) {
        // Only the flag and the adapter change; the posts are not fetched again.
        displayList = true;
        displayPosts();
    }

    @Override
    public void onSwitchGridClicked(View v) {
        displayList = false;
        displayPosts();
    }

    /**
     * CreatePostFragmentNew reads the recipient from its host's intent.
     */
    @Override
    public void onPostOnFriendWallClicked(View v) {
        // No action until the first answer arrives, because the recipient's full name comes from
        // user.
        if (user == null) return;
        startActivitySliding(new Intent(getActivity(), RightPanelActivity.class)
                .putExtra(RightPanelActivity.TYPE, RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST)
                .putExtra("recipient_id", userId)
                .putExtra("recipient_full_name", user.optString("full_name")));
    }
}
