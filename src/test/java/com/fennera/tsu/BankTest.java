/*
 * Drives the bank, analytics and transfer screens against an in-process stub server. Each test
 * seeds or changes the server's Store, either directly or through its HTTP API, and then checks
 * what the screens render. Every read or write of server.store happens inside synchronized
 * (server.store), because the server's request threads touch the same objects. Rows are built
 * straight from the adapter. graph() lays out and draws a graph, so its drawing code runs without
 * a real screen.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.settings.SettingsActivity;
import com.fennera.tsu.views.graphview.LineGraphView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.HttpURLConnection;
import java.net.URL;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class BankTest extends AppTest {


    /**
     * Looks a user up by username. findFirst().get() throws NoSuchElementException when no user
     * has that name, so a wrong name fails the test at once instead of returning null.
     */
    private Store.User user(String name) {
        synchronized (server.store) {
            return server.store.users.values().stream().filter(u -> u.username.equals(name)).findFirst().get();
        }
    }

    /** What another user does meanwhile, through the server's own API. */
    private JSONObject call(String method, String path) throws Exception {
        // Addresses the stub server on loopback at its own port. The request sends no body, so
        // every argument travels in the query string. getInputStream throws an IOException for an
        // error status, so a refused call fails the test rather than returning JSON.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        return new JSONObject(new String(c.getInputStream().readAllBytes(), UTF_8));
    }

    private String token(String user) throws Exception {
        // Logs in with the stub's password convention, the username followed by "-pass", and reads
        // the token from data.auth_token. The name goes into the query unencoded, so it must need
        // no escaping.
        return call("POST", "user/login?login=" + user + "&password=" + user + "-pass").getJSONObject("data").getString("auth_token");
    }

    private static View row(ListView list, int position) {
        // Asks the adapter for a fresh view of the row rather than reading the ListView's
        // children, so rows that were never laid out can still be checked. On these screens
        // position 0 is the header row.
        return list.getAdapter().getView(position, null, list);
    }

    private static String shown(View view, int id) {
        return shown(view.findViewById(id));
    }

    private static String shown(View view) {
        // Casts without checking, so an id that now names something other than a TextView fails
        // with ClassCastException here.
        return ((TextView) view).getText().toString();
    }

    private static void pull(android.app.Activity screen) {
        // Reads the private mListener field of the screen's SwipeRefreshLayout and calls onRefresh
        // on it. This starts the same refresh a pull gesture would, without simulating any
        // touches.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(screen.findViewById(R.id.ptr_layout), "mListener").onRefresh();
    }

    /** The graph now shown, drawn once as the screen would. */
    private static LineGraphView graph(ViewGroup holder) {
        // The holder keeps only the current graph as its first child. Swapping the graph swaps
        // that child, which is how the tests notice a new graph.
        LineGraphView graph = (LineGraphView) holder.getChildAt(0);
        // Gives the graph a 480 by 160 size and draws it into an off-screen bitmap, so any
        // exception thrown while drawing its data fails the test.
        graph.layout(0, 0, 480, 160);
        graph.draw(new Canvas(Bitmap.createBitmap(480, 160, Bitmap.Config.ARGB_8888)));
        return graph;
    }

    @Test
    public void bankShowsBalanceTransactionsAndGraphAndStoresTheAcceptedTerms() {
        // Adds a transaction dated one day back (86400000 ms) at the front of the list and raises
        // the stored balance to match, so history and balance agree. The 25.0 opening balance plus
        // 0.5 gives the 25.5 checked below.
        synchronized (server.store) {
            Store.User alice = user("alice");
            Store.Tx royalty = new Store.Tx();
            royalty.ts = System.currentTimeMillis() - 86400000L;
            royalty.amount = 0.5;
            royalty.memo = "Royalties";
            alice.transactions.add(0, royalty);
            alice.balance += 0.5;
        }
        SettingsActivity settings = SettingsTest.settings(server, "alice", "alice-pass");
        click(settings, R.id.settings_bank);
        RightPanelActivity bank = next(settings, RightPanelActivity.class);
        ListView list = (ListView) bank.findViewById(R.id.pagingListView);
        // Waits for three rows: the header, the opening balance and the royalty.
        waitFor("bank", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        View header = row(list, 0);
        // The header shows the latest change, +0.5, and the total, 25.5, both with three decimals.
        assertEquals("+$0.500", shown(header, R.id.textView1));
        assertEquals("$25.500", shown(header, R.id.textView2));
        assertEquals("Opening balance", shown(row(list, 1), R.id.textView2));
        assertEquals("$25.000", shown(row(list, 1), R.id.textView4));
        assertEquals("Royalties", shown(row(list, 2), R.id.textView2));
        ViewGroup graphs = (ViewGroup) header.findViewById(R.id.graph_view);
        LineGraphView variation = graph(graphs);
        // Tapping the total area makes the header build a different graph, so the object held by
        // the holder must change.
        assertTrue(header.findViewById(R.id.layout_total).performClick());
        assertNotSame(variation, graph(graphs));

        // The terms bar stays visible until the terms are accepted. Accepting must hide it and
        // store policy 2 on the server's user.
        assertEquals(View.VISIBLE, bank.findViewById(R.id.bank_accept_terms_layout).getVisibility());
        click(bank, R.id.bank_accept_terms);
        waitFor("terms", () -> bank.findViewById(R.id.bank_accept_terms_layout).getVisibility() == View.GONE);
        // The one-unit gift is added on the server only, so the screen cannot know about it until
        // the refresh. The expected total is 25.5 + 1 = 26.5.
        synchronized (server.store) {
            assertEquals(2, user("alice").policy);
            Store.Tx gift = new Store.Tx();
            gift.ts = System.currentTimeMillis();
            gift.amount = 1;
            gift.memo = "Gift";
            user("alice").transactions.add(0, gift);
            user("alice").balance += 1;
        }
        pull(bank);
        // Polls until the refresh has reloaded the header total. The gift must then appear as the
        // last of four rows.
        waitFor("refresh", () -> shown(row(list, 0), R.id.textView2).equals("$26.500"));
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("Gift", shown(row(list, 3), R.id.textView2));
    }

    @Test
    public void analyticsCountsSortsGraphsAndOpensAPost() throws Exception {
        String alice = token("alice"), bobby = token("bobby"), carol = token("carol");
        long lake = call("POST", "posts/create?text=Sunset+at+the+lake&access_token=" + alice).getJSONObject("data").getLong("id");
        long run = call("POST", "posts/create?text=Morning+run&access_token=" + alice).getJSONObject("data").getLong("id");
        // Builds known totals. The lake post gets two views and one like; the run post gets one
        // view, two likes and one comment. The screen must therefore show three views, three
        // likes, one comment and two posts.
        for (String t : new String[]{bobby, carol}) call("GET", "posts/post/" + lake + "?access_token=" + t);
        call("GET", "posts/post/" + run + "?access_token=" + bobby);
        call("GET", "posts/like/" + lake + "?access_token=" + bobby);
        for (String t : new String[]{bobby, carol}) call("GET", "posts/like/" + run + "?access_token=" + t);
        call("POST", "comments/" + run + "?text=Nice&access_token=" + bobby);

        SettingsActivity settings = SettingsTest.settings(server, "alice", "alice-pass");
        click(settings, R.id.settings_analytics);
        RightPanelActivity stats = next(settings, RightPanelActivity.class);
        ListView list = (ListView) stats.findViewById(R.id.pagingListView);
        // Three rows: a header and one row per post.
        waitFor("analytics", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        assertEquals("3", text(stats, R.id.textView1));
        assertEquals("3", text(stats, R.id.textView2));
        assertEquals("1", text(stats, R.id.textView3));
        assertEquals("2", text(stats, R.id.textView4));
        // After tapping imageView2 the run post, the one with two likes, heads the list showing 2.
        // After tapping imageView1 the lake post, the one with two views, heads it.
        click(stats, R.id.imageView2);
        assertEquals("Morning run", shown(row(list, 1), R.id.textView1));
        assertEquals("2", shown(row(list, 1), R.id.textView3));
        click(stats, R.id.imageView1);
        assertEquals("Sunset at the lake", shown(row(list, 1), R.id.textView1));

        ViewGroup graphs = (ViewGroup) stats.findViewById(R.id.graph_view);
        // Each counter tap swaps in a new graph. The wait therefore compares the holder's child
        // with the previous graph, and each new graph is drawn once to run its drawing code.
        LineGraphView views = graph(graphs);
        click(stats, R.id.comments_layout);
        waitFor("comments graph", () -> graphs.getChildAt(0) != views);
        LineGraphView comments = graph(graphs);
        click(stats, R.id.likes_layout);
        waitFor("likes graph", () -> graphs.getChildAt(0) != comments);
        graph(graphs);

        // After the last sort, row 1 is the lake post. Opening it must pass that post's id as a
        // string extra.
        assertTrue(row(list, 1).performClick());
        FeedDetailScreenActivity detail = next(stats, FeedDetailScreenActivity.class);
        assertEquals("" + lake, detail.getIntent().getStringExtra(FeedDetailScreenActivity.KEY_POST_ID));

        // A post created after the screen loaded shows up only after a refresh, as the last row.
        // Sorting again must still put the run post first.
        call("POST", "posts/create?text=Evening+swim&access_token=" + alice);
        pull(stats);
        waitFor("refresh", () -> list.getAdapter().getCount() == 4);
        assertEquals("Evening swim", shown(row(list, 3), R.id.textView1));
        click(stats, R.id.imageView2);
        assertEquals("Morning run", shown(row(list, 1), R.id.textView1));
    }

    @Test
    public void donateFromAnotherUsersProfileMovesTheAmountAndRefusesWrongPasswordAndOverdraft() throws Exception {
        // The other user posts first. The profile opened next is theirs, as the success message
        // naming them confirms.
        PostDetailTest.post(server, "bobby", "Hi");
        ProfileNewActivity profile = PostDetailTest.authorProfile(PostDetailTest.main(server, "alice"));
        waitFor("profile", () -> text(profile, R.id.donate).equals("Transfer Funds"));
        click(profile, R.id.donate);
        // The dialog is built asynchronously, so the wait checks both that a dialog exists and
        // that it already has the amount field.
        waitFor("dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.amount_left) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("You have $25.0 available.", shown(dialog.findViewById(R.id.amount_left)));
        TextView amount = (TextView) dialog.findViewById(R.id.amount_to_donate), password = (TextView) dialog.findViewById(R.id.password_donate);
        amount.setText("30");
        password.setText("alice-pass");
        // 30 exceeds the 25.0 available. The error is checked without waiting, so this check
        // happens in the dialog before any request is sent.
        assertTrue(dialog.findViewById(R.id.donate_btn).performClick());
        assertEquals(profile.getString(R.string.error_tranfer_greater), shown(dialog.findViewById(R.id.error_text)));
        amount.setText("5.5");
        password.setText("wrong");
        // A valid amount with a wrong password is refused by the server, and the dialog shows the
        // server's message, so this check needs a wait.
        assertTrue(dialog.findViewById(R.id.donate_btn).performClick());
        waitFor("refusal", () -> "Wrong password".equals(shown(dialog.findViewById(R.id.error_text))));
        password.setText("alice-pass");
        assertTrue(dialog.findViewById(R.id.donate_btn).performClick());
        // The dialog closes only on success. The sender ends at 25.0 − 5.5 = 19.5. The receiver
        // ends at 15.5, so it started at 10.0.
        waitFor("transfer", () -> !dialog.isShowing());
        assertEquals("Transfer to bobby was successful", SettingsTest.snack(profile));
        synchronized (server.store) {
            assertEquals(19.5, user("alice").balance, 0.001);
            assertEquals(15.5, user("bobby").balance, 0.001);
        }
    }
}
