/*
 * Drives the camera-opening flow end to end under Robolectric against a server started for the
 * test. A logged-in feed activity asks for three permissions, and the test grants them. With the
 * GPS provider off, the test then confirms the dialog that appears and plays through a round trip
 * to the location settings screen. The test must assign the shared server field before anything
 * else, because the @After hook stops it.
 */
package com.evneza.app.agakat2.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Instrumentation;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.location.LocationManager;
import android.widget.TextView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.CameraFragment;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.server.AgakatServer;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;

/**
 * Opening the camera: the permissions it needs are asked for, and with GPS off the user is sent to
 * the location settings first; the camera screen opens once both are settled.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OpenCameraTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void cameraOpensAfterPermissionsAndLocationSettings() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // Registers camera 0 with Robolectric's camera shadow, so the app has a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        LocationManager locations = (LocationManager) feed.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is switched off after Device.locationOn has run, so the flow must take
        // the branch that sends the user to the location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        // The user taps the camera button: camera, microphone and storage are asked for.
        PhotowriteMakingFlowController.openDefaultCamera();
        // The permission request is posted to the main looper, so it has to run before the shadow
        // can report it as the last request.
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest asked = shadowOf(feed).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // Grants the permissions in the shadow application first, so any later permission check
        // agrees with the result delivered on the next line.
        shadowOf(feed.getApplication()).grantPermissions(asked.requestedPermissions);
        // Robolectric never answers a permission request itself, so the activity's callback is
        // invoked by hand with all three results granted.
        feed.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // GPS is off: the user is asked to switch it on, and confirms.
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("NotifyUserWithConfirm") != null);
        AgakatDialogFragment confirm = (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("NotifyUserWithConfirm");
        // Compares the dialog's text view with a string resource, which ties the dialog to the GPS
        // prompt rather than to some other confirmation.
        assertEquals(feed.getString(2131231344), ((TextView) confirm.getView().findViewById(2131755187)).getText().toString());
        // The wait that follows expects this click to start the settings request.
        confirm.getView().findViewById(2131755192).performClick();

        // The location settings screen opens over the app; the user switches GPS on there and
        // comes back.
        StartedApp.waitFor(() -> shadowOf(feed).getLastIntentSenderRequest() != null);
        ShadowActivity.IntentSenderRequest settings = shadowOf(feed).getLastIntentSenderRequest();
        // The code is checked because the same value is handed back to onActivityResult below,
        // which routes the result by it.
        assertEquals(9901, settings.requestCode);
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        // Follows the real lifecycle of leaving the app: pause, then stop, then the provider is
        // enabled while the activity is away, then restart and start. The result is delivered
        // before resume, as Android does, so the check made on return already sees GPS on.
        system.callActivityOnPause(feed);
        system.callActivityOnStop(feed);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        system.callActivityOnRestart(feed);
        system.callActivityOnStart(feed);
        feed.onActivityResult(settings.requestCode, Activity.RESULT_OK, null);
        system.callActivityOnResume(feed);
        // The camera screen is shown asynchronously after the result, so the test waits for it
        // before asserting.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof CameraFragment);
        assertTrue(StartedApp.shown(feed) instanceof CameraFragment);
    }
}
