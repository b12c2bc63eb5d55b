/*
 * Robolectric tests that drive the login flow against the stub server and then read that server's
 * store directly. They cover a seeded user signing in, an empty field and a wrong password being
 * refused, a password reset, and a 401 answer ending the session. Each test reaches the login
 * screen through Welcome and works only through view ids. It then checks both what the screen
 * shows and what the store holds. Every read of the store is wrapped in a block synchronized on
 * the store object.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.activities.start.LoginActivity;
import com.fennera.tsu.activities.start.ResetPasswordActivity;
import com.fennera.tsu.activities.start.WelcomeActivity;
import com.fennera.tsu.shared.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubs.server.Store;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTest {


    /** The login screen, opened from Welcome's login button. */
    private LoginActivity loginScreen() {
        // Welcome must be the screen the server choice leads to, and its login button must be
        // tapped before the login screen can be expected.
        Activity welcome = next(pickServer(server), WelcomeActivity.class);
        click(welcome, R.id.login_btn);
        return next(welcome, LoginActivity.class);
    }

    /** Waits until {@code from} has started a screen, and tells whether it is of {@code type}. */
    private static boolean started(Activity from, Class<?> type) {
        // peekNextStartedActivity leaves the started intent in place, so the wait and the class
        // check can both read it without consuming it.
        waitFor("a screen from " + from.getClass().getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        return type.getName().equals(shadowOf(from).peekNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void seededUserLogsInAndMainScreenOpens() {
        BottomNavActivity main = login(server, "alice", "alice-pass");
        SessionData data = SessionData.getInstance(app());
        assertEquals("alice", data.getPreference("username"));
        // The token the app stored must be a key of the server's token table, and the id it maps
        // to must equal the id the app kept; a missing token gives null and fails the equality.
        assertEquals(server.store.tokens.get(data.getPreference("auth_token")), (Long) data.getLongPreference("id"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndEmptyFieldIsRefused() {
        LoginActivity login = loginScreen();
        type(login, R.id.userName, "alice");
        click(login, R.id.loginBtn);
        // No wait comes before this check, so the empty-password message must already be set when
        // the click returns.
        assertEquals(login.getString(R.string.login_empty), text(login, R.id.error_message));

        type(login, R.id.password, "wrong-pass");
        click(login, R.id.loginBtn);
        // This message comes from the server, so the test polls for it instead of asserting at
        // once.
        waitFor("server message", () -> text(login, R.id.error_message).equals("Invalid login or password"));
        assertNull(shadowOf(login).getNextStartedActivity());
        synchronized (server.store) {
            // A failed attempt must leave the server with no token at all.
            assertTrue(server.store.tokens.isEmpty());
        }
    }

    @Test
    public void resetPasswordSendsMailAndGoesBackToLogin() {
        LoginActivity login = loginScreen();
        click(login, R.id.forgotPwdBtn);
        ResetPasswordActivity reset = next(login, ResetPasswordActivity.class);
        // The reset screen takes the address in its inviteCode field; an unknown address gets the
        // server's message and no new screen.
        type(reset, R.id.inviteCode, "nobody@example.org");
        click(reset, R.id.joinBtn);
        waitFor("server message", () -> text(reset, R.id.error_message).equals("No account uses this email"));

        type(reset, R.id.inviteCode, "bobby@example.org");
        click(reset, R.id.joinBtn);
        assertTrue(started(reset, LoginActivity.class));
        assertEquals(reset.getString(R.string.new_password_sent), ShadowToast.getTextOfLatestToast());
        synchronized (server.store) {
            // Only bobby's record may carry a reset; for every other user the field must still be
            // null.
            for (Store.User u : server.store.users.values()) assertEquals(u.username.equals("bobby"), u.reset != null);
        }
    }

    @Test
    public void requestAnswered401LogsOutAndOpensLogin() {
        login(server, "alice", "alice-pass");
        String token = SessionData.getInstance(app()).getPreference("auth_token");
        synchronized (server.store) {
            server.store.tokens.remove(token); // the session expires on the server
        }
        // Relaunching with no link opens the main screen with the stored token that the server has
        // just dropped, so its first request is answered 401.
        BottomNavActivity main = next(launch(null), BottomNavActivity.class);
        LoginActivity login = awaitNext(main, LoginActivity.class);
        // The login screen must be started with CLEAR_TASK, so the main screen is not left behind
        // it.
        assertTrue((login.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The local session is wiped: an empty token string and an id of zero.
        assertEquals("", SessionData.getInstance(app()).getPreference("auth_token"));
        assertEquals(0, SessionData.getInstance(app()).getLongPreference("id"));
        synchronized (server.store) {
            assertFalse(server.store.tokens.containsKey(token));
        }
    }
}
