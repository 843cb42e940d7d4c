/*
 * Follows a photowrite queued for upload. Until it is uploaded it sits in the published feed with
 * an empty id. Once UploadService finishes, it carries the id the server gave it, and the local
 * queue and the uploader are empty. The service is built by hand from the Intent the uploader
 * asked to start, because Robolectric records started services without running them. The second
 * test queues two uploads and checks that details opened for the second one end with the second's
 * server id.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.services.upload.UploadService;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.server.AgakatServer;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ServiceController;

/**
 * Lazy loading lets config.json exist before AgakatApp starts.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadBookkeepingTest {

    private AgakatServer server;
    /**
     * Stays null unless a test starts the service, hence the check in stop.
     */
    private ServiceController<UploadService> service;

    @After
    public void stop() {
        if (service != null) service.destroy();
        // The app's accounts outlive a test in this JVM: the next one logs in afresh.
        UserProfileManager.logoutAll();
        server.stop();
    }

    /**
     * As the publication screen queues a new photowrite of a fresh picture; returns its row.
     */
    private static long queue(Photowrite photowrite, String title) throws Exception {
        // The file's content includes the title, so each queued picture is distinct.
        File picture = new File(Environment.getExternalStorageDirectory(), title + ".jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(("a " + title + " picture").getBytes("UTF-8"));
        }
        photowrite.setTitle(title);
        photowrite.setAuthor(UserProfileManager.getCurrentUser());
        photowrite.setImage(new ImageVideoUrl("file://" + picture.getPath()));
        // The digest is taken from the file as written.
        photowrite.setDigest(Utils.signFile(picture.getPath()));
        // Adding it to the DataStore first is what makes it show in the published feed before the
        // upload.
        DataStore.addOrUpdatePhotowrite(photowrite);
        // The returned row identifies the queue item for enqueue.
        return LocalPhotowriteHandler.addToUploadQueue(photowrite, false, "");
    }

    @Test
    public void aQueuedPublicationBecomesTheServersOnceItsUploadFinishes() throws Exception {
        server = StartedApp.startServer();
        StartedApp.loggedIn(server, "ann@example.org");
        long row = queue(new Photowrite(), "fresh");

        PhotowriteFeed published = DataStore.getPublishedPhotowritesFeed();
        published.reload();
        StartedApp.waitFor(() -> !published.isRequestRunning());
        // A local publication not yet on the server has an empty id.
        assertEquals("", published.get(0).getId());

        PhotowriteUploader.getInstance().enqueue(LocalPhotowriteHandler.getUploadQueueItemById(row), false);
        // enqueue asks to start UploadService, and this picks up that Intent.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        // The id is filled once the upload reply is handled.
        StartedApp.waitFor(() -> !published.get(0).getId().isEmpty());

        JSONObject own = Seed.app(server).call("feed/own", "filter=published").getJSONArray("data").getJSONObject(0);
        assertEquals(own.getString("id"), published.get(0).getId());
        // A size of 1 shows the uploaded entry replaced the local one instead of being added
        // beside it.
        assertEquals(1, published.size());
        assertEquals("fresh", published.get(0).getTitle());
        // Both the local queue and the uploader's tasks must be cleared.
        assertTrue(LocalPhotowriteHandler.getPhotowritesInQueue(true).isEmpty());
        assertEquals(0, PhotowriteUploader.getInstance().getTaskCount());
    }

    @Test
    public void theDetailsOfAQueuedPublicationTakeTheIdOfItsOwnUploadNotOfAnEarlierOne() throws Exception {
        server = StartedApp.startServer();
        StartedApp.loggedIn(server, "ann@example.org");
        long firstRow = queue(new Photowrite(), "first");
        Photowrite second = new Photowrite();
        long secondRow = queue(second, "second");
        PhotowriteUploader.getInstance().enqueue(LocalPhotowriteHandler.getUploadQueueItemById(firstRow), false);
        PhotowriteUploader.getInstance().enqueue(LocalPhotowriteHandler.getUploadQueueItemById(secondRow), false);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        // Opened while both are in the uploader, which sends them one after the other.
        StartedApp.waitFor(() -> PhotowriteUploader.getInstance().isUploading(second));
        // Built from the local second photowrite while its id is still empty.
        PublicationDetailsFeed details = DataStore.publicationDetailsFor(second);
        // Waits until both uploads are done and nothing is left queued.
        StartedApp.waitFor(() -> LocalPhotowriteHandler.getPhotowritesInQueue(true).isEmpty()
                && PhotowriteUploader.getInstance().getTaskCount() == 0);

        JSONObject own = Seed.app(server).call("feed/own", "filter=published").getJSONArray("data").getJSONObject(0);
        // The server's own feed lists the newest first, so index 0 is the second upload.
        assertEquals("second", own.getString("title"));
        // The details must hold the second's id, not the id from the first upload that finished
        // earlier.
        assertEquals(own.getString("id"), details.photowrite.getId());
    }
}
