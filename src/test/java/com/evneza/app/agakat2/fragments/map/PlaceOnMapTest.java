/*
 * Checks a place's map tab against the server's record of which photos are new. Ann saves a place,
 * Bob uploads Bridge, Ann reads the place feed, and Bob then uploads Cafe, so only Cafe is new to
 * her. The map first pins Cafe alone under a new-photos banner, and a tap where Bridge would be
 * does nothing. Clicking the banner shows the coordinates block and Bridge's pin as well, the
 * route button launches a navigation intent, and the Bridge pin then opens its photo.
 */
package com.evneza.app.agakat2.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.PlacePagerFragment;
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
public class PlaceOnMapTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPlaceMapFirstPinsOnlyTheNewPhotosThenAllAndLeadsToThePlace() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        // A server token for Ann, separate from the app session, used to seed the place and to
        // read its feed.
        String ann = Seeds.login(server, "ann@example.org", password);
        String place = Seeds.call(server, "place/save", "token", ann, "name", "Old town", "location", "56.95,24.1",
                "radius", "2000").getJSONObject("data").getString("id");
        String bob = StartedApp.token(server, "bob@example.org");
        // Bridge and Cafe each lie 0.0135 degrees of latitude from the centre, about 1.5 km, one
        // north and one south, inside the place's radius of 2000.
        String bridge = Seeds.upload(server, bob, "Bridge", 56.9635, 24.1, 0, true);
        // Ann looks at her place, and then Bob adds a photo there.
        Seeds.call(server, "place/feed", "token", ann, "id", place);
        Seeds.upload(server, bob, "Cafe", 56.9365, 24.1, 0, true);

        UiNavigator.showPlaceFeed(place, true, null);
        // Two titles: both photos appear on the place's list page, even though the map first pins
        // only one.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PlacePagerFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 2);
        PlacePagerFragment pager = (PlacePagerFragment) StartedApp.shown(feed);
        ((ViewPager) pager.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        PlaceOnMapFragment map = (PlaceOnMapFragment) pager.pagerAdapter.getItem(1);
        StartedApp.waitFor(() -> map.mMapView != null);
        GoogleMap google = MapTaps.map(map.mMapView);
        LatLng cafe = new LatLng(56.9365, 24.1), bridgePin = new LatLng(56.9635, 24.1);
        StartedApp.waitFor(() -> MapTaps.pinned(google, cafe));

        // Only Cafe is new: the banner shows, and Bridge has no pin yet.
        assertEquals(View.VISIBLE, map.newPhotosShownBlock.getVisibility());
        assertEquals(View.GONE, map.mCoordinatesBlock.getVisibility());
        assertFalse(MapTaps.pinned(google, bridgePin));
        // A tap on Bridge's spot while it has no pin leaves the place pager shown.
        MapTaps.tap(map.mMapView, google, bridgePin);
        MapTaps.settle();
        assertTrue(StartedApp.shown(feed) instanceof PlacePagerFragment);

        map.newPhotosShownBlock.performClick();
        assertEquals(View.VISIBLE, map.mCoordinatesBlock.getVisibility());

        // The route goes to the navigation app, when the phone has one.
        Intent route = new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=56.95,24.1"));
        // Registers a handler for the navigation intent, so the package manager reports the phone
        // as having a navigation app.
        shadowOf(feed.getPackageManager()).addResolveInfoForIntent(route, new ResolveInfo());
        map.routeToPlaceView.performClick();
        // Only the data URI is compared; it is built from the place centre, 56.95,24.1.
        assertEquals(route.getData(), shadowOf(feed).getNextStartedActivity().getData());

        // After the banner click Bridge is pinned too, and tapping it now opens its photo.
        StartedApp.waitFor(() -> MapTaps.pinned(google, bridgePin));
        MapTaps.tap(map.mMapView, google, bridgePin);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);
        assertEquals(bridge, ((Photowrite) StartedApp.shown(feed).getArguments().getParcelable("publication_key")).getId());
    }
}
