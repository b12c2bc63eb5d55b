/*
 * Drives the feed and main screen end to end under Robolectric against a local stub server.
 * Helpers act as other clients over raw HTTP to seed posts, likes, comments, shares and groups.
 * The app under test then logs in and renders that data. The server's in-memory store is read and
 * written directly under its lock, both to set up state and to check what the app sent. Each test
 * seeds first, then opens the main screen through mainCtl or main, finds rows with home and row,
 * acts through tap, pick and confirm, and polls with waitFor because replies arrive
 * asynchronously.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.WebViewActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.feed.PictureDetailsActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.dao.FeedItem;
import com.fennera.tsu.fragments.NotifSummaryFragment;
import com.fennera.tsu.shared.SessionData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import stubs.server.Store;

/**
 * Each test seeds its data on the server before logging in, so that the app's first requests
 * already see it.
 */
@RunWith(RobolectricTestRunner.class)
public class FeedTest extends AppTest {

    /** Ids of the seed accounts, in seed order. */
    private static final long ALICE = 1, CAROL = 3;


    /** Calls the server as another client would; returns its JSON answer. */
    private JSONObject call(String method, String path) throws Exception {
        // No request body is sent, so everything the server needs travels in the query string of
        // path.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + path).openConnection();
        c.setRequestMethod(method);
        // For error codes the error stream is read instead, so an error reply's JSON is still
        // returned rather than getInputStream throwing; the stream is closed by
        // try-with-resources.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The body must be one JSON object; anything else throws JSONException and fails the
            // calling test.
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs {@code user} in over HTTP, as another device would: the query part of its calls. */
    private String as(String user) throws Exception {
        // Logs in afresh on every call, using a password of the form user + "-pass". The name is
        // not URL-encoded, so it must already be safe in a query.
        return "access_token=" + call("POST", "user/login?login=" + user + "&password=" + user + "-pass").getJSONObject("data").getString("auth_token");
    }

    /** {@code user} posts {@code text} with {@code more} fields; answers the post's id. */
    private long post(String user, String text, String more) throws Exception {
        // Only text is encoded. more is appended raw, so callers pass it pre-encoded and starting
        // with "&", as in "&privacy=1".
        return call("POST", "posts/create?" + as(user) + "&text=" + URLEncoder.encode(text, "UTF-8") + more).getJSONObject("data").getLong("id");
    }

    /** {@code user} posts a 40x30 picture with {@code text}. */
    private void picture(String user, String text) throws Exception {
        // text goes into the URL unencoded here, so callers pass it encoded, for example
        // "a%20picture".
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/posts/create?" + as(user) + "&text=" + text).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // The boundary "b" must match the delimiter lines written below. The part is named
        // "picture", which is the field the upload is read from.
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=b");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A blank 40x30 RGB image, encoded as PNG in memory.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        OutputStream out = c.getOutputStream();
        out.write("--b\r\nContent-Disposition: form-data; name=\"picture\"; filename=\"p.png\"\r\nContent-Type: image/png\r\n\r\n".getBytes());
        png.writeTo(out);
        out.write("\r\n--b--\r\n".getBytes());
        // Reading the response code sends the request; 200 means the server accepted the post.
        assertEquals(200, c.getResponseCode());
    }

    /** Logs alice in; the main screen that the app starts again on its first resume, with the host's hold on its life. */
    private ActivityController<BottomNavActivity> mainCtl() {
        // login answers the first screen, and idle lets it start its successor.
        BottomNavActivity first = login(server, "alice", "alice-pass");
        idle();
        // The successor's intent is rebuilt as a new controller and set up (created, started,
        // resumed), so the test owns that screen's lifecycle and can pause, stop and restart it.
        return Robolectric.buildActivity(BottomNavActivity.class, shadowOf(first).getNextStartedActivity()).setup();
    }

    private BottomNavActivity main() {
        return mainCtl().get();
    }

    /** Lets the main screen's delayed work (fragment commits, closing the fan) run. */
    private static void later() {
        // Advances the main looper's clock by 600 ms, so every task posted with a delay up to that
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
    }

    private static Fragment frag(FragmentActivity a, String tag) {
        // Runs pending delayed work first so that fragment commits are in place; an unknown tag
        // yields null.
        later();
        return a.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The home feed's list, once it holds {@code n} posts. */
    private static ListView home(BottomNavActivity main, int n) {
        ListView list = frag(main, "homeFragment").getView().findViewById(R.id.pagingListView);
        // Footer views, such as a loading row, are subtracted, so n counts posts only: with one
        // footer and 5 posts getCount is 6. The wait ends only on an exact match.
        waitFor(n + " posts", () -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == n);
        return list;
    }

    /** True when a shown text view under {@code v} holds {@code text}. */
    private static boolean shows(View v, String text) {
        // A hidden view hides its whole subtree, even when its texts would match.
        if (v == null || v.getVisibility() != View.VISIBLE) return false;
        // Matching uses contains, so a row whose text merely includes the string also counts.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) return true;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        }
        return false;
    }

    /** Scrolls the list to the row that shows {@code text}, once it shows, and answers that row. */
    private static View row(ListView list, String text) {
        // A one-element array lets the lambda hand back the row it found.
        View[] found = new View[1];
        waitFor("a row showing " + text, () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // A ListView only has child views for the rows on screen, so each position is
                // selected in turn and laid out before its children are searched.
                list.setSelection(i);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                // found[0] is overwritten with each child checked, so when this returns true it
                // holds the matching row.
                for (int c = 0; c < list.getChildCount(); c++) if (shows(found[0] = list.getChildAt(c), text)) return true;
            }
            return false;
        });
        return found[0];
    }

