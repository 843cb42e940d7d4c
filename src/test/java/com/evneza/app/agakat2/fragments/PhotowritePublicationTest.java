/*
 * Covers three ways a photowrite reaches publication. First, ann publishes one she kept
 * unpublished from PhotowritePublicationFragment. Second, a fresh camera shot goes through
 * PhotowriteMakingFlowController and is uploaded by UploadService. Third, a video with no file
 * behind it must show the processing error and leave the details pager in place. Server state is
 * read through published(). The upload service is built by hand from the intent the app started,
 * and stop() destroys it.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.location.Location;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.NewLocalPhotowrite;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.services.upload.UploadService;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.PhotowriteLocationData;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.server.AgakatServer;

import java.util.Date;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotowritePublicationTest {

    private AgakatServer server;
    /**
     * Built only in the second scenario, so it can still be null when stop() runs.
     */
    private ServiceController<UploadService> uploads;

    @After
    public void stop() {
        if (uploads != null) uploads.destroy();
        server.stop();
    }

    @Test
    public void aKeptPhotowriteAndAFreshShotArePublished() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();

        // A photowrite kept for herself is published from its publication screen.
        String kept = ScreenTestKit.upload(server, ann, "title", "Kept");
        PhotowriteFeed unpublished = DataStore.getUnpublishedPhotowritesFeed();
        unpublished.reload();
        StartedApp.waitFor(() -> unpublished.size() == 1);
        UiNavigator.showEditPublication(unpublished.get(0), null);
        ScreenTestKit.shown(feed, PhotowritePublicationFragment.class).publishButton.performClick();
        StartedApp.waitFor(() -> published(server, ann).length() == 1);
        assertEquals(kept, published(server, ann).getJSONObject(0).getString("id"));
        // After publishing, the app is expected to move to the publication details pager.
        ScreenTestKit.shown(feed, PublicationDetailsPagerFragment.class);

        // A shot the camera hands on: processed, then queued and uploaded as published.
        Location fix = new Location("gps");
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        PhotowriteLocationData track = new PhotowriteLocationData();
        // A one-point GPS track at 55.75,37.62. The same latitude is later asserted on the newest
        // published item.
        track.addPoint(fix, 0, new Date());
        NewLocalPhotowrite shot = new NewLocalPhotowrite();
        shot.setLocationData(track);
        String original = AgakatUtils.getPhotoUri("original_", new Date()).getPath();
        // A blank 400x300 bitmap is written to a fresh original-photo path, so the flow has a real
        // file to process.
        AgakatUtils.saveBitmap(Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888), original);
        shot.setOriginalPhotoUrl(original);
        PhotowriteMakingFlowController.publishPhotowrite(shot);
        // The flow is driven on by posting "camera_released" after publishPhotowrite, and the
        // publication screen is expected next.
        NotificationCenter.postNotification("camera_released", null, null);
        PhotowritePublicationFragment screen = ScreenTestKit.shown(feed, PhotowritePublicationFragment.class);
        // The publish button is only clicked once it has become enabled.
        StartedApp.waitFor(() -> screen.publishButton.isEnabled());
        assertTrue(screen.publishButton.isEnabled());
        screen.publishButton.performClick();
        // Robolectric only records started services. The next started-service intent is therefore
        // taken, and the service is created and given startCommand(0, 1) by hand so that the
        // upload actually runs.
        uploads = Robolectric.buildService(UploadService.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        StartedApp.waitFor(() -> published(server, ann).length() == 2);
        assertEquals(2, published(server, ann).length());
        // Index 0 is the newest item, which is the camera shot, so its latitude must be 55.75.
        assertEquals(55.75, published(server, ann).getJSONObject(0).getDouble("latitude"), 1e-6);

        // A recorded video that can't be processed: the message shows and the screen goes back.
        NewLocalPhotowrite video = new NewLocalPhotowrite();
        video.setLocationData(track);
        // The video path comes from getVideoUri, but no file is written to it, so processing it
        // fails.
        video.setOriginalVideoUrl(AgakatUtils.getVideoUri(new Date()).getPath());
        // The last shown dialog is remembered so the wait below can tell when a new one appears.
        AgakatDialogFragment before = ShownDialogs.last(feed);
        PhotowriteMakingFlowController.publishPhotowrite(video);
        NotificationCenter.postNotification("camera_released", null, null);
        StartedApp.waitFor(() -> ShownDialogs.last(feed) != before);
        assertEquals(feed.getString(R.string.process_add_file_error), ShownDialogs.message(feed));
        // The screen shown earlier, the details pager, is still the current one.
        assertTrue(StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);
    }

    /** The account's published photowrites on the server, newest first. */
    static JSONArray published(AgakatServer server, String token) {
        try {
            return call(server, "feed/own", "token=" + token + "&filter=published").getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
