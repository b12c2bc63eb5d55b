/*
 * Drives screens by their intents and checks what they start next. It covers the welcome carousel
 * and tutorial, the push path from a GCM broadcast through GcmIntentService to a notification
 * whose tap opens a post, the registration profile's picture and bio upload, and the search for
 * users of a network. Robolectric records started activities and services instead of running them,
 * so loggedIn() and forget() drain those queues first. Each check then takes exactly the one its
 * own step started. The server store is changed and read directly, under its lock wherever the
 * server may be writing.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.feed.FeedDetailScreenActivity;
import com.fennera.tsu.activities.profile.ListFindUserActivity;
import com.fennera.tsu.activities.start.ContactListActivity;
import com.fennera.tsu.activities.start.LoginActivity;
import com.fennera.tsu.activities.start.RegistarionProfileActivity;
import com.fennera.tsu.activities.start.SplashScreenActivity;
import com.fennera.tsu.activities.start.TutoActivity;
import com.fennera.tsu.activities.start.WelcomeActivity;
import com.fennera.tsu.shared.SessionData;
import com.fennera.tsu.shared.gcm.GcmIntentService;
import com.aviary.android.feather.sdk.FeatherActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPopupMenu;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import javax.imageio.ImageIO;

import stubs.server.Store;

/**
 * The welcome carousel and tutorial, push notifications, and the screens of another version that
 * nothing opens (started by their intents, as the host would).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {

    /**
     * JUnit makes a fresh folder for each test and deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void welcomeCarouselTurnsAndTutorialLeadsToLogin() {
        WelcomeActivity welcome = next(pickServer(server), WelcomeActivity.class);
        ViewPager carousel = welcome.findViewById(R.id.view_pager);
        int first = carousel.getCurrentItem();
        // Three seconds on the main looper give the carousel's timer time to turn it by one page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(first + 1, carousel.getCurrentItem());

        click(welcome, R.id.learn_more);
        TutoActivity tuto = next(welcome, TutoActivity.class);
        ViewPager pages = tuto.findViewById(R.id.view_pager);
        // shows() tests only visibility, so a page's title counts as long as it is attached and
        // visible.
        assertTrue(shows(pages, welcome.getString(R.string.title1)));
        assertFalse(shows(pages, welcome.getString(R.string.title3)));
        // Moving to page 1 brings title3 into view.
        pages.setCurrentItem(1);
        idle();
        assertTrue(shows(pages, welcome.getString(R.string.title3)));
        // Opened from the welcome screen, the tutorial hides its close label; back closes it.
        assertEquals(View.INVISIBLE, tuto.findViewById(R.id.close_tuto).getVisibility());
        tuto.onBackPressed();
        // Back from the tutorial leads on to the login screen.
        next(tuto, LoginActivity.class);
    }

    @Test
    public void pushNotificationOpensThePostItNames() throws Exception {
        // The screens and services that login started are cleared, so the checks below see only
        // what each step starts.
        BottomNavActivity main = loggedIn();
        // Robolectric has no Play services, so checkPlayServices stops before registering; with an id,
        // registerInBackground goes on so:
        method("sendPushToken", String.class).invoke(main, "device-1");
        method("storeRegistrationId", Context.class, String.class).invoke(main, app(), "device-1");
        // The server records the token among the user's devices, and its store is read under its
        // lock.
        waitFor("device token", () -> {
            synchronized (server.store) {
                return user("alice").devices.contains("device-1");
            }
        });
        // The post is made over the API as the logged-in user, so that its id is known for the
        // notification.
        long post = new JSONObject(api("posts/create?text=Sunny%20day")).getJSONObject("data").getLong("id");

        // A GCM receive broadcast addressed to this package, carrying kind and message as a push
        // would, with object naming the post in JSON.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("kind", "new_like_on_post").putExtra("message", "Bobby Jones liked your post")
                .putExtra("object", "{\"post_id\":" + post + "}"));
        idle();
        // The receiver only starts GcmIntentService; Robolectric records that start without
        // running it, so the test builds and starts the service by hand.
        Intent received = shadowOf((Application) app()).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), received.getComponent().getClassName());
        // Flags are 0 and the start id is 1.
        Robolectric.buildService(GcmIntentService.class, received).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        waitFor("notification", () -> shadowOf(notifications).size() == 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Bobby Jones liked your post", shadowOf(shown).getContentText().toString());

        // Sending the notification's PendingIntent starts an activity, which the shadow records
        // instead of showing.
        shown.contentIntent.send();
        idle();
        Intent tap = shadowOf((Application) app()).getNextStartedActivity();
        assertEquals("tsu://post?" + post, tap.getDataString());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, tap).setup().get();
        // The splash screen reads that URI and opens the main screen, which then opens the post.
        FeedDetailScreenActivity detail = next(next(splash, BottomNavActivity.class), FeedDetailScreenActivity.class);
        waitFor("post", () -> shows(detail.getWindow().getDecorView(), "Sunny day"));

        // without "object", the notification opens the notifications
        while (shadowOf((Application) app()).getNextStartedService() != null) {
        }
        // The empty loop above drained the started services, so the one taken next is the one that
        // this broadcast starts.
        app().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app().getPackageName())
                .putExtra("kind", "new_follower").putExtra("message", "Carol White follows you"));
        idle();
        // A second start id keeps this start apart from the first.
        Robolectric.buildService(GcmIntentService.class, shadowOf((Application) app()).getNextStartedService()).create().startCommand(0, 2);
        waitFor("follower notification", () -> shadowOf(notifications).size() == 2);
        shadowOf(notifications).getNotification(1).contentIntent.send();
        idle();
        // Without object, the tap opens the notifications URI with 0.
        assertEquals("tsu://notifs?0", shadowOf((Application) app()).getNextStartedActivity().getDataString());
    }

    @Test
    public void registrationProfileSendsPictureAndBio() throws Exception {
        loggedIn();
        // The screen is started directly by its intent and uses the session from the login.
        RegistarionProfileActivity reg = Robolectric.buildActivity(RegistarionProfileActivity.class,
                new Intent(app(), RegistarionProfileActivity.class)).setup().get();
        click(reg, R.id.registration_profile_image);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's gallery item is chosen through its listener, as a tap would choose it.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.gallery));
        File photo = tmp.newFile("photo.png");
        // A blank 300 by 200 PNG is written into the temporary folder as the picked file.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "png", photo);
        // Answering the gallery request with the file's URI makes the screen start the photo
        // editor for a result.
        shadowOf(reg).receiveResult(shadowOf(reg).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        ShadowActivity.IntentForResult edit = shadowOf(reg).getNextStartedActivityForResult();
        // The editor runs with the intent it was given, and its result is handed back as the
        // system would hand it.
        FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, edit.intent).setup().get();
        shadowOf(reg).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

        // What the picture step started is cleared, so the next started screen is the one the
        // button opens.
        forget();
        type(reg, R.id.registr_bio, "Hiker and cook");
        click(reg, R.id.suggestedUsersBtn);
        // The next screen starts only once the profile has been sent to the server.
        waitFor("profile sent", () -> shadowOf(reg).peekNextStartedActivity() != null);
        next(reg, ContactListActivity.class);
        synchronized (server.store) {
            assertEquals("Hiker and cook", user("alice").about.get("bio"));
            // A non-empty picture path shows that the image reached the server.
            assertFalse(user("alice").picture.isEmpty());
        }
    }

    @Test
    public void findUsersOfANetworkAndFollowOne() {
        loggedIn();
        synchronized (server.store) {
            // Only these two users are linked to the network, so the user without a link must not
            // be listed.
            user("alice").social.put("twitter", "alice_tw");
            user("carol").social.put("twitter", "carol_tw");
        }
        ListFindUserActivity find = Robolectric.buildActivity(ListFindUserActivity.class,
                new Intent(app(), ListFindUserActivity.class).putExtra("provider", ListFindUserActivity.TWITTER)).setup().get();
        ViewGroup list = find.findViewById(R.id.pagingListView);
        waitFor("users", () -> {
            // Measuring and laying out the list at 320 by 400 on every poll makes it create its
            // rows; without layout it has no children, and shows() finds nothing.
            list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 320, 400);
            return shows(list, "@carol");
        });
        assertFalse(shows(list, "@bobby"));
        // The first row is the other linked user's, so its follow button follows that user.
        list.getChildAt(0).findViewById(R.id.followBtn).performClick();
        waitFor("follow", () -> {
            synchronized (server.store) {
                return user("alice").following.contains(user("carol").id);
            }
        });
    }

    /** Alice logged in; the screens and services that the login started are left behind. */
    private BottomNavActivity loggedIn() {
        // Login leaves its own started screens and services queued behind it.
        BottomNavActivity main = login(server, "alice", "alice-pass");
        forget();
        return main;
    }

    /** Forgets the screens and services started so far: the next ones are those a step starts. */
    private static void forget() {
        while (shadowOf((Application) app()).getNextStartedActivityForResult() != null) ;
        while (shadowOf((Application) app()).getNextStartedActivity() != null) ;
        while (shadowOf((Application) app()).getNextStartedService() != null) ;
    }

    private Store.User user(String name) {
        // This takes no lock itself, so callers that read the store lock it; get() throws when no
        // user has that name.
        return server.store.users.values().stream().filter(u -> u.username.equals(name)).findFirst().get();
    }

    private static Method method(String name, Class<?>... types) throws Exception {
        // getDeclaredMethod finds only methods declared by BottomNavActivity itself, private ones
        // included, and setAccessible lets the test call them.
        Method m = BottomNavActivity.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        return m;
    }

    /** A POST to the server's API as the logged-in user, as another client of hers would send it. */
    private String api(String path) throws Exception {
        // The path must already hold a query, since the token is joined with "&"; the token is the
        // one the app saved at login.
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/v1/" + path
                + "&access_token=" + SessionData.getInstance(app()).getPreference("auth_token")).openConnection();
        c.setRequestMethod("POST");
        // The status is checked first, so an error fails here with its code rather than when the
        // body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Whether a shown text view under {@code view} reads {@code text}. */
    private static boolean shows(View view, String text) {
        // A hidden view and everything under it never match.
        if (view.getVisibility() != View.VISIBLE) return false;
        // The whole text must equal the string, not merely contain it; contentEquals compares
        // characters, so styled text matches its plain form.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return true;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
