/*
 * Robolectric tests that walk a new account through sign-up against the stub server. The path runs
 * from the invitation code, the form and phone or mail verification, through the profile bio and
 * picture and finding and following people, to the tutorial that ends on the main screen. form()
 * and findFriends() build the common start of that path, and each test takes it further. Screens
 * that open only after a server reply are reached through opened(), which waits for the start.
 * Results from picker and editor activities are handed back with receiveResult.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.WebViewActivity;
import com.fennera.tsu.activities.settings.SimpleInstagramOAuthActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.activities.start.CountryCodeActivity;
import com.fennera.tsu.activities.start.FriendsListActivity;
import com.fennera.tsu.activities.start.ProfileBioActivity;
import com.fennera.tsu.activities.start.SelectUrlActivity;
import com.fennera.tsu.activities.start.SignUpActivity;
import com.fennera.tsu.activities.start.SignupFormActivity;
import com.fennera.tsu.activities.start.TutoActivity;
import com.fennera.tsu.activities.start.VerifyAccountActivity;
import com.fennera.tsu.activities.start.WelcomeActivity;
import com.fennera.tsu.cookie.CookieBuilder;
import com.fennera.tsu.shared.SessionData;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest extends AppTest {


    private Store.User user(String name) {
        synchronized (server.store) {
            // A missing name yields null here, which lets tests assert that no account was
            // created.
            return server.store.users.values().stream().filter(u -> u.username.equals(name)).findFirst().orElse(null);
        }
    }

    /** The ids of the users that {@code name} follows, read under the server's lock. */
    private Set<Long> following(String name) {
        synchronized (server.store) {
            // The set is copied inside the lock, so callers compare a snapshot that later writes
            // to following cannot change.
            return new HashSet<>(user(name).following);
        }
    }

    /** Waits until {@code from} has started a screen, then opens it. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // peekNextStartedActivity does not consume the started intent, so next() still finds it
        // after the wait.
        waitFor("a screen from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Welcome's join button: the invitation code screen. */
    private SignUpActivity joinScreen() {
        Activity welcome = next(pickServer(server), WelcomeActivity.class);
        click(welcome, R.id.join_btn);
        return next(welcome, SignUpActivity.class);
    }

    /** The form reached with alice's invitation code, filled as a user fills it (phone from Albania). */
    private SignupFormActivity form(String username, String email) {
        SignUpActivity join = joinScreen();
        // The invitation code is a username. alice's code opens the form only after the server has
        // accepted it, hence opened() rather than next().
        type(join, R.id.inviteCode, "alice");
        click(join, R.id.joinBtn);
        SignupFormActivity form = opened(join, SignupFormActivity.class);
        type(form, R.id.signup_firstname, "Dora");
        type(form, R.id.signup_lastname, "Lane");
        type(form, R.id.signup_username, username);
        type(form, R.id.signup_email, email);
        type(form, R.id.signup_pwd, "dora-pass");
        click(form, R.id.signup_birthday);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March for DatePicker, so the account's birthday becomes "1992-03-14".
        picker.updateDate(1992, 2, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(form, R.id.signup_gender);
        PopupMenu gender = ShadowPopupMenu.getLatestPopupMenu();
        // performIdentifierAction returns true only when the menu handled the female item.
        assertTrue(gender.getMenu().performIdentifierAction(R.id.female, 0));
        click(form, R.id.signup_phone_code);
        CountryCodeActivity codes = next(form, CountryCodeActivity.class);
        // Row 1 of the country list carries the +355 code asserted later. The picker's result is
        // passed back to the form by hand, as Robolectric does not deliver it.
        shadowOf((ListView) codes.findViewById(R.id.list)).performItemClick(1);
        shadowOf(form).receiveResult(codes.getIntent(), shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
        // With the +355 prefix, the stored phone becomes "+355691234567".
        type(form, R.id.signup_phone, "691234567");
        return form;
    }

    @Test
    public void invitationCodeOpensFormAndUserLinkFillsIt() {
        SignUpActivity join = joinScreen();
        // An unknown code is refused on the same screen and starts nothing.
        type(join, R.id.inviteCode, "nobody");
        click(join, R.id.joinBtn);
        waitFor("refusal", () -> text(join, R.id.error_message).equals(join.getString(R.string.error_wrong_username)));
        assertNull(shadowOf(join).getNextStartedActivity());

        // A known code opens the form with that username in its "username" extra.
        type(join, R.id.inviteCode, "bobby");
        click(join, R.id.joinBtn);
        assertEquals("bobby", opened(join, SignupFormActivity.class).getIntent().getStringExtra("username"));

        SignUpActivity linked = next(launch(Uri.parse("tsu://user?carol")), SignUpActivity.class);
        assertEquals("carol", text(linked, R.id.inviteCode));
        // a user link without a name starts the app as usual
        next(launch(Uri.parse("tsu://user")), SelectUrlActivity.class);
    }

    @Test
    public void phoneSignUpCreatesAccountAndOpensVerification() {
        SignupFormActivity form = form("dora_lane", "dora@example.org");
        assertEquals("+355", text(form, R.id.signup_phone_code));
        // The terms link loads the terms URL in a web view, while the form stays open for the
        // sign-up click.
        click(form, R.id.agree_term);
        WebViewActivity terms = next(form, WebViewActivity.class);
        assertEquals(form.getString(R.string.terms_url), shadowOf((android.webkit.WebView) terms.findViewById(R.id.webview)).getLastLoadedUrl());

        click(form, R.id.signupBtn);
        // A phone sign-up leads to the verification screen with the phone wording.
        VerifyAccountActivity verify = opened(form, VerifyAccountActivity.class);
        assertEquals(verify.getString(R.string.verify_phone), text(verify, R.id.verify_intro));
        Store.User u = user("dora_lane");
        assertNotNull(u);
        assertEquals("dora@example.org", u.email);
        assertEquals("Dora Lane", u.name());
        assertEquals("1992-03-14", u.birthday);
        // The gender is stored as the text of the female string resource, and the phone as code
        // plus number.
        assertEquals(form.getString(R.string.female), u.gender);
        assertEquals("+355691234567", u.phone);
        // The new account records alice as its inviter, and alice's friends gain its id.
        assertEquals(user("alice").id, u.invitedBy);
        synchronized (server.store) {
            assertTrue(user("alice").friends.contains(u.id));
        }
    }

    @Test
    public void takenUsernameAndInvalidEmailAreRefused() {
        SignupFormActivity form = form("bobby", "dora@example.org");
        click(form, R.id.signupBtn);
        // A taken username is refused with a server round trip, so the message is awaited.
        waitFor("refusal", () -> text(form, R.id.error_message).equals(form.getString(R.string.username_not_available)));
        type(form, R.id.signup_username, "dora_lane");
        // An address without "@" is refused at once, with no wait. idle() then lets pending work
        // run before checking that no screen started and no account exists.
        type(form, R.id.signup_email, "dora.example.org");
        click(form, R.id.signupBtn);
        assertEquals(form.getString(R.string.please_enter_valid_email), text(form, R.id.error_message));
        idle();
        assertNull(shadowOf(form).getNextStartedActivity());
        assertNull(user("dora_lane"));
    }

    @Test
    public void codeFromServerVerifiesAccountAndWrongCodeIsRefused() {
        SignupFormActivity form = form("dora_lane", "dora@example.org");
        click(form, R.id.signupBtn);
        VerifyAccountActivity verify = opened(form, VerifyAccountActivity.class);
        type(verify, R.id.code, "99999");
        click(verify, R.id.submit);
        waitFor("refusal", () -> text(verify, R.id.error_message).equals(verify.getString(R.string.wrong_code)));
        // Resending replaces the intro with the just-resent text.
        click(verify, R.id.resend_code);
        waitFor("resent", () -> text(verify, R.id.verify_intro).equals(verify.getString(R.string.just_resent)));

        // The right code is read from the store's record of the new account; submitting it opens
        // the bio step and marks the account verified.
        type(verify, R.id.code, user("dora_lane").code);
        click(verify, R.id.submit);
        opened(verify, ProfileBioActivity.class);
        assertTrue(user("dora_lane").verified);
    }

    @Test
    public void mailSignUpSavesGalleryPictureAndBio() throws Exception {
        SignupFormActivity form = form("dora_lane", "dora@example.org");
        // Choosing mail verification makes sign-up skip the code screen and open the bio step
        // directly.
        click(form, R.id.mail_verify_two);
        click(form, R.id.signupBtn);
        ProfileBioActivity bio = opened(form, ProfileBioActivity.class);

        File photo = new File(app().getExternalFilesDir(null), "photo.png");
        // ImageIO writes a 40×30 PNG into the app's external files dir. The gallery here is
        // requested through a chooser, unlike the bare GET_CONTENT used in settings.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        click(bio, R.id.imageTopAdd);
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.gallery, 0));
        Intent gallery = shadowOf(bio).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        shadowOf(bio).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The picked image opens the photo editor, whose result is fed back to the bio screen by
        // hand.
        FeatherActivity editor = next(bio, FeatherActivity.class);
        shadowOf(bio).receiveResult(editor.getIntent(), shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        type(bio, R.id.code, "Hello, I am Dora.");
        // Skipping still saves the bio typed into the code field before the contact list opens.
        click(bio, R.id.ab_skip);
        opened(bio, ContactListActivity.class);

        Store.User u = user("dora_lane");
        assertEquals("Hello, I am Dora.", u.about.get("bio"));
        // The picture URL appears in a cookie after the upload, so it is awaited. It must end in
        // the store's picture path, and fetching it must return exactly the bytes stored under the
        // key that follows the 7-character "/media/" prefix.
        CookieBuilder<String> picture = ((App) app()).getCookieFactory().userProfilePicture();
        waitFor("picture url", () -> picture.retrieve() != null);
        assertTrue(picture.retrieve().endsWith(u.picture));
        byte[] served = new URL(picture.retrieve()).openStream().readAllBytes();
        synchronized (server.store) {
            assertArrayEquals(server.store.media.get(u.picture.substring(7)).data, served);
        }
        // A non-empty body rules out two empty arrays comparing equal.
        assertTrue(served.length > 0);
    }

    @Test
    public void profileStepSavesToTheServerPickedInTheSameRun() {
        findFriends();
        assertEquals("Hello, I am Dora.", user("dora_lane").about.get("bio"));
    }

    /** A phone sign-up whose verification is skipped and whose profile step saves a bio: the find-friends screen. */
    private ContactListActivity findFriends() {
        SignupFormActivity form = form("dora_lane", "dora@example.org");
        click(form, R.id.signupBtn);
        VerifyAccountActivity verify = opened(form, VerifyAccountActivity.class);
        // Skipping verification leads to the bio step; skipping that step saves the bio and opens
        // the contact list.
        click(verify, R.id.ab_skip);
        ProfileBioActivity bio = next(verify, ProfileBioActivity.class);
        type(bio, R.id.code, "Hello, I am Dora.");
        click(bio, R.id.ab_skip);
        return opened(bio, ContactListActivity.class);
    }

    /** The list row on screen that shows @name. */
    private static View row(Activity a, String name) {
        ListView list = (ListView) a.findViewById(R.id.listView);
        // A one-element array lets the lambda hand back the found row, since captured locals must
        // be effectively final. Only children currently laid out are scanned, and a later match
        // overwrites an earlier one.
        View[] row = new View[1];
        waitFor("@" + name, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView t = (TextView) list.getChildAt(i).findViewById(R.id.username);
                if (t != null && t.getText().toString().equals("@" + name)) row[0] = list.getChildAt(i);
            }
            return row[0] != null;
        });
        return row[0];
    }

    private static String follow(View row) {
        return ((TextView) row.findViewById(R.id.follow)).getText().toString();
    }

    @Test
    public void findFriendsListsSuggestedUsersToFollow() {
        ContactListActivity find = findFriends();
        View bobby = row(find, "bobby");
        assertEquals(find.getString(R.string.follow), follow(bobby));
        // Clicking bobby's row follows him; each poll looks the row up again before reading its
        // label.
        bobby.performClick();
        waitFor("followed", () -> follow(row(find, "bobby")).equals(find.getString(R.string.following)));
        assertTrue(following("dora_lane").contains(user("bobby").id));

        // Follow all adds carol. alice is already followed, since the account was made with her
        // code, so the set ends with all three.
        click(find, R.id.follow_all);
        waitFor("all followed", () -> follow(row(find, "carol")).equals(find.getString(R.string.following)));
        assertEquals(Set.of(user("alice").id, user("bobby").id, user("carol").id), following("dora_lane"));
    }

    @Test
    public void phoneContactsAreMatchedByServer() {
        // The address book gets three rows: contact 7, Bobby, with an email and a phone, and
        // contact 8, Zoe, with an email only.
        AddressBook.holds(new Object[]{Email.CONTENT_ITEM_TYPE, 7, "Bobby", "bobby@example.org", 1},
                new Object[]{Phone.CONTENT_ITEM_TYPE, 7, "Bobby", "+15550101", 2},
                new Object[]{Email.CONTENT_ITEM_TYPE, 8, "Zoe", "zoe@example.org", 1});
        ContactListActivity find = findFriends();
        click(find, R.id.header_contact);
        FriendsListActivity list = next(find, FriendsListActivity.class);
        assertEquals(list.getString(R.string.my_contacts), text(list, R.id.ab_title));
        assertNotNull(row(list, "bobby"));
        // Only Bobby is matched, so the list holds exactly one entry; Zoe's address matches no
        // account.
        assertEquals(1, ((ListView) list.findViewById(R.id.listView)).getAdapter().getCount());
        row(list, "bobby").performClick();
        // once followed, the match is kept under the address book's contact id
        waitFor("kept", () -> SessionData.getInstance(app()).getPreference("contact_7").contains("\"followed\":true"));

        // the server no longer matches the address: the match kept from the first visit is shown
        click(list, R.id.ab_back);
        synchronized (server.store) {
            user("bobby").email = "bobby@example.net";
        }
        click(find, R.id.header_contact);
        FriendsListActivity again = next(find, FriendsListActivity.class);
        assertEquals(list.getString(R.string.following), follow(row(again, "bobby")));
    }

    @Test
    public void facebookTwitterAndInstagramConnectAndListPeopleOnThem() {
        synchronized (server.store) {
            // Each network gets one existing user under it, and each list below must show that
            // user.
            user("bobby").social.put("facebook", "Bobby Jones");
            user("carol").social.put("twitter", "carolw");
            user("alice").social.put("instagram", "alicegram");
        }
        ContactListActivity find = findFriends();
        click(find, R.id.header_facebook);
        FriendsListActivity facebook = opened(find, FriendsListActivity.class);
        assertEquals(facebook.getString(R.string.facebook_friends), text(facebook, R.id.ab_title));
        assertNotNull(row(facebook, "bobby"));

        click(find, R.id.header_twitter);
        FriendsListActivity twitter = opened(find, FriendsListActivity.class);
        assertEquals(twitter.getString(R.string.people_i_follow_twitter), text(twitter, R.id.ab_title));
        assertNotNull(row(twitter, "carol"));

        click(find, R.id.header_instagram);
        // Instagram first needs the OAuth screen; the list opens only after followPage has driven
        // it.
        followPage(awaitNext(find, SimpleInstagramOAuthActivity.class));
        FriendsListActivity instagram = opened(find, FriendsListActivity.class);
        assertEquals(instagram.getString(R.string.people_i_follow_instagram), text(instagram, R.id.ab_title));
        assertNotNull(row(instagram, "alice"));
        // After the three connections, dora's social map holds the same local account names for
        // each network.
        assertEquals(Map.of("facebook", "Local User", "twitter", "localuser", "instagram", "localuser"), user("dora_lane").social);
    }

    @Test
    public void suggestedPeopleAreFollowedThenTutorialOpensMainScreen() {
        ContactListActivity find = findFriends();
        // Skipping the contact list opens the suggestions list.
        click(find, R.id.ab_skip);
        FriendsListActivity list = next(find, FriendsListActivity.class);
        row(list, "carol").performClick();
        // The store write and the label change are awaited separately; alice is already followed
        // from sign-up.
        waitFor("follow recorded", () -> following("dora_lane").contains(user("carol").id));
        waitFor("followed", () -> follow(row(list, "carol")).equals(list.getString(R.string.following)));
        assertEquals(Set.of(user("alice").id, user("carol").id), following("dora_lane"));

        // Follow all on this list also follows bobby and starts the tutorial.
        click(list, R.id.follow_all);
        TutoActivity tuto = opened(list, TutoActivity.class);
        assertEquals(Set.of(user("alice").id, user("bobby").id, user("carol").id), following("dora_lane"));
        // Skipping now finishes the list and starts the tutorial again, and next() takes that
        // second start.
        click(list, R.id.ab_skip);
        assertTrue(list.isFinishing());
        next(list, TutoActivity.class);

        // Closing the tutorial opens the main screen.
        click(tuto, R.id.close_tuto);
        next(tuto, BottomNavActivity.class);
    }
}
