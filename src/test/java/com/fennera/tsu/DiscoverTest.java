package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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

    /** What another user does, straight on the server: logs in as user, then calls method path?query. */
    static JsonObject as(Server server, String user, String method, String path) throws Exception {
        String token = call(server, "POST", "user/login?login=" + user + "&password=" + user + "-pass")
                .getAsJsonObject("data").get("auth_token").getAsString();
        return call(server, method, path + (path.contains("?") ? "&" : "?") + "access_token=" + token);
    }

    static JsonObject call(Server server, String method, String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        try (InputStream in = c.getInputStream()) {
            return new JsonParser().parse(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static String texts(View v) {
        if (v instanceof TextView) return ((TextView) v).getText() + "\n";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    @Test
    public void probeProfile() throws Exception {
        BottomNavActivity main = next(login(server, "alice", "alice-pass"), BottomNavActivity.class);
        click(main, R.id.ab_profile);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        try { waitFor("header", () -> main.findViewById(R.id.profile_name) != null && text(main, R.id.profile_name).length() > 0); } catch (AssertionError e) { e.printStackTrace(); }
        android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag("profileFragment");
        System.out.println("FRAG " + f + " " + (f == null ? null : f.getView()) + " " + main.findViewById(R.id.profile_name));
        System.out.println(texts(main.findViewById(R.id.content_frame)));
    }

    @Test
    public void inMyNetworkOptsInAndShowsFriendsActivity() throws Exception {
        long carol = server.store.users.values().stream().filter(u -> u.username.equals("carol")).findFirst().get().id;
        as(server, "bobby", "GET", "friends/" + carol + "/follow");
        BottomNavActivity main = login(server, "alice", "alice-pass");
        click(main, R.id.ab_discover);
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPagerDiscover);
        pager.setCurrentItem(1);
        waitFor("opt-in", () -> main.findViewById(R.id.optin_go).isShown());
        click(main, R.id.optin_go);
        ListView list = (ListView) main.findViewById(R.id.pagingListView);
        waitFor("activity", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        System.out.println(texts(list));
        synchronized (server.store) {
            assertEquals(false, server.store.users.values().stream().filter(u -> u.username.equals("alice")).findFirst().get().settings.get("is_activity_feed_private"));
        }
    }
}
