/*
 * Tests of a post's detail screen and of the links in post and message text, run with the app
 * logged in against the stub server. Data is set up as another client would do it: call sends a
 * bare HTTP request, token logs a user in for an access token, and post creates a post. The app
 * sees that data only through its own fetches. main returns the main screen the user actually
 * sees, and openFirst taps the home feed's top row. choose, tap and pull act on popups, text links
 * and the refresh layout the way touches would. Each test checks both the screens and the server's
 * store, reading the store under its lock.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.WebViewActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.message.MessageConversationListActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.views.ExpandableLinkTextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import stubs.server.Server;
import stubs.server.Store;

/** A post's detail: comments and replies, likes, who liked, hashtags, mentions and links. */
@RunWith(RobolectricTestRunner.class)
public class PostDetailTest extends AppTest {


    /** Calls the server as another client would (query parameters, no body); returns its JSON answer. */
    static JSONObject call(Server server, String method, String path) throws Exception {
        // Every path is relative to /api/v1/ on the loopback address and the server's port; all
        // arguments go in the query string.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + path).openConnection();
        // HttpURLConnection's setRequestMethod rejects PATCH, so PATCH goes out as POST, with the
        // real method named in X-HTTP-Method-Override; every other method is sent as itself, with
        // the header repeating it.
        c.setRequestMethod(method.equals("PATCH") ? "POST" : method);
        c.setRequestProperty("X-HTTP-Method-Override", method);
        // Below 400 the normal stream is read; at 400 or above getInputStream would throw, so the
        // error stream is read, and error answers are parsed as JSON too.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static String token(Server server, String user) throws Exception {
        // Logs in with the user name followed by "-pass" as the password, e.g. "alice" and
        // "alice-pass", and returns data.auth_token.
        return call(server, "POST", "user/login?login=" + user + "&password=" + user + "-pass").getJSONObject("data").getString("auth_token");
    }

    private static String enc(String s) throws Exception {
        // Encoding keeps spaces, '#' and '@' intact in a query string, e.g. "#beach" becomes
        // "%23beach".
        return URLEncoder.encode(s, "UTF-8");
    }

    /** {@code user} posts {@code text} (over HTTP) and the new post's id is returned. */
    static long post(Server server, String user, String text) throws Exception {
        // Every call logs the user in again for a fresh token before creating the post.
        return call(server, "POST", "posts/create?access_token=" + token(server, user) + "&text=" + enc(text)).getJSONObject("data").getLong("id");
    }

    /**
     * Logs {@code user} in and returns the main screen. Its first resume starts it again (the
     * stored "lastclean" time is still 0); the new one is the one the user sees.
     */
    static BottomNavActivity main(Server server, String user) {
        BottomNavActivity main = login(server, user, user + "-pass");
        main = main.isFinishing() ? next(main, BottomNavActivity.class) : main;
        // Gives the main looper 400 ms of clock time, so delayed work posted after the start runs
        // before the test touches the screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        return main;
    }

    /** Taps the author of the home feed's first post: the profile that opens. */
    static ProfileNewActivity authorProfile(BottomNavActivity main) {
        ListView home = main.findViewById(R.id.pagingListView);
        waitFor("home feed", () -> home.getChildCount() > 0);
        // performClick returns true only when a click listener ran, so the assertion fails if the
        // author view has none.
        assertTrue(home.getChildAt(0).findViewById(R.id.feedUser).performClick());
        return next(main, ProfileNewActivity.class);
    }

