/*
 * Opens a published place and checks its pager. Bob saves and publishes a park, then uploads one
 * photowrite inside it and one far away. As ann, the test opens the park: the first page's feed
 * must hold only the inside photowrite, the second page must be a PlaceOnMapFragment, and the
 * place name must appear on screen.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.map.PlaceOnMapFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaceScreenTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPlaceOpensWithItsPhotowritesAndItsMap() throws Exception {
        server = StartedApp.startServer();
        String bob = StartedApp.token(server, "bob@example.org");
        // The park covers 500 m around 55.7,37.5.
        String park = call(server, "place/save", "token=" + bob + "&name=Park&location=55.7,37.5&radius=500").getJSONObject("data").getString("id");
        call(server, "place/publish", "token=" + bob + "&id=" + park);
        // "Pond" lies about 11 m from the park centre, inside its radius.
        ScreenTestKit.upload(server, bob, "title", "Pond", "publish", "1", "location", "55.7001,37.5001");
        // "Far away" is at 54.0,36.0, about 1.7 degrees of latitude south, far outside the radius.
        ScreenTestKit.upload(server, bob, "title", "Far away", "publish", "1", "location", "54.0,36.0");
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");

        UiNavigator.showPlaceFeed(park, true, null);
        PlacePagerFragment pager = ScreenTestKit.shown(feed, PlacePagerFragment.class);
        FilterableFeed photos = ((PhotowritesFeedFragment) pager.pagerAdapter.fragments.get(0)).getFeed();
        // Waits for any item to arrive, then asserts that there is exactly one, the "Pond"
        // photowrite.
        StartedApp.waitFor(() -> photos.size() > 0);

        assertEquals(1, photos.size());
        assertEquals("Pond", ((Photowrite) photos.get(0)).getTitle());
        assertTrue(pager.pagerAdapter.fragments.get(1) instanceof PlaceOnMapFragment);
        // Joins the texts of the whole window, and "Park|" matches a text that ends in the place
        // name.
        String screen = ScreenTestKit.texts(feed.getWindow().getDecorView());
        assertTrue(screen, screen.contains("Park|"));
    }
}
