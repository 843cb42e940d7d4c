/*
 * Runs the upload queue against a test server and checks how it handles refusals. queue signs a
 * file with one content and then overwrites it with the content actually sent, so the two differ
 * when the contents differ. It then stores the photowrite, adds it to the upload queue and hands
 * that row to PhotowriteUploader. The service is built once, from the start intent the app
 * requested for the first item. Finished uploads are counted through upload_finished notifications
 * that carry the digest.
 */
package com.evneza.app.agakat2.services.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.server.AgakatServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The upload queue against the server's refusals: a photowrite the server already has is dropped
 * as done (46), a file that no longer matches its signature is tried once more and then dropped
 * (610), and a lost session keeps the photowrite queued (406).
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadErrorsTest {

    private AgakatServer server;
    private ServiceController<UploadService> service;
    /**
     * Digests of finished uploads, in order of arrival, filled by the observer the test registers.
     */
    private final List<String> finished = new ArrayList<>();

    @After
    public void stop() {
        // service stays null if the test ends before building it, so only a built service is
        // destroyed.
        if (service != null) service.destroy();
        server.stop();
    }

    /**
     * A picture taken and queued as the publication screen queues it, its file holding the sent
     * content by then; returns its queue row.
     */
    private static long queue(String name, String signed, String sent) throws Exception {
        File picture = write(name, signed);
        Photowrite photowrite = new Photowrite();
        photowrite.setTitle(name);
        photowrite.setAuthor(UserProfileManager.getCurrentUser());
        photowrite.setImage(new ImageVideoUrl("file://" + picture.getPath()));
        // The digest is taken while the file still holds the signed content. The write on the next
        // line replaces that content, so a sent content that differs leaves a file that no longer
        // matches its digest.
        photowrite.setDigest(Utils.signFile(picture.getPath()));
        write(name, sent);
        DataStore.addOrUpdatePhotowrite(photowrite);
        // The returned row id is what the test later looks up. A null lookup means the item has
        // left the queue.
        long row = LocalPhotowriteHandler.addToUploadQueue(photowrite, false, "");
        PhotowriteUploader.getInstance().enqueue(LocalPhotowriteHandler.getUploadQueueItemById(row), false);
        return row;
    }

    private static File write(String name, String content) throws Exception {
        // Files sit at the root of external storage, so queueing the same name again overwrites
        // the earlier file.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The charset is named explicitly, so the bytes, and with them the digest, don't
            // depend on the platform default.
            out.write(content.getBytes("UTF-8"));
        }
        return file;
    }

    @Test
    public void refusedUploadsAreDroppedRetriedOrKept() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        StartedApp.loggedIn(server, "ann@example.org");
        // Registered before anything is queued, so no completion is missed. Each entry is the
        // digest extra of one completion.
        NotificationCenter.addObserver(n -> finished.add(n.extras.getString("upload_info_digest")), "upload_finished");

        long first = queue("first.jpg", "first picture", "first picture");
        String firstDigest = LocalPhotowriteHandler.getUploadQueueItemById(first).getPhotowrite().getDigest();
        // Takes the service start the app requested when the first item was queued, and builds the
        // service from it. startCommand gets flags 0 and start id 1.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        StartedApp.waitFor(() -> finished.size() == 1);
        assertEquals(firstDigest, finished.get(0));

        // Queued again (say the app died before it could forget it): the server has it already.
        long again = queue("first.jpg", "first picture", "first picture");
        StartedApp.waitFor(() -> finished.size() == 2);
        assertEquals(firstDigest, finished.get(1));
        // The re-queued copy reports finished with the same digest and its row is gone, so a
        // duplicate on the server counts as done.
        assertNull(LocalPhotowriteHandler.getUploadQueueItemById(again));

        // The file changed after it was signed: refused, tried once more 15 s later, then dropped.
        long changed = queue("second.jpg", "second picture", "second picture, edited elsewhere");
        // This condition never holds. The asserts that follow check that by then the edited file
        // has neither finished nor left the queue.
        StartedApp.waitFor(() -> false);
        assertEquals(2, finished.size());
        assertNotNull(LocalPhotowriteHandler.getUploadQueueItemById(changed));
        // Advancing the main looper by 16 s passes the 15 s delay before the retry. After that
        // retry the row is dropped and counted as finished, which makes three.
        ShadowLooper.idleMainLooper(16, TimeUnit.SECONDS);
        StartedApp.waitFor(() -> finished.size() == 3);
        assertEquals(3, finished.size());
        assertNull(LocalPhotowriteHandler.getUploadQueueItemById(changed));

        // The session is gone: the photowrite stays queued for the next login.
        StartedApp.post(server, "auth/recover", "email=ann%40example.org");
        long kept = queue("third.jpg", "third picture", "third picture");
        String keptDigest = LocalPhotowriteHandler.getUploadQueueItemById(kept).getPhotowrite().getDigest();
        StartedApp.waitFor(() -> !UserProfileManager.isLoggedIn());
        // Four minutes of main-looper time give any retry room to run. The digest must still be
        // absent from finished, and the row must still be queued.
        ShadowLooper.idleMainLooper(4, TimeUnit.MINUTES);
        assertFalse(finished.contains(keptDigest));
        assertNotNull(LocalPhotowriteHandler.getUploadQueueItemById(kept));
    }
}