    /** The home feed's list once it shows posts. */
    private static ListView home(BottomNavActivity main) {
        ListView list = main.findViewById(R.id.pagingListView);
        // Waits for an adapter holding at least one post.
        waitFor("home feed", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    /** Taps the home feed's first row: the post's detail screen. */
    private static FeedDetailScreenActivity openFirst(BottomNavActivity main) {
        ListView list = home(main);
        // A null view with position 0 reaches the list's item-click listener as a tap on the top
        // row would.
        list.performItemClick(null, 0, 0);
        return next(main, FeedDetailScreenActivity.class);
    }

    private static String content(ExpandableLinkTextView v) {
        return v.content.getText().toString();
    }

    private static LinearLayout comments(FeedDetailScreenActivity fd) {
        return fd.findViewById(R.id.commentsLayout);
    }

    /** Chooses an item of the popup menu shown last, as a tap on it does. */
    static void choose(int item) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The item is handed straight to the popup's listener; findItem returns null if the menu
        // has no such item. Idling afterwards lets the choice's work run.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    private Store.Comment stored(String body) {
        synchronized (server.store) {
            // Returns the first stored comment with that exact body, or null when none is left,
            // which is how a deletion is checked.
            return server.store.comments.values().stream().filter(c -> c.body.equals(body)).findFirst().orElse(null);
        }
    }

    @Test
    public void feedRowOpensPostWithCommentsAndOlderOnes() throws Exception {
        long id = post(server, "bobby", "Sunny day");
        String t = token(server, "bobby");
        // Bobby writes 27 comments, c1 to c27, in that order.
        for (int i = 1; i <= 27; i++) call(server, "POST", "comments/" + id + "?access_token=" + t + "&text=c" + i);
        BottomNavActivity main = main(server, "alice");
        FeedDetailScreenActivity fd = openFirst(main);
        waitFor("comments", () -> comments(fd).getChildCount() == 25);
        assertEquals("Sunny day", content(fd.findViewById(R.id.feedContent)));
        // Only the 25 newest are shown, c3 to c27, oldest at the top; c1 and c2 stay unloaded (27
        // - 25 = 2).
        assertEquals("c3", content(comments(fd).getChildAt(0).findViewById(R.id.contentComment)));
        click(fd, R.id.view_more_comments_layout);
        waitFor("older comments", () -> comments(fd).getChildCount() == 27);
        // Loading the older ones puts c1 at the top, and the button must disappear once nothing is
        // left to load.
        assertEquals("c1", content(comments(fd).getChildAt(0).findViewById(R.id.contentComment)));
        assertEquals(View.GONE, fd.findViewById(R.id.view_more_comments_layout).getVisibility());
        // a new comment is added to all those listed, and to the count
        type(fd, R.id.commentsBox, "New");
        click(fd, R.id.commentsPostBtn);
        waitFor("new comment", () -> content(comments(fd).getChildAt(comments(fd).getChildCount() - 1).findViewById(R.id.contentComment)).equals("New"));
        assertEquals(28, comments(fd).getChildCount());
        // The count shown is 27 + 1 = 28.
        assertEquals("28", text(fd, R.id.comment_count));

        // Tapping the home row's comment count must open the detail afresh, again with 25
        // comments.
        assertTrue(home(main).getChildAt(0).findViewById(R.id.comment_count).performClick());
        FeedDetailScreenActivity again = next(main, FeedDetailScreenActivity.class);
        waitFor("post again", () -> comments(again).getChildCount() == 25);
    }

    @Test
    public void commentAndReplyAreStoredAndRepliesListed() throws Exception {
        long id = post(server, "bobby", "Lunch?");
        call(server, "POST", "comments/" + id + "?access_token=" + token(server, "bobby") + "&text=Pizza");
        BottomNavActivity main = main(server, "alice");
        FeedDetailScreenActivity fd = openFirst(main);
        waitFor("comment", () -> comments(fd).getChildCount() == 1);
        type(fd, R.id.commentsBox, "Yes please");
        click(fd, R.id.commentsPostBtn);
        waitFor("new comment", () -> comments(fd).getChildCount() == 2);
        assertEquals("Yes please", content(comments(fd).getChildAt(1).findViewById(R.id.contentComment)));
        assertEquals(id, stored("Yes please").post);

        View pizza = comments(fd).getChildAt(0);
        assertTrue(pizza.findViewById(R.id.moreActionsCommentBtn).performClick());
        // Choosing reply on Pizza makes the next post from the comments box a reply to it.
        choose(R.id.reply);
        type(fd, R.id.commentsBox, "Sure");
        click(fd, R.id.commentsPostBtn);
        LinearLayout replies = pizza.findViewById(R.id.replies);
        waitFor("reply", () -> replies.getChildCount() == 1);
        // The reply must be stored with Pizza's id as its parent.
        assertEquals(stored("Pizza").id, stored("Sure").parent);

        FeedDetailScreenActivity again = openFirst(main);
        waitFor("comments", () -> comments(again).getChildCount() == 2);
        View shown = comments(again).getChildAt(0);
        // On a fresh open the reply itself is not loaded; only the singular "View reply" link
        // shows.
        assertEquals("View reply", ((TextView) shown.findViewById(R.id.view_replies)).getText().toString());
        assertTrue(shown.findViewById(R.id.view_replies).performClick());
        LinearLayout listed = shown.findViewById(R.id.replies);
        waitFor("replies", () -> listed.getChildCount() == 1);
        assertEquals("Sure", content(listed.getChildAt(0).findViewById(R.id.contentComment)));
    }

    @Test
    public void commentIsLikedReportedAndOwnCommentAndReplyDeleted() throws Exception {
        long id = post(server, "bobby", "Lunch?");
        // The new comment's id is read from data.id in the server's answer.
        long pizza = call(server, "POST", "comments/" + id + "?access_token=" + token(server, "bobby") + "&text=Pizza").getJSONObject("data").getLong("id");
        String t = token(server, "alice");
        call(server, "POST", "comments/" + id + "?access_token=" + t + "&text=Mine");
        // Alice replies to Bobby's Pizza comment, so the reply can be deleted later from its
        // thread.
        call(server, "POST", "comments/reply/" + pizza + "?access_token=" + t + "&text=Re");
        FeedDetailScreenActivity fd = openFirst(main(server, "alice"));
        waitFor("comments", () -> comments(fd).getChildCount() == 2);
        // Row 0 is Bobby's Pizza comment and row 1 is Alice's own.
        View first = comments(fd).getChildAt(0), mine = comments(fd).getChildAt(1);

        assertTrue(first.findViewById(R.id.likeBtnComment).performClick());
        waitFor("like stored", () -> stored("Pizza").likes.size() == 1);
        // The like must reach the store and show as a count of 1.
        assertEquals("1", ((TextView) first.findViewById(R.id.likeCommentCount)).getText().toString());

        assertTrue(first.findViewById(R.id.moreActionsCommentBtn).performClick());
        choose(R.id.report);
        // Report opens the reasons menu; choosing the first reason must store one report of type
        // comment for Pizza's id.
        choose(R.id.report1);
        waitFor("report", () -> { synchronized (server.store) { return server.store.reports.size() == 1; } });
        synchronized (server.store) {
            assertEquals("comment", server.store.reports.get(0).get("type"));
            assertEquals(pizza, server.store.reports.get(0).get("reportable_id"));
        }
        // reason 11 asks for the owner's e-mail
        assertTrue(first.findViewById(R.id.moreActionsCommentBtn).performClick());
        choose(R.id.report);
        choose(R.id.report11);
        // This reason opens a dialog whose view is an EditText for the address.
        AlertDialog mail = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(mail).getView()).setText("owner@example.org");
        mail.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("report 11", () -> { synchronized (server.store) { return server.store.reports.size() == 2; } });
        synchronized (server.store) {
            // Map.of equality requires exactly these five keys; the numbers are Long, so the
            // stored values must be Longs to compare equal.
            assertEquals(java.util.Map.of("reporter", 1L, "reportable_id", pizza, "type", "comment", "nature", 11L, "additional_field", "owner@example.org"),
                    server.store.reports.get(1));
        }

        assertTrue(mine.findViewById(R.id.moreActionsCommentBtn).performClick());
        choose(R.id.delete);
        // Deleting Alice's own comment must remove both its row and its stored record.
        waitFor("comment deleted", () -> comments(fd).getChildCount() == 1);
        assertNull(stored("Mine"));

        // The reply is not loaded until its link is tapped; it can then be deleted from its
        // thread.
        assertTrue(first.findViewById(R.id.view_replies).performClick());
        LinearLayout replies = first.findViewById(R.id.replies);
        waitFor("replies", () -> replies.getChildCount() == 1);
        assertTrue(replies.getChildAt(0).findViewById(R.id.moreActionsCommentBtn).performClick());
        choose(R.id.delete);
        waitFor("reply deleted", () -> replies.getChildCount() == 0);
        assertNull(stored("Re"));
    }

