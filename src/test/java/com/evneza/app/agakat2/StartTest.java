/*
 * Checks a cold start end to end: the local server is started and config.json points the app at
 * it, an account is signed up, and the splash is followed into FeedActivity. That activity must
 * first show the authorization screen, and logging in with the mailed password must bring up the
 * main screen.
 */
package com.evneza.app.agakat2;

import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.AuthorizationFragment;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.server.AgakatServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Lazy loading delays AgakatApp until the first activity is built, so config.json already exists
 * when the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void startShowsTheAuthorizationScreenWhoseLoginReachesTheMainScreen() throws Exception {
        // Port 0 lets the server pick a free port, which writeConfig puts into config.json.
        server = StartedApp.startServer();
        // One that another app could leave in shared storage is not read.
        Files.write(new File(Environment.getExternalStorageDirectory(), "config.json").toPath(),
                "{\"apiUrlBase\":\"http://127.0.0.1:9/\"}".getBytes(StandardCharsets.UTF_8));
        // The password is the text after the last space of the newest mail in the server's outbox.
        String password = StartedApp.signUp(server, "ann@example.org");

        FeedActivity feed = StartedApp.openFeed();
        assertTrue(StartedApp.shown(feed) instanceof AuthorizationFragment);

        // A login finishes this activity and restarts through SplashActivity, so a new
        // FeedActivity comes back.
        feed = StartedApp.login(feed, "ann@example.org", password);
        assertTrue(StartedApp.shown(feed) instanceof MainScreenFragment);
    }
}
