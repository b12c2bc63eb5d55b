/*
 * Checks the first screens. Launching with null opens SelectUrlActivity and leaves a session_id
 * preference that is not empty. Picking the test server opens WelcomeActivity and keeps that
 * server's address as base_url in the custom_url preferences.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.fennera.tsu.activities.start.SelectUrlActivity;
import com.fennera.tsu.activities.start.WelcomeActivity;
import com.fennera.tsu.shared.SessionData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTest {


    @Test
    public void loggedOutStartStoresSessionAndOpensServerPicker() {
        next(launch(null), SelectUrlActivity.class);
        assertFalse(SessionData.getInstance(app()).getPreference("session_id").isEmpty());
    }

    @Test
    public void customServerIsStoredAndOpensWelcome() {
        next(pickServer(server), WelcomeActivity.class);
        // The stored address is expected as plain http on the loopback host with the server's
        // port; a missing base_url reads as null and fails the comparison.
        String url = "http://127.0.0.1:" + server.port();
        assertEquals(url, app().getSharedPreferences("custom_url", Context.MODE_PRIVATE).getString("base_url", null));
    }
}
