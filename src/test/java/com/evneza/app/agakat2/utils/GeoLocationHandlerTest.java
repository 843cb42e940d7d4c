/*
 * Feeds simulated GPS fixes to GeoLocationHandler through Robolectric's location manager shadow
 * and checks the last location, the accuracy flag and the notifications the handler posts. One
 * listener is registered under four notification names and records each name in order in `heard`.
 * `heard` is cleared before each step, so each assertion sees only what that step posted. The
 * steps build on one another: an accurate fix, the same fix gone stale, a refused mock fix, then a
 * real fix with poor accuracy.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The device's location reaches the app through GeoLocationHandler while the main screen is on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GeoLocationHandlerTest {

    /**
     * Builds a GPS fix at a fixed longitude, stamped with the current wall-clock time. Latitude is
     * what tells fixes apart in the assertions, accuracy is in metres as Location defines it, and
     * `mock` marks the fix as coming from a mock provider.
     */
    private static Location fix(double latitude, float accuracy, boolean mock) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(37.62);
        fix.setAccuracy(accuracy);
        fix.setTime(System.currentTimeMillis());
        fix.setMock(mock);
        return fix;
    }

    @Test
    public void fixesArePublishedWithTheirAccuracyAndMockFixesAreDropped() throws Exception {
        AgakatServer server = StartedApp.startServer();
        Application app = Device.locationOn();
        List<String> heard = new ArrayList<>();
        NotificationListener listener = notification -> heard.add(notification.name);
        for (String name : new String[]{"location_changes", "location_got_accuracy", "location_lost_accuracy", "glh_location_mock_allowed"}) {
            NotificationCenter.addObserver(listener, name);
        }
        // The observers are in place before the feed opens, so anything posted while it starts
        // would land in `heard` and break the exact list checked after the first fix.
        StartedApp.openFeed();
        LocationManager gps = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The device reports a fix every 3 seconds at most.
        Consumer<Location> receive = fix -> {
            // The looper is advanced before the fix is built into the shadow, so consecutive fixes
            // are at least three seconds apart on the clock the app sees.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
            // The elapsed-realtime stamp is taken after the advance, so it matches the shadow
            // clock at the moment the fix is delivered.
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(gps).simulateLocation(fix);
            // Draining the main looper lets the handler process the delivered fix before the
            // caller asserts.
            ShadowLooper.idleMainLooper();
        };

        receive.accept(fix(55.75, 10, false));
        assertEquals(55.75, GeoLocationHandler.getLastLocation().getLatitude(), 1e-9);
        assertTrue(GeoLocationHandler.isLocationAccurate());
        assertEquals(List.of("location_changes", "location_got_accuracy"), heard);

        // Half a minute later (on the wall clock the app reads, and on the main looper) the fix
        // is stale, and listeners hear it without a new fix.
        heard.clear();
        // The recorded fix time is moved back 31 seconds, and the looper is advanced by the same
        // amount so a check scheduled on it can run. Together they put the fix past half a minute
        // old without a new fix arriving.
        GeoLocationHandler.lastLocationTime -= 31000;
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertFalse(GeoLocationHandler.isLocationAccurate());
        assertEquals(List.of("location_changes", "location_lost_accuracy"), heard);

        heard.clear();
        // A mock fix at latitude 10 only raises the mock-allowed flag. The last location stays at
        // 55.75, and neither location notification is posted.
        receive.accept(fix(10, 10, true));
        assertTrue(GeoLocationHandler.isMockLocationAllowed());
        assertEquals(55.75, GeoLocationHandler.getLastLocation().getLatitude(), 1e-9);
        assertEquals(List.of("glh_location_mock_allowed"), heard);

        // A fix less accurate than the server allows is published but not accurate.
        heard.clear();
        // 150 is expected to be outside the server's allowed accuracy. A real fix also clears the
        // mock flag left by the previous step.
        receive.accept(fix(55.76, 150, false));
        assertFalse(GeoLocationHandler.isMockLocationAllowed());
        assertEquals(55.76, GeoLocationHandler.getLastLocation().getLatitude(), 1e-9);
        assertFalse(GeoLocationHandler.isLocationAccurate());
        assertEquals(List.of("location_changes"), heard);
        // The server is stopped only on success, so a failed assertion leaves it running.
        server.stop();
    }
}
