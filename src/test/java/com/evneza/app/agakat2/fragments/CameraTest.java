/*
 * Covers taking a photo on the camera screen, with Robolectric's camera replaced by DeviceCamera
 * through the Config, here and in the tests that name it. DeviceCamera reports 640x480 as every
 * supported size and answers takePicture with a real JPEG of a blank frame, so the app's saving
 * code gets decodable bytes. loggedInWithAFix prepares the logged-in user, the permissions, one
 * back camera and a recent, accurate fix. The test then supplies the preview surface and the focus
 * result, and checks that the publication screen gets the fix and a square photo.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.NewLocalPhotowrite;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.server.AgakatServer;

import java.io.ByteArrayOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;

/**
 * The camera itself is the device's: the test hands the screen its preview surface, reports the
 * focus, and its camera (below) reports sizes and takes a picture of a plain frame.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = CameraTest.DeviceCamera.class)
public class CameraTest {

    /** The phone's camera: its sizes, and a 640x480 JPEG for each picture. */
    @Implements(Camera.class)
    public static class DeviceCamera extends ShadowCamera {
        /**
         * Filled in by Robolectric with the Camera this shadow belongs to, so the picture callback
         * receives the same object the app opened.
         */
        @RealObject
        private Camera real;

        @Implementation
        @Override
        protected Camera.Parameters getParameters() {
            // Starts from the shadow's parameters and adds the size lists as platform strings,
            // each offering only 640x480, so any size the app picks is that one.
            Camera.Parameters parameters = super.getParameters();
            parameters.set("picture-size-values", "640x480");
            parameters.set("video-size-values", "640x480");
            parameters.set("preview-size-values", "640x480");
            return parameters;
        }

        @Implementation
        protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw,
                                   Camera.PictureCallback postview, Camera.PictureCallback jpeg) {
            // Encodes a blank 640x480 frame at JPEG quality 90 into memory for the callback.
            ByteArrayOutputStream picture = new ByteArrayOutputStream();
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture);
            // Calls shutter and then jpeg, never raw or postview, so the two it calls must be
            // non-null.
            shutter.onShutter();
            jpeg.onPictureTaken(picture.toByteArray(), real);
        }
    }

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Ann logged in, her phone with a back camera and a fix. */
    static FeedActivity loggedInWithAFix(AgakatServer server) throws Exception {
        Device.locationOn();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, back);
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(56.95);
        fix.setLongitude(24.1);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) feed.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        return feed;
    }

    @Test
    public void aShotWithAFixOpensItsPublicationWithThatLocation() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = loggedInWithAFix(server);

        PhotowriteMakingFlowController.openDefaultCamera();
        CameraFragment screen = ScreenTestKit.shown(feed, CameraFragment.class);
        screen.onSurfaceTextureAvailable(new SurfaceTexture(0), 480, 640);
        ScreenTestKit.settle();
        feed.findViewById(R.id.camera_shutter_btn).performClick();
        // The shutter first asks for focus; the shot follows when the test reports that focus
        // succeeded.
        assertTrue(shadowOf(screen.camera).hasRequestedAutoFocus());
        shadowOf(screen.camera).invokeAutoFocusCallback(true, screen.camera);

        PhotowritePublicationFragment publication = ScreenTestKit.shown(feed, PhotowritePublicationFragment.class);
        // The new photowrite reaches the publication screen as a parcelable argument; its first
        // location must be the simulated fix.
        NewLocalPhotowrite shot = publication.getArguments().getParcelable("local_photowrite_key");
        Location at = shot.getLocationData().locations.get(0);
        assertEquals(56.95, at.getLatitude(), 1e-9);
        assertEquals(24.1, at.getLongitude(), 1e-9);
        // Decodes the saved file; since the frame was 640x480, a square result shows it was
        // cropped.
        Bitmap saved = BitmapFactory.decodeFile(shot.getOriginalPhotoUrl());
        // The frame is cut to the square of the preview.
        assertEquals(saved.getWidth(), saved.getHeight());
    }
}
