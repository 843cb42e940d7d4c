/*
 * Checks the global search screen against the local server. Another account publishes a trek named
 * "River" and a place named "Riverside". A search for "river" must put each kind in its own tab,
 * with an empty users tab. A search for "rivr" across all kinds offers the corrected word, and
 * clicking it lists both results. Tabs are read as joined text through the tab helper.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertTrue;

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
public class GlobalSearchTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void eachTabListsItsKindAndAMisspellingOffersTheWordFound() throws Exception {
        server = StartedApp.startServer();
        String bob = StartedApp.token(server, "bob@example.org");
        // The trek and the place share the prefix "River", so each tab must keep to its own kind.
        call(server, "trek/save", "token=" + bob + "&name=River&publish=1");
        String place = call(server, "place/save", "token=" + bob + "&name=Riverside&location=55.7,37.5&radius=500").getJSONObject("data").getString("id");
        // The place is saved first and then published by its id, so it can be found by search.
        call(server, "place/publish", "token=" + bob + "&id=" + place);
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");

        // Opens the search for "river" on the phototreks kind; in this pager, index 3 holds treks,
        // 4 places, 2 users and 0 all kinds.
        UiNavigator.showGlobalSearch("river", "phototreks", null);
        GlobalSearchPagerFragment search = ScreenTestKit.shown(feed, GlobalSearchPagerFragment.class);
        StartedApp.waitFor(() -> tab(search, 3).contains("River|") && tab(search, 4).contains("Riverside|"));
        // "River|" with its bar matches the trek's own title and not the place's "Riverside".
        assertTrue(tab(search, 3), tab(search, 3).contains("River|") && !tab(search, 3).contains("Riverside"));
        assertTrue(tab(search, 4), tab(search, 4).contains("Riverside|"));
        // No user is called so: the users tab says nothing was found, and loads no more.
        StartedApp.waitFor(() -> tab(search, 2).contains("Nothing found|"));
        assertTrue(tab(search, 2), tab(search, 2).contains("Nothing found|") && !tab(search, 2).contains("Loading"));

        UiNavigator.showGlobalSearchAll("rivr", null);
        // The new search replaces the screen, so the wait polls the newly shown pager until its
        // first tab offers the corrected word.
        StartedApp.waitFor(() -> StartedApp.shown(feed) != search && tab((GlobalSearchPagerFragment) StartedApp.shown(feed), 0).contains("river"));
        View all = ((GlobalSearchPagerFragment) StartedApp.shown(feed)).pagerAdapter.fragments.get(0).getView();
        assertTrue(ScreenTestKit.texts(all), ScreenTestKit.texts(all).contains("Did you mean river|"));
        // Clicking the suggestion runs the search with "river", whose first tab then lists both
        // the trek and the place.
        ScreenTestKit.click(all, "Did you mean river");
        StartedApp.waitFor(() -> tab((GlobalSearchPagerFragment) StartedApp.shown(feed), 0).contains("Riverside|"));
        String found = tab((GlobalSearchPagerFragment) StartedApp.shown(feed), 0);
        assertTrue(found, found.contains("River|") && found.contains("Riverside|"));
    }

    /**
     * Returns the joined texts of the tab at index, or an empty string while that tab has no view
     * yet, so the waits that poll it never fail on null.
     */
    private static String tab(GlobalSearchPagerFragment search, int index) {
        View tab = search.pagerAdapter.fragments.get(index).getView();
        return tab == null ? "" : ScreenTestKit.texts(tab);
    }
}
