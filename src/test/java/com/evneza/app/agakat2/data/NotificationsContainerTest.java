/*
 * Checks that the notices container splits ann's events among separate feeds: likes, favourites,
 * comments, new subscribers, shared phototreks and shared places. bob and carl act on ann's post
 * and profile through the mock server first, then each feed is reloaded and read. The last part
 * checks how the new-event counters of a likes group drop once the feed is requested again.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.NotifyAuthorEvent;
import com.evneza.app.agakat2.data.model.v3.PhotoItemEventGroup;
import com.evneza.app.agakat2.data.notifications.NotificationsContainer;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NotificationsContainerTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reloads a feed and polls until its request is over.
     */
    private static void load(BaseFeed<?> feed) throws InterruptedException {
        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
    }

    @Test
    public void eachNoticeFeedListsTheEventsOfItsMask() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        Seed carl = Seed.signUp(server, "carl@example.org");
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        String photo = ann.photo("title=harbour");
        // Two likes of the same post, bob first and carl second.
        bob.call("photo/like", "id=" + photo + "&value=1");
        carl.call("photo/like", "id=" + photo + "&value=1");
        bob.call("photo/favorite", "id=" + photo + "&value=1");
        carl.call("comment/create", "object_type=photowrite&object_id=" + photo + "&text=nice");
        bob.call("user/subscribe", "user_id=" + ann.id);
        // A published trek that lists ann among its allowed users.
        bob.call("trek/save", "name=Coast&publish=1&allowed[]=" + ann.id);
        // ann subscribes back to bob; the shared place below comes from bob.
        ann.call("user/subscribe", "user_id=" + bob.id);
        // The saved place's id comes from the data object of the reply and is needed to publish
        // it.
        String place = bob.call("place/save", "name=Pier&location=55.75,37.62&radius=100").getJSONObject("data").getString("id");
        bob.call("place/publish", "id=" + place);

        NotificationsContainer notices = DataStore.getNotifications();
        load(notices.likesFeed);
        load(notices.favoritesFeed);
        load(notices.commentsFeed);
        load(notices.subscribersFeed);
        load(notices.phototreksFeed);
        load(notices.sharingFeed);

        // Likes of one photo come as one group, newest first.
        assertEquals(1, notices.likesFeed.size());
        PhotoItemEventGroup<NotifyAuthorEvent> likes = notices.likesFeed.get(0);
        assertEquals(photo, likes.getPhotowrite().getId());
        // carl liked after bob, so carl is first in the group and bob second.
        assertEquals(carl.id, likes.getEvents().get(0).getAuthor().getId());
        assertEquals(bob.id, likes.getEvents().get(1).getAuthor().getId());
        assertEquals(bob.id, notices.favoritesFeed.get(0).getEvents().get(0).getAuthor().getId());
        assertEquals("nice", notices.commentsFeed.get(0).getEvents().get(0).getComment().getText());
        assertEquals(1, notices.subscribersFeed.size());
        assertEquals(bob.id, notices.subscribersFeed.get(0).getAuthor().getId());
        assertEquals(1, notices.phototreksFeed.size());
        assertEquals("Coast", notices.phototreksFeed.get(0).getPhototrek().getTitle());
        assertEquals(1, notices.sharingFeed.size());
        assertEquals("Pier", notices.sharingFeed.get(0).getEvent().getPlace().getName());

        // Once viewed, the groups and their events are no longer new.
        assertEquals(2, likes.getNewEvents());
        assertTrue(likes.getEvents().get(0).isNew());
        // Called directly on the already loaded feed. The asserts below read the likes reference
        // taken before, so the change must reach that same group object.
        notices.likesFeed.performRequest();
        assertEquals(0, likes.getNewEvents());
        assertFalse(likes.getEvents().get(1).isNew());
    }
}
