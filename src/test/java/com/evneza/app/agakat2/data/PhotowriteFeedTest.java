/*
 * Checks a user's post feed: the first reload brings the newest page of 20 posts, and the
 * next-page call appends the five older ones. An observer on the feed's data_loading_event notices
 * records the change info of each finished load. The asserts then check both the list contents and
 * how each page was reported. bob's 25 posts are created oldest first, p1 to p25.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotowriteFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aUsersFeedLoadsItsNewestPageThenTheOlderOnes() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        for (int i = 1; i <= 25; i++) bob.photo("title=p" + i);
        StartedApp.loggedIn(server, "ann@example.org");

        PhotowriteFeed feed = DataStore.getPhotowritesFeedByName(bob.id, "user_feed");
        List<Feed.DataChangedInfo> changes = new ArrayList<>();
        // Observes only notices sent by this feed and keeps the change info of finished loads.
        NotificationCenter.addObserver((Notification n) -> {
            if (BaseFeed.LoadingResult.isLoaded(n.extras)) changes.add(n.extras.getParcelable("additional_loading_data"));
        }, "data_loading_event", feed);

        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        // The first page is p25 down to p6.
        assertEquals(20, feed.size());
        assertEquals("p25", feed.get(0).getTitle());
        assertEquals("p6", feed.get(19).getTitle());

        // The second page holds the five remaining posts, p5 to p1.
        feed.loadNextPage();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        List<String> titles = new ArrayList<>();
        for (Photowrite photowrite : feed) titles.add(photowrite.getTitle());
        assertEquals(25, titles.size());
        assertEquals("p5", titles.get(20));
        assertEquals("p1", titles.get(24));
        assertEquals(bob.id, feed.get(24).getAuthor().getId());

        // The first page fills the empty feed (type 3), the next is appended at its end (type 0).
        assertEquals(2, changes.size());
        assertEquals(3, changes.get(0).type);
        assertEquals(20, changes.get(0).count);
        assertEquals(0, changes.get(1).type);
        // Appended at index 20, right after the first page, with 5 items.
        assertEquals(20, changes.get(1).position);
        assertEquals(5, changes.get(1).count);
    }
}
