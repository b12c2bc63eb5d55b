package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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
import com.fennera.tsu.fragments.FollowersFragment;
import com.fennera.tsu.fragments.FollowingFragment;
import com.fennera.tsu.activities.message.MessageConversationListActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.settings.SettingsProfileActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.views.adapter.HeaderRecyclerViewAdapter;
import com.fennera.tsu.views.adapter.PostGridAdapter;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.server.Server;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What another user does, straight on the server: logs in as user, then calls method path?query. */
    static JsonObject as(Server server, String user, String method, String path) throws Exception {
        String token = call(server, "POST", "user/login?login=" + user + "&password=" + user + "-pass")
                .getAsJsonObject("data").get("auth_token").getAsString();
        return call(server, method, path + (path.contains("?") ? "&" : "?") + "access_token=" + token);
    }

    private static JsonObject call(Server server, String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** The texts a view shows, one a line. */
    static String texts(View v) {
        if (v instanceof TextView) return v.isShown() ? ((TextView) v).getText() + "\n" : "";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** Logs in; the main screen starts itself again on its first resume. */
    static BottomNavActivity main(Server server, String user) {
        return next(login(server, user, user + "-pass"), BottomNavActivity.class);
    }

    static void tap(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
        idle();
    }

    static String shown(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The number of posts a profile list holds, header and loading row left out. */
    private static int posts(RecyclerView list) {
        return ((HeaderRecyclerViewAdapter) list.getAdapter()).getBasicItemCount();
    }

    @Test
    public void ownProfileShowsHeaderOverPagedPostsAsListOrGrid() throws Exception {
        for (int i = 1; i <= 20; i++) as(server, "alice", "POST", "posts/create?text=post+" + i);
        as(server, "bobby", "POST", "posts/create?text=hi+alice&recipient_id=1");
        BottomNavActivity main = main(server, "alice");
        View profile = profileTab(main);
        RecyclerView list = (RecyclerView) profile.findViewById(R.id.list);
        waitFor("first page", () -> posts(list) == 18);
        assertEquals("Alice Martin", shown(profile, R.id.profile_name));
        assertEquals("2", shown(profile, R.id.follower_count));
        assertEquals("1", shown(profile, R.id.friend_count));
        assertEquals(main.getString(R.string.edit_profile), shown(profile, R.id.follow));
        assertTrue(texts(list).contains("hi alice"));
        tap(profile, R.id.follow);
        next(main, SettingsProfileActivity.class);
        tap(profile, R.id.friend);
        next(main, ContactListActivity.class);

        // a row's like reaches the server
        tap(profile, R.id.likeBtn);
        long wall = server.store.posts.values().stream().filter(p -> "hi alice".equals(p.content)).findFirst().get().id;
        waitFor("like", () -> { synchronized (server.store) { return server.store.posts.get(wall).likes.containsKey(1L); } });

        tap(profile, R.id.switch_grid);
        assertTrue(list.getAdapter() instanceof PostGridAdapter);
        list.scrollBy(0, 10000);
        waitFor("second page", () -> posts(list) == 21);
        list.scrollToPosition(1);
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        FeedDetailScreenActivity detail = next(main, FeedDetailScreenActivity.class);
        assertEquals("" + wall, detail.getIntent().getStringExtra(FeedDetailScreenActivity.KEY_POST_ID));

    }

    /** The profile tab of the main screen, once its header and first page have come. */
    static View profileTab(BottomNavActivity main) {
        click(main, R.id.ab_profile);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        View profile = main.getSupportFragmentManager().findFragmentByTag("profileFragment").getView();
        waitFor("profile", () -> posts((RecyclerView) profile.findViewById(R.id.list)) > 0 || shown(profile, R.id.profile_name).length() > 0);
        return profile;
    }

    @Test
    public void anotherUsersProfileFollowsBefriendsMessagesAndPostsOnWall() throws Exception {
        as(server, "carol", "POST", "posts/create?text=hello+from+carol&recipient_id=1");
        BottomNavActivity main = main(server, "alice");
        View own = profileTab(main);
        waitFor("wall post", () -> posts((RecyclerView) own.findViewById(R.id.list)) == 1);
        tap(own, R.id.feedUser);
        ProfileNewActivity carol = next(main, ProfileNewActivity.class);
        View profile = carol.findViewById(R.id.content);
        waitFor("header", () -> shown(profile, R.id.profile_name).equals("Carol White"));
        assertTrue(texts(profile).contains("hello from carol"));
        assertEquals(carol.getString(R.string.follow), shown(profile, R.id.follow));

        tap(profile, R.id.follow);
        waitFor("following", () -> shown(profile, R.id.follow).equals(carol.getString(R.string.following)));
        tap(profile, R.id.friend);
        waitFor("request sent", () -> shown(profile, R.id.friend).equals(carol.getString(R.string.request_sent)));
        synchronized (server.store) {
            assertTrue(server.store.users.get(1L).following.contains(3L));
            assertTrue(server.store.users.get(3L).requests.containsKey(1L));
        }
        assertEquals("1", shown(profile, R.id.follower_count));

        tap(profile, R.id.message);
        next(carol, MessageConversationListActivity.class);
        tap(profile, R.id.post_to_profile);
        RightPanelActivity wall = next(carol, RightPanelActivity.class);
        assertEquals(RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST, wall.getIntent().getSerializableExtra(RightPanelActivity.TYPE));
        assertEquals(3L, wall.getIntent().getLongExtra("recipient_id", 0));
    }

    /** The list of the given fragment class in a screen. */
    static ListView list(FragmentActivity screen, Class<?> type) {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (ListView) f.getView().findViewById(R.id.pagingListView);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The user rows (header and loading rows left out) as the adapter holds them, by "username". */
    static String usernames(ListView list) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object o = list.getAdapter().getItem(i);
            if (o instanceof JSONObject) b.append(((JSONObject) o).optString("username")).append(' ');
        }
        return b.toString().trim();
    }

    @Test
    public void followersAndFollowingArePagedAndOpenProfiles() throws Exception {
        for (int i = 1; i <= 20; i++) {
            String token = call(server, "POST", "user/signup?" + enc("user[username]") + "=fan" + i + "xx&" + enc("user[email]") + "=fan" + i
                    + "@example.org&" + enc("user[password]") + "=fan-pass-" + i).getAsJsonObject("data").get("auth_token").getAsString();
            call(server, "GET", "friends//1/follow?access_token=" + token);
        }
        BottomNavActivity main = main(server, "alice");
        View own = profileTab(main);
        assertEquals("22", shown(own, R.id.follower_count));
        tap(own, R.id.follower_count_layout);
        RightPanelPagerActivity follow = next(main, RightPanelPagerActivity.class);
        ListView followers = list(follow, FollowersFragment.class);
        waitFor("first page", () -> usernames(followers).split(" ").length == 20);
        assertTrue(usernames(followers).startsWith("bobby carol fan1xx "));
        toEnd(followers);
        waitFor("second page", () -> usernames(followers).endsWith("fan18xx fan19xx fan20xx"));

        ListView following = list(follow, FollowingFragment.class);
        waitFor("following", () -> usernames(following).equals("bobby"));
        assertTrue(following.getChildAt(0).performClick());
        ProfileNewActivity bobby = next(follow, ProfileNewActivity.class);
        assertEquals(2L, bobby.getIntent().getLongExtra("currentUserId", 0));
    }

    /** Scrolls a list to its end as a user's swipes do. */
    static void toEnd(ListView list) {
        for (int i = 0; i < 100 && list.getLastVisiblePosition() < list.getCount() - 1; i++) list.scrollListBy(list.getHeight() / 2);
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }
}
