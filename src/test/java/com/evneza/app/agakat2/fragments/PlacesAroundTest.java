/*
 * Checks the places-around screen opened from a place category dialog. A second account saves and
 * publishes a place through the HTTP API, then the logged-in account opens the category dialog at
 * a point right next to it. Picking "Park" lists that place, and opening its row loads the place's
 * page in a web view. Picking "Cafe", where nothing was saved, shows the empty screen, whose
 * search button passes the category name on to the global search.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.view.View;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlacesAroundTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aKindOfPlaceListsThoseAroundOrOffersASearchWhenThereAreNone() throws Exception {
        server = StartedApp.startServer();
        String bob = StartedApp.token(server, "bob@example.org");
        // The id of the new place comes back under "data". call does not encode the form, so the
        // space in the name is written by hand as '+'.
        String park = call(server, "place/save", "token=" + bob + "&name=City+park&location=55.7,37.5&radius=500").getJSONObject("data").getString("id");
        call(server, "place/publish", "token=" + bob + "&id=" + park);
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        // The spot is 0.0001 degrees north and east of the park's centre, roughly 11 m north and 6
        // m east, well inside its 500 m radius.
        Location spot = new Location("gps");
        spot.setLatitude(55.7001);
        spot.setLongitude(37.5001);

        UiNavigator.showPlaceCategoryDialog(null, "sights", spot, false, 16000, null);
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "place_category_dialog") != null);
        // settle lets the dialog lay out its view before click searches it for the "Park" text.
        ScreenTestKit.settle();
        ScreenTestKit.click(ScreenTestKit.dialog(feed, "place_category_dialog").getView(), "Park");
        PlacesAroundLocationPagerFragment around = ScreenTestKit.shown(feed, PlacesAroundLocationPagerFragment.class);
        View list = around.pagerAdapter.fragments.get(0).getView();
        // Matching with the trailing '|' requires a shown text that ends exactly in "City park,
        // Park", not just one that contains it.
        StartedApp.waitFor(() -> ScreenTestKit.texts(list).contains("City park, Park|"));
        ScreenTestKit.click(list, "City park, Park");
        WebViewFragment page = ScreenTestKit.shown(feed, WebViewFragment.class);
        // The page address is built from the local server's port and the id returned by
        // place/save.
        assertEquals("http://127.0.0.1:" + server.port() + "/place/" + park, page.webView.getUrl());

        UiNavigator.showPlaceCategoryDialog(null, "food", spot, false, 16000, null);
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "place_category_dialog") != null);
        ScreenTestKit.settle();
        ScreenTestKit.click(ScreenTestKit.dialog(feed, "place_category_dialog").getView(), "Cafe");
        // No place was saved under the food category, so this time the empty screen is shown
        // instead of a list.
        PlacesAroundEmptyFragment none = ScreenTestKit.shown(feed, PlacesAroundEmptyFragment.class);
        assertEquals("Cafe", none.searchField.getText().toString());
        none.searchButton.performClick();
        GlobalSearchPagerFragment search = ScreenTestKit.shown(feed, GlobalSearchPagerFragment.class);
        // The search screen receives the query through its "query_argument" argument.
        assertTrue(search.getArguments().getString("query_argument").equals("Cafe"));
    }
}
