/*
 * Base class for app tests: each test gets its own Server before it runs. After the test, the
 * shared Volley queue and TSUServerRequest's own static queue are emptied, pending main-looper
 * work runs, and only then does the server stop.
 */
package com.fennera.tsu;

import static com.fennera.tsu.AppRun.app;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.fennera.tsu.webservice.QueueSingleton;
import com.fennera.tsu.webservice.TSUServerRequest;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

import stubs.server.Server;

/**
 * A run of the app against a fresh replacement server. The app's requests still under way when
 * the test ends are cancelled, and the app's late work is let run, so that nothing reaches the next test.
 */
public abstract class AppTest {

    protected Server server;

    @Before
    public void startServer() throws Exception {
        // Port 0 is passed; AppRun always builds addresses from server.port() rather than from a
        // fixed number.
        server = Server.start(0);
    }

    @After
    public void stopServer() throws Exception {
        // Matches every request, so cancelAll drops them all, tagged or not.
        RequestQueue.RequestFilter all = (Request<?> request) -> true;
        // getInstance returns the queue the app used, as long as the application object has not
        // changed.
        QueueSingleton.getInstance(app()).getRequestQueue().cancelAll(all);
        // TSUServerRequest keeps its second queue in a private static field named queue, read here
        // by reflection and null-checked because it may never have been set.
        Field patchQueue = TSUServerRequest.class.getDeclaredField("queue");
        patchQueue.setAccessible(true);
        if (patchQueue.get(null) != null) {
            ((RequestQueue) patchQueue.get(null)).cancelAll(all);
        }
        // what the app's background threads were about to hand the main looper runs within this test
        Thread.sleep(100);
        AppRun.idle();
        // Stopped only after the looper has been idled, so work that runs up to then still finds
        // the server up.
        server.stop();
    }
}