    @Test
    public void deletedAndPrivatePostsShowTheirMessages() throws Exception {
        // Both posts are Alice's; Carol's home feed lists them before either one is changed.
        long kept = post(server, "alice", "Going out"), gone = post(server, "alice", "Gone soon");
        BottomNavActivity main = main(server, "carol");
        ListView list = home(main);
        String t = token(server, "alice");
        // The changes happen after the feed is shown, so the rows are stale when tapped.
        call(server, "DELETE", "posts/" + gone + "?access_token=" + t);
        call(server, "PATCH", "posts/" + kept + "/privacy?privacy=1&access_token=" + t);
        // Row 0 is the newer post, the one just deleted.
        list.performItemClick(null, 0, 0);
        FeedDetailScreenActivity deleted = next(main, FeedDetailScreenActivity.class);
        // A 404 answer must make the detail screen finish itself with the deleted-post toast.
        waitFor("404", deleted::isFinishing);
        assertEquals(main.getString(R.string.sry_post_deleted), ShadowToast.getTextOfLatestToast());
        // Row 1 is the post just made private; a 403 answer gives the private-post toast.
        list.performItemClick(null, 1, 0);
        FeedDetailScreenActivity hidden = next(main, FeedDetailScreenActivity.class);
        waitFor("403", hidden::isFinishing);
        assertEquals(main.getString(R.string.sry_post_private), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeCountListsWhoLiked() throws Exception {
        long id = post(server, "bobby", "Like me");
        // Carol likes first and Alice second, both through GET requests.
        call(server, "GET", "posts/like/" + id + "?access_token=" + token(server, "carol"));
        call(server, "GET", "posts/like/" + id + "?access_token=" + token(server, "alice"));
        FeedDetailScreenActivity fd = openFirst(main(server, "alice"));
        waitFor("post", () -> text(fd, R.id.like_count).equals("2"));
        click(fd, R.id.like_count);
        RightPanelActivity likes = next(fd, RightPanelActivity.class);
        ListView list = likes.findViewById(R.id.pagingListView);
        waitFor("likers", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Alice must be listed first even though Carol liked the post first.
        assertEquals("alice", ((JSONObject) list.getAdapter().getItem(0)).getString("username"));
        assertEquals("carol", ((JSONObject) list.getAdapter().getItem(1)).getString("username"));
    }

    /** Taps the link span of {@code tv} that shows {@code link}, some time after it was drawn. */
    private static void tap(TextView tv, String link) {
        System.gc();
        Spanned text = (Spanned) tv.getText();
        for (ClickableSpan span : text.getSpans(0, text.length(), ClickableSpan.class)) {
            // A span is matched by the exact text it covers, and only the first match is clicked.
            if (text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(link)) {
                span.onClick(tv);
                idle();
                return;
            }
        }
        // The failure message includes the whole text, to show which links were there.
        fail("no link " + link + " in " + text);
    }

    /** Pulls {@code layout} down from its top, as a finger does. */
    private static void pull(ViewGroup layout) throws Exception {
        long t = SystemClock.uptimeMillis();
        // A finger goes down at y 10 and moves down in 40-pixel steps to y 640 before lifting;
        // every event carries the same time t.
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 40; y <= 640; y += 40) layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 640, 0));
        // One second of main-looper time lets the spinner's animation run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A device ends the spinner's move, which starts the refresh, when it draws its last
        // frame; Robolectric draws none.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        // onAnimationEnd is protected in View, so it is made accessible and called on every child
        // of the layout.
        for (int i = 0; i < layout.getChildCount(); i++) end.invoke(layout.getChildAt(i));
        idle();
    }

