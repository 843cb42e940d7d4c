/*
 * Checks that a search feed, reloaded against a server started for this test, returns each kind of
 * hit as its own model in a fixed order, narrows to one kind per filter name, and gives a spelling
 * suggestion for a query with no hits. Another account seeds a matching place, photo and trek. The
 * app then logs in as a different account, so the search runs as someone other than the author.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.SearchItem;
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
public class SearchFeedTest {

    /**
     * Assigned at the start of the test and stopped after it, so the test must start the server
     * before any step that can fail.
     */
    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reloads the feed, blocks until its request is no longer running, then walks the items in
     * feed order and collects each item's type string. Assertions can then compare both kinds and
     * order, e.g. [user, place, phototrek, photo].
     */
    private static List<String> types(SearchFeed feed) throws InterruptedException {
        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        List<String> types = new ArrayList<>();
        for (SearchItem item : feed) types.add(item.getType());
        return types;
    }

    @Test
    public void aSearchListsEachKindOfResultAsItsOwnModelAndSuggestsASpelling() throws Exception {
        server = StartedApp.startServer();
        Seed fan = Seed.signUp(server, "harbourfan@example.org");
        // The place is saved, then published in a separate call, and the id from the save reply's
        // data links the two calls.
        String place = fan.call("place/save", "name=Harbour&location=55.75,37.62&radius=100").getJSONObject("data").getString("id");
        fan.call("place/publish", "id=" + place);
        // The photo's location equals the place's, and the assertion below expects the place hit
        // to carry exactly this one photowrite.
        String photo = fan.photo("title=harbour+at+dusk&location=55.75,37.62");
        // The trek is published at save and holds the photo just uploaded.
        fan.call("trek/save", "name=Harbour+walk&publish=1&photos=" + photo);
        StartedApp.loggedIn(server, "ann@example.org");

        SearchFeed all = DataStore.getSearchFeed("harbour", "all");
        // Each getScheme cast below relies on this order: user first, then place, trek and photo.
        assertEquals(Arrays.asList("user", "place", "phototrek", "photo"), types(all));
        assertEquals(fan.id, ((Author) all.get(0).getScheme()).getId());
        assertEquals("Harbour", ((Place) all.get(1).getScheme()).getName());
        assertEquals("Harbour walk", ((Phototrek) all.get(2).getScheme()).getTitle());
        assertEquals(photo, ((Photowrite) all.get(3).getScheme()).getId());
        assertEquals(1, all.get(1).getPhotos().getPhotowrites().size());
        // A query that finds matches carries no suggestion.
        assertNull(all.speller);

        assertEquals(Arrays.asList("user"), types(DataStore.getSearchFeed("harbour", "users")));
        assertEquals(Arrays.asList("photo"), types(DataStore.getSearchFeed("harbour", "photos")));
        assertEquals(Arrays.asList("phototrek"), types(DataStore.getSearchFeed("harbour", "phototreks")));
        assertEquals(Arrays.asList("place"), types(DataStore.getSearchFeed("harbour", "places")));
        // This filter is queried with the longer term and expects a single item of the combined
        // place_user kind.
        assertEquals(Arrays.asList("place_user"), types(DataStore.getSearchFeed("harbourfan", "places_users")));

        // With one letter missing there are no hits. speller is read only after types() has waited
        // for the reload, so it holds the server's suggestion.
        SearchFeed misspelt = DataStore.getSearchFeed("harbur", "all");
        assertTrue(types(misspelt).isEmpty());
        assertEquals("harbour", misspelt.speller);
    }
}
