/*
 * Checks that the favourites screen lists only the photos and treks the user has marked. Another
 * account uploads two photos and saves two published treks, one holding a photo. The logged-in
 * user marks one photo and one trek as favourites through the server, then signs in through the
 * UI. The pager's first page must list just that photo and its second page just that trek.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FavoritesTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTabsListTheFavouritePhotosAndTreksOnly() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        // Two photos are uploaded at the same place; only "Harbour" becomes a favourite, so
        // "Dunes" shows whether the list filters.
        String harbour = Seeds.upload(server, bob, "Harbour", 56.95, 24.1, 0, true);
        Seeds.upload(server, bob, "Dunes", 56.95, 24.1, 0, true);
        // The "Coast" trek holds the harbour photo and is the one marked as a favourite; "Forest"
        // stays unmarked.
        String coast = Seeds.call(server, "trek/save", "token", bob, "name", "Coast", "publish", "1", "photos", harbour)
                .getJSONObject("data").getString("id");
        Seeds.call(server, "trek/save", "token", bob, "name", "Forest", "publish", "1");
        String password = StartedApp.signUp(server, "ann@example.org");
        String ann = Seeds.login(server, "ann@example.org", password);
        Seeds.call(server, "photo/favorite", "token", ann, "id", harbour, "value", "1");
        Seeds.call(server, "trek/favorite", "token", ann, "id", coast, "value", "1");
        // The user signs in through the screens with the password from sign-up, after the
        // favourites already exist on the server.
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);

        UiNavigator.showFavourites(null);
        FavoritesPagerFragment favourites = ScreenTestKit.shown(feed, FavoritesPagerFragment.class);
        // Page 0 of the pager is the photo list.
        View photos = favourites.pagerAdapter.getItem(0).getView();
        StartedApp.waitFor(() -> !Seeds.titles(photos).isEmpty());
        assertEquals(Arrays.asList("Harbour"), Seeds.titles(photos));

        ((ViewPager) favourites.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        View treks = favourites.pagerAdapter.getItem(1).getView();
        StartedApp.waitFor(() -> ScreenTestKit.texts(treks).contains("Coast|"));
        // The message shows all the texts on the page if the check fails.
        assertTrue(ScreenTestKit.texts(treks), ScreenTestKit.texts(treks).contains("Coast|") && !ScreenTestKit.texts(treks).contains("Forest"));
    }
}
