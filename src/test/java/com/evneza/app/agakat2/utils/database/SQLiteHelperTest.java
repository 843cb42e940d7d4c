/*
 * Writes a version-6 agakat.db by hand, with author, photowrite and upload_queue tables, then
 * opens it through LocalPhotowriteHandler so the helper upgrades it. It then checks that the
 * queued photo comes through with its fields mapped to the model. Only d1 has a queue row; d2
 * carries a posted token and no queue row, and the single result shows that it is left out. The
 * old file is closed before the handler opens it, and the account with id 7 is added first to
 * match the author row.
 */
package com.evneza.app.agakat2.utils.database;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.UserProfileManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An older app's agakat.db is carried over to version 8 on the first open.
 */
@RunWith(RobolectricTestRunner.class)
public class SQLiteHelperTest {

    @Test
    public void photowritesQueuedByVersion6AreStillQueuedAfterTheUpgrade() {
        // Created at the app's own database path, so the handler's open finds this file instead of
        // making a new one.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(RuntimeEnvironment.getApplication().getDatabasePath("agakat.db"), null);
        old.execSQL("create table author(_id text primary key, name text, avatar text)");
        old.execSQL("create table photowrite(creation_date text, latitude real, longitude real, title text, detail_desc text,"
                + " category integer, image_path text, video_path text, digest text primary key, posted_token text, author_id text)");
        old.execSQL("create table upload_queue(_id integer primary key autoincrement, photowrite_digest text, publish integer,"
                + " last_attempt text, uploading integer)");
        old.execSQL("insert into author values (?, ?, ?)", new Object[]{"7", "ann", ""});
        String photowrite = "insert into photowrite values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        // creation_date is text holding seconds, category is an integer and image_path is a bare
        // file path; each is checked in its mapped form below.
        old.execSQL(photowrite, new Object[]{"1500000000", 55.75, 37.62, "Bridge", "", 4, "/sdcard/DCIM/p1.jpg", null, "d1", null, "7"});
        // d2 already has a posted token and is given no upload_queue row.
        old.execSQL(photowrite, new Object[]{"1500000100", 55.76, 37.61, "Sent", "", 0, "/sdcard/DCIM/p2.jpg", null, "d2", "41", "7"});
        old.execSQL("insert into upload_queue (photowrite_digest, publish, uploading) values (?, ?, ?)", new Object[]{"d1", 1, 0});
        // Records schema version 6 in the file, so the open sees an older version to upgrade from.
        old.setVersion(6);
        old.close();

        ExtendedAuthor me = new ExtendedAuthor();
        me.setId("7");
        me.setName("ann");
        UserProfileManager.addUser(me, "token", System.currentTimeMillis() / 1000 + 3600);
        LocalPhotowriteHandler.open();

        List<Photowrite> unpublished = LocalPhotowriteHandler.getPhotowritesInQueue(false);
        assertEquals(1, unpublished.size());
        Photowrite photo = unpublished.get(0);
        assertEquals("d1", photo.getDigest());
        assertEquals("file:///sdcard/DCIM/p1.jpg", photo.getImage().get(ImageVideoUrl.LARGE));
        assertEquals("ann", photo.getAuthor().getName());
        // The integer category 4 is read as the string "4".
        assertEquals("4", photo.getCategory());
        assertEquals(55.75, photo.getPhotowriteLocationData().getLocation(0).getLatitude(), 1e-9);
        // The creation date text becomes the first timestamp of the track, 1500000000.
        assertEquals(1500000000L, photo.getPhotowriteLocationData().timestamps.get(0).longValue());
        LocalPhotowriteHandler.release();
    }
}
