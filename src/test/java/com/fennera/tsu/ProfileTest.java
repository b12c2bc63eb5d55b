/*
 * Robolectric tests of the profile screens: the own profile with its paged posts, another user's
 * profile, the followers, following and friends lists, friend requests, the about page and contact
 * matching. Each test first seeds the test server over HTTP, acting as other users through as()
 * and fans(). It then logs in through the app, drives the views by id and checks both the text
 * shown and the server's store. The store is read under its own lock because server threads write
 * it. The static helpers turn views into plain text and lists into usernames or rows, so the
 * checks compare strings.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.RightPanelPagerActivity;
import com.fennera.tsu.activities.WebViewActivity;
import com.fennera.tsu.fragments.FollowersFragment;
import com.fennera.tsu.fragments.FollowingFragment;
import com.fennera.tsu.activities.message.MessageConversationListActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.settings.SettingsProfileActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.views.adapter.HeaderRecyclerViewAdapter;
import com.fennera.tsu.views.adapter.PostGridAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import stubs.server.Server;

/**
 * Runs under Robolectric, so the app's activities and main looper run inside the JVM test, and
 * delayed work only runs when the test idles the looper.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest extends AppTest {


    /** What another user does, straight on the server: logs in as user, then calls method path?query. */
    static JsonObject as(Server server, String user, String method, String path) throws Exception {
        // The password is the username plus "-pass", so "bobby" logs in with "bobby-pass"; the
        // token is read from data.auth_token of the login reply.
        String token = call(server, "POST", "user/login?login=" + user + "&password=" + user + "-pass")
                .getAsJsonObject("data").get("auth_token").getAsString();
        // The token is joined with "&" when the path already has a query and with "?" otherwise,
        // so "posts/create?text=x" becomes "posts/create?text=x&access_token=T".
        return call(server, method, path + (path.contains("?") ? "&" : "?") + "access_token=" + token);
    }

    private static JsonObject call(Server server, String method, String path) throws Exception {
        // Every call goes to the test server on loopback at its own port, under /api/v1/, with no
        // body: all parameters travel in the query string.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        // getInputStream throws an IOException on an error status, so a refused call fails the
        // test; the reply must be a JSON object, or getAsJsonObject throws.
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The texts a view shows, one a line. */
    static String texts(View v) {
        // A view that is hidden or gone adds nothing, and neither do its children.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Any TextView, buttons and edit fields included, ends the descent here and adds its text
        // followed by a newline.
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        // Children are visited in order and depth first, so the result follows the layout order.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Logs in; the main screen starts itself again on its first resume. */
    static BottomNavActivity main(Server server, String user) {
        // The activity that login returns starts the main screen again, so the test takes the
        // instance that was started rather than the first one.
        return next(login(server, user, user + "-pass"), BottomNavActivity.class);
    }

    static void tap(View root, int id) {
        // performClick answers true only when a click listener ran, so a view without one fails
        // here instead of doing nothing; idle then runs the work that the click posted.
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    static String shown(View root, int id) {
        // This throws if the id is not in the tree or the view is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The number of posts a profile list holds, header and loading row left out. */
    private static int posts(RecyclerView list) {
        // The cast has to hold for both the list adapter and the grid adapter, since the grid test
        // calls this after switching.
        return ((HeaderRecyclerViewAdapter) list.getAdapter()).getBasicItemCount();
    }

    /** The profile tab of the main screen, once its header and first page have come. */
    static View profileTab(BottomNavActivity main) {
        click(main, R.id.ab_profile);
        // Lets 600 ms of delayed main-looper work run, so that the profile fragment is attached
        // before it is looked up by its tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View profile = main.getSupportFragmentManager().findFragmentByTag("profileFragment").getView();
        // Either a first post or a shown name counts as loaded, so a profile with no posts still
        // passes on its name alone.
        waitFor("profile", () -> posts((RecyclerView) profile.findViewById(R.id.list)) > 0 || shown(profile, R.id.profile_name).length() > 0);
        return profile;
    }

    /** The list of the given fragment class in a screen. */
    static ListView list(FragmentActivity screen, Class<?> type) {
        // The first fragment of the given class wins, and its list is the view with the id
        // pagingListView.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (ListView) f.getView().findViewById(R.id.pagingListView);
        }
        // The AssertionError fails the test and names the fragment type that was missing.
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The user rows (header and loading rows left out) as the adapter holds them, by "username". */
    static String usernames(ListView list) {
        StringBuilder b = new StringBuilder();
        // A null adapter ends the loop at once and gives an empty string; callers should note that
        // "".split(" ") still has one element.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            // Header and loading rows are not JSONObjects and are skipped; a row with no username
            // adds an empty word.
            if (o instanceof JSONObject) b.append(((JSONObject) o).optString("username")).append(' ');
        }
        return b.toString().trim();
    }

    /** Signs up the users fan1xx to fanNxx, each of whom then calls path (#id# is its id); answers their ids. */
    static List<String> fans(Server server, int n, String path) throws Exception {
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= n; i++) {
            // The bracketed form names are URL-encoded; for i = 3 the fan has username fan3xx,
            // password fan-pass-3, first name Fan and last name 3.
            JsonObject fan = call(server, "POST", "user/signup?" + enc("user[username]") + "=fan" + i + "xx&" + enc("user[email]") + "=fan" + i
                    + "@example.org&" + enc("user[password]") + "=fan-pass-" + i + "&" + enc("user[firstname]") + "=Fan&" + enc("user[lastname]") + "=" + i).getAsJsonObject("data");
            ids.add(fan.get("id").getAsString());
            // #id# is replaced with this fan's own id, and a path without it is sent unchanged;
            // because the token is joined with "?", the path must carry no query of its own.
            call(server, "GET", path.replace("#id#", ids.get(i - 1)) + "?access_token=" + fan.get("auth_token").getAsString());
        }
        // Ids are kept in signup order, so fan1xx comes first.
        return ids;
    }

    /** The texts of all a list's rows, as its adapter makes them. */
    static String rows(ListView list) {
        StringBuilder b = new StringBuilder();
        // getView without a recycled view builds every row fresh, including rows that are off
        // screen, which row() below cannot see.
        for (int i = 0; i < list.getAdapter().getCount(); i++) b.append(texts(list.getAdapter().getView(i, null, list)));
        return b.toString();
    }

    /** The shown row of a list that holds the text. */
    static View row(ListView list, String text) {
        // Only rows attached to the list are searched, so a row beyond the visible area needs
        // toEnd() first.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        throw new AssertionError("no row with " + text);
    }

    /** Scrolls a list to its end as a user's swipes do. */
    static void toEnd(ListView list) {
        // Each step scrolls half the list's height, for at most 100 steps; with a zero height
        // nothing moves and the loop simply runs out.
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(list.getHeight() / 2);
    }

    private static String enc(String s) throws Exception {
        // Form encoding turns "[" into %5B and a space into "+".
        return URLEncoder.encode(s, "UTF-8");
    }

    @Test
    public void ownProfileShowsHeaderOverPagedPostsAsListOrGrid() throws Exception {
        // Twenty own posts plus one that another user puts on user 1's wall make 21 posts; the
        // first page holds 18, and the second page brings the last 3.
        for (int i = 1; i <= 20; i++) as(server, "alice", "POST", "posts/create?text=post+" + i);
        // The wall post's id is kept to check its like and the detail screen that it opens.
        String wall = as(server, "bobby", "POST", "posts/create?text=hi+alice&recipient_id=1").getAsJsonObject("data").get("id").getAsString();
        BottomNavActivity main = main(server, "alice");
        View profile = profileTab(main);
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.list);
        waitFor("first page", () -> posts(list) == 18 && texts(list).contains("hi alice"));
        assertEquals("Alice Martin", shown(profile, R.id.profile_name));
        assertEquals("2", shown(profile, R.id.follower_count));
        assertEquals("1", shown(profile, R.id.friend_count));
        // On the own profile the follow button reads edit profile and leads to the profile
        // settings, while the friend button leads to the contact list.
        assertEquals(main.getString(R.string.edit_profile), shown(profile, R.id.follow));
        assertEquals(View.GONE, profile.findViewById(R.id.donate).getVisibility());
        tap(profile, R.id.follow);
        // Screens opened from the fragment are started by the main activity it lives in, hence
        // next(main, ...).
        next(main, SettingsProfileActivity.class);
        tap(profile, R.id.friend);
        next(main, ContactListActivity.class);

        // a row's like reaches the server
        tap(profile, R.id.likeBtn);
        // findViewById took the first like button in the tree, which this check expects to belong
        // to the wall post's row; the like is stored under user id 1.
        waitFor("like", () -> { synchronized (server.store) { return server.store.posts.get(Long.valueOf(wall)).likes.containsKey(1L); } });

        tap(profile, R.id.switch_grid);
        // The toggle swaps the adapter on the same RecyclerView, so the list and posts() still
        // apply.
        assertTrue(list.getAdapter() instanceof PostGridAdapter);
        // Scrolling far past the end asks for the next page: 18 + 3 = 21.
        list.scrollBy(0, 10000);
        waitFor("second page", () -> posts(list) == 21);
        // Position 0 is the header, so position 1 is the first post; scrolling there and idling
        // lays it out, otherwise findViewHolderForAdapterPosition would answer null.
        list.scrollToPosition(1);
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        FeedDetailScreenActivity detail = next(main, FeedDetailScreenActivity.class);
        // The detail screen receives the tapped post's id as KEY_POST_ID.
        assertEquals(wall, detail.getIntent().getStringExtra(FeedDetailScreenActivity.KEY_POST_ID));
    }

    @Test
    public void anotherUsersProfileFollowsBefriendsMessagesAndPostsOnWall() throws Exception {
        // User 3 (as the checks below show) posts on user 1's wall, so the own profile then holds
        // exactly one post.
        as(server, "carol", "POST", "posts/create?text=hello+from+carol&recipient_id=1");
        BottomNavActivity main = main(server, "alice");
        View own = profileTab(main);
        waitFor("wall post", () -> posts((RecyclerView) own.findViewById(R.id.list)) == 1);
        // feedUser belongs to that post's author, and tapping it opens the author's profile.
        tap(own, R.id.feedUser);
        ProfileNewActivity carol = next(main, ProfileNewActivity.class);
        View profile = carol.findViewById(R.id.content);
        waitFor("header and posts", () -> shown(profile, R.id.profile_name).equals("Carol White") && texts(profile).contains("hello from carol"));
        // User 3 is not yet followed, so the button reads follow.
        assertEquals(carol.getString(R.string.follow), shown(profile, R.id.follow));

        tap(profile, R.id.follow);
        waitFor("following", () -> shown(profile, R.id.follow).equals(carol.getString(R.string.following)));
        tap(profile, R.id.friend);
        waitFor("request sent", () -> shown(profile, R.id.friend).equals(carol.getString(R.string.request_sent)));
        // A follow is stored on the follower (1 follows 3), and a friend request on its target (3
        // holds a request from 1).
        synchronized (server.store) {
            assertTrue(server.store.users.get(1L).following.contains(3L));
            assertTrue(server.store.users.get(3L).requests.containsKey(1L));
        }
        // The follow raised the follower count shown to 1.
        assertEquals("1", shown(profile, R.id.follower_count));
        // A second tap on the friend button withdraws the pending request, which empties user 3's
        // requests.
        tap(profile, R.id.friend);
        waitFor("request withdrawn", () -> shown(profile, R.id.friend).equals(carol.getString(R.string.add_friend)));
        synchronized (server.store) {
            assertTrue(server.store.users.get(3L).requests.isEmpty());
        }

        // Messaging and wall posting are started from the other profile's activity, not from the
        // main screen.
        tap(profile, R.id.message);
        next(carol, MessageConversationListActivity.class);
        tap(profile, R.id.post_to_profile);
        RightPanelActivity wall = next(carol, RightPanelActivity.class);
        assertEquals(RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST, wall.getIntent().getSerializableExtra(RightPanelActivity.TYPE));
        // The create-post screen gets the profile's user id as recipient_id.
        assertEquals(3L, wall.getIntent().getLongExtra("recipient_id", 0));
    }

    @Test
    public void followersAndFollowingArePagedAndOpenProfiles() throws Exception {
        // The path has no #id#, so each of the 20 fans follows user 1; with the 2 followers
        // already there, that makes 22.
        fans(server, 20, "friends//1/follow");
        BottomNavActivity main = main(server, "alice");
        View own = profileTab(main);
        assertEquals("22", shown(own, R.id.follower_count));
        tap(own, R.id.follower_count_layout);
        // Both lists live in one pager activity, each in its own fragment.
        RightPanelPagerActivity follow = next(main, RightPanelPagerActivity.class);
        ListView followers = list(follow, FollowersFragment.class);
        // The first page holds 20 users: the 2 earlier followers, then fan1xx to fan18xx.
        waitFor("first page", () -> usernames(followers).split(" ").length == 20);
        assertTrue(usernames(followers).startsWith("bobby carol fan1xx "));
        // Reaching the end loads the rest of the list, fan19xx and fan20xx.
        toEnd(followers);
        waitFor("second page", () -> usernames(followers).endsWith("fan18xx fan19xx fan20xx"));

        ListView following = list(follow, FollowingFragment.class);
        // User 1 follows only one user, user 2, as the profile opened below confirms.
        waitFor("following", () -> usernames(following).equals("bobby"));
        assertTrue(following.getChildAt(0).performClick());
        ProfileNewActivity bobby = next(follow, ProfileNewActivity.class);
        // The profile is opened for the user id passed as currentUserId.
        assertEquals(2L, bobby.getIntent().getLongExtra("currentUserId", 0));
    }

    @Test
    public void friendsArePagedAndFriendRequestsAreAnswered() throws Exception {
        // All 20 fans send user 1 a friend request, and then user 3 does too.
        List<String> fans = fans(server, 20, "friends/request/1");
        as(server, "carol", "GET", "friends/request/1");
        // The first 19 requests are accepted, which leaves two pending: user 3's and fan20xx's.
        for (String id : fans.subList(0, 19)) as(server, "alice", "GET", "friends/accept/" + id);
        BottomNavActivity main = main(server, "alice");

        // the app has no button for this screen: it is started as its type asks
        RightPanelActivity requests = Robolectric.buildActivity(RightPanelActivity.class, new Intent(main, RightPanelActivity.class)
                .putExtra(RightPanelActivity.TYPE, RightPanelActivity.TYPE_SREEN_SIMPLE.PENDING_FRIEND_REQUESTS)).setup().get();
        ListView pending = (ListView) requests.findViewById(R.id.pagingListView);
        // Each row reads "<name> sent ...", and both pending requests must be listed.
        waitFor("requests", () -> texts(pending).contains("Carol White sent") && texts(pending).contains("Fan 20 sent"));
        assertTrue(requests.findViewById(R.id.accept).isShown());
        // User 3's request is the first row.
        assertTrue(shown(pending.getChildAt(0), R.id.textView1).startsWith("Carol White"));
        // Accepting removes that row, so fan20xx's request becomes row 0.
        tap(pending.getChildAt(0), R.id.accept);
        waitFor("accepted", () -> !texts(pending).contains("Carol White"));
        // Declining the last request leaves the list empty, which shows no_items.
        tap(pending.getChildAt(0), R.id.decline);
        waitFor("declined", () -> requests.findViewById(R.id.no_items).isShown());
        synchronized (server.store) {
            assertTrue(server.store.users.get(1L).friends.contains(3L));
            // Both requests are gone from the store, and the accepted one is now a friendship.
            assertTrue(server.store.users.get(1L).requests.isEmpty());
        }

        View own = profileTab(main);
        // There are 21 friends: the earlier one, the 19 accepted fans and user 3; the declined fan
        // is not counted.
        assertEquals("21", shown(own, R.id.friend_count));
        tap(own, R.id.friend_count_layout);
        RightPanelActivity friends = next(main, RightPanelActivity.class);
        ListView list = (ListView) friends.findViewById(R.id.pagingListView);
        // The first page gives the adapter 21 entries.
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        // Each poll scrolls to the end so that later pages load, until user 3's row appears.
        waitFor("second page", () -> {
            toEnd(list);
            return texts(list).contains("Carol White");
        });
        // row() finds the row among the attached rows, which toEnd() left at the bottom of the
        // list.
        assertTrue(row(list, "Carol White").performClick());
        assertEquals(3L, next(friends, ProfileNewActivity.class).getIntent().getLongExtra("currentUserId", 0));
    }

    @Test
    public void aboutShowsDetailsAndLifeEventsAndOpensLinks() throws Exception {
        // The bio, location and website are stored first; the website is stored without a scheme.
        as(server, "alice", "POST", "settings/info?" + enc("user[bio]") + "=Drawing+things&" + enc("user[current_location]") + "=Lyon&"
                + enc("user[website]") + "=127.0.0.1/alice");
        BottomNavActivity main = main(server, "alice");
        tap(profileTab(main), R.id.info_about);
        RightPanelActivity about = next(main, RightPanelActivity.class);
        ListView list = (ListView) about.findViewById(R.id.listView);
        // Each poll lets 100 ms of delayed work run, since the adapter is set only after the
        // details arrive.
        waitFor("about", () -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return list.getAdapter() != null;
        });
        // The work, education and birthday rows come from the seeded user; rows() builds every
        // row, whether visible or not.
        assertEquals("Bio\nDrawing things\nWork\nWorks at Acme\nEducation\nDesign at Lyon University\nLives in\nLyon\n"
                + "Birthday\nApril 12, 1990\nWebsite\n127.0.0.1/alice\n", rows(list));
        toEnd(list);
        // The website row is last, so the list is scrolled down before row() looks for it.
        assertTrue(row(list, "127.0.0.1/alice").performClick());
        next(about, WebViewActivity.class);
        assertEquals("http://127.0.0.1/alice", SessionData.getInstance(app()).getCurrentUrl());
    }

    @Test
    public void contactsAreMatchedFollowedOrInvited() throws Exception {
        // The single fan follows user 1, and it is matched below by the email it signed up with.
        long fan = Long.parseLong(fans(server, 1, "friends//1/follow").get(0));
        // Four address-book emails: three belong to users of the server, and the fourth belongs to
        // nobody.
        AddressBook.holds(new Object[]{Email.CONTENT_ITEM_TYPE, 1, "Bobby Jones", "bobby@example.org", 0},
                new Object[]{Email.CONTENT_ITEM_TYPE, 2, "Carol White", "carol@example.org", 0},
                new Object[]{Email.CONTENT_ITEM_TYPE, 4, "Fan 1", "fan1@example.org", 0},
                new Object[]{Email.CONTENT_ITEM_TYPE, 3, "Zoe Stone", "zoe@example.org", 0});
        BottomNavActivity main = main(server, "alice");
        tap(profileTab(main), R.id.friend);
        ContactListActivity find = next(main, ContactListActivity.class);
        click(find, R.id.header_contact);
        RightPanelActivity contacts = next(find, RightPanelActivity.class);
        ListView list = (ListView) contacts.findViewById(R.id.pagingListView);
        // The follow_all button appears once the matching has answered.
        waitFor("matches", () -> contacts.findViewById(R.id.follow_all).isShown());
        // Matched contacts show their @username, and the unmatched one shows only its name.
        assertEquals("Bobby Jones\n@bobby\nCarol White\n@carol\nFan 1\n@fan1xx\nZoe Stone\n", rows(list));

        tap(row(list, "@carol"), R.id.follow);
        // Following from a row is stored on the server at once.
        waitFor("followed", () -> { synchronized (server.store) { return server.store.users.get(1L).following.contains(3L); } });
        toEnd(list);
        // Tapping the unmatched contact invites it by mail: the chooser wraps a mailto intent
        // addressed to that contact.
        assertTrue(row(list, "Zoe Stone").performClick());
        Intent invite = shadowOf(contacts).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(invite.getData().toString().startsWith("mailto:zoe@example.org?"));

        // Follow all adds the remaining matched users and closes the screen.
        click(contacts, R.id.follow_all);
        waitFor("all followed", contacts::isFinishing);
        synchronized (server.store) {
            // Set.equals compares members only, so the store's set type does not matter here:
            // users 2 and 3 and the fan.
            assertEquals(Set.of(2L, 3L, fan), server.store.users.get(1L).following);
        }
    }
}
