package com.taldavex.smarttrend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.taldavex.smarttrend.stubserver.LocalServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Base of the tests that reach the remote services: the local replacement server on stubs/data,
 * started once per Robolectric sandbox, before the app's API classes read their base URLs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {

    protected static final LocalServer SERVER = startServer();

    private static LocalServer startServer() {
        try {
            LocalServer server = LocalServer.start(new File("stubs/data"), 0);
            server.pointAppAt();
            return server;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @After
    public void serverWorksAgain() {
        SERVER.setFailing(false);
    }

    /** Runs the main looper (AsyncTask results, Picasso) until the condition holds, or fails. */
    protected static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
