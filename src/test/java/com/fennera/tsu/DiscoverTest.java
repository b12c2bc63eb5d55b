/*
 * Drives the discovery tabs, search and notifications against the stub server. Content is created
 * through helpers shared with ProfileTest before the app opens; the tests then read rendered rows
 * and started intents. Paged lists are checked by scrolling to the end repeatedly until the last
 * expected row appears. Refreshes go through pull, which fires the swipe listener of a fragment's
 * list directly. User id 1 is the logged-in user and id 3 is carol, as the search and network
 * checks show.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static com.fennera.tsu.ProfileTest.as;
import static com.fennera.tsu.ProfileTest.fans;
import static com.fennera.tsu.ProfileTest.main;
import static com.fennera.tsu.ProfileTest.row;
import static com.fennera.tsu.ProfileTest.rows;
import static com.fennera.tsu.ProfileTest.tap;
import static com.fennera.tsu.ProfileTest.toEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.settings.SettingsPrivacyActivity;
import com.fennera.tsu.fragments.InMyNetworkFragment;
import com.fennera.tsu.fragments.NotifsListFragment;
import com.fennera.tsu.fragments.PopularFragment;
import com.fennera.tsu.shared.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLEncoder;


@RunWith(RobolectricTestRunner.class)
public class DiscoverTest extends AppTest {


    @Test
    public void popularShowsTheDiscoveryFeedPagedAndOpensPosts() throws Exception {
        // Nineteen plain posts alternate between two other users, odd numbers by carol. One
        // further post then gets the only like.
        for (int i = 1; i <= 19; i++) as(server, i % 2 == 0 ? "bobby" : "carol", "POST", "posts/create?text=plain+" + i);
        String best = as(server, "carol", "POST", "posts/create?text=best+post").getAsJsonObject("data").get("id").getAsString();
        as(server, "bobby", "GET", "posts/like/" + best);
        BottomNavActivity main = main(server, "alice");
        click(main, R.id.ab_discover);
        ListView list = ProfileTest.list(main, PopularFragment.class);
        waitFor("first page", () -> list.getAdapter().getCount() > 1);
        // The liked post heads the feed, followed by the plain posts newest first. The first page
        // holds six entries, footers excluded.
        assertTrue(rows(list).startsWith("Carol White\nbest post\nCarol White\nplain 19\nBobby Jones\nplain 18\n"));
        assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
        tap(list.getChildAt(0), R.id.textView1);
        assertEquals(best, next(main, FeedDetailScreenActivity.class).getIntent().getStringExtra(FeedDetailScreenActivity.KEY_POST_ID));
        // Scrolling to the end loads the next page. The loop scrolls again until the oldest posts
        // show, after which there are seven entries.
        waitFor("second page", () -> {
            toEnd(list);
            return rows(list).endsWith("Bobby Jones\nplain 2\nCarol White\nplain 1\n");
        });
        assertEquals(7, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void inMyNetworkOptsInAndShowsFriendsActivity() throws Exception {
        // Twenty fans follow user 3 and the logged-in user follows each of them. A follow of user
        // 3 by bobby comes last, so it is the newest action.
        for (String fan : fans(server, 20, "friends//3/follow")) as(server, "alice", "GET", "friends//" + fan + "/follow");
        as(server, "bobby", "GET", "friends//3/follow");
        BottomNavActivity main = main(server, "alice");
        click(main, R.id.ab_discover);
        ((ViewPager) main.findViewById(R.id.viewPagerDiscover)).setCurrentItem(1);
        // The network tab first asks to opt in. Opting in must store is_activity_feed_private as
        // false for user 1.
        waitFor("opt-in", () -> main.findViewById(R.id.optin_go).isShown());
        click(main, R.id.optin_go);
        ListView list = ProfileTest.list(main, InMyNetworkFragment.class);
        waitFor("first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 21);
        assertTrue(rows(list).startsWith("Bobby Jones\nfollows Carol White\n"));
        synchronized (server.store) {
            assertEquals(false, server.store.users.get(1L).settings.get("is_activity_feed_private"));
        }
        waitFor("second page", () -> {
            toEnd(list);
            return rows(list).contains("Fan 1\nfollows Carol White\n");
        });

        String post = as(server, "carol", "POST", "posts/create?text=sunny").getAsJsonObject("data").get("id").getAsString();
        as(server, "bobby", "GET", "posts/like/" + post);
        // A like made after loading shows only after the pull, and it heads the list.
        pull(main, InMyNetworkFragment.class);
        waitFor("refreshed", () -> rows(list).startsWith("Bobby Jones\nliked a post\n"));
        // a text-only post shows its text, which opens it
        tap(row(list, "sunny"), R.id.textView1);
        assertEquals(post, next(main, FeedDetailScreenActivity.class).getIntent().getStringExtra(FeedDetailScreenActivity.KEY_POST_ID));
    }

    @Test
    public void inMyNetworkWhenPrivateOpensPrivacySettings() throws Exception {
        // The form key is encoded because of its brackets.
        as(server, "alice", "POST", "settings/privacy?" + URLEncoder.encode("user_settings[is_activity_feed_private]", "UTF-8") + "=true");
        BottomNavActivity main = main(server, "alice");
        click(main, R.id.ab_discover);
        ((ViewPager) main.findViewById(R.id.viewPagerDiscover)).setCurrentItem(1);
        // With the feed private, only the link to privacy settings is shown.
        waitFor("settings link", () -> main.findViewById(R.id.optin_nogo).isShown());
        assertFalse(main.findViewById(R.id.optin_go).isShown());
        click(main, R.id.optin_nogo);
        next(main, SettingsPrivacyActivity.class);
    }

    @Test
    public void searchListsUsersAndHashtagsAndOpensThem() throws Exception {
        // The # is encoded so it reaches the server as text instead of starting a URL fragment.
        as(server, "bobby", "POST", "posts/create?text=my+" + URLEncoder.encode("#cats", "UTF-8") + "+again");
        BottomNavActivity main = main(server, "alice");
        click(main, R.id.ab_search);
        RightPanelActivity search = next(main, RightPanelActivity.class);
        ListView list = (ListView) search.findViewById(R.id.listView);
        type(search, R.id.search_edit, "ca");
        // "ca" matches one user and the hashtag. The hashtag row opens a screen given the tag
        // without #; the user row opens the profile with id 3.
        waitFor("results", () -> rows(list).equals("Carol White\n@carol\n#cats\n"));
        assertTrue(list.getChildAt(1).performClick());
        assertEquals("cats", next(search, RightPanelActivity.class).getIntent().getStringExtra("hashtag"));
        assertTrue(list.getChildAt(0).performClick());
        assertEquals(3L, next(search, ProfileNewActivity.class).getIntent().getLongExtra("currentUserId", 0));

        type(search, R.id.search_edit, "carol white");
        waitFor("full name", () -> rows(list).equals("Carol White\n@carol\n"));
        // a '?' in the keyword is sent as part of it, and the search stays logged in
        type(search, R.id.search_edit, "car?ol");
        SessionData session = SessionData.getInstance(app());
        waitFor("answer", () -> rows(list).startsWith(search.getString(R.string.no_search_found)) || session.getPreference("auth_token").isEmpty());
        assertFalse("logged out", session.getPreference("auth_token").isEmpty());
        type(search, R.id.search_edit, "nobody");
        waitFor("no result", () -> rows(list).equals(search.getString(R.string.no_search_found) + "\n"));
    }

    @Test
    public void notificationsPanelAndListMarkSeenReadAndOpenTheirTargets() throws Exception {
        String post = as(server, "alice", "POST", "posts/create?text=my+post").getAsJsonObject("data").get("id").getAsString();
        fans(server, 20, "friends//1/follow");
        as(server, "bobby", "GET", "posts/like/" + post);
        as(server, "carol", "POST", "comments/" + post + "?text=nice");
        as(server, "carol", "GET", "friends/request/1");
        as(server, "bobby", "POST", "messages/create?" + URLEncoder.encode("message[recipient_id]", "UTF-8") + "=1&"
                + URLEncoder.encode("message[body]", "UTF-8") + "=hello");
        BottomNavActivity main = main(server, "alice");
        // The badge counts 20 follows plus a like, a comment, a friend request and a message: 24.
        waitFor("badge", () -> text(main, R.id.ab_notif_nb).equals("24"));

        click(main, R.id.ab_notif);
        View panel = main.findViewById(R.id.notif_frame);
        ListView latest = (ListView) panel.findViewById(R.id.listView);
        // The panel holds the three latest notifications, newest first. Opening it marks every
        // event read on the server and hides the badge.
        assertEquals(3, latest.getAdapter().getCount());
        assertTrue(rows(latest).matches("(?s)Bobby Jones sent you a message\n.*Carol White sent you a friend request\n.*Carol White commented on your post\n.*"));
        waitFor("seen", () -> { synchronized (server.store) { return server.store.events.stream().allMatch(e -> e.read); } });
        assertFalse(main.findViewById(R.id.ab_notif_nb).isShown());

        tap(panel, R.id.title_see_all);
        RightPanelActivity all = next(main, RightPanelActivity.class);
        ListView list = (ListView) all.findViewById(R.id.pagingListView);
        waitFor("first page", () -> list.getAdapter().getCount() == 21);
        // Accepting removes the request row. As checked at the end, it also makes user 3 a friend
        // of user 1.
        tap(row(list, "friend request"), R.id.accept);
        waitFor("accepted", () -> !rows(list).contains("friend request"));
        tap(row(list, "commented"), R.id.parent);
        assertEquals(post, next(all, FeedDetailScreenActivity.class).getIntent().getStringExtra(FeedDetailScreenActivity.KEY_POST_ID));

        as(server, "bobby", "POST", "comments/" + post + "?text=me+too");
        pull(all, NotifsListFragment.class);
        waitFor("new one", () -> rows(list).startsWith("Bobby Jones commented on your post"));
        tap(list.getChildAt(0), R.id.parent);
        next(all, FeedDetailScreenActivity.class);
        // Opening a notification marks it read. The check skips events owned by other users.
        waitFor("read", () -> { synchronized (server.store) { return server.store.events.stream().allMatch(e -> e.read || e.owner != 1); } });

        waitFor("second page", () -> {
            toEnd(list);
            return rows(list).contains("Fan 1 is now following you");
        });
        tap(row(list, "Fan 1 is now"), R.id.parent);
        // A follow notification opens the follower's profile by username.
        assertEquals("fan1xx", next(all, ProfileNewActivity.class).getIntent().getStringExtra("username"));
        synchronized (server.store) {
            assertTrue(server.store.users.get(1L).friends.contains(3L));
        }
    }

    /** Pulls the list of a fragment down, as a user asks for a refresh. */
    static void pull(FragmentActivity screen, Class<?> type) throws Exception {
        // Fires the refresh listener of each fragment of the given type. The fragment must already
        // have its view, or getView returns null.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (!type.isInstance(f)) continue;
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(f.getView().findViewById(R.id.ptr_layout))).onRefresh();
        }
        // Runs the work the refresh posted before the caller polls the list.
        idle();
    }
}
