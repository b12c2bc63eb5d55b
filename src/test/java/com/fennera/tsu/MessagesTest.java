package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.RightPanelActivity;
import com.fennera.tsu.activities.feed.PictureDetailsActivity;
import com.fennera.tsu.activities.message.MessageConversationListActivity;
import com.fennera.tsu.activities.profile.ProfileNewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.stream.Collectors;

import stubs.server.Store;

/** Messages: the inbox, a conversation, and a conversation started from a profile. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest extends AppTest {


    @Test
    public void profileMessageButtonStartsConversation() {
        login(server, "alice", "alice-pass");
        // The link opens the main screen first, and that screen in turn opens bobby's profile.
        BottomNavActivity main = next(launch(Uri.parse("tsu://user?bobby")), BottomNavActivity.class);
        ProfileNewActivity profile = next(main, ProfileNewActivity.class);
        // The profile's name is filled in only after its data arrives, so the test polls for it.
        waitFor("profile", () -> text(profile, R.id.profile_name).equals("Bobby Jones"));
        click(profile, R.id.message);
        MessageConversationListActivity chat = next(profile, MessageConversationListActivity.class);
        ListView list = (ListView) chat.findViewById(R.id.pagingListViewInverse);
        // the first page's answer, should it come after the sent message's, would clear the list
        waitFor("conversation", () -> list.getAdapter() != null);
        type(chat, R.id.replyEditText, "Hello Bobby");
        click(chat, R.id.button1);
        // The sent message must become the list's only row.
        waitFor("sent", () -> rows(list).size() == 1);
        assertEquals("Hello Bobby", label(rows(list).get(0), R.id.textView1).trim());
        synchronized (server.store) {
            // No message existed before this one, so the first value in the store is the one just
            // sent.
            Store.Msg m = server.store.messages.values().iterator().next();
            assertEquals("Hello Bobby", m.body);
            assertEquals("alice", server.store.users.get(m.from).username);
            assertEquals("bobby", server.store.users.get(m.to).username);
        }

        // Bobby's answer is only on the server; the conversation shows it after the refresh button
        // is tapped.
        send("bobby", "alice", "Hi Alice");
        click(chat, R.id.refresh);
        waitFor("reply", () -> rows(list).size() == 2);
        // The reply sits below the sent message, at row index 1.
        assertEquals("Hi Alice", label(rows(list).get(1), R.id.textView1).trim());
    }

    @Test
    public void inboxListsNewestFirstRefreshesAndDeletes() {
        send("carol", "alice", "Hi from Carol");
        // Carol writes first and Bobby second, so Bobby's conversation is the newer one: it must
        // be row 0, and row 1 shows Carol's text.
        send("bobby", "alice", "Hi from Bobby");
        BottomNavActivity main = login(server, "alice", "alice-pass");
        click(main, R.id.ab_message);
        RightPanelActivity inbox = next(main, RightPanelActivity.class);
        ListView list = (ListView) inbox.findViewById(R.id.pagingListView);
        waitFor("inbox", () -> rows(list).size() == 2);
        assertEquals("Bobby Jones", label(rows(list).get(0), R.id.textView1));
        assertEquals("Hi from Carol", label(rows(list).get(1), R.id.textView2));

        send("carol", "alice", "Carol again");
        // The layout's refresh listener is read from its private mListener field and called
        // directly, so the inbox reloads with no touch gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(inbox.findViewById(R.id.ptr_layout), "mListener").onRefresh();
        // Carol's newer message must move her conversation to the top row.
        waitFor("refresh", () -> label(rows(list).get(0), R.id.textView2).equals("Carol again"));

        // After the refresh, row 1 is Bobby's conversation; its more button opens the popup, and
        // the delete item is passed straight to the popup's listener.
        rows(list).get(1).findViewById(R.id.more_message).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.delete));
        waitFor("deleted", () -> {
            synchronized (server.store) {
                // Deleting does not remove Bobby's messages from the store; it must add Alice's id
                // to each one's hidden set.
                return server.store.messages.values().stream().filter(m -> m.from == id("bobby")).allMatch(m -> m.hidden.contains(id("alice")));
            }
        });
        assertEquals(1, rows(list).size());
        // Only Carol's conversation is left on screen.
        assertEquals("Carol White", label(rows(list).get(0), R.id.textView1));
    }

    @Test
    public void conversationPagesSendsPictureAndOtherUserReadsIt() {
        // Twenty-five messages are more than the first page; the wait below accepts any first page
        // of 20 or more.
        for (int i = 1; i <= 25; i++) send("bobby", "alice", "Message " + i);
        BottomNavActivity main = login(server, "alice", "alice-pass");
        click(main, R.id.ab_message);
        RightPanelActivity inbox = next(main, RightPanelActivity.class);
        ListView list = (ListView) inbox.findViewById(R.id.pagingListView);
        waitFor("inbox", () -> rows(list).size() == 1);
        rows(list).get(0).performClick();
        MessageConversationListActivity chat = next(inbox, MessageConversationListActivity.class);
        ListView talk = (ListView) chat.findViewById(R.id.pagingListViewInverse);
        // The conversation list fills from the bottom, so older messages are expected only once
        // its top is reached.
        waitFor("first page", () -> talk.getAdapter() != null && talk.getAdapter().getCount() >= 20);
        while (talk.getFirstVisiblePosition() > 0) talk.scrollListBy(-talk.getHeight() / 2);
        // All 25 of Bobby's messages must be loaded after the scroll.
        waitFor("older page", () -> talk.getAdapter().getCount() == 25);
        waitFor("marked read", () -> {
            synchronized (server.store) {
                // Opening the conversation must mark every stored message as read.
                return server.store.messages.values().stream().allMatch(m -> m.read);
            }
        });

        click(chat, R.id.attachmentbutton);
        pickPicture(chat);
        // The chosen picture must show a preview before it is sent.
        assertEquals(View.VISIBLE, chat.findViewById(R.id.previewImage).getVisibility());
        click(chat, R.id.button1);
        // The picture is the 26th item.
        waitFor("picture sent", () -> talk.getAdapter().getCount() == 26);
        String picture;
        synchronized (server.store) {
            // reduce keeps the last value the store's map yields, and the assertions then require
            // that to be Alice's picture message.
            Store.Msg last = server.store.messages.values().stream().reduce((a, b) -> b).get();
            assertEquals(id("alice"), last.from);
            // The stored picture path is "/media/" followed by a key of the store's media map.
            assertTrue(server.store.media.containsKey(last.picture.replace("/media/", "")));
            // The expected viewer URL is the loopback address, the server's port and that path.
            picture = "http://127.0.0.1:" + server.port() + last.picture;
        }
        // Position 25 is the picture's row; selecting it brings it into view as the last row
        // shown.
        talk.setSelection(25);
        List<View> shown = rows(talk);
        View image = shown.get(shown.size() - 1).findViewById(R.id.imageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        image.performClick();
        PictureDetailsActivity viewer = next(chat, PictureDetailsActivity.class);
        assertEquals(picture, viewer.getIntent().getStringExtra("url"));
        // The viewer opened from a conversation must hide its close button.
        assertEquals(View.GONE, viewer.findViewById(R.id.closeBtn).getVisibility());

        main = switchUser(main, "bobby", "bobby-pass");
        click(main, R.id.ab_message);
        inbox = next(main, RightPanelActivity.class);
        ListView bobbyList = (ListView) inbox.findViewById(R.id.pagingListView);
        waitFor("bobby's inbox", () -> rows(bobbyList).size() == 1);
        assertEquals("Alice Martin", label(rows(bobbyList).get(0), R.id.textView1));
        // A picture message is previewed in the inbox with the sent_you_a_photo string, not with a
        // body.
        assertEquals(app().getString(R.string.sent_you_a_photo), label(rows(bobbyList).get(0), R.id.textView2));
        rows(bobbyList).get(0).performClick();
        ListView bobbyTalk = (ListView) next(inbox, MessageConversationListActivity.class).findViewById(R.id.pagingListViewInverse);
        waitFor("bobby's conversation", () -> bobbyTalk.getAdapter() != null && bobbyTalk.getAdapter().getCount() >= 21);
        waitFor("read by bobby", () -> {
            synchronized (server.store) {
                // The picture message, last in the store, must become read once Bobby opens the
                // conversation.
                return server.store.messages.values().stream().reduce((a, b) -> b).get().read;
            }
        });
    }

    /** The list's rows on screen, without its loading header or footer. */
    private static List<View> rows(ListView list) {
        // Pending work is run first, so the children read below reflect the latest data.
        idle();
        // Only rows laid out right now are read, not the whole adapter; children without a
        // textView1 view, such as loading rows, are dropped.
        return java.util.stream.IntStream.range(0, list.getChildCount()).mapToObj(list::getChildAt)
                .filter(v -> v.findViewById(R.id.textView1) != null).collect(Collectors.toList());
    }

    private static String label(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private long id(String username) {
        // Takes the first user with that name; get() throws NoSuchElementException if there is
        // none.
        return server.store.users.values().stream().filter(u -> u.username.equals(username)).findFirst().get().id;
    }

    /** {@code from} sends {@code to} a message through the server. */
    private void send(String from, String to, String body) {
        // The request body is JSON built by hand from the recipient's store id and the text.
        call(server, from, "POST", "messages/create", "{\"message\":{\"recipient_id\":" + id(to) + ",\"body\":\"" + body + "\"}}");
    }
}
