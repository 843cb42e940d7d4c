/*
 * Checks that a photo taken after the camera was opened for an album is handed to the publication
 * screen with that album's id, and that a later plain camera opening carries no album. The camera
 * hardware is replaced by a registered camera info and by a ready-made NewLocalPhotowrite passed
 * straight to publishPhotowrite. The steps run in order on one logged-in activity. Each
 * publication is read back from the fragment arguments once that screen appears.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.location.Location;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.NewLocalPhotowrite;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.CameraFragment;
import com.evneza.app.agakat2.fragments.PhotowritePublicationFragment;
import com.evneza.app.server.AgakatServer;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;

/**
 * Making a photowrite: the camera opens, and what it shot goes to the publication screen, into the
 * album the camera was opened for.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotowriteMakingFlowControllerTest {

    /** What the camera screen hands on once a photo is taken (the camera itself is a device part). */
    private static NewLocalPhotowrite shot() {
        // Builds a one-point track at a fixed place with heading 0 and the current time, plus a
        // local file URL. That is the minimum publishPhotowrite is given here.
        Location fix = new Location("gps");
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        PhotowriteLocationData track = new PhotowriteLocationData();
        track.addPoint(fix, 0, new Date());
        NewLocalPhotowrite photo = new NewLocalPhotowrite();
        photo.setLocationData(track);
        photo.setPhotoUrl("file:///sdcard/DCIM/p1.jpg");
        return photo;
    }

    /**
     * Waits for the publication screen, then reads the photowrite it was handed under
     * "local_photowrite_key".
     */
    private static NewLocalPhotowrite published(FeedActivity feed) throws InterruptedException {
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritePublicationFragment);
        return StartedApp.shown(feed).getArguments().getParcelable("local_photowrite_key");
    }

    @Test
    public void aPhotoTakenForAnAlbumIsPublishedIntoIt() throws Exception {
        AgakatServer server = StartedApp.startServer();
        // Device.locationOn returns the Application. The camera, microphone and storage
        // permissions are granted on it up front, so no permission dialog stops the camera from
        // opening.
        shadowOf(Device.locationOn()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registering one camera makes a camera available to open under Robolectric.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        Phototrek album = new Phototrek();
        album.setId("41");

        // The album id must still be attached when the separately passed shot is published.
        PhotowriteMakingFlowController.makeInAlbum(album);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof CameraFragment);
        assertTrue(StartedApp.shown(feed) instanceof CameraFragment);
        PhotowriteMakingFlowController.publishPhotowrite(shot());
        assertEquals("41", published(feed).getAlbumId());

        // The next photo, taken from the plain camera button, belongs to no album.
        PhotowriteMakingFlowController.openDefaultCamera();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof CameraFragment);
        PhotowriteMakingFlowController.publishPhotowrite(shot());
        // A null album id shows that the previous album does not carry over once the camera is
        // opened without one.
        assertNull(published(feed).getAlbumId());
        server.stop();
    }
}
