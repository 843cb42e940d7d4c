/*
 * Checks the screen shown when the location permission is missing. GPS is switched on but the
 * permission is not granted, so after login the app shows the geolocation-problems screen instead
 * of the main screen. Back is refused with a toast. A denied request sends the user to the app's
 * system settings, and after the permission is granted there, a pause and resume bring up the main
 * screen.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.server.AgakatServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GeolocationProblemsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void withoutTheLocationPermissionTheScreenHoldsUntilItIsGranted() throws Exception {
        server = StartedApp.startServer();
        Context app = RuntimeEnvironment.getApplication();
        // Only the GPS provider is turned on and no location permission is granted, so the
        // permission alone is missing.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // A second of main-looper time lets the app check location after login and show the
        // problem screen.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ScreenTestKit.shown(feed, GeolocationProblemsFragment.class);
        assertEquals(feed.getString(R.string.geo_no_permission_title), ((TextView) feed.findViewById(R.id.title)).getText().toString());

        feed.onBackPressed();
        // Back is not allowed here: it shows a toast and the problem screen stays.
        assertEquals(feed.getString(R.string.geo_no_permission_toast), ShadowToast.getTextOfLatestToast());
        assertTrue(StartedApp.shown(feed) instanceof GeolocationProblemsFragment);

        // Refused for good, the request leads to the app's system settings.
        feed.findViewById(R.id.button).performClick();
        // The button asks for fine location; the request is read from the shadow so the test can
        // answer it.
        ShadowActivity.PermissionsRequest request = shadowOf(feed).getLastRequestedPermission();
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        // The denial is delivered straight to the activity's callback, as the system would after
        // the dialog.
        feed.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        ScreenTestKit.settle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(feed).getNextStartedActivity().getAction());

        // Granted there, the app goes on to its main screen on return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A pause then a resume stand in for coming back from the settings screen, where the
        // permission was granted.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(feed);
        instrumentation.callActivityOnResume(feed);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ScreenTestKit.shown(feed, MainScreenFragment.class);
    }
}
