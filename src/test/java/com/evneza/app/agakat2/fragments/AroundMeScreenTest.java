/*
 * Walks the around-me page of the main screen through three phases. Without a location it shows no
 * photo cards. After a simulated GPS reading it shows the photo uploaded at that spot and the
 * weather. A pull-to-refresh while offline shows a background notice, and its retry, once online
 * again, restores the cards. Card presence is read from the adapter's view types rather than from
 * views. Connectivity changes are set on the shadow ConnectivityManager and announced by broadcast
 * so the app reacts.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.WeatherViewHolder;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AroundMeScreenTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Whether the cards show the photos around (type 5). */
    private static boolean photosShown(AroundMeFragment around) {
        // Scans every adapter position and reads only view types, so no card views need to be
        // bound.
        RecyclerView.Adapter cards = around.recyclerView.getAdapter();
        for (int i = 0; i < cards.getItemCount(); i++) if (cards.getItemViewType(i) == 5) return true;
        return false;
    }

    /** The weather the weather card (type 3) shows, or "". */
    private static String weatherShown(AroundMeFragment around) {
        RecyclerView cards = around.recyclerView;
        for (int i = 0; i < cards.getAdapter().getItemCount(); i++) {
            if (cards.getAdapter().getItemViewType(i) == 3) {
                // The holder at this position, from Seed.holder, supplies the weather views.
                WeatherViewHolder card = (WeatherViewHolder) Seed.holder(cards, i);
                // Weather that is hidden counts as none, so the waitFor below keeps polling until
                // it is visible with text.
                return card.getWeather().getVisibility() == View.VISIBLE ? card.getWeatherText().getText().toString() : "";
            }
        }
        return "";
    }

    private static void network(Application app, NetworkInfo network) {
        // A null NetworkInfo means there is no active network.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        // The broadcast tells the app's receivers about the change, and idling the looper lets
        // them run before the test continues.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theCardsWaitForAFixAndAnOfflineReloadOffersARetry() throws Exception {
        server = StartedApp.startServer();
        // Returns the application, which is kept to change connectivity later.
        Application app = Device.locationOn();
        // Another account uploads a photo at the coordinates the simulated location will report,
        // so the around-me query has something to find.
        Seeds.upload(server, StartedApp.token(server, "bob@example.org"), "Harbour", 56.95, 24.1, 0, true);
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // The around-me page is item 0 of the main screen's pager.
        AroundMeFragment around = (AroundMeFragment) ((MainScreenFragment) StartedApp.shown(feed)).pagerAdapter.getItem(0);
        ScreenTestKit.settle();
        // No location has been reported yet, so no photo cards are shown even though a photo
        // exists.
        assertFalse(photosShown(around));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.95);
        fix.setLongitude(24.1);
        // Accuracy of 5 m.
        fix.setAccuracy(5);
        shadowOf((LocationManager) feed.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        StartedApp.waitFor(() -> photosShown(around));
        assertTrue(photosShown(around));

        // The weather card shows the server's weather for the fix, which comes in kelvin.
        double kelvin = Seeds.call(server, "geo/weather", "location", "56.95,24.1").getJSONObject("data")
                .getJSONObject("main").getDouble("temp");
        // The range 180–340 holds for kelvin values such as 280; a Celsius figure such as 7 would
        // fail it.
        assertTrue(kelvin > 180 && kelvin < 340);
        StartedApp.waitFor(() -> !weatherShown(around).isEmpty());
        // Keeps only the digits and minus sign of the shown text and compares the result with
        // kelvin − 273.15 within 1 degree, e.g. 280.4 K gives 7.25, and a shown "7" passes.
        assertEquals(kelvin - 273.15, Integer.parseInt(weatherShown(around).replaceAll("[^-0-9]", "")), 1);

        // Goes offline before the pull.
        network(app, null);
        Seeds.pull((SwipeRefreshLayout) around.refreshLayout);
        ScreenTestKit.settle();
        // The offline reload shows the background notice.
        assertEquals(View.VISIBLE, around.backgroundInfoView.getVisibility());

        // Back online, the retry on the notice brings the cards back.
        network(app, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        // Connectivity was restored first, so the reload that the notice's retry triggers can
        // reach the server.
        around.backgroundInfoView.button.performClick();
        StartedApp.waitFor(() -> photosShown(around));
        assertTrue(photosShown(around));
        // Once the cards are back, the notice is hidden again.
        assertEquals(View.GONE, around.backgroundInfoView.getVisibility());
    }
}
