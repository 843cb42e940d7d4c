/*
 * Checks the loading events a feed sends. A reload for an id the server does not know must report
 * loading and then abort. A reload with no active network must report only no connection. When
 * connectivity returns, the feed loads by itself. The events helper collects the extras of every
 * "data_loading_event" notification sent by one feed into a list that fills as they are posted.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BaseFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Observing with the feed as the sender keeps other feeds' events out of the list. The list is
     * returned empty and grows as notifications arrive.
     */
    private static List<Bundle> events(BaseFeed<?> feed) {
        List<Bundle> events = new ArrayList<>();
        NotificationCenter.addObserver((Notification n) -> events.add(n.extras), "data_loading_event", feed);
        return events;
    }

    @Test
    public void aFeedReportsAFailedOrOfflineLoadAndLoadsOnceTheConnectionReturns() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        bob.photo("title=harbour");
        StartedApp.loggedIn(server, "ann@example.org");

        // "404" is an id the server has no account for, so this load ends in failure.
        PhotowriteFeed nobody = DataStore.getUserPhotowritesFeed("404");
        List<Bundle> failed = events(nobody);
        nobody.reload();
        StartedApp.waitFor(() -> !nobody.isRequestRunning());
        // Exactly two events: loading at index 0, then the abort at index 1.
        assertEquals(2, failed.size());
        assertTrue(BaseFeed.LoadingResult.isLoading(failed.get(0)));
        assertTrue(BaseFeed.LoadingResult.isLoadAborted(failed.get(1)));

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the current network info so it can be restored after the offline step.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PhotowriteFeed bobs = DataStore.getUserPhotowritesFeed(bob.id);
        List<Bundle> offline = events(bobs);
        bobs.reload();
        // No request is made while offline, so running the main looper is enough to deliver the
        // event.
        ShadowLooper.idleMainLooper();
        assertEquals(1, offline.size());
        assertTrue(BaseFeed.LoadingResult.isNoConnection(offline.get(0)));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Restoring the network alone changes nothing visible. The broadcast is what the feed
        // reacts to by loading again.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartedApp.waitFor(() -> bobs.size() == 1);
        assertEquals("harbour", bobs.get(0).getTitle());
    }
}
