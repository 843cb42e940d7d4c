/*
 * Checks a trek's map tab. Bob publishes one trek with two placed photos, and another whose only
 * photo is uploaded with 500 where the others pass 0, which the test treats as having no accurate
 * place. Ann opens the first trek's map, taps the Dunes pin and lands on that photo; she then
 * opens the second trek's map, which must still reach the resumed state. openMap holds the shared
 * steps of opening a trek, switching to its map page and waiting for it.
 */
package com.evneza.app.agakat2.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.PhototrekPagerFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhototrekMapTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the trek, and its map tab once the photos are shown; returns the map once loaded. */
    private static PhototrekMapFragment openMap(FeedActivity feed, String trek, int photos) throws InterruptedException {
        UiNavigator.showPhototrekDetailsById(trek, null);
        // The photo count is passed in because each trek has a different number of photos to wait
        // for.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekPagerFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == photos);
        PhototrekPagerFragment pager = (PhototrekPagerFragment) StartedApp.shown(feed);
        ((ViewPager) pager.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        PhototrekMapFragment map = (PhototrekMapFragment) pager.pagerAdapter.getItem(1);
        // phototrekMap is set asynchronously; settle then lets queued map work run before the
        // caller uses the map.
        StartedApp.waitFor(() -> map.phototrekMap != null);
        MapTaps.settle();
        return map;
    }

    @Test
    public void aTrekMapPinsItsAccuratePhotosAndOpensATappedOneAndShowsATrekWithoutThem() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        String dunes = Seeds.upload(server, bob, "Dunes", 56.95, 24.1, 0, true);
        String pier = Seeds.upload(server, bob, "Pier", 57.4, 24.9, 0, true);
        String coast = Seeds.call(server, "trek/save", "token", bob, "name", "Baltic coast", "publish", "1",
                "photos", dunes + "," + pier).getJSONObject("data").getString("id");
        String blurred = Seeds.upload(server, bob, "Fog", 56.9, 24.0, 500, true);
        String fog = Seeds.call(server, "trek/save", "token", bob, "name", "In the fog", "publish", "1",
                "photos", blurred).getJSONObject("data").getString("id");

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        PhototrekMapFragment map = openMap(feed, coast, 2);
        GoogleMap google = MapTaps.map(map.mMapView);
        LatLng dunesPin = new LatLng(56.95, 24.1);
        // Pins appear after the map loads, so the test waits for the Dunes pin before tapping it.
        StartedApp.waitFor(() -> MapTaps.pinned(google, dunesPin));
        MapTaps.tap(map.mMapView, google, dunesPin);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);
        // The publication_key argument of the opened details pager identifies which photo the tap
        // opened.
        assertEquals(dunes, ((Photowrite) StartedApp.shown(feed).getArguments().getParcelable("publication_key")).getId());

        // A trek whose photos have no accurate place opens its map all the same.
        PhototrekMapFragment empty = openMap(feed, fog, 1);
        // Only the resumed state is checked, because there is no pin to wait for.
        assertTrue(empty.isResumed());
    }
}
