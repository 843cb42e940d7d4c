/*
 * Runs under Robolectric. Bob saves and publishes two places on the server, and Ann opens his
 * places list. Each step polls the list's collected texts, which are joined with a "|" after every
 * entry, until the filtered or restored contents appear.
 */
package com.evneza.app.agakat2.fragments.agakatlocations;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.SearchView;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Typing into the toolbar's search narrows the places shown; the footer then clears the filter. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlacesFilterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aFilterNarrowsThePlacesUntilItsFooterClearsIt() throws Exception {
        server = StartedApp.startServer();
        String bob = StartedApp.token(server, "bob@example.org");
        for (String name : new String[]{"Park", "Lake"}) {
            // Each save returns the new place's id under data.id, and publishing needs that id, so
            // the two calls must run in this order for each place.
            String id = call(server, "place/save", "token=" + bob + "&name=" + name + "&location=55.7,37.5&radius=500").getJSONObject("data").getString("id");
            call(server, "place/publish", "token=" + bob + "&id=" + id);
        }
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String bobId = call(server, "user/home", "token=" + bob).getJSONObject("auth_user_info").getString("id");
        // Loads Bob's author record through DataStore with the id taken from user/home, for the
        // places screen to show.
        Author author = ScreenTestKit.load(h -> DataStore.loadAuthor(bobId, false, h));

        UiNavigator.showUserPlaces(author, null);
        View list = ScreenTestKit.shown(feed, LocationsListFragment.class).getView();
        StartedApp.waitFor(() -> ScreenTestKit.texts(list).contains("Park|") && ScreenTestKit.texts(list).contains("Lake|"));
        ScreenTestKit.settle();

        SearchView search = (SearchView) shadowOf(feed).getOptionsMenu().findItem(R.id.menu_item_search_search).getActionView();
        // Passing false only changes the query text without submitting it, so the list must narrow
        // as the text changes.
        search.setQuery("par", false);
        StartedApp.waitFor(() -> !ScreenTestKit.texts(list).contains("Lake|"));
        String filtered = ScreenTestKit.texts(list);
        // After filtering, the clear-filter entry comes first in the collected texts, followed
        // directly by Park.
        assertTrue(filtered, filtered.startsWith(feed.getString(R.string.clear_filter) + "|Park|") && !filtered.contains("Lake|"));

        ScreenTestKit.click(list, feed.getString(R.string.clear_filter));
        StartedApp.waitFor(() -> ScreenTestKit.texts(list).contains("Lake|") && ScreenTestKit.texts(list).contains("Park|"));
        String all = ScreenTestKit.texts(list);
        // The leading "|" means the label must match a whole entry, including the first one. For
        // example, "Park|Lake|" becomes "|Park|Lake|", which contains "|X|" only if some entry is
        // exactly X.
        assertTrue(all, all.contains("Park|") && all.contains("Lake|") && !("|" + all).contains("|" + feed.getString(R.string.clear_filter) + "|"));
    }
}
