/*
 * Checks that a publication deleted while offline is deleted on the server once the connection
 * returns. Two photos are published and cached. One is deleted through PhotowriteDeleter with no
 * network, which removes it from the feed at once while the server still has both. After
 * reconnecting, the server must be left with only the kept photo. The published helper reads the
 * server's list directly.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.PhotowriteDeleter;
import com.evneza.app.server.AgakatServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CachedPhotowriteFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Asks the server, not the app, so it shows whether the deletion has reached it. Checked
     * exceptions are wrapped for use in waitFor.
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
        // The deletion path relies on the cached copy, so the test waits until both publications
        // are in it.
        StartedApp.waitFor(() -> DataStore.getCachedPublishedPhotowrites().size() == 2);

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Index 1 holds p1, the earlier of the two, because the newer photo comes first.
        Photowrite p1 = feed.get(1);
        new PhotowriteDeleter(activity, p1).onButtonClick(null, null, 0);
        // The feed loses the item immediately even though the request could not be sent.
        assertEquals(1, feed.size());
        // Still 2 on the server while offline.
        assertEquals(2, published(ann).length());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The pending deletion is sent after the connectivity broadcast, so the server count drops
        // to 1 asynchronously.
        StartedApp.waitFor(() -> published(ann).length() == 1);
        assertEquals(kept, published(ann).getJSONObject(0).getString("id"));
    }
}