    private static int rows(ListView list) {
        // Counts adapter items without the footer rows; a list with no adapter counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void hashtagMentionAndLinkInPostText() throws Exception {
        // The 11 "Day" posts plus the mention post make 12 posts tagged #beach.
        for (int i = 1; i <= 11; i++) post(server, "bobby", "Day " + i + " #beach");
        String url = "http://127.0.0.1:" + server.port() + "/page";
        post(server, "bobby", "Off to #beach with @carol " + url);
        FeedDetailScreenActivity fd = openFirst(main(server, "alice"));
        TextView content = ((ExpandableLinkTextView) fd.findViewById(R.id.feedContent)).content;
        waitFor("post", () -> content.getText().length() > 0);

        tap(content, "#beach");
        RightPanelActivity tag = next(fd, RightPanelActivity.class);
        ListView list = tag.findViewById(R.id.pagingListView);
        // The first page of tagged posts holds 10.
        waitFor("tagged posts", () -> rows(list) == 10);
        // Selecting row 9, the last one loaded, should load the next page and bring the count to
        // all 12.
        list.setSelection(9);
        waitFor("next page", () -> rows(list) == 12);
        // Carol's new tagged post reaches the list only through a pull to refresh, which makes 13.
        post(server, "carol", "Me too #beach");
        // The list is brought back to its top before the pull starts.
        list.setSelection(0);
        idle();
        pull(tag.findViewById(R.id.ptr_layout));
        waitFor("refreshed", () -> rows(list) == 13);

        tap(content, "@carol");
        ProfileNewActivity profile = next(fd, ProfileNewActivity.class);
        waitFor("profile", () -> profile.findViewById(R.id.profile_name) != null && text(profile, R.id.profile_name).equals("Carol White"));

        tap(content, url);
        next(fd, WebViewActivity.class);
        // The link must open the web view screen and leave its URL as SessionData's current URL.
        assertEquals(url, SessionData.getInstance(app()).getCurrentUrl());
    }

