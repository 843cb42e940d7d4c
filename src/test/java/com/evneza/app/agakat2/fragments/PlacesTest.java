/*
 * Checks the places screens for the logged-in account and for another author, using places created
 * through the HTTP API. The logged-in account owns one unpublished place and follows the other
 * account's published park; the other account also owns an unpublished hideout. For the logged-in
 * account's own profile, a pager splits its places and followed places into two tabs. For the
 * other author, a single list is expected to show only what was published.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.fragments.agakatlocations.LocationsListFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlacesTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void myPlacesAndThoseIFollowAreTabsAndAnotherUsersPlacesAList() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        String bob = StartedApp.token(server, "bob@example.org");
        // The logged-in account's own place is saved but never published.
        call(server, "place/save", "token=" + ann + "&name=Home&location=55.75,37.62&radius=300");
        String park = call(server, "place/save", "token=" + bob + "&name=Park&location=55.7,37.5&radius=500").getJSONObject("data").getString("id");
        call(server, "place/publish", "token=" + bob + "&id=" + park);
        // The hideout is saved and left unpublished, so it stands as the private place that
        // another user must not see.
        call(server, "place/save", "token=" + bob + "&name=Hideout&location=55.6,37.4&radius=100");
        // value=1 subscribes the logged-in account to the published park, which puts it in the
        // second tab.
        call(server, "place/subscribe", "token=" + ann + "&id=" + park + "&value=1");

        UiNavigator.showUserPlaces(UserProfileManager.getCurrentUser(), null);
        OwnPlacesPagerFragment pager = ScreenTestKit.shown(feed, OwnPlacesPagerFragment.class);
        // Each tab fills on its own, so the test waits on both before taking their texts.
        StartedApp.waitFor(() -> ScreenTestKit.texts(pager.pagerAdapter.fragments.get(0).getView()).contains("Home"));
        StartedApp.waitFor(() -> ScreenTestKit.texts(pager.pagerAdapter.fragments.get(1).getView()).contains("Park"));
        String mine = ScreenTestKit.texts(pager.pagerAdapter.fragments.get(0).getView());
        String followed = ScreenTestKit.texts(pager.pagerAdapter.fragments.get(1).getView());
        // The shown text is used as the assertion message, so a failure prints what the tab
        // actually held.
        assertTrue(mine, mine.contains("Home") && !mine.contains("Park"));
        assertTrue(followed, followed.contains("Park") && !followed.contains("Home"));

        // user/home, called with the other account's token, returns that account's id under
        // "auth_user_info".
        String bobId = call(server, "user/home", "token=" + bob).getJSONObject("auth_user_info").getString("id");
        // load blocks until DataStore hands back a non-null Author for that id.
        Author author = ScreenTestKit.load(h -> DataStore.loadAuthor(bobId, false, h));
        UiNavigator.showUserPlaces(author, null);
        LocationsListFragment list = ScreenTestKit.shown(feed, LocationsListFragment.class);
        StartedApp.waitFor(() -> ScreenTestKit.texts(list.getView()).contains("Park"));
        String his = ScreenTestKit.texts(list.getView());
        // Only the published park is expected in the other author's list; the unpublished hideout
        // must stay out of it.
        assertTrue(his, his.contains("Park") && !his.contains("Hideout"));
    }
}
