package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemMap;
import com.evneza.app.agakat2.data.model.aroundMe.WeatherAndGeoData;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AroundMeHereTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> cards(AroundMe around) {
        List<String> cards = new ArrayList<>();
        for (Model card : around.getVisibleItems()) cards.add(card.getClass().getSimpleName());
        return cards;
    }

    @Test
    public void aroundTheUsersFixTheCardsFillAndTheAddressComesFromTheGeocoder() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        String pier = bob.call("place/save", "name=Pier&location=55.75,37.62&radius=500").getJSONObject("data").getString("id");
        bob.call("place/publish", "id=" + pier);
        bob.photo("title=boats&location=55.7501,37.6201");
        // A phone with GPS whose last fix is on the pier.
        Map<String, Boolean> features = ReflectionHelpers.getStaticField(ShadowPackageManager.class, "systemFeatureList");
        features.put(PackageManager.FEATURE_LOCATION_GPS, true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(55.7502);
        here.setLongitude(37.6202);
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        StartedApp.loggedIn(server, "ann@example.org");

        AroundMe around = DataStore.getAroundMe();
        around.reload();
        List<String> all = Arrays.asList("AroundMeItemSearch", "AroundMeItemMap", "WeatherAndGeoData", "AroundMeItemWiki",
                "UsersFeedItem", "PublicationsFeed", "GooglePlacesCategories");
        StartedApp.waitFor(() -> cards(around).equals(all) && ((WeatherAndGeoData) around.getVisibleItems().get(2)).hasGeoCode());
        assertEquals(all, cards(around));
        assertEquals("Pier", ((WeatherAndGeoData) around.getVisibleItems().get(2)).getGeoCode());
        assertEquals(1, ((AroundMeItemMap) around.getVisibleItems().get(1)).getPhotos().size());
    }
}
