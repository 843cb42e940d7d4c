/*
 * Checks the I-am-here map: the coordinate text, the camera following the user under the lock
 * button, copying the coordinates, and switching to satellite. Each position change goes through
 * the fix helper, which feeds a GPS fix into the shadowed LocationManager, and the test reads the
 * GoogleMap it receives through getMapAsync. The order of steps matters, because the lock button
 * toggles and each assertion reflects the previous fix.
 */
package com.evneza.app.agakat2.fragments.map;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;
import com.google.android.gms.maps.GoogleMap;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class IAmHereMapTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The device's GPS reports a fix, a few seconds after the last one. */
    private static void fix(FeedActivity feed, double lat, double lon) {
        // Moves the looper clock three seconds forward first, so each fix is stamped later than
        // the one before.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setAccuracy(10);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) feed.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // Drains the looper so the fragment has handled the fix before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void theMapShowsWhereTheUserIsFollowsHimWhenLockedAndSwitchesToSatellite() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        fix(feed, 55.75, 37.625);

        UiNavigator.showIAmHere(null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof IAmHereMapFragment);
        IAmHereMapFragment here = (IAmHereMapFragment) StartedApp.shown(feed);
        GoogleMap[] map = new GoogleMap[1];
        // A one-element array lets the lambda store the map, since a lambda can only capture
        // effectively final locals.
        here.mMapView.getMapAsync(ready -> map[0] = ready);
        StartedApp.waitFor(() -> map[0] != null && here.mCoordinates.getText().length() > 0);
        // 55.75 becomes 55°45'0"N because 0.75 × 60 = 45 minutes; 37.625 gives 37.5 minutes, which
        // is 37' and 30 seconds.
        assertEquals("55°45'0\"N 37°37'30\"E", here.mCoordinates.getText().toString());
        assertEquals(55.75, map[0].getCameraPosition().target.latitude, 1e-6);
        // The camera is centred on the first fix at zoom 15.
        assertEquals(15, map[0].getCameraPosition().zoom, 1e-6);

        // Locked, the camera follows the user; unlocked, only the coordinates do; locked again,
        // it recentres at once.
        fix(feed, 55.5, 37.625);
        // A fix while following moves both the text and the camera to 55.5.
        assertEquals("55°30'0\"N 37°37'30\"E", here.mCoordinates.getText().toString());
        assertEquals(55.5, map[0].getCameraPosition().target.latitude, 1e-6);
        // The first click turns following off, so the next fix at 55.25 updates only the text and
        // the camera stays at 55.5.
        here.mLockCameraOnMarkerButton.performClick();
        ShadowLooper.idleMainLooper();
        fix(feed, 55.25, 37.625);
        assertEquals("55°15'0\"N 37°37'30\"E", here.mCoordinates.getText().toString());
        assertEquals(55.5, map[0].getCameraPosition().target.latitude, 1e-6);
        // The second click turns following back on and moves the camera to the last fix without
        // waiting for a new one.
        here.mLockCameraOnMarkerButton.performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(55.25, map[0].getCameraPosition().target.latitude, 1e-6);

        // A long press copies the coordinates.
        here.mCoordinatesBlock.performLongClick();
        assertEquals("55°15'0\"N 37°37'30\"E",
                ((ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        here.mMapModeButton.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map[0].getMapType());
    }
}
