/*
 * Checks that DataStore.getPhotowritesFeedByName builds a different feed for each kind name, with
 * the first argument as that kind's parameter. The parameter can be a place id, a trek id, a tag,
 * a search text, a time span, coordinates or a number. bob and ann both post before the feeds are
 * read, so each expected list shows which posts that kind selects.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotowriteFeedKindsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reloads the feed, waits for the request to end and returns its titles.
     */
    private static List<String> titles(PhotowriteFeed feed) throws InterruptedException {
        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        List<String> titles = new ArrayList<>();
        for (Photowrite photowrite : feed) titles.add(photowrite.getTitle());
        return titles;
    }

    /**
     * Sorts in place and returns the same list, for results whose order is not asserted.
     */
    private static List<String> sorted(List<String> list) {
        Collections.sort(list);
        return list;
    }

    @Test
    public void eachKindOfPhotoFeedAsksItsOwnCallAndReadsItsReply() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        // Located exactly at the Harbour place set up below, with tag "sea".
        String harbour = bob.photo("title=harbour&tags[]=sea&location=55.75,37.62&accuracy=10");
        bob.photo("title=mountain&location=10,10");
        String place = bob.call("place/save", "name=Harbour&location=55.75,37.62&radius=1000").getJSONObject("data").getString("id");
        // An open trek holding harbour, so ann can add her own post to it.
        String trek = bob.call("trek/save", "name=Coast&publish=1&open=1&photos=" + harbour).getJSONObject("data").getString("id");
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        String walk = ann.photo("title=sea walk&tags[]=sea&tags[]=beach");
        ann.photo("title=draft&publish=0");
        ann.call("trek/add_photos", "id=" + trek + "&photos=" + walk);

        // The place feed also carries the place and its author, read after loading.
        PlacePhotowriteFeed placeFeed = (PlacePhotowriteFeed) DataStore.getPhotowritesFeedByName(place, "place_feed");
        assertEquals(Arrays.asList("harbour"), titles(placeFeed));
        assertEquals("Harbour", placeFeed.place.getName());
        assertEquals(bob.id, placeFeed.author.getId());

        SinglePhototrekFeed trekFeed = (SinglePhototrekFeed) DataStore.getPhotowritesFeedByName(trek, "single_phototrek_feed");
        // Newest first: sea walk was added after harbour.
        assertEquals(Arrays.asList("sea walk", "harbour"), titles(trekFeed));
        assertEquals("Coast", trekFeed.phototrek.getTitle());
        // Of ann's posts only sea walk is in the trek.
        assertEquals(Arrays.asList("sea walk"), titles(DataStore.getPhotowritesFeedByName(trek, "own_photowrites_in_phototrek")));
        // ann's posts outside the trek: only draft, which is unpublished.
        assertEquals(Arrays.asList("draft"), titles(DataStore.getPhotowritesFeedByName(trek, "own_photowrites_except_phototrek")));

        // The tag matches a post of each user.
        assertEquals(Arrays.asList("harbour", "sea walk"), sorted(titles(DataStore.getPhotowritesFeedByName("sea", "hashtag_search_feed"))));
        assertEquals(Arrays.asList("mountain"), titles(DataStore.getPhotowritesFeedByName("mountain", "textual_search_feed")));
        // The own search finds only ann's post with "walk" in its title.
        assertEquals(Arrays.asList("sea walk"), titles(DataStore.getPhotowritesFeedByName("walk", "own_photowrites_search_feed")));
        assertEquals(Arrays.asList("sea walk"), titles(DataStore.getPhotowritesFeedByName("beach", "my_photowrites_hashtag_search_feed_except_phototreks")));
        long now = System.currentTimeMillis() / 1000;
        // The span is "start:end" in epoch seconds, one hour either side; with now = 1000000 it is
        // "996400:1003600". Only ann's two posts come back, the draft included.
        assertEquals(Arrays.asList("draft", "sea walk"), titles(DataStore.getPhotowritesFeedByName((now - 3600) + ":" + (now + 3600), "date_span_search_feed")));
        // Coordinates given as "lat,lon".
        assertEquals(Arrays.asList("harbour"), titles(DataStore.getPhotowritesFeedByName("55.75,37.62", "geofeed")));
        // Coordinates and radius in metres given as "lat;lon=radius".
        assertEquals(Arrays.asList("harbour"), titles(DataStore.getPhotowritesFeedByName("55.75;37.62=1000", "around_location_feed")));
        // Newest first, without the unpublished draft.
        assertEquals(Arrays.asList("sea walk", "mountain", "harbour"), titles(DataStore.getPhotowritesFeedByName("2", "last_photos")));
    }
}
