package com.fennera.tsu;

import static com.fennera.tsu.AppRun.*;
import static org.junit.Assert.assertEquals;

import com.fennera.tsu.activities.BottomNavActivity;
import com.fennera.tsu.shared.SessionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.server.Server;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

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
    public void seededUserLogsInAndMainScreenOpens() {
        BottomNavActivity main = login(server, "alice", "alice-pass");
        SessionData data = SessionData.getInstance(app());
        assertEquals("alice", data.getPreference("username"));
        assertEquals(server.store.tokens.get(data.getPreference("auth_token")), (Long) data.getLongPreference("id"));
    }
}