    @Test
    public void hashtagInMessageOpensItsPosts() throws Exception {
        post(server, "bobby", "Sand #beach");
        long alice;
        synchronized (server.store) {
            // Alice's id is read under the store's lock.
            alice = server.store.users.values().stream().filter(u -> u.username.equals("alice")).findFirst().get().id;
        }
        // The message is sent as form parameters named message[recipient_id] and message[body].
        call(server, "POST", "messages/create?access_token=" + token(server, "bobby") + "&message[recipient_id]=" + alice + "&message[body]=" + enc("See #beach"));
        BottomNavActivity main = main(server, "alice");
        click(main, R.id.ab_message);
        RightPanelActivity inbox = next(main, RightPanelActivity.class);
        ListView list = inbox.findViewById(R.id.pagingListView);
        waitFor("inbox", () -> list.getChildCount() > 0 && rows(list) == 1);
        list.getChildAt(0).performClick();
        MessageConversationListActivity chat = next(inbox, MessageConversationListActivity.class);
        ListView talk = chat.findViewById(R.id.pagingListViewInverse);
        waitFor("message", () -> talk.getChildCount() > 0 && rows(talk) == 1);
        // The first row after the list's headers is the message, and its textView1 holds the body
        // with the hashtag.
        tap(talk.getChildAt(talk.getHeaderViewsCount()).findViewById(R.id.textView1), "#beach");
        RightPanelActivity tag = next(chat, RightPanelActivity.class);
        ListView posts = tag.findViewById(R.id.pagingListView);
        // The tag screen opened from a message must list the single post tagged #beach.
        waitFor("tagged posts", () -> rows(posts) == 1);
    }
}
