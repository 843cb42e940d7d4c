/*
 * Stores authors, photowrites and their upload queue in one SQLite database of three tables, where
 * upload_queue rows point at photowrite rows by digest and photowrite rows point at authors, both
 * with cascading deletes. Foreign key enforcement is switched on when the schema is created and
 * again on every open. Upgrades are handled only when the target version is 8: existing rows are
 * read into Photowrite and UploadQueueItem objects in memory, all tables are dropped and rebuilt
 * through onCreate, and the matched queue items are handed back to LocalPhotowriteHandler, all
 * inside one transaction. Every downgrade throws, and both upgrade and downgrade set the static
 * dataWiped flag.
 */
package com.evneza.app.agakat2.utils.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.location.Location;
import android.util.Log;

import com.evneza.app.agakat2.data.model.UploadQueueItem;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.PhotowriteLocationData;
import com.evneza.app.agakat2.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.Date;

public class SQLiteHelper extends SQLiteOpenHelper {
    // Database Version
    private static final int DB_VERSION = 8;
    // Database Name
    private static final String DB_NAME = "agakat.db";

    /**
     * Set to true at the start of every upgrade or downgrade; nothing in this class reads it or
     * resets it.
     */
    private static boolean dataWiped = false;

    public SQLiteHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);

        // SQLite keeps foreign key enforcement per connection and off by default, so it is enabled
        // on every open; without it the cascading deletes declared in the schema would not run.
        db.execSQL("pragma foreign_keys=on");
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("AgakatApp", "Creating database");
        // Enforcement is also turned on for the creating connection before the tables with foreign
        // keys are made.
        db.execSQL("pragma foreign_keys=on;");

        // Authors are keyed by a text _id; deleting an author also removes every photowrite whose
        // author_id points at it.
        db.execSQL("create table author(_id text primary key," +
                "name text," +
                "avatar text" +
                ");");

        // Photowrites are keyed by their digest, and posted_token is read back as the photowrite
        // id; creation_date is read with getLong and used as seconds when a Date is built from it.
        db.execSQL("create table photowrite(creation_date text," +
                "latitude real," +
                "longitude real," +
                "allowed_accuracy real," +
                "title text," +
                "detail_desc text," +
                "category integer," +
                "image_path text," +
                "video_path text default null," +
                "digest text primary key," +
                "posted_token text default false," +
                "author_id text," +
                "photowrite_location_data_latitude_array text default null," +
                "foreign key (author_id) references author(_id) on delete cascade" +
                ");");

        // The unique photowrite_digest allows at most one queue row per photowrite, and deleting
        // that photowrite removes its queue row.
        db.execSQL("create table upload_queue(_id integer primary key autoincrement," +
                "photowrite_digest text not null unique," +
                "publish integer," +
                "last_attempt text default null," +
                "uploading integer default 0," +
                "photowrite_upgraded integer default 0," +
                "photowrite_treks text default null," +
                "photowrite_create_trek text default null," +
                "foreign key (photowrite_digest) references photowrite(digest) on delete cascade" +
                ");");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("AgakatApp", "Upgrading database from version " + oldVersion + " to "
                + newVersion + ", which may destroy all old data");
        // The flag is set before any migration work, so it stays true even if the migration below
        // throws.
        dataWiped = true;
        if (newVersion < oldVersion) {
            onDowngrade(db,oldVersion,newVersion);
            return;
        }

        // Only a direct jump to version 8 is handled, whatever oldVersion is; intermediate
        // versions have no branch of their own.
        switch (newVersion) {
            case 8:
                // Reading, dropping, recreating and re-adding all run in one transaction; if
                // anything throws before setTransactionSuccessful, endTransaction in the finally
                // block rolls back and the old tables remain.
                db.beginTransaction();
                try {
                    // The open upgrade connection is handed to LocalPhotowriteHandler before
                    // addToUploadQueue is called on it further down.
                    LocalPhotowriteHandler.setDatabase(db);
                    ArrayList<Author> authors = new ArrayList<>();
                    // The author table is only read from version 2 on; version 1 rows are all
                    // assigned the current user below.
                    if (oldVersion >= 2) {
                        Cursor authorsCursor = db.rawQuery("SELECT * FROM author", null);
                        if (authorsCursor != null) {
                            while (authorsCursor.moveToNext()) {
                                Author author = new Author();
                                author.setId(authorsCursor.getString(authorsCursor.getColumnIndex("_id")));
                                author.setName(authorsCursor.getString(authorsCursor.getColumnIndex("name")));
                                author.setImageUrl(authorsCursor.getString(authorsCursor.getColumnIndex("avatar")));
                                authors.add(author);
                            }
                            authorsCursor.close();
                        }
                    }

                    Cursor photowrites = db.rawQuery("SELECT * FROM photowrite", null);
                    // With no photowrite rows there is nothing to carry over, so an empty version
                    // 8 schema is built and committed; the return still passes through the finally
                    // block that ends the transaction.
                    if (photowrites == null || !photowrites.moveToFirst()) {
                        db.execSQL("DROP TABLE IF EXISTS upload_queue;");
                        db.execSQL("DROP TABLE IF EXISTS photowrite;");
                        db.execSQL("DROP TABLE IF EXISTS author;");
                        onCreate(db);
                        db.setTransactionSuccessful();
                        return;
                    }

                    // The current user is the author for every version 1 row and the fallback when
                    // a row's author_id matches no stored author.
                    Author currentUser = UserProfileManager.getCurrentUser();
                    ArrayList<PendingPhotowrite> photowriteList = new ArrayList<>(photowrites.getCount());
                    do {
                        PendingPhotowrite photowrite = new PendingPhotowrite();
                        // Before version 3, queue rows referred to photowrites by row _id rather
                        // than digest, so the _id is kept in queuedAt for matching later.
                        if (oldVersion < 3)
                            photowrite.queuedAt = photowrites.getInt(photowrites.getColumnIndex("_id"));

                        Photowrite p = new Photowrite();
                        p.setTimeStamp(photowrites.getLong(photowrites.getColumnIndex("creation_date")));
                        p.setDigest(photowrites.getString(photowrites.getColumnIndex("digest")));
                        p.setLatitude(photowrites.getFloat(photowrites.getColumnIndex("latitude")));
                        p.setLongitude(photowrites.getFloat(photowrites.getColumnIndex("longitude")));
                        p.setTitle(photowrites.getString(photowrites.getColumnIndex("title")));
                        p.setDescription(photowrites.getString(photowrites.getColumnIndex("detail_desc")));

                        // Category is read only for versions 4 and up; rows from versions 1 to 3
                        // get category 0.
                        if (oldVersion > 3)
                            p.setCategory(photowrites.getInt(photowrites.getColumnIndex("category")));
                        else
                            p.setCategory(0);

                        p.setImage(new ImageVideoUrl("file://" + photowrites.getString(photowrites.getColumnIndex("image_path"))));

                        // video_path is read only from version 6 on; a null value leaves the video
                        // unset.
                        if (oldVersion >= 6) {
                            String video = photowrites.getString(photowrites.getColumnIndex("video_path"));
                            if (video != null)
                                p.setVideo(new ImageVideoUrl("file://" + video));
                        }

                        p.setId(photowrites.getString(photowrites.getColumnIndex("posted_token")));
                        Author author = currentUser;
                        if (oldVersion == 1)
                            p.setAuthor(currentUser);
                        else {
                            // Linear search over the loaded authors; if several match, the last
                            // one wins, and with no match the author stays the current user.
                            String authorId = photowrites.getString(photowrites.getColumnIndex("author_id"));
                            for (Author a : authors) {
                                if (authorId.equals(a.getId()))
                                    author = a;
                            }
                            p.setAuthor(author);
                        }

                        // Only version 7 databases carry location track data and a stored allowed
                        // accuracy; for them a matching queue row supplies the track, otherwise a
                        // one-point track is built from the stored latitude and longitude.
                        if (oldVersion == 7) {
                            Cursor queue = db.rawQuery("SELECT * FROM upload_queue WHERE photowrite_digest = ?",
                                    new String[]{String.valueOf(p.getDigest())});
                            if (queue.moveToFirst()) {
                                p.setLocationData(PhotowriteLocationData.parse(queue.getString(queue.getColumnIndex("photowrite_location_data_latitude_array"))));
                                queue.close();
                            } else {
                                Location loc = new Location("");
                                loc.setLatitude(p.getLatitude());
                                loc.setLongitude(p.getLongitude());
                                PhotowriteLocationData locData = new PhotowriteLocationData();
                                // The timestamp is in seconds and is multiplied by 1000 for Date,
                                // so a stored 1500 becomes 1,500,000 ms.
                                locData.addPoint(loc, 0.0f, new Date(p.getTimeStamp() * 1000L));
                                p.setLocationData(locData);
                            }
                            p.setAllowedAccuracy(photowrites.getFloat(photowrites.getColumnIndex("allowed_accuracy")));
                        } else {
                            // Databases older than version 7 have no stored accuracy, so every
                            // such photowrite gets 100.0 and a single-point track at its saved
                            // coordinates.
                            p.setAllowedAccuracy(100.0f);
                            Location loc = new Location("");
                            loc.setLatitude(p.getLatitude());
                            loc.setLongitude(p.getLongitude());
                            PhotowriteLocationData locData = new PhotowriteLocationData();
                            locData.addPoint(loc, 0.0f, new Date(p.getTimeStamp() * 1000L));
                            p.setLocationData(locData);
                        }

                        photowrite.photowrite = p;
                        photowriteList.add(photowrite);
                    } while (photowrites.moveToNext());
                    photowrites.close();

                    ArrayList<UploadQueueItem> uploadQueue = new ArrayList<>();
                    // A second pass over the old queue links each row to a parsed photowrite; rows
                    // that match none are dropped.
                    Cursor queueCursor = db.rawQuery("SELECT * FROM upload_queue", null);
                    if (queueCursor != null) {

                        while (queueCursor.moveToNext()) {
                            PendingPhotowrite photowriteItem = null;
                            // Versions 1 and 2 match on photowrite_id against the stashed
                            // queuedAt; later versions match on the digest.
                            if (oldVersion < 3) {
                                int photowriteId = queueCursor.getInt(queueCursor.getColumnIndex("photowrite_id"));
                                for (PendingPhotowrite p : photowriteList) {
                                    if (p.queuedAt == photowriteId)
                                        photowriteItem = p;
                                }
                            } else {
                                String photowriteDigest = queueCursor.getString(queueCursor.getColumnIndex("photowrite_digest"));
                                for (PendingPhotowrite p : photowriteList) {
                                    if (p.photowrite.getDigest().equals(photowriteDigest))
                                        photowriteItem = p;
                                }
                            }

                            if (photowriteItem != null) {
                                // queuedAt is reset once matched, and the item id is -1 because no
                                // row exists for it in the new table yet.
                                photowriteItem.queuedAt = -1;
                                UploadQueueItem item = new UploadQueueItem()
                                        .setId(-1)
                                        .setPhotowrite(photowriteItem.photowrite)
                                        .setNoPublishingFlag(queueCursor.getInt(queueCursor.getColumnIndex("publish")) != 0)
                                        .setLastUploadAttemptTimeString(queueCursor.getString(queueCursor.getColumnIndex("last_attempt")))
                                        .setUploadStatus(queueCursor.getInt(queueCursor.getColumnIndex("uploading")) != 0);
                                uploadQueue.add(item);
                            }
                        }
                        queueCursor.close();
                    }

                    // Tables are dropped child first, queue then photowrite then author, so that
                    // no remaining row references a dropped parent.
                    db.execSQL("DROP TABLE IF EXISTS upload_queue");
                    db.execSQL("DROP TABLE IF EXISTS photowrite");
                    db.execSQL("DROP TABLE IF EXISTS author");

                    // Rebuilds the tables with the version 8 schema inside the same transaction.
                    onCreate(db);

                    // Only queue items that matched a photowrite are added back, with just the
                    // photowrite and its no-publishing flag; the last attempt time and upload
                    // status read above are not passed on, and photowrites with no queue row are
                    // not re-added here.
                    for (UploadQueueItem i : uploadQueue)
                        LocalPhotowriteHandler.addToUploadQueue(i.getPhotowrite(), i.getNoPublishingFlag(), null);

                    db.setTransactionSuccessful();
                } finally {
                    db.endTransaction();
                }
                break;
            default:
                // Any target other than 8 aborts the open with an exception; no transaction has
                // been started on this path.
                Log.e("AgakatApp", "[SQLiteHelper] newVersion is not equal to DB_VERSION. Step by step upgrades are not supported");
                throw new RuntimeException("newVersion is not equal to DB_VERSION. Step by step upgrades are not supported");
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.w("AgakatApp", "Downgrading database from version " + oldVersion + " to "
                + newVersion + ", which may destroy all old data");
        // The flag is set before the exception, so it reads true even though the open fails.
        dataWiped = true;
        Log.e("AgakatApp", "[SQLiteHelper] database downgrade is not supported");
        throw new IllegalStateException("New database version is less than old. Downgrade is not supported.");
    }
}
