/*
 * Checks that a publication deleted while offline leaves the cached published feed at once and is
 * deleted on the server once the network returns. If the first send fails, the delete stays queued
 * and goes out on the next connection change. The network is switched through the shadowed
 * ConnectivityManager and a CONNECTIVITY_ACTION broadcast. The server's state is read back as
 * another client would, through Seed's feed/own call. A last part checks that a publication
 * missing from the cache is not deleted offline.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.ShownDialogs;
import com.evneza.app.agakat2.utils.PhotowriteDeleter;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Lazy loading lets startServer write config.json before AgakatApp is created.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CachedPhotowriteFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Checked exceptions are wrapped so this can run inside the waitFor lambdas.
     */
    private static JSONArray published(Seed ann) {
        try {
            return ann.call("feed/own", "filter=published").getJSONArray("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aPublicationDeletedOfflineIsDeletedOnTheServerOnceBackOnline() throws Exception {
        server = StartedApp.startServer();
        FeedActivity activity = StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        ann.photo("title=p1");
        String kept = ann.photo("title=p2");
        PhotowriteFeed feed = DataStore.getPublishedPhotowritesFeed();
        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        // The offline delete works on the cache, so the test waits for both publications to be
        // cached, not just for the request to end.
        StartedApp.waitFor(() -> DataStore.getCachedPublishedPhotowrites().size() == 2);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app treats itself as offline.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Index 1 holds p1, the one posted first; the kept p2 is at index 0.
        Photowrite p1 = feed.get(1);
        // Confirms the deletion as the dialog's button does.
        new PhotowriteDeleter(activity, p1).onButtonClick(null, null, 0);
        assertEquals(1, feed.size());
        // Only the local feed has changed; the server still lists both.
        assertEquals(2, published(ann).length());

        // Back online, but the line drops as the delete goes out: it is kept, and sent next time.
        List<Notification> failed = new ArrayList<>();
        NotificationCenter.addObserver(failed::add, "net_response_error");
        // Sends the queued delete to an address where no server of this test answers, so it fails
        // with net_response_error.
        WebServiceManager.init(activity, "http://127.0.0.1:9/");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waits until the failed send is reported.
        StartedApp.waitFor(() -> !failed.isEmpty());
        assertEquals(2, published(ann).length());

        // Points the web service back at the running server.
        WebServiceManager.init(activity, "http://127.0.0.1:" + server.port() + "/");
        // As the connection manager reports the next change, 15 s after the last one.
        NotificationCenter.postNotification("connection_state_changed", null, null);
        // The kept delete is sent again on this change and removes p1.
        StartedApp.waitFor(() -> published(ann).length() == 1);
        assertEquals(1, published(ann).length());
        assertEquals(kept, published(ann).getJSONObject(0).getString("id"));

        // One posted since the cache was read is not in it: offline it is neither queued nor
        // counted off, and the user is told it was not deleted.
        ann.photo("title=p3");
        // The user feed is reloaded, so it has p3, which the cached published list lacks.
        PhotowriteFeed hers = DataStore.getUserPhotowritesFeed(ann.id);
        hers.reload();
        StartedApp.waitFor(() -> !hers.isRequestRunning());
        shadowOf(connectivity).setActiveNetworkInfo(null);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The counter is read before the delete so that any change to it shows.
        int count = UserProfileManager.getCurrentUser().getCounter().getPublishedPhotos();
        new PhotowriteDeleter(activity, hers.get(0)).onButtonClick(null, null, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(count, UserProfileManager.getCurrentUser().getCounter().getPublishedPhotos());
        assertEquals(activity.getString(R.string.photowrite_not_deleted), ShownDialogs.message(activity));
    }
}
