/*
 * Checks the feed screen's floating action button end to end: tapping it shows the menu, and the
 * video entry opens CameraFragment with capture mode 2. Before login starts the app, the test
 * marks GPS as a system feature and seeds a device location. After login it grants camera, audio
 * and storage permissions and registers one camera, so the camera screen can open under
 * Robolectric.
 */
package com.evneza.app.agakat2.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.CameraFragment;
import com.evneza.app.server.AgakatServer;

import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FabMenuTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The round button opens its menu, and the video entry closes it and opens the camera for video. */
    @Test
    public void theVideoEntryOpensTheCameraForVideo() throws Exception {
        server = StartedApp.startServer();
        // The phone has a GPS receiver (read when the application starts).
        ReflectionHelpers.<Map<String, Boolean>>getStaticField(ShadowPackageManager.class, "systemFeatureList")
                .put(PackageManager.FEATURE_LOCATION_GPS, true);
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        shadowOf(feed.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A camera at id 0 with a default CameraInfo, whose facing value 0 is the back camera,
        // gives the fragment a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());

        View menu = feed.findViewById(R.id.fab_menu);
        feed.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        menu.findViewById(R.id.makeVideo).performClick();
        // The switch to the camera fragment is asynchronous, so the test waits for it before
        // asserting.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof CameraFragment);
        assertTrue(StartedApp.shown(feed) instanceof CameraFragment);
        // The video entry must pass capture mode 2 in the fragment's arguments.
        assertEquals(2, StartedApp.shown(feed).getArguments().getInt("capture_mode"));
    }
}
