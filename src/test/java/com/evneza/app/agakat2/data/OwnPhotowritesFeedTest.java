/*
 * Checks ann's own published list, which puts posts still waiting in the local upload queue ahead
 * of the server's posts. It also checks the separate unpublished list, and that the published list
 * is copied into a cache and served from it when the emulated device has no network. The server
 * holds p1, p2 and an unpublished draft, and one post is queued locally only.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OwnPhotowritesFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Collects titles in iteration order.
     */
    private static List<String> titles(Iterable<Photowrite> feed) {
        List<String> titles = new ArrayList<>();
        for (Photowrite photowrite : feed) titles.add(photowrite.getTitle());
        return titles;
    }

    /**
     * Reloads, polls until the request ends and returns the titles.
     */
    private static List<String> reload(PhotowriteFeed feed) throws InterruptedException {
        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        return titles(feed);
    }

    @Test
    public void ownPublicationsShowTheUploadQueueFirstAndTheCacheWhenOffline() throws Exception {
        server = StartedApp.startServer();
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        ann.photo("title=p1");
        ann.photo("title=p2");
        // publish=0 keeps this post out of the published list.
        ann.photo("title=draft&publish=0");
        Photowrite waiting = new Photowrite();
        waiting.setTitle("waiting");
        waiting.setAuthor(UserProfileManager.getCurrentUser());
        waiting.setDigest("0123456789abcdef0123456789abcdef");
        waiting.setImage(new ImageVideoUrl("file:///sdcard/waiting.jpg"));
        // The post exists only in the local upload queue; the server never receives it.
        LocalPhotowriteHandler.addToUploadQueue(waiting, false, "");

        PhotowriteFeed published = DataStore.getPublishedPhotowritesFeed();
        // Queued post first, then the server's posts newest first.
        assertEquals(Arrays.asList("waiting", "p2", "p1"), reload(published));
        assertTrue(published.get(0).isPublished());
        // The unpublished list takes nothing from the queue.
        assertEquals(Arrays.asList("draft"), reload(DataStore.getUnpublishedPhotowritesFeed()));
        // The cache copied the first page, and offline the feed is the queue and that cache.
        assertEquals(Arrays.asList("waiting", "p2", "p1"), titles(DataStore.getCachedPublishedPhotowrites()));

        // With no active network, the next reload must not reach the server.
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // Same titles as online, coming from the queue and the cache.
        assertEquals(Arrays.asList("waiting", "p2", "p1"), reload(published));
    }
}
