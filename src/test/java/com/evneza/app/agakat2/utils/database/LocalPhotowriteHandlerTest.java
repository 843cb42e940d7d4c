/*
 * Checks that a photowrite queued through LocalPhotowriteHandler survives a release and a reopen.
 * It is read back with its image, author, track, treks and time. While it is marked as uploading
 * it is no longer pending, and it leaves the queue once its digest is deleted. The handler is
 * opened before use and released after, and it is reopened midway so the reads come from the
 * database file and not from the first session. An account with the photo's author id is added
 * before queuing.
 */
package com.evneza.app.agakat2.utils.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.evneza.app.agakat2.data.model.UploadQueueItem;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.PhotowriteLocationData;
import com.evneza.app.agakat2.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The user's own photowrites wait in agakat.db until they are uploaded.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalPhotowriteHandlerTest {

    @Test
    public void aQueuedPhotowriteStaysInTheDatabaseUntilItIsDeleted() {
        ExtendedAuthor me = new ExtendedAuthor();
        me.setId("7");
        me.setName("ann");
        // Expiry in epoch seconds, one hour ahead.
        UserProfileManager.addUser(me, "token", System.currentTimeMillis() / 1000 + 3600);

        Location fix = new Location("gps");
        fix.setLatitude(55.75);
        fix.setLongitude(37.62);
        fix.setAccuracy(8);
        PhotowriteLocationData track = new PhotowriteLocationData();
        // The fix time of 1500000000000 ms comes back later as the photo's timestamp in seconds,
        // 1500000000.
        track.addPoint(fix, 90, new Date(1500000000000L));
        Photowrite photo = new Photowrite();
        photo.setAuthor(me);
        photo.setImage(new ImageVideoUrl("file:///sdcard/DCIM/p1.jpg"));
        photo.setDigest("d1");
        photo.setLocationData(track);

        LocalPhotowriteHandler.open();
        long id = LocalPhotowriteHandler.addToUploadQueue(photo, false, "t1,t2");
        // Queuing the same photo again returns the same row id; the reopened queue holds one
        // entry, not two.
        assertEquals(id, LocalPhotowriteHandler.addToUploadQueue(photo, false, "t1,t2"));
        LocalPhotowriteHandler.release();

        LocalPhotowriteHandler.open();
        // The queue read splits on its boolean; this item, queued with false, is found only when
        // reading with true.
        assertTrue(LocalPhotowriteHandler.getPhotowritesInQueue(false).isEmpty());
        List<Photowrite> queued = LocalPhotowriteHandler.getPhotowritesInQueue(true);
        assertEquals(1, queued.size());
        Photowrite stored = queued.get(0);
        assertEquals("file:///sdcard/DCIM/p1.jpg", stored.getImage().get(ImageVideoUrl.LARGE));
        assertEquals("ann", stored.getAuthor().getName());
        // The "t1,t2" string becomes two phototreks in the given order, so t2 is the second.
        assertEquals(2, stored.getPhototreks().size());
        assertEquals("t2", stored.getPhototreks().get(1).getId());
        assertEquals(55.75, stored.getPhotowriteLocationData().getLocation(0).getLatitude(), 1e-9);
        assertEquals(1500000000L, stored.getTimeStamp());
        assertTrue(LocalPhotowriteHandler.isPendingUpload(stored));

        // An upload in progress leaves the lists until the flags are reset on the next start.
        LocalPhotowriteHandler.markUploading(id);
        // A row marked as uploading no longer counts as pending.
        assertFalse(LocalPhotowriteHandler.isPendingUpload(stored));
        LocalPhotowriteHandler.resetUploadingFlags();
        // After the reset the row keeps what it was queued with: no-publishing flag false and trek
        // list "t1,t2".
        UploadQueueItem item = LocalPhotowriteHandler.getUploadQueueItemById(id);
        assertFalse(item.isUploading());
        assertFalse(item.getNoPublishingFlag());
        assertEquals("t1,t2", item.getAddToTreks());

        // Deleting by digest removes both the queue row and the stored photo, so neither lookup
        // finds them.
        LocalPhotowriteHandler.deletePhotowritesByDigests(new ArrayList<>(Collections.singletonList("d1")));
        assertNull(LocalPhotowriteHandler.getUploadQueueItemById(id));
        assertTrue(LocalPhotowriteHandler.getPhotowritesInQueue(true).isEmpty());
        LocalPhotowriteHandler.release();
    }
}