    /** The text that a count shows: none while it is hidden. */
    private static String seen(View row, int id) {
        TextView v = row.findViewById(id);
        // A hidden count reads as "", which is how tests check a count of zero.
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : "";
    }

    private static void tap(View v) {
        // performClick works on hidden views too, so visibility is asserted first.
        assertEquals(View.VISIBLE, v.getVisibility());
        // performClick answers true only when a click listener handled the click.
        assertTrue(v.performClick());
        idle();
    }

    /** Picks an item of the popup menu just shown. */
    private static void pick(int id) {
        // Only the most recent popup is used, so pick must follow the tap that opened the menu.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = popup.getMenu().findItem(id);
        assertTrue(item.isVisible());
        // The item listener is invoked directly, and the assertion above fails on hidden items.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    /** Confirms the dialog just shown. */
    private static void confirm() {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** The server's post, read under its lock. */
    private Store.Post stored(long id) {
        // Server threads change the store while the app talks to it, so reads take its lock. The
        // result is null once the post is deleted.
        synchronized (server.store) {
            return server.store.posts.get(id);
        }
    }

    @Test
    public void mainScreenTabsPanelButtonsAndFan() {
        synchronized (server.store) {
            // Set before login so that the start-up calls see the social handle.
            server.store.users.get(ALICE).social.put("twitter", "alice_tw");
        }
        BottomNavActivity main = login(server, "alice", "alice-pass");
        synchronized (server.store) {
            // Changed after the first screen but before its successor, so the start-up profile
            // data must come from a fresh request.
            server.store.users.get(ALICE).firstname = "Alicia";
        }
        main = next(main, BottomNavActivity.class);
        SessionData data = SessionData.getInstance(app());
        // The stored twitter_user gets an "@" prefix that the server value lacks.
        waitFor("start-up calls", () -> "Alicia Martin".equals(data.getPreference("full_name")) && "@alice_tw".equals(data.getPreference("twitter_user")));
        assertTrue(frag(main, "homeFragment").isVisible());

        click(main, R.id.ab_discover);
        // Discover shows a view pager and hides the fragment frame, rather than swapping a
        // fragment.
        assertEquals(View.VISIBLE, main.findViewById(R.id.viewPagerDiscover).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.content_frame).getVisibility());
        click(main, R.id.ab_stats);
        assertTrue(frag(main, "groupsFragment").isVisible());
        assertEquals(main.getString(R.string.groups), text(main, R.id.ab_profile_title));
        click(main, R.id.ab_profile);
        assertTrue(frag(main, "profileFragment").isVisible());
        assertFalse(frag(main, "groupsFragment").isVisible());
        click(main, R.id.ab_home);
        assertTrue(frag(main, "homeFragment").isVisible());

        // The notification panel is a fragment that stays added; each press of the button toggles
        // its visibility.
        NotifSummaryFragment panel = (NotifSummaryFragment) frag(main, "notificationFragment");
        click(main, R.id.ab_notif);
        assertTrue(panel.isNotificationVisible());
        click(main, R.id.ab_notif);
        assertFalse(panel.isNotificationVisible());

        click(main, R.id.ab_message);
        // Messages and search share RightPanelActivity; only the "type" extra tells them apart.
        assertEquals(RightPanelActivity.TYPE_SREEN_SIMPLE.MESSAGES, next(main, RightPanelActivity.class).getIntent().getSerializableExtra("type"));
        click(main, R.id.ab_search);
        assertEquals(RightPanelActivity.TYPE_SREEN_SIMPLE.SEARCH, next(main, RightPanelActivity.class).getIntent().getSerializableExtra("type"));
        click(main, R.id.ab_new_post);
        // The new-post button opens a fan of create options rather than a screen.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ab_create_layout).getVisibility());
        click(main, R.id.ab_create_gallery);
        RightPanelActivity create = next(main, RightPanelActivity.class);
        assertEquals(RightPanelActivity.TYPE_SREEN_SIMPLE.CREATE_POST, create.getIntent().getSerializableExtra("type"));
        // The gallery option opens the create-post panel with takeGallery set.
        assertTrue(create.getIntent().getBooleanExtra("takeGallery", false));
        later();
        // The fan closes itself on a delay, so it is only gone after later().
        assertEquals(View.GONE, main.findViewById(R.id.ab_create_layout).getVisibility());
    }

    @Test
    public void deepLinksOpenTheirScreens() throws Exception {
        long post = post("bobby", "linked", "");
        // The group name is sent as the bracketed form field group[name], percent-encoded.
        long group = call("POST", "groups?" + as("bobby") + "&group%5Bname%5D=Hikers").getJSONObject("group").getLong("id");
        // A session must exist first, so links open their screens instead of a login.
        main();
        Object[][] links = {{"post?" + post, FeedDetailScreenActivity.class, "linked"}, {"user?bobby", ProfileNewActivity.class, "Bobby Jones"},
                {"message?0", RightPanelActivity.class, "Messages"}, {"findfriends?0", ContactListActivity.class, "Carol White"},
                {"group?" + group, RightPanelActivity.class, "Hikers"}};
        for (Object[] l : links) {
            BottomNavActivity main = next(launch(Uri.parse("tsu://" + l[0])), BottomNavActivity.class);
            Activity screen = next(main, (Class<Activity>) l[1]);
            // l[2] is a text the target screen shows once its data has loaded.
            waitFor(l[0] + " showing " + l[2], () -> shows(screen.getWindow().getDecorView(), (String) l[2]));
        }
    }

    @Test
    public void homeFeedShowsPagesRefreshesAndOffersNewPosts() throws Exception {
        // Six posts are seeded oldest first; the feed lists them newest first, so "at the lake"
        // ends up on the second page.
        post("bobby", "at the lake", "&location_name=Lake&latitude=45.5&longitude=6.25");
        post("bobby", "read this", "&has_link=true&link=http://127.0.0.1/a&link_title=A%20page&link_description=About%20it");
        picture("bobby", "a%20picture");
        post("bobby", "four", "");
        long five = post("bobby", "five", "");
        post("bobby", "six", "");
        String carol = as("carol");
        // CAROL's like, comment and share each raise one count on "five".
        call("GET", "posts/like/" + five + "?" + carol);
        call("POST", "comments/" + five + "?" + carol + "&text=nice");
        call("GET", "posts/share/" + five + "?" + carol);
        ActivityController<BottomNavActivity> ctl = mainCtl();
        BottomNavActivity main = ctl.get();
        // The first page holds five posts.
        ListView list = home(main, 5);
        String[] order = {"six", "five", "four", "a picture", "read this"};
        for (int i = 0; i < order.length; i++) assertEquals(order[i], ((FeedItem) list.getItemAtPosition(i)).getContent());
        View row = row(list, "five");
        assertEquals("1", seen(row, R.id.like_count));
        assertEquals("1", seen(row, R.id.comment_count));
        assertEquals("1", seen(row, R.id.share_count));
        assertTrue(shows(row(list, "read this").findViewById(R.id.feedVideoDesc), "A page"));
        ImageView image = row(list, "a picture").findViewById(R.id.feedImage);
        waitFor("picture", () -> image.getDrawable() != null);
        assertTrue(shows(row(list, "at the lake").findViewById(R.id.location), "Lake"));

        // Scrolling through rows above has already reached the end and loaded the second page, so
        // all six are listed.
        home(main, 6);

        ctl.pause().stop();
        post("bobby", "seven", "");
        // "seven" was posted while the screen was stopped. On resume the app offers it through a
        // banner instead of inserting it.
        ctl.restart().resume();
        TextView more = main.findViewById(R.id.new_posts);
        waitFor("new posts", () -> more.getVisibility() == View.VISIBLE);
        assertEquals(main.getString(R.string.new_post), more.getText().toString());
        // Tapping the banner loads the new posts at the top.
        tap(more);
        waitFor("seven", () -> shows(list.getChildAt(0), "seven"));
        post("bobby", "eight", "");
        // Pull-to-refresh is the other way to fetch "eight".
        pull(main.findViewById(R.id.ptr_layout));
        waitFor("eight", () -> shows(list.getChildAt(0), "eight"));
        List<Long> newest;
        synchronized (server.store) {
            // CAROL's posts, including her share of "five", are filtered out to match what the
            // home feed lists. Sorting on -ts puts the newest first.
            newest = server.store.posts.values().stream().filter(p -> p.user != CAROL).sorted(Comparator.comparingLong(p -> -p.ts)).map(p -> p.id).toList();
        }
        // After the refresh the list holds only a first page of five again.
        home(main, 5);
        for (int i = 0; i < 5; i++) assertEquals((long) newest.get(i), ((FeedItem) list.getItemAtPosition(i)).getId());
    }

    @Test
    public void likeAndUnlikeFromARow() throws Exception {
        long id = post("bobby", "like me", "");
        ListView list = home(main(), 1);
        View row = row(list, "like me");
        tap(row.findViewById(R.id.likeBtn));
        // The server records the like under ALICE's id; the row count updates without reloading
        // the list.
        waitFor("like", () -> stored(id).likes.containsKey(ALICE));
        assertEquals("1", seen(row, R.id.like_count));
        tap(row.findViewById(R.id.likeBtn));
        waitFor("unlike", () -> stored(id).likes.isEmpty());
        // Unliking back to zero hides the count, so it reads "".
        assertEquals("", seen(row, R.id.like_count));
    }

    @Test
    public void shareOnTheNetworkAndThroughAnotherApp() throws Exception {
        long id = post("bobby", "share me", "");
        BottomNavActivity main = main();
        View row = row(home(main, 1), "share me");
        tap(row.findViewById(R.id.shareBtn));
        // Picking the network option reposts on the server as a new post whose orig is the shared
        // post's id.
        pick(R.id.share_tsu);
        waitFor("share", () -> {
            synchronized (server.store) {
                return server.store.posts.values().stream().anyMatch(p -> p.orig == id && p.user == ALICE);
            }
        });
        assertEquals("1", seen(row, R.id.share_count));
        tap(row.findViewById(R.id.shareBtn));
        // No menu item is picked here; the tap's next started activity is already the system
        // chooser.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text is the share_url string followed by author username, "/" and post id.
        assertEquals(main.getString(R.string.share_url) + "bobby/" + id, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteUnshareAndReportFromTheMoreMenu() throws Exception {
        long theirs = post("bobby", "theirs", ""), mine = post("alice", "mine", "");
        // ALICE shares CAROL's post, so the feed holds three rows: two posts and one share.
        call("GET", "posts/share/" + post("carol", "carols", "") + "?" + as("alice"));
        BottomNavActivity main = main();
        ListView list = home(main, 3);

        tap(row(list, "theirs").findViewById(R.id.moreActionsBtn));
        // On someone else's post the menu hides delete.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete).isVisible());
        pick(R.id.report);
        // Report opens a second menu; report3 is stored as a nature of 3, read back from the store
        // as a Long.
        pick(R.id.report3);
        waitFor("report", () -> {
            synchronized (server.store) {
                return server.store.reports.stream().anyMatch(r -> r.get("reportable_id").equals(theirs) && r.get("nature").equals(3L));
            }
        });

        tap(row(list, "carols").findViewById(R.id.moreActionsBtn));
        // On one's own share the delete item is retitled unshare.
        assertEquals(app().getString(R.string.unshare), ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.delete).getTitle());
        pick(R.id.delete);
        confirm();
        waitFor("unshare", () -> {
            synchronized (server.store) {
                // Unsharing removes the share post, so no post with a nonzero orig remains.
                return server.store.posts.values().stream().noneMatch(p -> p.orig != 0);
            }
        });

        tap(row(list, "mine").findViewById(R.id.moreActionsBtn));
        // On one's own post report is hidden instead.
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.report).isVisible());
        pick(R.id.delete);
        confirm();
        waitFor("delete", () -> stored(mine) == null);
        // Only "theirs" remains: the share and the own post are gone.
        home(main, 1);
    }

