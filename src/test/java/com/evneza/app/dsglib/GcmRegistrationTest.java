package com.evneza.app.dsglib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * The app registers with GCM in the background when it starts, keeps the id for this app version,
 * and the server learns it for the logged-in account, again when GCM hands out a new one.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GcmRegistrationTest {

    /**
     * Assigned inside the test, and stopServer calls stop on it without a null check, so the test
     * must start the server before any step that can fail.
     */
    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The server's push registrations: id to {user id, app title}. */
    private Map<String, String[]> devices() {
        // Reflection on the store's private devices field, so renaming that field breaks this test
        // only at run time.
        return ReflectionHelpers.getField(server.store, "devices");
    }

    @Test
    public void registrationIdIsKeptAndReachesTheServer() throws Exception {
        server = StartedApp.startServer();
        String password = StartedApp.signUp(server, "ann@example.org");
        FeedActivity feed = StartedApp.openFeed();
        // The id stays empty until registration finishes in the background, so reading it earlier
        // would give the empty string.
        StartedApp.waitFor(() -> !GcmManager.getRegistrationId().isEmpty());
        String registrationId = GcmManager.getRegistrationId();
        assertFalse(registrationId.isEmpty());
        SharedPreferences kept = feed.getSharedPreferences("GcmManager", Context.MODE_PRIVATE);
        assertEquals(registrationId, kept.getString("registration_id", null));
        // Both fallbacks given here (null and 0) fail these asserts, so a missing key cannot pass.
        assertEquals(Utils.getVersionCode(), kept.getInt("appVersion", 0));

        // The id was registered before login, yet after login the test expects it to map to Ann's
        // user id.
        feed = StartedApp.login(feed, "ann@example.org", password);
        String ann = UserProfileManager.getCurrentUser().getId();
        assertEquals(ann, devices().get(registrationId)[0]);

        // GCM hands out a new id: FeedActivity, one of GcmManager's listeners, sends it.
        feed.onRegistered("renewed-" + registrationId);
        // Sending the renewed id is asynchronous, so the test polls the server's table until the
        // new key appears.
        StartedApp.waitFor(() -> devices().containsKey("renewed-" + registrationId));
        assertArrayEquals(new String[]{ann, feed.getString(2131230846)},
                devices().get("renewed-" + registrationId));
    }
}
