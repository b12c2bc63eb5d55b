/*
 * Static helpers for Robolectric tests that drive the app's real activities: they start the
 * launcher, follow each Intent an activity starts by building the named activity from it, press
 * and fill views by id, and run the main looper. Volley's network threads answer in real time, so
 * waitFor alternates idling the main looper with short sleeps until a condition holds or 15
 * seconds pass. Other helpers talk to the server directly over HTTP, answer gallery and editor
 * results, and serve contact rows through a registered content provider.
 */
package com.fennera.tsu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.start.LoginActivity;
import com.fennera.tsu.activities.start.SplashScreenActivity;
import com.fennera.tsu.activities.start.WelcomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.function.BooleanSupplier;

import stubs.server.Server;

/**
 * Runs the app as a user does: from its launcher, against the replacement server, through the
 * screens the app itself opens.
 */
public final class AppRun {

    private AppRun() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the launcher activity, as the host does with the app's own task in front. */
    public static SplashScreenActivity launch(Uri data) {
        // Fills the shadow ActivityManager's task list, so any code that asks for running tasks
        // finds SplashScreenActivity on top.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), SplashScreenActivity.class);
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
        // A null data Uri gives a plain launcher intent; a non-null one starts the app with that
        // Uri as its data.
        Intent intent = new Intent(Intent.ACTION_MAIN, data).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // already on screen.
        return Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
    }

    /** The screen that {@code from} started last, created and resumed as the host would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // Idles first, so starts posted to the main looper have been made before the check.
        idle();
        // Removes the intent it returns, so a later call moves on to the next started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
        // Fails the test when a screen of another type was started instead.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // The new activity is built from the very Intent the app sent, so its extras and data
        // reach it as in a real start.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Waits until {@code from} starts a {@code type} screen and opens it; screens that it started
     * on the way (a restart of itself, say) are passed over.
     */
    public static <T extends Activity> T awaitNext(Activity from, Class<T> type) {
        // Intents for other screens are taken off and dropped until a matching one is at the
        // front; peek leaves that match in place for next to consume.
        waitFor(type.getSimpleName(), () -> {
            Intent intent;
            while ((intent = shadowOf(from).peekNextStartedActivity()) != null
                    && !type.getName().equals(intent.getComponent().getClassName())) {
                shadowOf(from).getNextStartedActivity();
            }
            return intent != null;
        });
        return next(from, type);
    }

    /** The app started again: App is created anew over the stored preferences. */
    public static void restart() {
        ((App) app()).onCreate();
    }

    /** Points the app at the server through the server picker's custom entry. */
    public static Activity pickServer(Server server) {
        // Expects the fresh launch to open SelectUrlActivity; next fails the test otherwise.
        Activity picker = next(launch(null), com.fennera.tsu.activities.start.SelectUrlActivity.class);
        // The same local address goes into all three custom address fields, so every address the
        // picker asks for points at the one test server.
        String url = "http://127.0.0.1:" + server.port();
        for (int id : new int[]{R.id.custom_url_base, R.id.custom_url_notifs, R.id.custom_url_ads}) {
            ((TextView) picker.findViewById(id)).setText(url);
        }
        // click idles after the press, so whatever the picker starts is already recorded when this
        // returns.
        click(picker, R.id.custom);
        return picker;
    }