    @Test
    public void editOwnPostAndMakeItPublic() throws Exception {
        // privacy=1 makes the post private; the edit below must keep that.
        long id = post("alice", "draft", "&privacy=1");
        BottomNavActivity main = main();
        ListView list = home(main, 1);
        tap(row(list, "draft").findViewById(R.id.moreActionsBtn));
        pick(R.id.edit);
        RightPanelActivity edit = next(main, RightPanelActivity.class);
        // The editor is filled asynchronously, so the test waits for the old text before typing.
        waitFor("text to edit", () -> "draft".equals(text(edit, R.id.postContent)));
        type(edit, R.id.postContent, "final");
        click(edit, R.id.publish);
        // Publishing finishes the editor once the server answers.
        waitFor("edit", edit::isFinishing);
        assertEquals("final", stored(id).content);
        assertEquals(1, stored(id).privacy);
        View row = row(list, "final");

        // The privacy icon shows only on non-public posts; tapping it offers a privacy menu.
        tap(row.findViewById(R.id.privacy_status));
        pick(R.id.public_post);
        waitFor("public", () -> stored(id).privacy == 0);
        // After the post becomes public (privacy 0) the icon is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.privacy_status).getVisibility());
    }

    @Test
    public void followTheAuthorOfASharedPost() throws Exception {
        // The shared post's author is CAROL, whom ALICE doesn't follow, so its row offers follow.
        call("GET", "posts/share/" + post("carol", "by carol", "") + "?" + as("bobby"));
        post("bobby", "by bobby", "");
        ListView list = home(main(), 2);
        // The row by the sharer shows no follow button.
        assertEquals(View.GONE, row(list, "by bobby").findViewById(R.id.follow).getVisibility());
        TextView follow = row(list, "by carol").findViewById(R.id.follow);
        tap(follow);
        // The label switches to following at once, before the server has answered.
        assertEquals(app().getString(R.string.following), follow.getText().toString());
        waitFor("follow", () -> {
            synchronized (server.store) {
                return server.store.users.get(ALICE).following.contains(CAROL);
            }
        });
    }

