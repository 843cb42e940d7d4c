/*
 * Sets a three-second timer and the volume key as shutter in the camera options, then presses
 * volume up and checks that the shot starts only once the countdown ends. A fix is simulated
 * before the camera opens, so the shot isn't held back for location, and the test hands over the
 * preview surface. The choose helper opens an option's choice, picks a row by index, and reads
 * back the option's shown text, which is what the assertions compare.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.server.AgakatServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The camera's options (the device's camera as in CameraTest).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = CameraTest.DeviceCamera.class)
public class CameraOptionsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Picks the option from the choice the options item opens, and returns the item's text. */
    private static String choose(View options, int item, int text, int option) {
        options.findViewById(item).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, option, option);
        return ((TextView) options.findViewById(text)).getText().toString();
    }

    @Test
    public void aVolumeKeyMadeTheShutterStartsTheChosenCountdown() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // One default camera under id 0, enough for the default camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.95);
        fix.setLongitude(24.1);
        shadowOf((LocationManager) feed.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        PhotowriteMakingFlowController.openDefaultCamera();
        CameraFragment camera = ScreenTestKit.shown(feed, CameraFragment.class);
        camera.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        ScreenTestKit.settle();

        // The options open as a dialog fragment found by its tag; its view holds the option items
        // and their labels.
        feed.findViewById(R.id.camera_options_btn).performClick();
        ScreenTestKit.settle();
        DialogFragment dialog = (DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("camera_options_dialog");
        View options = dialog.getView();
        // Row 1 of each choice gives a 3 s timer and the volume key as shutter.
        assertEquals("3 s", choose(options, R.id.camera_settings_item_timer, R.id.camera_dialog_timer_text, 1));
        assertEquals("Shutter", choose(options, R.id.camera_settings_item_volume, R.id.camera_dialog_volume_text, 1));
        // The options dialog is closed and settled before the key press, so the camera screen is
        // on top again.
        dialog.dismiss();
        ScreenTestKit.settle();

        // Volume up, dispatched straight to the camera view, now acts as the shutter.
        camera.getView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // After 2 s of the 3 s countdown no focus has been requested; after 4 s in all it has, so
        // the shot waits for the timer.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertFalse(shadowOf(camera.camera).hasRequestedAutoFocus());
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(shadowOf(camera.camera).hasRequestedAutoFocus());
    }
}
