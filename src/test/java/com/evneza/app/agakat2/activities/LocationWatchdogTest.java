/*
 * Changes the location service through Robolectric's LocationManager shadow while a logged-in
 * FeedActivity runs. It disables GPS, enables it again, then reports one fix flagged as coming
 * from a mock provider. Each change reaches the activity through posted work, so every check waits
 * with StartedApp.waitFor before asserting.
 */
package com.evneza.app.agakat2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.GeolocationProblemsFragment;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * FeedActivity watches the location service: GPS switched off puts the problem screen up, on again
 * takes it down, and a mock fix sends the user to the developer options.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LocationWatchdogTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void locationProblemsComeAndGoWithTheLocationService() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // Taken from the activity's own context, so the shadow changes reach the manager the app
        // reads.
        LocationManager locations = (LocationManager) feed.getSystemService(Context.LOCATION_SERVICE);

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof GeolocationProblemsFragment);
        // The problem screen is told which problem it shows through its type argument, expected to
        // be 2 here.
        assertEquals(2, StartedApp.shown(feed).getArguments().getInt("type"));

        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Turning GPS back on must bring back the main screen with no user action.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof MainScreenFragment);
        assertTrue(StartedApp.shown(feed) instanceof MainScreenFragment);

        Location mock = new Location(LocationManager.GPS_PROVIDER);
        mock.setLatitude(55.75);
        mock.setLongitude(37.62);
        mock.setAccuracy(5);
        // Only the mock-provider flag sets this fix apart. Its coordinates and 5 metre accuracy
        // are otherwise an ordinary fix.
        mock.setIsFromMockProvider(true);
        shadowOf(locations).simulateLocation(mock);
        // The warning is a dialog found by its tag, once the fix has been processed.
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("NotifyUserWithConfirm") != null);
        AgakatDialogFragment confirm = (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("NotifyUserWithConfirm");
        assertEquals(feed.getString(2131231018), ((TextView) confirm.getView().findViewById(2131755187)).getText().toString());
        // Clicking the dialog's button must start the developer settings, read as the next
        // activity FeedActivity started.
        confirm.getView().findViewById(2131755192).performClick();
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(feed).getNextStartedActivity().getAction());
    }
}
