package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.RightPanelPagerActivity;
import com.fennera.tsu.views.PagingRecyclerView;
import com.fennera.tsu.views.adapter.HeaderRecyclerViewAdapter;
import com.google.gson.JsonParser;
import com.nispok.snackbar.Snackbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import stubs.server.Server;
import stubs.server.Store;

/** Groups: the groups tab, creating and editing a group, its page, joining, invitations and admins. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {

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
    public void createGroupAfterTermsWithPictureAndSettings() throws Exception {
        BottomNavActivity main = login(server, "alice", "alice-pass");
        click(main, R.id.ab_stats);
        click(main, R.id.ab_create_group);
        RightPanelActivity terms = next(main, RightPanelActivity.class);
        click(terms, R.id.btn_accept);
        RightPanelActivity form = next(terms, RightPanelActivity.class);
        click(form, R.id.top_toolbar_create);
        assertEquals(app().getString(R.string.error_group_need_name), snack(form));

        type(form, R.id.text_name, "Hikers");
        type(form, R.id.text_desc, "Walks on weekends");
        click(form, R.id.container_closed_group);
        click(form, R.id.container_list);
        Spinner languages = (Spinner) form.findViewById(R.id.spinner_languages);
        for (int i = 0; i < languages.getCount(); i++) if ("French".equals(languages.getItemAtPosition(i))) languages.setSelection(i);
        click(form, R.id.image_photo);
        pickPicture(form);
        click(form, R.id.top_toolbar_create);
        await(form, RightPanelPagerActivity.class);
        synchronized (server.store) {
            Store.Group g = server.store.groups.values().iterator().next();
            assertEquals("Hikers", g.name);
            assertEquals("Walks on weekends", g.description);
            assertEquals("restricted", g.visibility);
            assertEquals("list", g.layout);
            assertEquals("fr", g.language);
            assertTrue(server.store.media.containsKey(g.picture.replace("/media/", "")));
            assertEquals(id("alice"), g.owner);
        }
    }

    @Test
    public void groupsTabListsSuggestionsJoinsDismissesAndOpensGroup() {
        long runners = group("bobby", "Runners", "open"), chess = group("bobby", "Chess", "restricted");
        long bakers = group("carol", "Bakers", "open");
        BottomNavActivity main = groupsTab("alice", "alice-pass");
        waitFor("suggestions", () -> row(main, "Bakers") != null);
        assertEquals(3, rows(main).size());

        row(main, "Runners").findViewById(R.id.btn_accept).performClick();
        waitFor("joined", () -> tab(main, app().getString(R.string.my_groups)) != null);
        row(main, "Chess").findViewById(R.id.btn_accept).performClick();
        row(main, "Bakers").findViewById(R.id.btn_decline).performClick();
        waitFor("answers", () -> row(main, "Bakers") == null && row(main, "Chess") == null);
        synchronized (server.store) {
            assertEquals("accepted", member(runners, "alice").status);
            assertEquals("pending", member(chess, "alice").status);
            assertTrue(server.store.groups.get(bakers).dismissed.contains(id("alice")));
        }

        long swimmers = group("carol", "Swimmers", "open");
        tab(main, app().getString(R.string.discover)).performClick();
        pull(main);
        waitFor("refreshed", () -> row(main, "Swimmers") != null);
        tab(main, app().getString(R.string.my_groups)).performClick();
        row(main, "Runners").performClick();
        RightPanelActivity page = next(main, RightPanelActivity.class);
        waitFor("group page", () -> text(page, R.id.top_toolbar_title).equals("Runners"));
    }

    @Test
    public void invitationsAreAcceptedOrRefusedFromPendingTab() {
        long runners = group("bobby", "Runners", "open"), chess = group("bobby", "Chess", "restricted");
        invite("bobby", runners, "alice", null);
        invite("bobby", chess, "alice", null);
        BottomNavActivity main = groupsTab("alice", "alice-pass");
        waitFor("pending tab", () -> tab(main, app().getString(R.string.pending)) != null && rows(main).size() == 2);
        assertEquals(app().getString(R.string.join), label(row(main, "Runners"), R.id.btn_accept));
        row(main, "Runners").findViewById(R.id.btn_accept).performClick();
        waitFor("my groups", () -> tab(main, app().getString(R.string.my_groups)) != null && row(main, "Runners") != null);
        tab(main, app().getString(R.string.pending)).performClick();
        row(main, "Chess").findViewById(R.id.btn_decline).performClick();
        waitFor("refused", () -> tab(main, app().getString(R.string.pending)) == null);
        synchronized (server.store) {
            assertEquals("accepted", member(runners, "alice").status);
            assertEquals("refused", member(chess, "alice").status);
        }
    }

    @Test
    public void groupPageShowsPostsPagedAsListOrGridMembersAndTakesAPost() {
        long runners = group("alice", "Runners", "open");
        call(server, "bobby", "POST", "groups/" + runners + "/memberships", "{}");
        for (int i = 1; i <= 12; i++) call(server, "bobby", "POST", "groups/" + runners + "/posts", "{\"post\":{\"content\":\"Run " + i + "\"}}");
        BottomNavActivity main = groupsTab("alice", "alice-pass");
        waitFor("my groups", () -> row(main, "Runners") != null);
        row(main, "Runners").performClick();
        RightPanelActivity page = next(main, RightPanelActivity.class);
        PagingRecyclerView list = (PagingRecyclerView) page.findViewById(R.id.list);
        waitFor("posts", () -> shown(page, "Run 12") && count(list) == 10);
        while (count(list) < 12 && list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight());
            settle(page);
        }
        waitFor("older posts", () -> count(list) == 12);
        list.scrollToPosition(0);
        settle(page);
        click(page, R.id.btn_grid);
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        click(page, R.id.btn_members);
        waitFor("members", () -> shown(page, "Bobby Jones") && shown(page, "Alice Martin"));

        click(page, R.id.btn_list);
        click(page, R.id.btn_post);
        RightPanelActivity post = next(page, RightPanelActivity.class);
        type(post, R.id.postContent, "Run together on Sunday");
        click(post, R.id.publish);
        waitFor("posted", () -> post.isFinishing());
        waitFor("post in group", () -> shown(page, "Run together on Sunday"));
        synchronized (server.store) {
            assertTrue(server.store.posts.values().stream().anyMatch(p -> p.group == runners && p.user == id("alice")
                    && "Run together on Sunday".equals(p.content)));
        }
    }

    /** Logs in and opens the groups tab (the main screen restarts itself on its first start). */
    private BottomNavActivity groupsTab(String username, String password) {
        BottomNavActivity main = next(login(server, username, password), BottomNavActivity.class);
        click(main, R.id.ab_stats);
        settle(main);
        return main;
    }

    /** Lets a second pass and draws the screen, as on the device: delayed steps, scrolls and animations end. */
    private static void settle(Activity screen) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View d = screen.getWindow().getDecorView();
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        idle();
    }

    /** The screen that {@code from} starts once the server has answered. */
    private static <T extends Activity> T await(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        return next(from, type);
    }

    /** Picks a new picture from the gallery in the popup just opened, through the editor stand-in. */
    private static void pickPicture(Activity screen) throws Exception {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.gallery));
        File photo = new File(app().getCacheDir(), "group.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = shadowOf(screen).getNextStartedActivity();
        Activity editor = Robolectric.buildActivity(FeatherActivity.class, edit).setup().get();
        shadowOf(screen).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** {@code owner} creates a group through the server: its id. */
    private long group(String owner, String name, String visibility) {
        String answer = call(server, owner, "POST", "groups", "{\"group\":{\"name\":\"" + name + "\",\"visibility\":\"" + visibility + "\"}}");
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("group").get("id").getAsLong();
    }

    /** {@code by} invites {@code username} into the group, with the role given (or as a member). */
    private void invite(String by, long group, String username, String role) {
        call(server, by, "POST", "groups/" + group + "/memberships", "{\"membership\":{\"user_id\":" + id(username)
                + (role == null ? "" : ",\"role\":\"" + role + "\"") + "}}");
    }

    /** The number of posts or members the list holds. */
    private static int count(PagingRecyclerView list) {
        return ((HeaderRecyclerViewAdapter) list.getAdapter()).getBasicItemCount();
    }

    /** Whether a text shows on the screen. */
    private static boolean shown(Activity screen, String text) {
        settle(screen);
        List<View> l = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown(), l);
        return !l.isEmpty();
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Store.Member member(long group, String username) {
        return server.store.members.values().stream().filter(m -> m.group == group && m.user == id(username)).findFirst().orElse(null);
    }

    /** The group rows on screen (in the tab shown). */
    private static List<View> rows(Activity screen) {
        settle(screen);
        List<View> l = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), v -> v.getId() == R.id.text_name && v.getParent().getParent() instanceof View
                && ((View) v.getParent().getParent()).findViewById(R.id.btn_accept) != null && v.isShown() && v.getGlobalVisibleRect(new Rect()), l);
        l.replaceAll(v -> (View) v.getParent().getParent());
        return l;
    }

    /** The row on screen of the group of that name, or null. */
    private static View row(Activity screen, String name) {
        return rows(screen).stream().filter(r -> ((TextView) r.findViewById(R.id.text_name)).getText().toString().equals(name)).findFirst().orElse(null);
    }

    /** The tab of that title, or null. */
    private static View tab(Activity screen, String title) {
        settle(screen);
        List<View> l = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()) && v.isShown(), l);
        View v = l.isEmpty() ? null : l.get(0);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** Pulls the list shown to refresh it. */
    private static void pull(Activity screen) {
        List<View> l = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), v -> v instanceof SwipeRefreshLayout && v.isShown() && v.getGlobalVisibleRect(new Rect()), l);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(l.get(0), "mListener").onRefresh();
    }

    private static void collect(View v, Predicate<View> test, List<View> into) {
        if (test.test(v)) into.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), test, into);
    }

    /** The text of the snackbar the screen shows, or null. */
    private static String snack(Activity screen) {
        idle();
        List<View> l = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), v -> v instanceof Snackbar, l);
        return l.isEmpty() ? null : ((Snackbar) l.get(l.size() - 1)).getText().toString();
    }


    private long id(String username) {
        return server.store.users.values().stream().filter(u -> u.username.equals(username)).findFirst().get().id;
    }
}
