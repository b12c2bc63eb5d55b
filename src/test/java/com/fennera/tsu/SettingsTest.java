/*
 * Robolectric tests that drive the app's settings screens against the in-process stub server. They
 * check what each screen shows and what reaches the server's Store. Every test first calls
 * settings(), which logs a user in and walks from the main screen's profile tab to the settings
 * list. Screens that load from the server are awaited with waitFor before their views are read.
 * Store data is seeded and checked inside synchronized (server.store) blocks. snack() reads
 * Snackbar messages out of the view tree, because they are neither activities nor dialogs.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.WebViewActivity;
import com.fennera.tsu.activities.feed.TreeActivity;
import com.fennera.tsu.activities.settings.SettingsActivity;
import com.fennera.tsu.activities.settings.SettingsGeneralActivity;
import com.fennera.tsu.activities.settings.SettingsNotificationActivity;
import com.fennera.tsu.activities.settings.SettingsPrivacyActivity;
import com.fennera.tsu.activities.settings.SettingsProfileActivity;
import com.fennera.tsu.activities.settings.SettingsSocialNetworksActivity;
import com.fennera.tsu.activities.settings.SimpleInstagramOAuthActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.activities.start.LoginActivity;
import com.fennera.tsu.activities.start.SelectUrlActivity;
import com.fennera.tsu.shared.SessionData;
import com.nispok.snackbar.Snackbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.Server;
import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTest {


    /** Logs in and opens the settings from the profile tab's settings button. */
    static SettingsActivity settings(Server server, String user, String pass) {
        BottomNavActivity main = login(server, user, pass);
        // The settings button is reached from the profile tab, so the tab is clicked first; next()
        // then takes the SettingsActivity that the second click started from main.
        click(main, R.id.ab_profile);
        click(main, R.id.ab_setting);
        return next(main, SettingsActivity.class);
    }

    /** The text of the last snack shown on the screen, or null. */
    static String snack(Activity activity) {
        // This is a breadth-first walk from the decor view. Children are appended to the list
        // while it is being scanned, so an index loop is used; a for-each iterator over a growing
        // ArrayList would throw ConcurrentModificationException.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        String text = null;
        for (int i = 0; i < views.size(); i++) {
            View v = views.get(i);
            // Each Snackbar found overwrites text, so with several on screen the one met last in
            // breadth-first order wins; with none, null is returned.
            if (v instanceof Snackbar) text = ((Snackbar) v).getText().toString();
            // The loop test fails at once for views that are not ViewGroups, so leaf views add
            // nothing to the walk.
            for (int j = 0; v instanceof ViewGroup && j < ((ViewGroup) v).getChildCount(); j++) views.add(((ViewGroup) v).getChildAt(j));
        }
        return text;
    }

    /**
     * Looks a user up by exact username. Optional.get() throws NoSuchElementException when no user
     * has that name, so a misspelt name fails the test at once instead of yielding null as
     * SignUpTest's lookup does.
     */
    private Store.User user(String name) {
        // The stream over users runs while holding the store's monitor, the same lock that the
        // seeding blocks in these tests take before writing.
        synchronized (server.store) {
            return server.store.users.values().stream().filter(u -> u.username.equals(name)).findFirst().get();
        }
    }

    @Test
    public void settingsEntriesOpenTheirScreens() {
        synchronized (server.store) {
            // Seeding carol as invited by alice gives the family tree checked further down a first
            // row to show; this is done before login, so the tree request already sees it.
            user("carol").invitedBy = user("alice").id;
        }
        SettingsActivity settings = settings(server, "alice", "alice-pass");
        // the ad slot shows no error box of the ads SDK
        assertEquals("", ProfileTest.texts(settings.findViewById(R.id.adView)));
        // Sharing the invite code starts a chooser. The text to share sits on the wrapped
        // EXTRA_INTENT, not on the chooser, and must carry alice's full name and her code, which
        // here is her username.
        click(settings, R.id.settings_send_shortcode);
        Intent share = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        String text = share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("Alice Martin") && text.contains("invite code alice"));

        CheckBox hq = (CheckBox) settings.findViewById(R.id.settings_hq);
        // High quality starts checked. One click unchecks it, and the session preference then
        // holds the string "false", not a boolean.
        assertTrue(hq.isChecked());
        click(settings, R.id.settings_hq);
        assertFalse(hq.isChecked());
        assertEquals("false", SessionData.getInstance(app()).getPreference("settings_hq"));

        click(settings, R.id.settings_faq);
        WebViewActivity faq = next(settings, WebViewActivity.class);
        assertEquals(app().getString(R.string.faq_url), shadowOf((WebView) faq.findViewById(R.id.webview)).getLastLoadedUrl());

        // The support entry opens an AlertDialog whose content view is the message EditText.
        // idle() is called after confirming and before the started activity is read, so work
        // posted by the button click has had a chance to run.
        click(settings, R.id.settings_support);
        AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) shadowOf(support).getView()).setText("The feed does not load");
        support.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        Intent mail = shadowOf(settings).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The mail's data is a mailto URI, and its scheme-specific part is the bare address
        // compared with the support address resource. The body only has to start with the typed
        // text, so anything appended after it is allowed.
        assertEquals(app().getString(R.string.tsu_support_email), mail.getData().getSchemeSpecificPart());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith("The feed does not load"));

        click(settings, R.id.settings_family_tree);
        TreeActivity tree = next(settings, TreeActivity.class);
        ListView list = (ListView) tree.findViewById(R.id.pagingListView);
        // The tree's adapter is filled after a server reply, so the test waits for at least one
        // item before building row 0 itself through getView.
        waitFor("tree", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("@carol", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

        click(settings, R.id.settings_find_friends);
        Activity friends = next(settings, ContactListActivity.class);
        // When opened from settings, the contact list gets the boolean extra "settings" set to
        // true; the false default would show up if the extra were absent.
        assertTrue(friends.getIntent().getBooleanExtra("settings", false));
    }

    @Test
    public void logoutEndsTheSessionAndTheAppStartsLoggedOut() {
        SettingsActivity settings = settings(server, "alice", "alice-pass");
        // The token is read before logout so that its removal on the server side can be checked
        // afterwards.
        String token = SessionData.getInstance(app()).getPreference("auth_token");
        click(settings, R.id.settings_logout);
        next(settings, LoginActivity.class);
        // Locally the token ends up as an empty string, which is what the preference read returns
        // here after logout.
        assertEquals("", SessionData.getInstance(app()).getPreference("auth_token"));
        // Sign-out reaches the server asynchronously, so the test waits until the store's token
        // map no longer holds the old token.
        waitFor("signout", () -> {
            synchronized (server.store) {
                return !server.store.tokens.containsKey(token);
            }
        });
        // After a restart, launching with no URI lands on server selection, showing that no
        // session survived the logout.
        restart();
        next(launch(null), SelectUrlActivity.class);
    }

    @Test
    public void accountDetailsAreShownCheckedAndStored() {
        SettingsActivity settings = settings(server, "alice", "alice-pass");
        click(settings, R.id.settings_general);
        SettingsGeneralActivity general = next(settings, SettingsGeneralActivity.class);
        // The test waits until the root view is VISIBLE and treats that as the account having
        // loaded before reading any field.
        waitFor("account", () -> general.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        assertEquals("alice", text(general, R.id.settings_username));
        assertEquals("Alice", text(general, R.id.settings_firstname));
        assertEquals("Martin", text(general, R.id.settings_lastname));
        assertEquals("alice@example.org", text(general, R.id.settings_email));
        Spinner gender = (Spinner) general.findViewById(R.id.settings_gender);
        assertEquals("Female", gender.getSelectedItem());
        // Only the year of the shown birth date is checked, not its format.
        assertTrue(text(general, R.id.settings_birthdate).contains("1990"));

        // bobby already exists in the store, so this save, made with alice's correct current
        // password, is refused with the username_not_available snack.
        type(general, R.id.settings_username, "bobby");
        type(general, R.id.settings_Pwd, "alice-pass");
        click(general, R.id.saveGeneralBtn);
        waitFor("taken", () -> general.getString(R.string.username_not_available).equals(snack(general)));
        type(general, R.id.settings_username, "alicia");
        // The username is switched to a free one, so the mismatching new passwords are the only
        // fault left; that save is refused as well.
        type(general, R.id.settings_newPwd, "new-secret1");
        type(general, R.id.settings_confirmPwd, "new-secret2");
        click(general, R.id.saveGeneralBtn);
        waitFor("mismatch", () -> general.getString(R.string.password_not_match).equals(snack(general)));
        // Neither refused save has changed the stored username.
        assertEquals("alice", user("alice").username);

        // With matching passwords, every field is changed in one save; spinner position 0 is the
        // entry the store ends up holding as "Male".
        type(general, R.id.settings_confirmPwd, "new-secret1");
        type(general, R.id.settings_firstname, "Alicia");
        type(general, R.id.settings_lastname, "Moreau");
        type(general, R.id.settings_email, "alicia@example.org");
        gender.setSelection(0);
        click(general, R.id.settings_birthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so updateDate(1991, 4, 20) is 20 May 1991, stored as
        // "1991-05-20".
        picker.updateDate(1991, 4, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(general, R.id.saveGeneralBtn);
        // A successful save finishes the activity and shows a toast saying the change is saved but
        // the mail must be confirmed.
        waitFor("saved", general::isFinishing);
        assertEquals(app().getString(R.string.changed_save_but_confirm_mail), ShadowToast.getTextOfLatestToast());
        // The user is now found under the new name; name() yields first and last name as "Alicia
        // Moreau".
        Store.User u = user("alicia");
        synchronized (server.store) {
            assertEquals("Alicia Moreau", u.name());
            assertEquals("alicia@example.org", u.email);
            assertEquals("new-secret1", u.password);
            assertEquals("Male", u.gender);
            assertEquals("1991-05-20", u.birthday);
        }
        // The session's stored username follows the rename.
        assertEquals("alicia", SessionData.getInstance(app()).getPreference("username"));
    }

    @Test
    public void accountWithoutBirthdayGetsOneFromThePicker() {
        synchronized (server.store) {
            // An empty birthday on the server still leaves the picker usable; the current password
            // is typed as in the other saves.
            user("alice").birthday = "";
        }
        SettingsActivity settings = settings(server, "alice", "alice-pass");
        click(settings, R.id.settings_general);
        SettingsGeneralActivity general = next(settings, SettingsGeneralActivity.class);
        waitFor("account", () -> general.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        type(general, R.id.settings_Pwd, "alice-pass");
        click(general, R.id.settings_birthdate);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, so 9 January 1993 is stored as "1993-01-09", with month and day both
        // zero-padded.
        picker.updateDate(1993, 0, 9);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        click(general, R.id.saveGeneralBtn);
        waitFor("saved", general::isFinishing);
        synchronized (server.store) {
            assertEquals("1993-01-09", user("alice").birthday);
        }
    }

    @Test
    public void profileFieldsAndPictureAreStored() throws Exception {
        SettingsActivity settings = settings(server, "alice", "alice-pass");
        click(settings, R.id.settings_profile);
        SettingsProfileActivity profile = next(settings, SettingsProfileActivity.class);
        waitFor("profile", () -> profile.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        type(profile, R.id.settings_bio, "Painter and climber");
        type(profile, R.id.settings_website, "my boat, harbour 3");
        // The website check runs before any request: the snack is read right after the click, with
        // no wait, and "my boat, harbour 3" is rejected as a web address.
        click(profile, R.id.saveBtn);
        assertEquals(profile.getString(R.string.please_enter_valid_website), snack(profile));
        type(profile, R.id.settings_website, "https://alice.example.org");
        type(profile, R.id.settings_tumblr, "alicepaints");
        ((Spinner) profile.findViewById(R.id.settings_Relationship)).setSelection(4);
        idle();

        // The picture row opens a popup. Its gallery item is fired through the listener
        // Robolectric recorded, which starts an ACTION_GET_CONTENT request for a result.
        click(profile, R.id.profile_picture_layout);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.gallery));
        Intent gallery = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A 40×30 PNG is written to a temp file, and its file URI is returned as the gallery
        // result's data.
        File image = File.createTempFile("picked", ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(profile).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Receiving the image makes the profile screen start the photo editor for a result. The
        // editor is built from that intent, and its result code and intent are passed back by
        // hand, because Robolectric does not route results between activities.
        Intent editor = shadowOf(profile).getNextStartedActivityForResult().intent;
        FeatherActivity feather = Robolectric.buildActivity(FeatherActivity.class, editor).setup().get();
        shadowOf(profile).receiveResult(editor, shadowOf(feather).getResultCode(), shadowOf(feather).getResultIntent());

        click(profile, R.id.saveBtn);
        waitFor("saved", profile::isFinishing);
        assertEquals(app().getString(R.string.saved), ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            Store.User u = user("alice");
            assertEquals("Painter and climber", u.about.get("bio"));
            assertEquals("https://alice.example.org", u.about.get("website"));
            assertEquals("alicepaints", u.about.get("tumblr"));
            assertEquals("married", u.about.get("relationship_status"));
            // u.picture is a path of the form "/media/<key>". Dropping the 7-character prefix
            // gives the key under which the uploaded bytes must sit in store.media.
            assertTrue(server.store.media.containsKey(u.picture.substring("/media/".length())));
        }
        // Opening the profile again from the settings screen, which is still running, shows the
        // values read back from the server.
        click(settings, R.id.settings_profile);
        SettingsProfileActivity again = next(settings, SettingsProfileActivity.class);
        waitFor("profile", () -> again.findViewById(R.id.root).getVisibility() == View.VISIBLE);
        assertEquals("Painter and climber", text(again, R.id.settings_bio));
        assertEquals("Married", ((Spinner) again.findViewById(R.id.settings_Relationship)).getSelectedItem());
    }

    @Test
    public void socialNetworksConnectAndDisconnect() {
        SettingsActivity settings = settings(server, "alice", "alice-pass");
        click(settings, R.id.settings_social);
        SettingsSocialNetworksActivity social = next(settings, SettingsSocialNetworksActivity.class);
        // The screen hides its progress view once the connection status has loaded.
        waitFor("status", () -> social.findViewById(R.id.progress).getVisibility() == View.GONE);
        click(social, R.id.fbBtn);
        click(social, R.id.twitterBtn);
        // Both connections are awaited through the names shown on screen, "@localuser" for Twitter
        // and "Local User" for Facebook.
        waitFor("connected", () -> text(social, R.id.userTwitter).equals("@localuser") && text(social, R.id.userFacebook).equals("Local User"));
        assertEquals(app().getString(R.string.disconnect), text(social, R.id.fbBtn));
        synchronized (server.store) {
            // Comparing toString output also fixes the order in which the map lists its entries.
            assertEquals("{facebook=Local User, twitter=localuser}", user("alice").social.toString());
        }
        // Disconnecting flips the button label at once, which is checked with no wait, while the
        // removal from the store is awaited.
        click(social, R.id.fbBtn);
        assertEquals(app().getString(R.string.connect), text(social, R.id.fbBtn));
        waitFor("disconnected", () -> {
            synchronized (server.store) {
                return !user("alice").social.containsKey("facebook");
            }
        });

        // Instagram goes through the OAuth screen. Once followPage has driven it, that screen is
        // finishing and the button turns to disconnect. Facebook is gone from the map, and
        // instagram is listed after twitter.
        click(social, R.id.instagramBtn);
        SimpleInstagramOAuthActivity oauth = awaitNext(social, SimpleInstagramOAuthActivity.class);
        followPage(oauth);
        assertTrue(oauth.isFinishing());
        waitFor("instagram", () -> text(social, R.id.instagramBtn).equals(app().getString(R.string.disconnect)));
        synchronized (server.store) {
            assertEquals("{twitter=localuser, instagram=localuser}", user("alice").social.toString());
        }
    }

    @Test
    public void notificationSwitchesShowAndStoreTheServerValues() {
        synchronized (server.store) {
            // Only notif_share_mobile is preset to false; every other switch is expected to start
            // checked.
            user("alice").settings.put("notif_share_mobile", false);
        }
        SettingsActivity settings = settings(server, "alice", "alice-pass");
        click(settings, R.id.settings_notifications);
        SettingsNotificationActivity notifs = next(settings, SettingsNotificationActivity.class);
        waitFor("switches", () -> notifs.findViewById(R.id.notif_layout).getVisibility() == View.VISIBLE);
        int[] ids = {R.id.settings_comments_on_your_post, R.id.settings_someone_mentioned_you, R.id.settings_new_like_on_post,
                R.id.settings_new_like_on_comment, R.id.settings_new_direct_message, R.id.settings_new_follower,
                R.id.settings_new_friend_request, R.id.settings_new_friend_request_accepted, R.id.settings_new_post_on_your_wall,
                R.id.settings_someone_joined_your_network_mobile, R.id.settings_notif_share_mobile, R.id.settings_donation_received_mobile};
        for (int id : ids) {
            // Each box must be checked except the share box, which reflects the preset false.
            assertEquals(id != R.id.settings_notif_share_mobile, ((CheckBox) notifs.findViewById(id)).isChecked());
        }
        // The boxes have no click listener of their own (performClick answers false): they toggle.
        notifs.findViewById(R.id.settings_new_follower).performClick();
        notifs.findViewById(R.id.settings_notif_share_mobile).performClick();
        // The two toggles must both be stored: new_follower_mobile goes from on to off, and
        // notif_share_mobile from off to on.
        waitFor("stored", () -> {
            synchronized (server.store) {
                return Boolean.FALSE.equals(user("alice").settings.get("new_follower_mobile"))
                        && Boolean.TRUE.equals(user("alice").settings.get("notif_share_mobile"));
            }
        });

        // with the server gone, a change that is not stored says so
        server.stop();
        notifs.findViewById(R.id.settings_new_follower).performClick();
        // The snack is awaited, since it can only appear after the request to the stopped server
        // has failed.
        waitFor("not stored", () -> notifs.getString(R.string.sorry_something_is_wrong).equals(snack(notifs)));
    }

    @Test
    public void privacyTogglesShowAndStoreTheServerValues() {
        synchronized (server.store) {
            // These two presets decide the starting state of the message and activity-feed boxes,
            // both asserted unchecked below.
            user("alice").settings.put("is_message_private", true);
            user("alice").settings.put("is_activity_feed_private", false);
        }
        SettingsActivity settings = settings(server, "alice", "alice-pass");
        click(settings, R.id.settings_privacy);
        SettingsPrivacyActivity privacy = next(settings, SettingsPrivacyActivity.class);
        waitFor("toggles", () -> privacy.findViewById(R.id.privacy_layout).getVisibility() == View.VISIBLE);
        assertTrue(((CheckBox) privacy.findViewById(R.id.settings_privacy_post)).isChecked());
        assertFalse(((CheckBox) privacy.findViewById(R.id.settings_privacy_message)).isChecked());
        assertTrue(((CheckBox) privacy.findViewById(R.id.settings_privacy_friends)).isChecked());
        assertTrue(((CheckBox) privacy.findViewById(R.id.settings_privacy_payment)).isChecked());
        assertFalse(((CheckBox) privacy.findViewById(R.id.settings_privacy_activity_feed)).isChecked());
        // Four boxes are clicked; the friends box is left alone.
        click(privacy, R.id.settings_privacy_post);
        click(privacy, R.id.settings_privacy_message);
        click(privacy, R.id.settings_privacy_payment);
        click(privacy, R.id.settings_privacy_activity_feed);
        // Map equality requires the user's settings to hold exactly these four keys: both presets
        // are overwritten, and the untouched friends box adds no entry. Map.equals compares
        // entries, so the store's own map type does not matter.
        waitFor("stored", () -> {
            synchronized (server.store) {
                return Map.of("is_wall_private", true, "is_message_private", false, "donation_activated", false,
                        "is_activity_feed_private", true).equals(user("alice").settings);
            }
        });

        // with the server gone, a change that is not stored says so
        server.stop();
        click(privacy, R.id.settings_privacy_message);
        waitFor("not stored", () -> privacy.getString(R.string.sorry_something_is_wrong).equals(snack(privacy)));
    }
}