    @Test
    public void openPicturePageAndPlace() throws Exception {
        post("bobby", "at the lake", "&location_name=Lake&latitude=45.5&longitude=6.25");
        // The link points at the stub server, so loading it needs no outside network.
        String page = "http://127.0.0.1:" + server.port() + "/a";
        post("bobby", "read this", "&has_link=true&link=" + page + "&link_title=A%20page&link_description=About%20it");
        picture("bobby", "a%20picture");
        BottomNavActivity main = main();
        ListView list = home(main, 3);

        tap(row(list, "a picture").findViewById(R.id.feedImage));
        FeedDetailScreenActivity detail = next(main, FeedDetailScreenActivity.class);
        waitFor("post", () -> shows(detail.getWindow().getDecorView(), "a picture"));
        // The detail screen's picture opens the full picture screen.
        click(detail, R.id.feedImage);
        PictureDetailsActivity picture = next(detail, PictureDetailsActivity.class);
        waitFor("picture", () -> ((ImageView) picture.findViewById(R.id.imageView)).getDrawable() != null);
        // Tapping anywhere on the picture screen closes it.
        click(picture, R.id.topLevelLayout);
        assertTrue(picture.isFinishing());

        tap(row(list, "read this").findViewById(R.id.feedVideoDesc));
        WebViewActivity web = next(main, WebViewActivity.class);
        // The link description opens the in-app web view on the post's link.
        assertEquals(page, shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        tap(row(list, "at the lake").findViewById(R.id.location));
        Intent maps = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The location opens a map URL through ACTION_VIEW, with the post's latitude and longitude
        // joined by "+".
        assertEquals("http://maps.google.com/maps?z=12&t=m&q=loc:45.5+6.25", maps.getDataString());
    }

    private static void pull(View v) throws Exception {
        long t = SystemClock.uptimeMillis();
        // A drag starts at y=100, then moves down in 40 px steps (110, 150, … 870) and lifts at
        // 900, each event stamped t+y. This is far enough to trigger a refresh.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 900; y += 40) v.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // A device ends the spinner's move when it draws its last frame; Robolectric draws none.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // It is called on every child because the spinner is one of them. Ending its animation
        // lets the refresh go on.
        for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) end.invoke(((ViewGroup) v).getChildAt(i));
        idle();
    }

}
