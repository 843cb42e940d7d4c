/*
 * Follows one photowrite from the local upload queue to the server. The test writes a small file,
 * builds a photowrite as the publication screen would, stores it locally and queues it. It checks
 * that the published feed first shows that entry with an empty id. It then hands the queued row to
 * the uploader, starts the upload service from the intent that enqueue fired, and waits until the
 * same feed entry carries the server's id. Finally the server's own list, the local queue and the
 * uploader's task count must agree that exactly one item went up and nothing is left.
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

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadBookkeepingTest {

    private AgakatServer server;
    /**
     * Built only once the uploader has asked for the service, so it is still null if the test
     * stops before that; stop checks for this.
     */
    private ServiceController<UploadService> service;

    @After
    public void stop() {
        // The service is destroyed before the server it talks to is stopped.
        if (service != null) service.destroy();
        server.stop();
    }

    @Test
    public void aQueuedPublicationBecomesTheServersOnceItsUploadFinishes() throws Exception {
        server = StartedApp.startServer();
        StartedApp.loggedIn(server, "ann@example.org");
        // A real file, because both the image URL and the digest below are taken from its path.
        File picture = new File(Environment.getExternalStorageDirectory(), "fresh.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("a fresh picture".getBytes("UTF-8"));
        }
        // As the publication screen queues a new photowrite.
        Photowrite fresh = new Photowrite();
        fresh.setTitle("fresh");
        fresh.setAuthor(UserProfileManager.getCurrentUser());
        fresh.setImage(new ImageVideoUrl("file://" + picture.getPath()));
        fresh.setDigest(Utils.signFile(picture.getPath()));
        DataStore.addOrUpdatePhotowrite(fresh);
        // Returns the queue row id that is used below to fetch the same queue item back.
        long row = LocalPhotowriteHandler.addToUploadQueue(fresh, false, "");

        PhotowriteFeed published = DataStore.getPublishedPhotowritesFeed();
        published.reload();
        StartedApp.waitFor(() -> !published.isRequestRunning());
        // Before any upload, the queued item already leads the published feed, with an empty id.
        assertEquals("", published.get(0).getId());

        PhotowriteUploader.getInstance().enqueue(LocalPhotowriteHandler.getUploadQueueItemById(row), false);
        // enqueue does not run the upload itself. The test takes the service intent it started and
        // drives UploadService through create and startCommand by hand.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        // Polls the same feed object until its first entry has a non-empty id, i.e. the upload
        // result has replaced the local entry in place.
        StartedApp.waitFor(() -> !published.get(0).getId().isEmpty());

        // Reads the server's published list as the app's account, outside the app's screens.
        JSONObject own = Seed.app(server).call("feed/own", "filter=published").getJSONArray("data").getJSONObject(0);
        assertEquals(own.getString("id"), published.get(0).getId());
        // A size of 1 shows that the local entry was replaced rather than a second one added.
        assertEquals(1, published.size());
        assertEquals("fresh", published.get(0).getTitle());
        // The queue is empty and the uploader holds no tasks, so nothing is left to retry.
        assertTrue(LocalPhotowriteHandler.getPhotowritesInQueue(true).isEmpty());
        assertEquals(0, PhotowriteUploader.getInstance().getTaskCount());
    }
}
