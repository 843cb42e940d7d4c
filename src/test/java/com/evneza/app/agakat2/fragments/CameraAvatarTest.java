/*
 * Takes a profile photo through the front camera and checks that it becomes the saved avatar. Both
 * cameras are registered with ids equal to their facing constants, the avatar choice opens the
 * camera screen, and the test supplies the preview surface and the focus result. The first shot,
 * taken before any location fix, is held back with a toast. Once a fix is simulated, the next shot
 * returns to the profile editor, and leaving the editor uploads the image.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AlertDialog;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The profile photo taken with the front camera (the device's camera as in CameraTest).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = CameraTest.DeviceCamera.class)
public class CameraAvatarTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSelfieWaitsForAFixAndBecomesTheAvatarSavedWithTheProfile() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers each camera under the id equal to its facing, so the opened id checked below
        // names the front one.
        for (int facing : new int[]{Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            info.facing = facing;
            ShadowCamera.addCameraInfo(facing, info);
        }
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        EditOwnProfileTest.open(feed);

        feed.findViewById(R.id.user_avatar_container).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the avatar choice dialog leads to the camera; settling lets its fragment be
        // shown.
        ScreenTestKit.settle();
        CameraFragment camera = ScreenTestKit.shown(feed, CameraFragment.class);
        // Hands the screen its preview surface, 480 wide by 640 high, as the system would once the
        // view is laid out.
        camera.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        ScreenTestKit.settle();
        assertTrue(ShadowCamera.getLastOpenedCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT);
        // Without a location fix the shot waits for one.
        feed.findViewById(R.id.camera_shutter_btn).performClick();
        // Reports a successful focus; with no fix yet, the screen shows the location-needed toast
        // and stays on the camera.
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
        assertEquals(feed.getString(R.string.video_mode_location_needed), ShadowToast.getTextOfLatestToast());
        assertTrue(StartedApp.shown(feed) instanceof CameraFragment);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.95);
        fix.setLongitude(24.1);
        // Gives the location manager a fix; the next shutter press then leads to the editor
        // without the test reporting focus again.
        shadowOf((LocationManager) feed.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        feed.findViewById(R.id.camera_shutter_btn).performClick();

        EditOwnProfileFragment profile = ScreenTestKit.shown(feed, EditOwnProfileFragment.class);
        // The avatar URI is filled in after the shot is processed, so it is polled.
        StartedApp.waitFor(() -> profile.avatarUri != null);
        // Leaving the editor saves the profile; the server's image field is polled until it is
        // non-empty, and it must then name a JPEG file.
        feed.onBackPressed();
        com.evneza.app.agakat2.fragments.feeds.Seeds.waitFor(() -> !EditOwnProfileTest.profile(server).getString("img").isEmpty());
        assertTrue(EditOwnProfileTest.profile(server).getString("img").endsWith(".jpg"));
    }
}
