package com.taldavex.smarttrend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;

import com.taldavex.smarttrend.api.twitter.AccessToken;
import com.taldavex.smarttrend.stubserver.LocalServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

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

    /** The local server's test account (stubs/data/twitter/users.tsv). */
    protected static final AccessToken STUB_TOKEN = new AccessToken("oauth_token=1001-stubAccessTokenTaro"
            + "&oauth_token_secret=stubTokenSecretTaro&user_id=1001&screen_name=smarttrend_user&x_auth_expires=0");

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
        SERVER.release();
    }

    /**
     * MainActivity on the local server. Its progress bars spin while shown, so frames run only
     * when the clock moves: move the looper with idleFor (as waitUntil does), not idle.
     */
    protected static ActivityController<MainActivity> startMain() {
        ShadowChoreographer.setPaused(true);
        return Robolectric.buildActivity(MainActivity.class).setup();
    }

    /** The activity, once laid out, as the system makes it again after a rotation: a new instance on the saved state. */
    protected static <T extends Activity> ActivityController<T> rotate(ActivityController<T> controller) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Bundle state = new Bundle();
        controller.pause().stop().saveInstanceState(state).destroy();
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) controller.get().getClass();
        return Robolectric.buildActivity(type, controller.get().getIntent()).setup(state);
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
