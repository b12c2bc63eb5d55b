/*
 * Drives the app's group features end to end under Robolectric against a stub server, checking
 * both what the screens show and what the server's store ends up holding. Each test seeds groups,
 * memberships or invitations by calling the server directly, logs a user in, and works the UI with
 * clicks and typed text. It then waits for the asynchronous answers before it reads the store,
 * always inside synchronized(server.store). The private helpers find rows, tabs, snackbars and
 * popups by walking the decor view tree. Most of them call settle first, so that delayed steps,
 * layout and drawing have run before the tree is searched.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.RightPanelPagerActivity;
import com.fennera.tsu.views.PagingRecyclerView;
import com.fennera.tsu.views.adapter.HeaderRecyclerViewAdapter;
import com.google.gson.JsonParser;
import com.nispok.snackbar.Snackbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Predicate;

import stubs.server.Store;

/** Groups: the groups tab, creating and editing a group, its page, joining, invitations and admins. */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest extends AppTest {

    /**
     * Runs before every test, so each test starts with the same two address-book entries. The
     * contacts test relies on the first email matching an existing account and the second matching
     * none, which turns the second into a mail invitation.
     */
    @Before
    public void setUpHost() {
        // The phone's address book: Carol (who has an account) and Dan (who has none).
        AddressBook.holds(new Object[]{Email.CONTENT_ITEM_TYPE, 7L, "Carol White", "carol@example.org", 1},
                new Object[]{Email.CONTENT_ITEM_TYPE, 8L, "Dan Brown", "dan@example.org", 1});
    }

    /**
     * The first tap on create is declined, and that must close the terms screen. Only the second
     * tap, with the terms accepted, reaches the form.
     */
    @Test
    public void createGroupAfterTermsWithPictureAndSettings() {
        BottomNavActivity main = groupsTab("alice", "alice-pass");
        click(main, R.id.ab_create_group);
        RightPanelActivity declined = next(main, RightPanelActivity.class);
        click(declined, R.id.btn_decline);
        assertTrue(declined.isFinishing());
        click(main, R.id.ab_create_group);
        RightPanelActivity terms = next(main, RightPanelActivity.class);
        click(terms, R.id.btn_accept);
        RightPanelActivity form = next(terms, RightPanelActivity.class);
        // Creating with an empty name keeps the form open and shows only the name error, read back
        // through the snackbar helper.
        click(form, R.id.top_toolbar_create);
        assertEquals(app().getString(R.string.error_group_need_name), snack(form));

        type(form, R.id.text_name, "Hikers");
        type(form, R.id.text_desc, "Walks on weekends");
        // Choosing the closed-group container is what the store later holds as visibility
        // "restricted", and the list container is held as layout "list".
        click(form, R.id.container_closed_group);
        click(form, R.id.container_list);
        Spinner languages = (Spinner) form.findViewById(R.id.spinner_languages);
        // The language is found by its shown label rather than a fixed index, so a new order of
        // languages does not matter. If no entry reads French, nothing is selected and the "fr"
        // assertion below fails.
        for (int i = 0; i < languages.getCount(); i++) if ("French".equals(languages.getItemAtPosition(i))) languages.setSelection(i);
        click(form, R.id.image_photo);
        pickPicture(form);
        click(form, R.id.top_toolbar_create);
        // await returns only once the form has started the pager screen, which happens after the
        // server has answered the create call.
        await(form, RightPanelPagerActivity.class);
        synchronized (server.store) {
            // Taking the first group is valid because this test creates exactly one group.
            Store.Group g = server.store.groups.values().iterator().next();
            assertEquals("Hikers", g.name);
            assertEquals("Walks on weekends", g.description);
            assertEquals("restricted", g.visibility);
            assertEquals("list", g.layout);
            assertEquals("fr", g.language);
            // The stored picture is a path under "/media/". Removing that prefix gives the key
            // under which the uploaded file sits in the media map.
            assertTrue(server.store.media.containsKey(g.picture.replace("/media/", "")));
            assertEquals(id("alice"), g.owner);
        }
    }

    /**
     * Three suggestions come from other owners: an open group, a restricted one and a second open
     * one, so the discover list must hold exactly three rows.
     */
    @Test
    public void groupsTabListsSuggestionsJoinsDismissesAndOpensGroup() {
        long runners = group("bobby", "Runners", "open"), chess = group("bobby", "Chess", "restricted");
        long bakers = group("carol", "Bakers", "open");
        BottomNavActivity main = groupsTab("alice", "alice-pass");
        waitFor("suggestions", () -> row(main, "Bakers") != null);
        assertEquals(3, rows(main).size());

        // Joining an open group makes the membership accepted at once, and that first membership
        // is what brings the my-groups tab up.
        row(main, "Runners").findViewById(R.id.btn_accept).performClick();
        waitFor("joined", () -> tab(main, app().getString(R.string.my_groups)) != null);
        // Joining the restricted group leaves a pending request, and declining the third group
        // records the user in its dismissed set. Both rows leave the list.
        row(main, "Chess").findViewById(R.id.btn_accept).performClick();
        row(main, "Bakers").findViewById(R.id.btn_decline).performClick();
        waitFor("answers", () -> row(main, "Bakers") == null && row(main, "Chess") == null);
        synchronized (server.store) {
            assertEquals("accepted", member(runners, "alice").status);
            assertEquals("pending", member(chess, "alice").status);
            assertTrue(server.store.groups.get(bakers).dismissed.contains(id("alice")));
        }

        // This group is created after the tab has loaded, so it only shows up after the
        // pull-to-refresh on the discover tab.
        long swimmers = group("carol", "Swimmers", "open");
        tab(main, app().getString(R.string.discover)).performClick();
        pull(main);
        waitFor("refreshed", () -> row(main, "Swimmers") != null);
        tab(main, app().getString(R.string.my_groups)).performClick();
        row(main, "Runners").performClick();
        RightPanelActivity page = next(main, RightPanelActivity.class);
        waitFor("group page", () -> text(page, R.id.top_toolbar_title).equals("Runners"));
        // another group's page, opened over this one by a link, leaves this one's group as it was
        RightPanelActivity other = next(next(launch(Uri.parse("tsu://group?" + swimmers)), BottomNavActivity.class), RightPanelActivity.class);
        waitFor("other page", () -> text(other, R.id.top_toolbar_title).equals("Swimmers"));
        AtomicBoolean cached = new AtomicBoolean(); // the group cache has sent its events (its tasks run in order)
        // This task is queued on the serial executor behind any tasks already queued there, so by
        // the time it runs those tasks have finished.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> cached.set(true));
        waitFor("cached", cached::get);
        // idle delivers whatever those tasks posted to the main thread. Without it, the title
        // check below could pass before any event had arrived.
        idle();
        assertEquals("Runners", text(page, R.id.top_toolbar_title));
        // a group link without a group id opens the main screen
        next(launch(Uri.parse("tsu://group?abc")), BottomNavActivity.class);
    }

    @Test
    public void invitationsAreAcceptedOrRefusedFromPendingTab() {
        // Two member invitations and one admin invitation, all addressed to the signed-in user.
        long runners = group("bobby", "Runners", "open"), chess = group("bobby", "Chess", "restricted");
        long bakers = group("carol", "Bakers", "open");
        invite("bobby", runners, "alice", null);
        invite("bobby", chess, "alice", null);
        invite("carol", bakers, "alice", "admin");
        BottomNavActivity main = groupsTab("alice", "alice-pass");
        waitFor("pending tab", () -> tab(main, app().getString(R.string.pending)) != null && rows(main).size() == 3);
        // A member invitation labels its accept button "join". The admin invitation is answered
        // through a separate request screen instead.
        assertEquals(app().getString(R.string.join), label(row(main, "Runners"), R.id.btn_accept));
        row(main, "Runners").findViewById(R.id.btn_accept).performClick();
        waitFor("my groups", () -> tab(main, app().getString(R.string.my_groups)) != null && row(main, "Runners") != null);
        tab(main, app().getString(R.string.pending)).performClick();
        row(main, "Chess").findViewById(R.id.btn_decline).performClick();
        waitFor("refused", () -> row(main, "Chess") == null);
        // an invitation as admin, declined, leaves the user out of the group
        row(main, "Bakers").findViewById(R.id.btn_accept).performClick();
        // Declining on the request screen refuses the admin invitation. Once no invitation is
        // left, the pending tab disappears.
        click(next(main, RightPanelActivity.class), R.id.btn_decline);
        waitFor("declined", () -> tab(main, app().getString(R.string.pending)) == null);
        tab(main, app().getString(R.string.my_groups)).performClick();
        assertEquals(null, row(main, "Bakers"));
        synchronized (server.store) {
            assertEquals("accepted", member(runners, "alice").status);
            assertEquals("refused", member(chess, "alice").status);
            assertEquals("refused", member(bakers, "alice").status);
        }
    }

    @Test
    public void groupPageShowsPostsPagedAsListOrGridMembersAndTakesAPost() {
        // Twelve posts by a second member are more than the first page of ten, so the list has to
        // page to show them all.
        long runners = group("alice", "Runners", "open");
        call(server, "bobby", "POST", "groups/" + runners + "/memberships", "{}");
        for (int i = 1; i <= 12; i++) call(server, "bobby", "POST", "groups/" + runners + "/posts", "{\"post\":{\"content\":\"Run " + i + "\"}}");
        BottomNavActivity main = groupsTab("alice", "alice-pass");
        waitFor("my groups", () -> row(main, "Runners") != null);
        row(main, "Runners").performClick();
        RightPanelActivity page = next(main, RightPanelActivity.class);
        PagingRecyclerView list = (PagingRecyclerView) page.findViewById(R.id.list);
        waitFor("posts", () -> shown(page, "Run 12") && count(list) == 10);
        // Scrolls one list height at a time and settles after each step so the paging request can
        // fire. It stops at twelve items or when the list cannot scroll further, and the waitFor
        // below covers an answer still in flight.
        while (count(list) < 12 && list.canScrollVertically(1)) {
            list.scrollBy(0, list.getHeight());
            settle(page);
        }
        waitFor("older posts", () -> count(list) == 12);
        list.scrollToPosition(0);
        settle(page);
        click(page, R.id.btn_grid);
        // The grid button swaps the layout manager of the same list rather than opening a new
        // screen.
        assertTrue(list.getLayoutManager() instanceof GridLayoutManager);
        click(page, R.id.btn_members);
        waitFor("members", () -> shown(page, "Bobby Jones") && shown(page, "Alice Martin"));

        click(page, R.id.btn_list);
        // The list layout is restored before posting, and the new post is then looked for by its
        // text on the group page.
        click(page, R.id.btn_post);
        RightPanelActivity post = next(page, RightPanelActivity.class);
        type(post, R.id.postContent, "Run together on Sunday");
        click(post, R.id.publish);
        waitFor("posted", () -> post.isFinishing());
        waitFor("post in group", () -> shown(page, "Run together on Sunday"));
        synchronized (server.store) {
            // The post must belong to this group and to the signed-in user, comparing plain long
            // ids.
            assertTrue(server.store.posts.values().stream().anyMatch(p -> p.group == runners && p.user == id("alice")
                    && "Run together on Sunday".equals(p.content)));
        }
    }

    @Test
    public void adminIsPickedAfterCreationAndAcceptsTheInvitation() {
        // Creating a group that has only a name leads, once the server answers, to an admin
        // picker. A dialog over it has to be confirmed first.
        BottomNavActivity main = login(server, "alice", "alice-pass");
        click(main, R.id.ab_create_group);
        RightPanelActivity terms = next(main, RightPanelActivity.class);
        click(terms, R.id.btn_accept);
        RightPanelActivity form = next(terms, RightPanelActivity.class);
        type(form, R.id.text_name, "Runners");
        click(form, R.id.top_toolbar_create);
        RightPanelActivity picker = await(form, RightPanelActivity.class);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        type(picker, R.id.search_edit, "bob");
        waitFor("search", () -> rowOf(picker, "Bobby Jones") != null);
        // The invite button in the picker invites as admin, so the store shows the membership as
        // "invited" with role "admin".
        rowOf(picker, "Bobby Jones").findViewById(R.id.btn_invite).performClick();
        waitFor("invited", () -> picker.isFinishing());
        long runners;
        synchronized (server.store) {
            // The first key is valid because this test created the only group.
            runners = server.store.groups.keySet().iterator().next();
            assertEquals("invited", member(runners, "bobby").status);
            assertEquals("admin", member(runners, "bobby").role);
        }

        main = groupsOf(switchUser(main, "bobby", "bobby-pass"));
        // This effectively final copy is needed because main is reassigned, and the lambda below
        // cannot capture a reassigned local.
        BottomNavActivity bobby = main;
        waitFor("pending tab", () -> row(bobby, "Runners") != null);
        // An admin invitation labels the accept button "respond", and pressing it opens a request
        // screen instead of joining at once.
        assertEquals(app().getString(R.string.respond), label(row(main, "Runners"), R.id.btn_accept));
        row(main, "Runners").findViewById(R.id.btn_accept).performClick();
        RightPanelActivity request = next(main, RightPanelActivity.class);
        click(request, R.id.btn_accept);
        waitFor("accepted", () -> request.isFinishing());
        synchronized (server.store) {
            assertEquals("accepted", member(runners, "bobby").status);
            assertEquals("admin", member(runners, "bobby").role);
        }
    }

    @Test
    public void adminSearchesPromotesAndRemovesMembersAndPromotionIsDeclined() {
        long runners = group("alice", "Runners", "open");
        // An empty body posted by the user themself is a request to join. In an open group, the
        // member list below then shows both users.
        call(server, "bobby", "POST", "groups/" + runners + "/memberships", "{}");
        call(server, "carol", "POST", "groups/" + runners + "/memberships", "{}");
        BottomNavActivity main = groupsTab("alice", "alice-pass");
        RightPanelActivity members = fromSettings(groupPage(main, "Runners"), R.id.members);
        waitFor("members", () -> rowOf(members, "Bobby Jones") != null && rowOf(members, "Carol White") != null);
        type(members, R.id.search_edit, "bob");
        // The search narrows the list, so the non-matching member's row has to vanish, not just
        // the match appear.
        waitFor("found", () -> rowOf(members, "Bobby Jones") != null && rowOf(members, "Carol White") == null);
        choose(rowOf(members, "Bobby Jones"), R.string.group_member_remove);
        waitFor("removed", () -> rowOf(members, "Bobby Jones") == null);
        type(members, R.id.search_edit, "car");
        // This search must also hide the owner's own row.
        waitFor("search", () -> rowOf(members, "Carol White") != null && rowOf(members, "Alice Martin") == null);
        choose(rowOf(members, "Carol White"), R.string.group_member_promote);
        // The promotion is confirmed only by a snackbar. The store keeps status "promoted" until
        // the member answers.
        waitFor("promoted", () -> app().getString(R.string.user_promotion_send).equals(snack(members)));
        synchronized (server.store) {
            // Removal deletes the membership record, so member returns null rather than some
            // status.
            assertEquals(null, member(runners, "bobby"));
            assertEquals("promoted", member(runners, "carol").status);
        }

        // The promoted member sees the offer as a top snack on the group page. Declining it leaves
        // them an accepted plain member.
        RightPanelActivity page = groupPage(groupsOf(switchUser(main, "carol", "carol-pass")), "Runners");
        waitFor("offer", () -> page.findViewById(R.id.text_snack_top).isShown());
        click(page, R.id.text_snack_top);
        RightPanelActivity request = next(page, RightPanelActivity.class);
        click(request, R.id.btn_decline);
        waitFor("declined", () -> request.isFinishing());
        synchronized (server.store) {
            assertEquals("accepted", member(runners, "carol").status);
            assertEquals("member", member(runners, "carol").role);
        }
    }

    @Test
    public void adminAcceptsOrRefusesRequestsToJoin() {
        // Joins to a restricted group wait for an admin, so both requests are listed on the
        // requests screen reached from settings.
        long chess = group("alice", "Chess", "restricted");
        call(server, "bobby", "POST", "groups/" + chess + "/memberships", "{}");
        call(server, "carol", "POST", "groups/" + chess + "/memberships", "{}");
        RightPanelActivity requests = fromSettings(groupPage(groupsTab("alice", "alice-pass"), "Chess"), R.id.members_requests);
        waitFor("requests", () -> rowOf(requests, "Bobby Jones") != null && rowOf(requests, "Carol White") != null);
        rowOf(requests, "Bobby Jones").findViewById(R.id.accept).performClick();
        rowOf(requests, "Carol White").findViewById(R.id.decline).performClick();
        // Each answered request leaves the list. The store then shows one accepted and one
        // refused.
        waitFor("answered", () -> rowOf(requests, "Bobby Jones") == null && rowOf(requests, "Carol White") == null);
        synchronized (server.store) {
            assertEquals("accepted", member(chess, "bobby").status);
            assertEquals("refused", member(chess, "carol").status);
        }
    }

    @Test
    public void adminEditsGroupFromSettings() {
        long runners = group("alice", "Runners", "open");
        RightPanelActivity page = groupPage(groupsTab("alice", "alice-pass"), "Runners");
        // The edit form opens pre-filled with the current name.
        RightPanelActivity edit = fromSettings(page, R.id.edit);
        assertEquals("Runners", text(edit, R.id.text_name));
        type(edit, R.id.text_name, "Trail runners");
        type(edit, R.id.text_desc, "Off road");
        // The private container is stored as visibility "exclusive".
        click(edit, R.id.container_private_group);
        click(edit, R.id.top_toolbar_save);
        waitFor("saved", () -> edit.isFinishing());
        // The page title updates without reopening the page once the edit screen has finished.
        waitFor("title", () -> text(page, R.id.top_toolbar_title).equals("Trail runners"));
        synchronized (server.store) {
            Store.Group g = server.store.groups.get(runners);
            assertEquals("Trail runners", g.name);
            assertEquals("Off road", g.description);
            assertEquals("exclusive", g.visibility);
        }
        // Reopening the form proves it reads the updated group: new name and the private radio
        // checked.
        RightPanelActivity again = fromSettings(page, R.id.edit);
        assertEquals("Trail runners", text(again, R.id.text_name));
        assertTrue(((RadioButton) again.findViewById(R.id.radio_private_group)).isChecked());
    }

    @Test
    public void memberReportsAndLeavesGroup() {
        // The signed-in user is a plain member here, so the settings popup offers report and leave
        // rather than admin entries.
        long runners = group("bobby", "Runners", "open");
        call(server, "alice", "POST", "groups/" + runners + "/memberships", "{}");
        RightPanelActivity page = groupPage(groupsTab("alice", "alice-pass"), "Runners");
        settings(page).getContentView().findViewById(R.id.report).performClick();
        waitFor("reported", () -> snack(page) != null);
        settings(page).getContentView().findViewById(R.id.leave).performClick();
        // Leaving needs the confirmation dialog's positive button. Without it no request is made.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("left", () -> app().getString(R.string.success_leave_group).equals(snack(page)));
        // settle runs the delayed steps after the success snackbar, and the page must then be
        // finishing.
        settle(page);
        assertTrue(page.isFinishing());
        synchronized (server.store) {
            assertEquals(null, member(runners, "alice"));
            // The report is stored with type "group" and the group id. Long.valueOf is needed
            // because the map holds boxed values, and a boxed Long equals only another Long.
            assertTrue(server.store.reports.stream().anyMatch(r -> "group".equals(r.get("type")) && Long.valueOf(runners).equals(r.get("reportable_id"))));
        }
    }

    @Test
    public void friendsAndContactsAreInvitedToGroup() {
        long chess = group("alice", "Chess", "restricted");
        BottomNavActivity main = groupsTab("alice", "alice-pass");
        RightPanelActivity page = groupPage(main, "Chess");
        // The owner of a restricted group sees an invite button on its page rather than a join
        // button.
        assertEquals(app().getString(R.string.invite_friends), text(page, R.id.btn_request_or_invite));
        click(page, R.id.btn_request_or_invite);
        RightPanelPagerActivity invite = next(page, RightPanelPagerActivity.class);
        // typeShown is used because the pager pages share the search field id, and only the field
        // on the shown page may receive the text.
        typeShown(invite, R.id.search_edit, "bob");
        waitFor("friends", () -> rowOf(invite, "Bobby Jones") != null);
        rowOf(invite, "Bobby Jones").performClick();
        tab(invite, app().getString(R.string.contacts)).performClick();
        // Carol's contact is shown as her account once the server has matched it
        waitFor("contacts", () -> rowOf(invite, "@carol") != null && rowOf(invite, "Dan Brown") != null);
        rowOf(invite, "Carol White").performClick();
        // Two people are selected (one friend and one matched contact), and the toolbar counter
        // shows 2.
        assertEquals(app().getString(R.string.top_toolbar_invite_nb, 2), text(invite, R.id.top_toolbar_invite));
        // A contact with no account is invited by mail at once, and a snackbar names them.
        rowOf(invite, "Dan Brown").performClick();
        waitFor("mailed", () -> app().getString(R.string.success_user_invited_group, "Dan Brown").equals(snack(invite)));
        click(invite, R.id.top_toolbar_invite);
        waitFor("invited", () -> invite.isFinishing());
        synchronized (server.store) {
            for (String u : new String[]{"bobby", "carol"}) {
                assertEquals("invited", member(chess, u).status);
                assertEquals(id("alice"), member(chess, u).invitedBy);
            }
            // Exactly one mail entry, holding the group, the contact's email and the inviter's id.
            assertEquals(List.of(Map.of("group", chess, "email", "dan@example.org", "by", id("alice"))), server.store.mailed);
        }
        // the next user of the app sees the group with his own invitation, not with alice's membership
        switchUser(main, "bobby", "bobby-pass");
        RightPanelActivity bobbys = next(next(launch(Uri.parse("tsu://group?" + chess)), BottomNavActivity.class), RightPanelActivity.class);
        // settle runs inside the condition so that each poll lays the page out before its header
        // is looked up.
        waitFor("group header", () -> { settle(bobbys); return bobbys.findViewById(R.id.btn_request_or_invite) != null; });
        // "join" rather than "invite friends" shows that the page reflects the new user's
        // invitation, not the previous user's ownership.
        assertEquals(app().getString(R.string.join), text(bobbys, R.id.btn_request_or_invite));
    }

    /** Logs in and opens the groups tab. */
    private BottomNavActivity groupsTab(String username, String password) {
        // Used by tests that start on the groups tab. Creation tests call login alone.
        return groupsOf(login(server, username, password));
    }

    /** Opens the groups tab of the main screen that a login opened (it restarts itself on its first start). */
    private static BottomNavActivity groupsOf(BottomNavActivity loggedIn) {
        BottomNavActivity main = next(loggedIn, BottomNavActivity.class);
        // ab_stats is the button that opens the groups tab here. settle lets the tab's first load
        // and layout run before callers search its views.
        click(main, R.id.ab_stats);
        settle(main);
        return main;
    }

    /** Lets a second pass and draws the screen, as on the device: delayed steps, scrolls and animations end. */
    private static void settle(Activity screen) {
        // Runs main-looper tasks due within one second of fake time, such as posted delays and
        // animation ends.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View d = screen.getWindow().getDecorView();
        // Draws the window once into a bitmap of the decor's own size. createBitmap throws if the
        // decor has not been laid out to a non-zero size.
        d.draw(new Canvas(Bitmap.createBitmap(d.getWidth(), d.getHeight(), Bitmap.Config.ARGB_8888)));
        // Runs whatever the draw pass posted.
        idle();
    }

    /** Opens a group of mine from the groups tab. */
    private static RightPanelActivity groupPage(BottomNavActivity main, String name) {
        // The row may arrive with an asynchronous load, so it is awaited before the click.
        waitFor(name, () -> row(main, name) != null);
        row(main, name).performClick();
        RightPanelActivity page = next(main, RightPanelActivity.class);
        // The page counts as ready only once its settings button is shown, which the settings
        // helpers rely on.
        waitFor("group page", () -> page.findViewById(R.id.btn_settings) != null && page.findViewById(R.id.btn_settings).isShown());
        return page;
    }

    /** Opens the group's settings popup. */
    private static PopupWindow settings(Activity page) {
        click(page, R.id.btn_settings);
        // The latest popup window is the one the settings click just opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** The screen that an entry of the group's settings popup opens. */
    private static RightPanelActivity fromSettings(Activity page, int entry) {
        View v = settings(page).getContentView().findViewById(entry);
        // Asserting visibility makes an entry hidden for this user's role fail the test, instead
        // of being clicked while unseen.
        assertTrue(v.isShown());
        v.performClick();
        return next(page, RightPanelActivity.class);
    }

    /** Types into the field of that id on the page shown (the pages of a pager have the same ids). */
    private static void typeShown(Activity screen, int id, String text) {
        settle(screen);
        List<View> l = new ArrayList<>();
        // getGlobalVisibleRect is false for views outside the window, so same-id fields on
        // off-screen pager pages are skipped. get(0) throws if no field matches.
        collect(screen.getWindow().getDecorView(), v -> v.getId() == id && v.isShown() && v.getGlobalVisibleRect(new Rect()), l);
        ((TextView) l.get(0)).setText(text);
    }

    /** Chooses an entry in a member row's popup. */
    private static void choose(View row, int title) {
        // The row's more-actions button opens a popup menu, which is then read back from the
        // shadow.
        row.findViewById(R.id.moreActionsBtn).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // Entries are matched by their shown title against the string resource. Every match
            // has its listener called directly, without going through a menu click.
            if (item.getTitle().toString().equals(app().getString(title))) shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(item);
        }
    }

    /** The row (of a list or recycler) shown with that text, or null. */
    private static View rowOf(Activity screen, String text) {
        settle(screen);
        List<View> l = new ArrayList<>();
        // Exact text, shown views only.
        collect(screen.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text) && v.isShown(), l);
        for (View v : l) {
            while (v.getParent() instanceof View && !(v.getParent() instanceof AdapterView) && !(v.getParent() instanceof RecyclerView)) v = (View) v.getParent();
            // A text outside any list climbs to the decor, whose parent is not a View. It is
            // skipped, and the next match is tried.
            if (v.getParent() instanceof View) return v;
        }
        return null;
    }

    /** The screen that {@code from} starts once the server has answered. */
    private static <T extends Activity> T await(Activity from, Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            // Peeks without consuming the intent, so next can still take the same started screen.
            Intent i = shadowOf(from).peekNextStartedActivity();
            return i != null && type.getName().equals(i.getComponent().getClassName());
        });
        return next(from, type);
    }

    /** {@code owner} creates a group through the server: its id. */
    private long group(String owner, String name, String visibility) {
        String answer = call(server, owner, "POST", "groups", "{\"group\":{\"name\":\"" + name + "\",\"visibility\":\"" + visibility + "\"}}");
        // Reads the new id from the answer's "group" object as a long.
        return new JsonParser().parse(answer).getAsJsonObject().getAsJsonObject("group").get("id").getAsLong();
    }

    /** {@code by} invites {@code username} into the group, with the role given (or as a member). */
    private void invite(String by, long group, String username, String role) {
        // With a null role the role field is left out entirely, which the server treats as a
        // member invitation.
        call(server, by, "POST", "groups/" + group + "/memberships", "{\"membership\":{\"user_id\":" + id(username)
                + (role == null ? "" : ",\"role\":\"" + role + "\"") + "}}");
    }

    /** The number of posts or members the list holds. */
    private static int count(PagingRecyclerView list) {
        // The basic item count leaves out header rows, so it counts only posts or members.
        return ((HeaderRecyclerViewAdapter) list.getAdapter()).getBasicItemCount();
    }

    /** Whether a text shows on the screen. */
    private static boolean shown(Activity screen, String text) {
        settle(screen);
        List<View> l = new ArrayList<>();
        // Uses contains rather than equals, so the text may sit inside a longer string.
        collect(screen.getWindow().getDecorView(), v -> v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown(), l);
        return !l.isEmpty();
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private Store.Member member(long group, String username) {
        // null when the user has no membership in that group, which tests use for removed or
        // departed users.
        return server.store.members.values().stream().filter(m -> m.group == group && m.user == id(username)).findFirst().orElse(null);
    }

    /** The group rows on screen (in the tab shown). */
    private static List<View> rows(Activity screen) {
        settle(screen);
        List<View> l = new ArrayList<>();
        // A group row is the grandparent of a text_name that also holds an accept button. The
        // visible-rect test drops rows from tabs that are not shown.
        collect(screen.getWindow().getDecorView(), v -> v.getId() == R.id.text_name && v.getParent().getParent() instanceof View
                && ((View) v.getParent().getParent()).findViewById(R.id.btn_accept) != null && v.isShown() && v.getGlobalVisibleRect(new Rect()), l);
        // Each matched name view is replaced by its row.
        l.replaceAll(v -> (View) v.getParent().getParent());
        return l;
    }

    /** The row on screen of the group of that name, or null. */
    private static View row(Activity screen, String name) {
        // The first row, in tree order, whose name matches exactly.
        return rows(screen).stream().filter(r -> ((TextView) r.findViewById(R.id.text_name)).getText().toString().equals(name)).findFirst().orElse(null);
    }

    /** The tab of that title, or null. */
    private static View tab(Activity screen, String title) {
        settle(screen);
        List<View> l = new ArrayList<>();
        // contentEquals compares with styled text as well as plain strings.
        collect(screen.getWindow().getDecorView(), v -> v instanceof TextView && title.contentEquals(((TextView) v).getText()) && v.isShown(), l);
        View v = l.isEmpty() ? null : l.get(0);
        while (v != null && !v.hasOnClickListeners()) v = (View) v.getParent();
        return v;
    }

    /** Pulls the list shown to refresh it. */
    private static void pull(Activity screen) {
        List<View> l = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), v -> v instanceof SwipeRefreshLayout && v.isShown() && v.getGlobalVisibleRect(new Rect()), l);
        // Calls the refresh listener read from the layout's field, skipping the swipe gesture.
        // get(0) throws if no refresh layout is shown.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(l.get(0), "mListener").onRefresh();
    }

    private static void collect(View v, Predicate<View> test, List<View> into) {
        if (test.test(v)) into.add(v);
        // A depth-first walk that tests each view before its children, so matches come in tree
        // order.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), test, into);
    }

    /** The text of the snackbar the screen shows, or null. */
    private static String snack(Activity screen) {
        // idle first, so a snackbar posted by a just-finished answer is in the tree.
        idle();
        List<View> l = new ArrayList<>();
        collect(screen.getWindow().getDecorView(), v -> v instanceof Snackbar, l);
        // The last match in tree order is taken, so where several snackbars are present the one
        // added last is read.
        return l.isEmpty() ? null : ((Snackbar) l.get(l.size() - 1)).getText().toString();
    }

    private long id(String username) {
        // get() throws for an unknown username, so a misspelled user fails loudly instead of
        // matching nothing.
        return server.store.users.values().stream().filter(u -> u.username.equals(username)).findFirst().get().id;
    }
}
