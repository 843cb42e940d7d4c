/*
 * Runs the whole video path under Robolectric. The test supplies the device's side: a camcorder
 * profile, the preview surface, the autofocus result, DeviceRecorder's file and tracks, and the
 * decoded first frames. Two shutter presses record a clip, publishing starts the upload service by
 * hand, and the server must then list one publication. The user's own feed must show it with a
 * play button, and its details page must stream exactly the bytes DeviceRecorder wrote. A final
 * check makes sure that play and pause taps do not drop a runnable another view has posted.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.CamcorderProfile;
import android.media.MediaFormat;
import android.media.MediaRecorder;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.VideoView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.services.upload.UploadService;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

/**
 * The video job, from the plus button's video entry to the player. The device's part is the
 * test's: the camera of CameraTest, the recorder (below) and what the media framework reads from
 * the files; the app's code does the rest.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = {CameraTest.DeviceCamera.class, VideoPublicationTest.DeviceRecorder.class})
public class VideoPublicationTest {

    /**
     * The phone's recorder: stopped, it has written its file of a video and a sound track, and
     * the media framework reads these tracks back from it.
     */
    @Implements(MediaRecorder.class)
    public static class DeviceRecorder extends ShadowMediaRecorder {
        /**
         * Both arrays are written into the recorded file and also registered as extractor tracks.
         * The playback check compares the streamed bytes with VIDEO followed by SOUND, which is
         * "video framessound".
         */
        static final byte[] VIDEO = "video frames".getBytes(), SOUND = "sound".getBytes();

        @Implementation
        @Override
        protected void stop() {
            // The shadow's own stop runs first, so its state change happens before the file is
            // filled in.
            super.stop();
            // VIDEO is written before SOUND, and the assertion on the played bytes depends on that
            // order.
            try (FileOutputStream file = new FileOutputStream(getOutputPath())) {
                file.write(VIDEO);
                file.write(SOUND);
            } catch (IOException e) {
                // stop() declares no checked exception, so a write failure is rethrown unchecked
                // and fails the test at the recorder.
                throw new IllegalStateException(e);
            }
            // The tracks are keyed by a data source made from the same output path. An extractor
            // opened on that file sees a 640x480 "video/avc" track and a 44100 Hz single-channel
            // "audio/mp4a-latm" track.
            DataSource recorded = DataSource.toDataSource(getOutputPath());
            ShadowMediaExtractor.addTrack(recorded, MediaFormat.createVideoFormat("video/avc", 640, 480), VIDEO);
            ShadowMediaExtractor.addTrack(recorded, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1), SOUND);
        }
    }

    private AgakatServer server;
    // Only set once publishing has started the service. Until then it is null, which the teardown
    // allows for.
    private ServiceController<UploadService> uploads;

    @After
    public void stop() {
        // The service is destroyed only if the test got far enough to create it; the server is
        // stopped in every case.
        if (uploads != null) uploads.destroy();
        server.stop();
    }

    @Test
    public void aRecordedVideoIsPublishedUploadedAndPlayed() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = CameraTest.loggedInWithAFix(server);
        // Registers a high-quality profile for camera 0 with a 640x480 frame and 44100 Hz
        // single-channel sound, matching the tracks DeviceRecorder later registers.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(30,
                CamcorderProfile.QUALITY_HIGH, 2, 2, 8000000, 30, 640, 480, 3, 128000, 44100, 1));
        feed.findViewById(R.id.fab).performClick();
        feed.findViewById(R.id.makeVideo).performClick();
        CameraFragment camera = ScreenTestKit.shown(feed, CameraFragment.class);
        // Opened for video, the switch turns to photo and back.
        feed.findViewById(R.id.camera_mode_btn_photo).performClick();
        assertEquals(0, camera.captureMode);
        feed.findViewById(R.id.camera_mode_btn_video).performClick();
        assertEquals(2, camera.captureMode);
        // The preview texture is set and the availability callback is called by hand, with width
        // 480 and height 640, so the fragment starts its preview before the shutter is pressed.
        SurfaceTexture preview = new SurfaceTexture(0);
        camera.cameraPreview.setSurfaceTexture(preview);
        camera.onSurfaceTextureAvailable(preview, 480, 640);
        ScreenTestKit.settle();

        // Whole seconds taken before the shutter press. The loop below adds a frame for every
        // second from here to its end, so a copy named after any second in that span can be
        // decoded. For example, start 1000 and end 1002 give frames for 1000, 1001 and 1002.
        long start = new Date().getTime() / 1000;
        feed.findViewById(R.id.camera_shutter_btn).performClick();
        // Completes the autofocus request left by the first shutter press, reporting success.
        shadowOf(camera.camera).invokeAutoFocusCallback(true, camera.camera);
        ScreenTestKit.settle();
        // The first frame, as the media framework decodes it from the copy named after the start.
        for (long second = start; second <= new Date().getTime() / 1000; second++) {
            ShadowMediaMetadataRetriever.addFrame(AgakatUtils.getVideoUri(new Date(second * 1000)).getPath(), 0,
                    Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        }
        // Two seconds of main-looper time pass between the presses; the second press is followed
        // by the publication screen.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        feed.findViewById(R.id.camera_shutter_btn).performClick();

        PhotowritePublicationFragment publication = ScreenTestKit.shown(feed, PhotowritePublicationFragment.class);
        // The publish button is enabled only later, so the test polls for it rather than clicking
        // at once.
        StartedApp.waitFor(() -> publication.publishButton.isEnabled());
        publication.publishButton.performClick();
        // Robolectric records started services without running them, so the test builds the
        // UploadService from the intent that was just started and calls create and startCommand
        // with flags 0 and start id 1.
        uploads = Robolectric.buildService(UploadService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        String ann = UserProfileManager.getCurrentUserToken();
        // The server is polled with her token until exactly one publication is listed.
        StartedApp.waitFor(() -> PhotowritePublicationTest.published(server, ann).length() == 1);
        assertEquals(1, PhotowritePublicationTest.published(server, ann).length());

        // Her own feed shows it as a video; opened, it plays what she recorded from the server.
        UiNavigator.showPhotowriteFeed("own_photowrites_feed", null, true);
        OwnPhotowritesPagerFragment own = ScreenTestKit.shown(feed, OwnPhotowritesPagerFragment.class);
        // Page 1 of the pager holds the feed that must receive the new item.
        StartedApp.waitFor(() -> ((PhotowritesFeedFragment) own.pagerAdapter.fragments.get(1)).getFeed().size() == 1);
        // Takes the item at adapter position 0 of the first RecyclerView in that page.
        View row = Seed.holder(Seed.all(own.pagerAdapter.fragments.get(1).getView(), RecyclerView.class).get(0), 0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.play_button).getVisibility());
        row.findViewById(R.id.photowrite_small_image).performClick();
        ScreenTestKit.shown(feed, PublicationDetailsPagerFragment.class);
        StartedApp.waitFor(() -> PublicationDetailsTest.shownPage(feed) != null);
        View page = PublicationDetailsTest.shownPage(feed).getView();
        page.findViewById(R.id.photo_touch_container).performClick();
        assertEquals(View.VISIBLE, page.findViewById(R.id.video_view).getVisibility());
        ByteArrayOutputStream played = new ByteArrayOutputStream();
        // The player's path is opened as a URL and read to the end one byte at a time, so the
        // comparison below covers the whole stream the player would receive.
        try (InputStream in = new URL(shadowOf((VideoView) page.findViewById(R.id.video_view)).getVideoPath()).openStream()) {
            for (int b; (b = in.read()) >= 0; ) played.write(b);
        }
        assertEquals(new String(DeviceRecorder.VIDEO) + new String(DeviceRecorder.SOUND), played.toString());

        // Tapped to play and again to pause, it leaves what another view of the window has posted.
        boolean[] posted = {false};
        page.postDelayed(() -> posted[0] = true, 100);
        page.findViewById(R.id.photo_touch_container).performClick();
        page.findViewById(R.id.photo_touch_container).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertTrue(posted[0]);
    }
}