    /**
     * Logs {@code username} in through the app's own screens: server picker, welcome, login.
     * Returns the main screen that the login opens.
     */
    public static BottomNavActivity login(Server server, String username, String password) {
        // Each next consumes the intent that started its screen, so the chain follows the app's
        // own navigation, and any other screen in between fails the test.
        Activity welcome = next(pickServer(server), WelcomeActivity.class);
        click(welcome, R.id.login_btn);
        final LoginActivity login = next(welcome, LoginActivity.class);
        type(login, R.id.userName, username);
        type(login, R.id.password, password);
        click(login, R.id.loginBtn);
        // The login answer comes back on Volley's threads, so the start of the main screen has to
        // be waited for; one idle pass is not enough.
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, BottomNavActivity.class);
    }

    public static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        // A missing view fails here, and performClick returning false, when no click listener ran,
        // fails the next assertion.
        assertNotNull(view);
        assertTrue(view.performClick());
        // Runs what the click posted to the main looper before the caller checks the result.
        idle();
    }

    /**
     * Sets the text directly, without key events; text watchers on the field still see the change.
     */
    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void idle() {
        // Runs the main-looper tasks that are due now; tasks posted with a delay wait for the
        // looper clock to reach them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets Volley's threads answer and their results reach the main looper. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Uses wall-clock time because the network threads run in real time; after 15 seconds the
        // wait fails with the given name.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idles before every check, so results that Volley has posted to the main looper reach
            // their listeners first.
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // A short sleep gives the network threads time to work without a busy loop.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /**
     * What another user did before the run: {@code username} calls the server's endpoint with a
     * JSON body (nested objects as the app sends them). Returns the answer.
     */
    public static String call(Server server, String username, String method, String path, String json) {
        // Makes up a token from the username and maps it to that user's id in the server's token
        // map, so the call is authenticated without a login.
        String token = "token-" + username;
        // Synchronizes on the store, so this write is ordered with any other code that locks the
        // same object.
        synchronized (server.store) {
            // findFirst().get() throws NoSuchElementException when no stored user has that
            // username, which fails the test.
            server.store.tokens.put(token, server.store.users.values().stream().filter(u -> u.username.equals(username)).findFirst().get().id);
        }
        try {
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1:" + server.port()
                    + "/api/v1/" + path + "?access_token=" + token).openConnection();
            c.setRequestMethod(method);
            c.setRequestProperty("Content-Type", "application/json");
            // Output is only opened when there is a body, so a null json sends none.
            if (json != null) {
                c.setDoOutput(true);
                c.getOutputStream().write(json.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
            // Any status but 200 fails with the path in the message; asking for the response code
            // also sends the request.
            assertEquals(path, 200, c.getResponseCode());
            return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Loads the page that {@code screen}'s web view was given, as the web view does: its redirect goes to the view's client. */
    public static void followPage(Activity screen) {
        android.webkit.WebView web = (android.webkit.WebView) screen.findViewById(R.id.webview);
        try {
            // Fetches the web view's last loaded address directly, since the Robolectric web view
            // loads nothing itself.
            java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(shadowOf(web).getLastLoadedUrl()).openConnection();
            // The redirect is not followed, so its Location can be handed to the web view's client
            // as a real web view would do on navigation.
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            // The client must claim the redirect target by returning true; a 302 is required
            // first.
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, c.getHeaderField("Location")));
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Logs out through settings and logs {@code username} in on the login screen that opens. */
    public static BottomNavActivity switchUser(BottomNavActivity main, String username, String password) {
        // ab_profile is pressed first, and ab_setting must then be found in the same activity, as
        // click asserts.
        click(main, R.id.ab_profile);
        click(main, R.id.ab_setting);
        com.fennera.tsu.activities.settings.SettingsActivity settings = next(main, com.fennera.tsu.activities.settings.SettingsActivity.class);
        click(settings, R.id.settings_logout);
        // The logout is expected to bring up the login screen from settings; next fails the test
        // otherwise.
        LoginActivity login = next(settings, LoginActivity.class);
        // the screens started before (such as the main screen restarting itself) are gone with the old task
        while (shadowOf(login).getNextStartedActivity() != null) {
        }
        type(login, R.id.userName, username);
        type(login, R.id.password, password);
        click(login, R.id.loginBtn);
        // As in login, the main screen is only started once the server has answered, so it is
        // waited for.
        waitFor("login", () -> shadowOf(login).peekNextStartedActivity() != null);
        return next(login, BottomNavActivity.class);
    }

    /** Picks a new picture from the gallery in the popup just opened, through the editor stand-in. */
    public static void pickPicture(Activity screen) {
        // Takes the most recently shown popup, which must be the one the caller just opened, and
        // chooses its gallery item through the popup's own listener.
        android.widget.PopupMenu popup = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.gallery));
        // Writes a small real JPEG, 40 by 30 pixels, to the cache directory, so whatever reads the
        // picked file gets a decodable image.
        java.io.File photo = new java.io.File(app().getCacheDir(), "picked.jpg");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        // The gallery request is consumed and answered with the file's Uri as a successful pick;
        // the app is then expected to start the edit screen.
        Intent gallery = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent edit = shadowOf(screen).getNextStartedActivity();
        // The editor activity is run, and its result code and result intent are handed back as the
        // result of the edit request.
        Activity editor = Robolectric.buildActivity(com.aviary.android.feather.sdk.FeatherActivity.class, edit).setup().get();
        shadowOf(screen).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /**
     * The phone's address book, as Android's contacts provider answers the app's query: rows of
     * (mimetype, contact id, name, email or phone, type).
     */
    public static class AddressBook extends android.content.ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself, and that instance must
         * see the rows passed to holds.
         */
        private static Object[][] rows;

        /**
         * Each row must list its values in the order of the projection the app queries with; a row
         * of another length makes MatrixCursor throw.
         */
        public static void holds(Object[]... contactRows) {
            rows = contactRows;
            // Registered under ContactsContract.AUTHORITY, so queries for that authority go to
            // this provider.
            Robolectric.setupContentProvider(AddressBook.class, android.provider.ContactsContract.AUTHORITY);
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        /**
         * Returning true marks the provider as ready; the write methods change nothing and report
         * nothing changed.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, android.content.ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) { return 0; }
    }
}
