/*
 * Checks phototreks against a mock server. A single trek of 25 photos is paged using the cursor it
 * got with its first page. Each tab (own, coauthored, subscriptions, favourites, all, one user's)
 * must list its own treks. A trek and its map loaded directly must include a photo added later.
 * bob, carl and ann each create treks; ann accepts carl's shared one, subscribes to bob and marks
 * the shared trek as a favourite.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.PhototrekMap;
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
public class PhototrekFeedsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reloads the feed, waits for the request to end and returns the trek titles in feed order.
     */
    private static List<String> names(PhototreksFeed feed) throws InterruptedException {
        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        List<String> names = new ArrayList<>();
        for (Phototrek trek : feed) names.add(trek.getTitle());
        return names;
    }

    @Test
    public void aTrekPagesItsPhotosByTheServersCursorAndEachTabListsItsTreks() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        Seed carl = Seed.signUp(server, "carl@example.org");
        StringBuilder photos = new StringBuilder();
        // Photo ids joined by commas with none before the first; p1 sits at 55.75,37.61 and p25 at
        // 55.75,37.85.
        for (int i = 1; i <= 25; i++) photos.append(i == 1 ? "" : ",").append(bob.photo("title=p" + i + "&location=55.75,37." + (60 + i)));
        String coast = bob.call("trek/save", "name=Coast&publish=1&photos=" + photos).getJSONObject("data").getString("id");
        carl.call("trek/save", "name=Hills&publish=1");
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        ann.call("trek/save", "name=Mine&publish=1");
        // Shared lists ann among its allowed users, and accepting it makes her a coauthor.
        String shared = carl.call("trek/save", "name=Shared&publish=1&allowed[]=" + ann.id).getJSONObject("data").getString("id");
        ann.call("trek/accept", "id=" + shared + "&value=1");
        ann.call("user/subscribe", "user_id=" + bob.id);
        ann.call("trek/favorite", "id=" + shared + "&value=1");

        SinglePhototrekFeed trek = DataStore.getSinglePhototrekFeed(coast);
        trek.reload();
        StartedApp.waitFor(() -> !trek.isRequestRunning());
        // A photo added meanwhile stays out of the pages taken from the first page's snapshot.
        bob.call("trek/add_photos", "id=" + coast + "&photos=" + bob.photo("title=late"));
        trek.loadNextPage();
        StartedApp.waitFor(() -> !trek.isRequestRunning());
        // 25 rather than 26: the late photo stays out of the second page.
        assertEquals(25, trek.size());
        assertEquals("p25", trek.get(0).getTitle());
        assertEquals("p1", trek.get(24).getTitle());
        assertEquals("Coast", trek.phototrek.getTitle());
        assertEquals(coast, trek.get(24).getPhototreks().get(0).getId());

        assertEquals(Arrays.asList("Mine"), names(DataStore.getOwnPhototreksFeed()));
        assertEquals(Arrays.asList("Shared"), names(DataStore.getCoauthorPhototreksFeed()));
        // Coast appears because ann subscribes to bob.
        assertEquals(Arrays.asList("Coast"), names(DataStore.getPhototreksFeed("subscription_phototreks_feed")));
        assertEquals(Arrays.asList("Shared"), names(DataStore.getFavoritesPhototreksFeed()));
        // The order Coast, Shared, Mine, Hills is not creation order, which was Coast, Hills,
        // Mine, Shared.
        assertEquals(Arrays.asList("Coast", "Shared", "Mine", "Hills"), names(DataStore.getPhototreksFeed("all_phototreks_feed")));
        // Passing carl's id as the feed name lists carl's treks, Shared included.
        assertEquals(Arrays.asList("Shared", "Hills"), names(DataStore.getPhototreksFeed(carl.id)));
        assertEquals("Shared", DataStore.findPhototrek(shared).getTitle());

        Phototrek[] loaded = new Phototrek[1];
        PhototrekMap[] map = new PhototrekMap[1];
        DataStore.loadPhototrek(coast, (result, error) -> loaded[0] = result);
        DataStore.loadPhototrekMap(coast, (result, error) -> map[0] = result);
        StartedApp.waitFor(() -> loaded[0] != null && map[0] != null);
        // Loaded outside the feed, the trek and its map both count 26, the late photo included.
        assertEquals(26, loaded[0].getCount());
        assertEquals(26, map[0].getPhotos().size());
    }
}
