package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static com.fennera.tsu.ProfileTest.as;
import static com.fennera.tsu.ProfileTest.main;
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
import android.widget.ListView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.settings.SettingsPrivacyActivity;
import com.fennera.tsu.fragments.InMyNetworkFragment;
import com.fennera.tsu.fragments.PopularFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import stubs.server.Server;

@RunWith(RobolectricTestRunner.class)
public class DiscoverTest {

    private Server server;

    @Before
    public void startServer() throws Exception {
        server = Server.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void popularShowsTheDiscoveryFeedPagedAndOpensPosts() throws Exception {
        for (int i = 1; i <= 19; i++) as(server, i % 2 == 0 ? "bobby" : "carol", "POST", "posts/create?text=plain+" + i);
        String best = as(server, "carol", "POST", "posts/create?text=best+post").getAsJsonObject("data").get("id").getAsString();
        as(server, "bobby", "GET", "posts/like/" + best);
        BottomNavActivity main = main(server, "alice");
        click(main, R.id.ab_discover);
        ListView list = ProfileTest.list(main, PopularFragment.class);
        waitFor("first page", () -> list.getAdapter().getCount() > 1);
        assertTrue(rows(list).startsWith("Carol White\nbest post\nCarol White\nplain 19\nBobby Jones\nplain 18\n"));
        assertEquals(6, list.getAdapter().getCount() - list.getFooterViewsCount());
        tap(list.getChildAt(0), R.id.textView1);
        assertEquals(best, next(main, FeedDetailScreenActivity.class).getIntent().getStringExtra(FeedDetailScreenActivity.KEY_POST_ID));
        waitFor("second page", () -> {
            toEnd(list);
            return rows(list).endsWith("Bobby Jones\nplain 2\nCarol White\nplain 1\n");
        });
        assertEquals(7, list.getAdapter().getCount() - list.getFooterViewsCount());

    }

    @Test
    public void inMyNetworkOptsInAndShowsFriendsActivity() throws Exception {
        as(server, "bobby", "GET", "friends//3/follow");
        BottomNavActivity main = main(server, "alice");
        click(main, R.id.ab_discover);
        ((ViewPager) main.findViewById(R.id.viewPagerDiscover)).setCurrentItem(1);
        waitFor("opt-in", () -> main.findViewById(R.id.optin_go).isShown());
        click(main, R.id.optin_go);
        ListView list = ProfileTest.list(main, InMyNetworkFragment.class);
        waitFor("activity", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        assertTrue(rows(list).startsWith("Bobby Jones\nfollows Carol White\n"));
        synchronized (server.store) {
            assertEquals(false, server.store.users.get(1L).settings.get("is_activity_feed_private"));
        }

        String post = as(server, "carol", "POST", "posts/create?text=sunny").getAsJsonObject("data").get("id").getAsString();
        as(server, "bobby", "GET", "posts/like/" + post);
        pull(main, InMyNetworkFragment.class);
        waitFor("refreshed", () -> rows(list).startsWith("Bobby Jones\nliked a post\n"));
    }

    @Test
    public void inMyNetworkWhenPrivateOpensPrivacySettings() throws Exception {
        as(server, "alice", "POST", "settings/privacy?" + URLEncoder.encode("user_settings[is_activity_feed_private]", "UTF-8") + "=true");
        BottomNavActivity main = main(server, "alice");
        click(main, R.id.ab_discover);
        ((ViewPager) main.findViewById(R.id.viewPagerDiscover)).setCurrentItem(1);
        waitFor("settings link", () -> main.findViewById(R.id.optin_nogo).isShown());
        assertFalse(main.findViewById(R.id.optin_go).isShown());
        click(main, R.id.optin_nogo);
        next(main, SettingsPrivacyActivity.class);
    }

    /** Pulls the list of a fragment down, as a user asks for a refresh. */
    static void pull(FragmentActivity screen, Class<?> type) throws Exception {
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (!type.isInstance(f)) continue;
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(f.getView().findViewById(R.id.ptr_layout))).onRefresh();
        }
        idle();
    }
}
