/*
 * Checks, against a local test server, that a photowrite waiting in the local upload queue shows
 * an upload view reading "0%" in the user's own feed, and that this view is hidden once the upload
 * service has run. The test writes a small file to external storage, saves a photowrite for it in
 * DataStore, and adds it to the upload queue. It then opens the own feed and reads the tile from
 * the child page found by published(). Finally it hands the queued row to PhotowriteUploader and
 * starts, by hand, the UploadService that Robolectric recorded. The service controller is kept in
 * a field so the teardown can destroy it.
 */
package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.services.upload.UploadService;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.server.AgakatServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UploadProgressTest {

    /**
     * Set by the test itself and stopped by the teardown after it.
     */
    private AgakatServer server;
    /**
     * Set only once the upload service has been built, so it is null if the test ends before that
     * point.
     */
    private ServiceController<UploadService> service;

    @After
    public void stop() {
        // The null check covers a run that ends before the service was started, when there is
        // nothing to destroy.
        if (service != null) service.destroy();
        server.stop();
    }

    /** A queued photo shows its upload progress in my photos, and the progress goes once it is uploaded. */
    @Test
    public void aQueuedPhotoShowsItsProgressUntilUploaded() throws Exception {
        server = StartedApp.startServer();
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        // The file only needs to exist and be readable: its path goes into the image URL and its
        // signature into the digest.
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
        // The returned row id is kept so the same queue item can be fetched again and handed to
        // the uploader below.
        long row = LocalPhotowriteHandler.addToUploadQueue(fresh, false, "");

        // The tile is read from the child page whose datasource argument is
        // "own_published_photowrites_feed", not from the pager that this call opens.
        UiNavigator.showPhotowriteFeed("own_photowrites_feed", this, true);
        // The page and its view are attached asynchronously, so the wait covers both before either
        // is used.
        StartedApp.waitFor(() -> published(feed) != null && published(feed).getView() != null);
        RecyclerView rows = Seed.all(published(feed).getView(), RecyclerView.class).get(0);
        // Waits until the adapter reports view type 22222 for row 0; only then is the tile's
        // upload view read.
        StartedApp.waitFor(() -> rows.getAdapter().getItemViewType(0) == 22222);
        View tile = Seed.holder(rows, 0).itemView;
        assertEquals(View.VISIBLE, tile.findViewById(R.id.upload_view).getVisibility());
        // Nothing has been sent yet, so the progress text starts at "0%".
        assertEquals("0%", ((TextView) tile.findViewById(R.id.upload)).getText().toString());

        // Enqueueing asks the application to start UploadService. Under Robolectric that start is
        // only recorded, so the intent is read back and the service is created and started here
        // with flags 0 and start id 1.
        PhotowriteUploader.getInstance().enqueue(LocalPhotowriteHandler.getUploadQueueItemById(row), false);
        Intent start = shadowOf(feed.getApplication()).getNextStartedService();
        service = Robolectric.buildService(UploadService.class, start).create().startCommand(0, 1);
        // The holder is fetched again on each poll instead of reusing tile, so a row rebound with
        // a new holder is still seen.
        StartedApp.waitFor(() -> Seed.holder(rows, 0).itemView.findViewById(R.id.upload_view).getVisibility() == View.GONE);
        assertEquals(View.GONE, Seed.holder(rows, 0).itemView.findViewById(R.id.upload_view).getVisibility());
    }

    /**
     * Returns the child page of the shown fragment whose "datasource" argument is
     * "own_published_photowrites_feed", or null while no such page is attached; the wait above
     * polls until it is not null.
     */
    private static PhotowritesFeedFragment published(FeedActivity feed) {
        for (android.support.v4.app.Fragment page : StartedApp.shown(feed).getChildFragmentManager().getFragments()) {
            if ("own_published_photowrites_feed".equals(page.getArguments().getString("datasource"))) return (PhotowritesFeedFragment) page;
        }
        return null;
    }
}
