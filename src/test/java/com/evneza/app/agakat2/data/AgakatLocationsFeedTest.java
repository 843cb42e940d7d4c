/*
 * Checks the saved-places feeds against the server. One account saves and publishes a place with a
 * nearby photo, and the app's user saves three places and subscribes to that one. The own feed
 * must list the user's three places newest first with the user as author. The "subscribed" feed
 * must list the other place with its author and photo, and DataStore must look it up and load its
 * map. The names helper reloads a feed and waits for the request to finish before it reads the
 * items.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.PlaceMap;
import com.evneza.app.agakat2.data.model.v3.PlacePreview;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgakatLocationsFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reloads first, so each call reflects the server's state at that moment, then collects the
     * place names in the feed's order.
     */
    private static List<String> names(AgakatLocationsFeed feed) throws InterruptedException {
        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        List<String> names = new ArrayList<>();
        for (PlacePreview preview : feed) names.add(preview.getPlace().getName());
        return names;
    }

    @Test
    public void savedPlacesListOwnAndSubscribedPlacesWithTheirAuthorAndPhotos() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        String pier = bob.call("place/save", "name=Pier&location=55.75,37.62&radius=200").getJSONObject("data").getString("id");
        // Publishing comes before the subscription further down.
        bob.call("place/publish", "id=" + pier);
        // The photo is about 13 m from the place, since 0.0001° of latitude is about 11 m and
        // 0.0001° of longitude at 55.75° is about 6 m. That is well inside the 200 m radius, so
        // the photo is attached to the place.
        bob.photo("title=boats&location=55.7501,37.6201");
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        for (String name : new String[]{"Home", "Work", "Park"}) ann.call("place/save", "name=" + name + "&location=10,10&radius=100");
        ann.call("place/subscribe", "id=" + pier + "&value=1");

        AgakatLocationsFeed own = DataStore.getLocationsFeed(UserProfileManager.getCurrentUser());
        // Saved as Home, Work, Park and listed in reverse, so the feed puts the newest place
        // first.
        assertEquals(Arrays.asList("Park", "Work", "Home"), names(own));
        assertEquals(ann.id, own.get(0).getPlace().getAuthor().getId());

        AgakatLocationsFeed subscribed = DataStore.getLocationsFeed(UserProfileManager.getCurrentUser(), "subscribed");
        assertEquals(Arrays.asList("Pier"), names(subscribed));
        assertEquals(bob.id, subscribed.get(0).getPlace().getAuthor().getId());
        assertEquals("boats", subscribed.get(0).getPhotoData().getPhotowrites().get(0).getTitle());
        // The lookup by id returns the very instance held in the loaded feed, not a separate
        // object.
        assertSame(subscribed.get(0), DataStore.findPlacePreview(pier));

        // A one-element array gives the callback a slot to write into, because a lambda can only
        // capture effectively final variables.
        PlaceMap[] map = new PlaceMap[1];
        DataStore.loadPlaceMap(pier, (result, error) -> map[0] = result);
        StartedApp.waitFor(() -> map[0] != null);
        assertEquals("Pier", map[0].getPlace().getName());
        assertEquals("boats", map[0].getPhotos().get(0).getTitle());
    }
}
