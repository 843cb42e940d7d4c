/*
 * Covers the around-me map end to end: Bob publishes a photo and a place near a fixed spot, Ann
 * logs in, the device reports a GPS fix there, and the around-me tab's map card opens the full
 * map. There the test checks the place summary and the category dialog, taps the photo pin to open
 * it, comes back, taps another point to move the centre, and opens the place. Every wait goes
 * through StartedApp.waitFor or MapTaps, because map readiness, pins and the place panel arrive
 * asynchronously.
 */
package com.evneza.app.agakat2.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.agakat2.fragments.PlacePagerFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.server.AgakatServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AroundPlaceMapTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Waits for the map fragment and returns it; it is called again after going back, so the test
     * holds the fragment shown at that moment rather than the earlier one.
     */
    private static AroundPlaceMapFragment shownMap(FeedActivity feed) throws InterruptedException {
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof AroundPlaceMapFragment);
        return (AroundPlaceMapFragment) StartedApp.shown(feed);
    }

    @Test
    public void theAroundMeMapPinsNearbyPhotosTellsOfThePlaceOffersCategoriesAndMovesWithATap() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        // Harbour lies 0.045 degrees of latitude north of the place centre set below, about 5 km,
        // and is the one photo counted in the summary asserted later.
        String harbour = Seeds.upload(server, bob, "Harbour", 56.995, 24.1, 0, true);
        String place = Seeds.call(server, "place/save", "token", bob, "name", "Old town", "location", "56.95,24.1",
                "radius", "6000").getJSONObject("data").getString("id");
        Seeds.call(server, "place/publish", "token", bob, "id", place);

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // The same steps as the fix helper in IAmHereMapTest: three seconds of looper time, then a
        // GPS fix with accuracy 10 at the place centre, stamped now on both clocks.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(56.95);
        here.setLongitude(24.1);
        here.setAccuracy(10);
        here.setTime(System.currentTimeMillis());
        here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) feed.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        MainScreenFragment main = (MainScreenFragment) StartedApp.shown(feed);
        // The around-me tab's map card, once it knows where Ann is.
        StartedApp.waitFor(() -> main.pagerAdapter.getItem(0).getView().findViewById(R.id.map_overlay) != null
                && main.pagerAdapter.getItem(0).getView().findViewById(R.id.map_overlay).isShown());
        main.pagerAdapter.getItem(0).getView().findViewById(R.id.map_overlay).performClick();

        AroundPlaceMapFragment map = shownMap(feed);
        GoogleMap google = MapTaps.map(map.mapView);
        // A visible wiki panel and three category rows mean the place lookup for the centre has
        // finished.
        StartedApp.waitFor(() -> map.wikiRoot.getVisibility() == View.VISIBLE && map.placeCategoriesContainer.getChildCount() == 3);
        assertEquals("Old town: 1 photowrites, by bob", map.wikiDescription.getText().toString());
        assertNotNull(Seeds.text(map.placeCategoriesContainer, "Food"));
        ((View) Seeds.text(map.placeCategoriesContainer, "Food").getParent()).performClick();
        StartedApp.waitFor(() -> Seeds.dialog(feed, "Cafe"));
        assertTrue(Seeds.dialog(feed, "Cafe"));
        // Every open dialog fragment is dismissed, so the taps that follow reach the map and not
        // the dialog.
        for (Fragment dialog : feed.getSupportFragmentManager().getFragments()) {
            if (dialog instanceof DialogFragment) ((DialogFragment) dialog).dismiss();
        }

        // A pin opens its photo; back on the map, a tap elsewhere moves the centre there.
        LatLng harbourPin = new LatLng(56.995, 24.1);
        StartedApp.waitFor(() -> MapTaps.pinned(google, harbourPin));
        MapTaps.tap(map.mapView, google, harbourPin);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);
        assertEquals(harbour, ((Photowrite) StartedApp.shown(feed).getArguments().getParcelable("publication_key")).getId());
        feed.onBackPressed();
        AroundPlaceMapFragment again = shownMap(feed);
        GoogleMap moved = MapTaps.map(again.mapView);
        // The screen point at 20,20 pixels, near the top-left corner, is turned into map
        // coordinates, so the tap lands away from the pin.
        LatLng there = moved.getProjection().fromScreenLocation(new Point(20, 20));
        MapTaps.tap(again.mapView, moved, there);
        // Lets the camera move and the map re-render before any position is read.
        MapTaps.settle();
        LatLng centre = again.getArguments().getParcelable("place_location_key");
        // The new centre is stored in the fragment's arguments under place_location_key; the
        // camera target below is checked with a looser tolerance of 2e-3.
        assertEquals(there.latitude, centre.latitude, 1e-3);
        assertEquals(there.longitude, centre.longitude, 1e-3);
        assertEquals(there.latitude, moved.getCameraPosition().target.latitude, 2e-3);
        assertEquals(there.longitude, moved.getCameraPosition().target.longitude, 2e-3);

        again.wikiRoot.performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PlacePagerFragment);
        assertTrue(StartedApp.shown(feed) instanceof PlacePagerFragment);
    }
}
