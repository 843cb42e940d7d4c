package com.evneza.app.agakat2.utils.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.support.v4.widget.CursorAdapter;
import android.text.TextUtils;
import android.util.Log;

import com.evneza.app.agakat2.data.model.UploadQueueItem;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.PhotowriteLocationData;
import com.evneza.app.agakat2.utils.UserProfileManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * a singleton class for handling local photowrites
 */
public final class LocalPhotowriteHandler {
    /**
     * reference to singleton instance
     */
    static LocalPhotowriteHandler instance = null;
    /**
     * holds the sql db handler
     */
    SQLiteHelper dbHelper;
    /**
     * holds a ref to the underlying db
     */
    SQLiteDatabase database;
    /**
     * holds a list of photowrite listeners
     */
    private final List<CursorAdapter> photowriteListeners;
    /**
     * creates the handler with a new db helper
     */
    private LocalPhotowriteHandler(Context context) {
        dbHelper = new SQLiteHelper(context);
        photowriteListeners = new LinkedList<>();
    }

    /**
     * Only the first call creates the instance, and later calls keep it and return false.
     * Constructing the helper does not open the database; that waits for open().
     */
    public static Boolean init3(Context context)
    {
        if(instance == null) {
            instance = new LocalPhotowriteHandler(context);
            Log.d("AgakatApp", "LocalPhotowriteHandler initialized");
            return true;
        }else {
            Log.d("AgakatApp", "LocalPhotowriteHandler already initialized, skipped secondary init");
            return false;
        }

    }

    /**
     * a counter that is incremented with every call to open and decremented with every call to release
     */
    int openCount = 0;


    /**
     * opens the database (called by controller)
     */
    public static void open()
    {
        assert instance != null : "init() must be called prior this call";
        assert instance.database == null : "secondary db open attempt";
        // Only the first open() fetches the writable database; nested calls just raise openCount.
        // Each open() must be paired with one release().
        if(instance.openCount == 0) {
            //open db
            instance.database = instance.dbHelper.getWritableDatabase();
        }
        instance.openCount++;
    }

    /**
     * This replaces the handle every query uses without changing openCount, so release() still
     * closes the helper when the count drops to zero.
     */
    public static void setDatabase(SQLiteDatabase db)
    {
        instance.database = db;
    }

    public static void release()
    {
        assert instance != null : "init() must be called prior this call";
        // At zero the helper is closed and database is cleared. Later queries then find a null
        // database until open() is called again.
        instance.openCount--;
        if(instance.openCount == 0) {
            //release db
            instance.dbHelper.close();
            instance.database = null;
        }
    }

    /**
     * gets the author with the given id
     *
     * @param id the author's id
     * @return the author (or `null` in case they don't exist)
     */
    private static Author getAuthorById(String id) {
        assert instance != null : "init() must be called prior this call";
        Author result = null;
        try {
            // A null database (before open or after release) throws a NullPointerException here,
            // which the catch turns into a null author. A null id becomes the text "null" through
            // String.valueOf.
            Cursor authorCursor = instance
                    .database
                    .rawQuery("SELECT * FROM author WHERE _id = ?",
                            new String[]{String.valueOf(id)});
            //move to first row ...
            if(authorCursor != null
                    && authorCursor.moveToFirst()) {
                assert instance != null
                        : "init() must be called prior this call";
                assert authorCursor != null
                        : "cursor shouldn't be null";
                assert authorCursor.getCount() == 1
                        : "cursor is invalid";
                result = new Author();
                result.setId(authorCursor.getString(authorCursor.getColumnIndex("_id")));
                result.setName(authorCursor.getString(authorCursor.getColumnIndex("name")));
                result.setImageUrl(authorCursor.getString(authorCursor.getColumnIndex("avatar")));
            }
            if(authorCursor != null) {
                authorCursor.close();
            }
        }catch (NullPointerException e)
        {
            result = null;
        }
        return result;
    }

    /**
     * checks if an author with the given id exists
     *
     * @param id the author's id
     * @return true if the author exists, false otherwise
     */
    private static boolean authorExists(String id) {
        return getAuthorById(id) != null;
    }

    /**
     * stores the given photowrite in the local db for later upload
     * upserts the author
     *
     * @param p the photowrite to save locally
     * @return `true` if photowrite saved, `false` otherwise
     */
    public static boolean savePhotowrite(Photowrite p) {
        assert instance != null : "init() must be called prior this call";

        //extract and upsert the author
        Author author = p.getAuthor();
        assert instance != null : "init() must be called prior this call";
        // The author is upserted by _id before the photowrite is written, so author_id always
        // refers to a stored author row.
        boolean authorExists = authorExists(author.getId());

        ContentValues authorValues = new ContentValues();
        authorValues.put("_id", author.getId());
        authorValues.put("name", author.getName());
        authorValues.put("avatar", author.getImageUrl());
        if(authorExists) {
            instance.database.update("author", authorValues, "_id = ?",
                    new String[]{String.valueOf(author.getId())});
        }
        else {
            instance.database.insert("author", null, authorValues);
        }

        //check again if author exists (has been inserted)
        boolean result = false;
        // This re-reads the author to confirm the upsert landed. If it did not, no photowrite row
        // is written, false is returned and listeners are not notified.
        if(authorExists(p.getAuthor().getId())) {
            result = true;
            ContentValues photowriteValues = new ContentValues();
            photowriteValues.put("creation_date", p.getTimeStamp());
            photowriteValues.put("latitude", p.getLatitude());
            photowriteValues.put("longitude", p.getLongitude());
            photowriteValues.put("allowed_accuracy", p.getAllowedAccuracy());
            photowriteValues.put("title", p.getTitle());
            photowriteValues.put("detail_desc", p.getDescription());
            photowriteValues.put("category", p.getCategory());
            // Only the entry at index 2 is stored. photowriteFromCursor rebuilds a single
            // ImageVideoUrl from this one path.
            photowriteValues.put("image_path", p.getImage().get(ImageVideoUrl.LARGE));
            // video_path is written only for videos. On an update, a missing key leaves the stored
            // column unchanged. The same holds for the location data column below.
            if(p.isVideo()) {
                photowriteValues.put("video_path", p.getVideo().get(2));
            }
            photowriteValues.put("posted_token", p.getId());
            photowriteValues.put("digest", p.getDigest());

            photowriteValues.put("author_id", p.getAuthor().getId());

            PhotowriteLocationData photowriteLocationData = p.getPhotowriteLocationData();
            if (photowriteLocationData != null){
                photowriteValues.put("photowrite_location_data_latitude_array", photowriteLocationData.toString());

            }

            //check if the photowrite already exists
            String photoWriteDigest = p.getDigest();
            // Rows are matched by digest, so a null or empty digest always inserts a new row.
            boolean photowriteExists = photoWriteDigest != null
                    && photoWriteDigest.length() > 0
                    && getPhotowriteByDigest(photoWriteDigest) != null;

            // An update touching no rows, or an insert returning -1, makes the result false.
            if(photowriteExists) {
                //update the existing entry on digest
                if (instance.database.update(
                        "photowrite",
                        photowriteValues, "digest = ?",
                        new String[]{String.valueOf(p.getDigest())}) <= 0) {
                    result = false;
                }
            } else {
                //insert the new photowrite if new
                if(instance.database.insert
                        ("photowrite",
                                null,
                                photowriteValues) == -1) {
                    result = false;

                }
            }

            // Listeners are notified whether or not the photowrite write succeeded.
            instance.notifyListeners();
        }

        return result;
    }

    /**
     * constructs a photowrite object from the given cursor
     *
     * @param cursor the database cursor containing the photowrite info
     * @return the photowrite
     */
    private static Photowrite photowriteFromCursor(Cursor cursor) {
        assert instance != null : "init() must be called prior this call";
        assert cursor != null : "cursor shouldn't be null";
        // Values come from the cursor's current row. The author is fetched with a separate query
        // by author_id.
        assert cursor.getCount() == 1 : "cursor is invalid";
        //create an author object from the author
        Author photoAuthor
                = getAuthorById(
                cursor.getString(cursor.getColumnIndex("author_id")));
        // With assertions off, a missing author row leaves the author null.
        assert photoAuthor != null : "foreign key constraint violation";

        //assemble the photowrite
        Photowrite result = new Photowrite();
        result.setTimeStamp(cursor.getLong(cursor.getColumnIndex("creation_date")));
        result.setDigest(cursor.getString(cursor.getColumnIndex("digest")));
        result.setLatitude(cursor.getFloat(cursor.getColumnIndex("latitude")));
        result.setLongitude(cursor.getFloat(cursor.getColumnIndex("longitude")));
        result.setAllowedAccuracy(cursor.getFloat(cursor.getColumnIndex("allowed_accuracy")));
        result.setTitle(cursor.getString(cursor.getColumnIndex("title")));
        result.setDescription(cursor.getString(cursor.getColumnIndex("detail_desc")));
        result.setCategory(cursor.getInt(cursor.getColumnIndex("category")));
        result.setImage(new ImageVideoUrl(cursor.getString(cursor.getColumnIndex("image_path"))));
        String videoPath = cursor.getString(cursor.getColumnIndex("video_path"));
        if(videoPath != null) {
            result.setVideo(new ImageVideoUrl(videoPath));
        }
        result.setId(cursor.getString(cursor.getColumnIndex("posted_token")));

        String text_locData = cursor.getString(cursor.getColumnIndex("photowrite_location_data_latitude_array"));

        if(text_locData != null) {
            PhotowriteLocationData photowriteLocationData = PhotowriteLocationData.parse(text_locData);
            result.setLocationData(photowriteLocationData);

        }



        result.setAuthor(photoAuthor);
        // Distance and direction are set only when a last known location exists. Otherwise they
        // keep the Photowrite defaults.
        if (GeoLocationHandler.isInitialized()) {
            Location lastLocation = GeoLocationHandler.getLastLocation();
            if (lastLocation != null) {
                Location photowriteLocation = new Location("custom");
                photowriteLocation.setLatitude(result.getLatitude());
                photowriteLocation.setLongitude(result.getLongitude());
                // The distance is rounded to whole units, e.g. 12.5 becomes 13.
                int distance = Math.round(AgakatUtils.calculateDirection(lastLocation, photowriteLocation).distance);
                result.setDistance(distance);
                // The direction is always the default wind direction, not the bearing to the
                // photowrite.
                result.setDirection(AgakatUtils.getDefaultWindDirection());
            }
        }
        return result;
    }

    /**
     * gets a photowrite by digest
     *
     * @param digest the digest of the photowrite to get
     * @return the photowrite or `null` if not found
     */
    private static Photowrite getPhotowriteByDigest(String digest) {
        assert instance != null : "init() must be called prior this call";
        Photowrite result = null;
        try {
            Cursor photowriteCursor = instance
                    .database
                    .rawQuery("SELECT * FROM photowrite WHERE digest = ?",
                            new String[]{String.valueOf(digest)});
            if(photowriteCursor != null
                    && photowriteCursor.moveToFirst()) {
                result = photowriteFromCursor(photowriteCursor);
            }
            if(photowriteCursor != null) {
                photowriteCursor.close();
            }
        }catch (NullPointerException e)
        {
            result = null;
        }
        return result;
    }

    /**
     * drops a photowrite from the local db
     *
     * @param p the photowrite to drop
     */
    public static void deletePhotowrite(Photowrite p) {
        assert instance != null : "init() must be called prior this call";
        // Only the photowrite row is removed; upload_queue rows with this digest stay.
        instance.database
                .execSQL("DELETE FROM photowrite WHERE digest = ?",
                        new Object[]{String.valueOf(p.getDigest())});
        instance.notifyListeners();
    }

    /**
     * adds a photowrite to the upload queue
     * @param photowrite the photowrite to add to the queue
     * @param noPublish whether the photowrite should be uploaded without publishing
     * @param addToTreks comma separated ids of the treks to add the photowrite to
     * @return the queue row id, -1 on failure
     */
    public static long addToUploadQueue(Photowrite photowrite, boolean noPublish, String addToTreks) {
        long rowId;
        assert instance != null : "init() must be called prior this call";

        //store this as local to prevent loss of info
        if(LocalPhotowriteHandler.savePhotowrite(photowrite) == false) {
            return -1;
        }

        Cursor itemQueryCursor = instance
                .database
                .rawQuery("SELECT _id FROM upload_queue WHERE photowrite_digest = ?",
                        new String[]{String.valueOf(photowrite.getDigest())});
        if(itemQueryCursor != null) {
            // Two or more queue rows for one digest abort with -1. Exactly one returns its
            // existing id without changing its flags, so repeated calls never add a second row.
            if (itemQueryCursor.getCount() > 1) {
                //this item already exists twice in the db
                //this indicates a bug somewhere in the db logic
                //since this is unforgivable, abort here (important!)
                Log.w("AgakatApp", "[LocalPhotowriteHandler] failed to add photowrite to upload queue");
                itemQueryCursor.close();
                return -1;
            } else if (itemQueryCursor.getCount() == 1) {
                //this item already exists once, return the row id
                itemQueryCursor.moveToFirst();
                rowId = itemQueryCursor.getInt(itemQueryCursor.getColumnIndex("_id"));
                itemQueryCursor.close();
                return rowId;
            }
            itemQueryCursor.close();
        }
        //add the photowrite to the upload queue
        ContentValues values = new ContentValues();
        values.put("photowrite_digest", photowrite.getDigest());
        // The publish column stores noPublish: 1 means upload without publishing.
        // uploadQueueItemFromCursor reads it back as the no-publishing flag.
        values.put("publish", noPublish ? 1 : 0);
        values.put("uploading", 0);
        values.put("photowrite_treks",addToTreks);
        values.put("photowrite_create_trek",(String) null);

        // insert returns -1 on failure. Listeners are notified in either case.
        rowId = instance.database.insert("upload_queue", null, values);
        instance.notifyListeners();
        return rowId;
    }

    /**
     * constructs an upload queue item from the given cursor
     *
     * @param cursor the current db cursor
     * @return the upload queue item
     */
    public static UploadQueueItem uploadQueueItemFromCursor(Cursor cursor) {
        assert instance != null : "init() must be called prior this call";
        assert cursor != null : "cursor shouldn't be null";
        assert cursor.getCount() == 1 : "cursor is invalid";
        UploadQueueItem result = null;
        // A cursor positioned after its last row yields null.
        if(!cursor.isAfterLast()) {
            Photowrite photowrite = getPhotowriteByDigest(
                    cursor.getString(
                            cursor.getColumnIndex("photowrite_digest")));
            // With assertions off, a queue row whose photowrite was deleted gets a null
            // photowrite.
            assert photowrite != null
                    : "foreign key constraint violation";
            result = new UploadQueueItem()
                    .setId(cursor.getInt(cursor.getColumnIndex("_id")))
                    .setPhotowrite(photowrite)
                    .setNoPublishingFlag(
                            cursor.getInt(
                                    cursor.getColumnIndex("publish")) != 0)
                    .setLastUploadAttemptTimeString(
                            cursor.getString(
                                    cursor.getColumnIndex("last_attempt")))
                    .setUploadStatus(
                            cursor.getInt(
                                    cursor.getColumnIndex("uploading")) == 0
                                    ? false : true)
                    .setAddToTreks(
                            cursor.getString(
                                    cursor.getColumnIndex("photowrite_treks")))
                    .setCreateTrek(
                            cursor.getString(
                                    cursor.getColumnIndex("photowrite_create_trek")));
        }
        return result;
    }

    /**
     * returns an upload queue item referenced by given id
     *
     * @param id from requested item
     *
     * @return the queue item,`null` if none was found
     */
    public static UploadQueueItem getUploadQueueItemById(long id) {
        assert instance != null : "init() must be called prior this call";
        UploadQueueItem found = null;
        try {
            Cursor foundItemCursor = instance
                    .database
                    .rawQuery
                            ("SELECT * FROM upload_queue WHERE _id = " + id, null);

            if(foundItemCursor != null
                    && foundItemCursor.moveToFirst()) {
                found = uploadQueueItemFromCursor(foundItemCursor);
            }
            if(foundItemCursor != null) {
                foundItemCursor.close();
            }
        }catch (NullPointerException e)
        {
            found = null;
        }
        return found;
    }
    /**
     * returns an upload queue item given it's photowrite reference
     *
     * @param photowrite the photowrite whose queue item to return
     *
     * @return the queue item, `null` if none found*/
    public static UploadQueueItem getUploadQueueItemByPhotowrite(Photowrite photowrite) {
        assert instance != null : "init() must be called prior this call";
        UploadQueueItem found = null;
        try{

            Cursor foundItemCursor = instance.database.rawQuery
                    ("SELECT * FROM upload_queue WHERE photowrite_digest = ?",
                            new String[]{String.valueOf(photowrite.getDigest())});
            if(foundItemCursor != null
                    && foundItemCursor.moveToFirst()) {
                found = uploadQueueItemFromCursor(foundItemCursor);
            }
            if(foundItemCursor != null) {
                foundItemCursor.close();
            }
        }catch (NullPointerException e)
        {
            found = null;
        }
        return found;
    }

    /**
     * updates the given upload queue item
     *
     * @param item the queue item to update
     */
    public static void updateUploadQueueItem(UploadQueueItem item) {
        assert instance != null : "init() must be called prior this call";
        ContentValues values = new ContentValues();
        // Every column is rewritten from the item, so its photowrite must be set. Unlike
        // markUploading and updateUploadState, this notifies listeners.
        values.put("photowrite_digest", item.getPhotowrite().getDigest());
        values.put("publish", item.getNoPublishingFlag() ? 1 : 0);
        values.put("uploading", item.isUploading() ? 1 : 0);
        values.put("last_attempt", item.getLastUploadAttemptTimeString());
        values.put("photowrite_treks",item.getAddToTreks());
        values.put("photowrite_create_trek",item.getCreateTrek());
        instance.database.update(
                "upload_queue",
                values, "_id = " + item.getId(), null);

        instance.notifyListeners();
    }

    /**
     * reset flags at startup
     */
    public static void resetUploadingFlags() {
        assert instance != null : "init() must be called prior this call";
        ContentValues values = new ContentValues();
        // The empty where clause matches every row. Every item marked as uploading becomes
        // eligible again for the uploading = 0 queries.
        values.put("uploading", 0);
        instance.database.update(
                "upload_queue",
                values, "", null);
    }

    /**
     * marks a given upload queue item as currently uploading
     *
     * @param id the queue item's id
     */
    public static void markUploading(long id) {
        assert instance != null : "init() must be called prior this call";
        ContentValues values = new ContentValues();
        values.put("uploading", 1);
        // Only the uploading column changes, and listeners are not notified.
        instance.database.update(
                "upload_queue",
                values, "_id = " + id, null);
    }

    /**
     * updates a given upload queue item's status
     *
     * @param item the queue item
     */
    public static void updateUploadState(UploadQueueItem item) {
        assert instance != null : "init() must be called prior this call";
        ContentValues values = new ContentValues();
        // Only uploading and last_attempt are written, without notifying listeners.
        values.put("uploading", item.isUploading() ? 1 : 0);
        values.put("last_attempt", item.getLastUploadAttemptTimeString());
        instance.database.update(
                "upload_queue",
                values, "_id = " + item.getId(), null);
    }

    /**
     * queries the current user's queued photowrites that are not being uploaded
     *
     * @return the cursor over the joined queue and photowrite rows
     */
    public static Cursor queryUnuploadedCursor() {
        assert instance != null
                : "init() must be called prior this call";

        // The join keeps queue rows whose photowrite belongs to the current author and is not
        // uploading. The caller owns the returned cursor and must close it.
        String select =
                "SELECT *  FROM upload_queue,photowrite"
                        + " WHERE uploading = 0"
                        + " AND photowrite.digest = upload_queue.photowrite_digest"
                        + " AND photowrite.author_id = ?";
        return instance.database.rawQuery(select,
                new String[]{String.valueOf(getCurrentAuthorId())});
    }

    /**
     * returns the list of photowrites in the queue (the stored `publish`
     * column must be the inverse of the param)
     *
     * @param publish `true` to return entries with `publish` not set,
     *                `false` to return entries with `publish` set
     *
     * @return list of photowrites in queue
     */
    public static ArrayList<Photowrite> getPhotowritesInQueue(boolean publish) {
        ArrayList<Photowrite> result = new ArrayList<>();
        assert instance != null
                : "init() must be called prior this call";

        // The filter is inverted relative to the parameter. For example, publish = true selects
        // rows stored with publish = 0, which were queued with noPublish false.
        String select =
                "SELECT *  FROM upload_queue,photowrite"
                        + " WHERE uploading = 0"
                        + " AND upload_queue.publish = "
                        + (publish ? "0" : "1")
                        + " AND photowrite.digest = upload_queue.photowrite_digest"
                        + " AND photowrite.author_id = ?";
        Cursor cursor = instance.database.rawQuery(select,
                new String[]{String.valueOf(getCurrentAuthorId())});

        if(cursor != null) {
            while (cursor.moveToNext()) {
                Photowrite current = photowriteFromCursor(cursor);
                //TODO: query author phototreks from upload queue item if they
                // exist and for each trek add this prototype entry
                //set addToTreks (treks user added photowrite to, but he has not local)
                String idsString = cursor.getString(cursor.getColumnIndex("photowrite_treks"));
                // Rows whose photowrite_treks is null (re-queued by an upgrade) keep no treks but
                // are listed.
                if(idsString != null) {
                    // "a,b" gives two treks that carry only their ids. An empty string gives an
                    // empty list.
                    String[] ids = TextUtils.split(idsString, ",");
                    ArrayList<Phototrek> treks = new ArrayList<>(ids.length);
                    for (String id: ids) {
                        Phototrek current_trek = new Phototrek();
                        current_trek.setId(id);
                        //add to list
                        treks.add(current_trek);
                    }

                    current.setPhototreks(treks);
                    //create new trek (he want create new local trek from photowrite)
                    current.setCreateTrek(cursor.getString(cursor.getColumnIndex("photowrite_create_trek")));

                    String text_locData = cursor.getString(cursor.getColumnIndex("photowrite_location_data_latitude_array"));

                    if(text_locData != null) {
                        PhotowriteLocationData photowriteLocationData = PhotowriteLocationData.parse(text_locData);
                        current.setLocationData(photowriteLocationData);
                    }
                }
                result.add(current);

            }
            cursor.close();
        }

        return result;
    }
    /**
     * determines if a given photowrite is pending upload or not
     *
     * @param photowrite the photowrite
     *
     * @return `true` if pending, `false` otherwise
     */
    public static boolean isPendingUpload(Photowrite photowrite) {
        boolean result = false;
        Cursor unuploadedCursor = queryUnuploadedCursor();
        if(unuploadedCursor != null) {
            while (unuploadedCursor.moveToNext()) {
                // Each unuploaded row of the current author is turned into a full Photowrite,
                // including an author query, and compared with equals. The loop stops at the first
                // match.
                if (photowriteFromCursor(unuploadedCursor).equals(photowrite)) {
                    result = true;
                    break;
                }
            }
            unuploadedCursor.close();
        }
        return result;
    }

    /**
     * tries to delete photowrites whose digests are contained in the given array
     *
     * @param digests the digests of the photowrites to delete
     */
    public static void deletePhotowritesByDigests(ArrayList<String> digests) {
        assert instance != null : "init() must be called prior this call";
        //quote every digest as an sql literal
        int photoCount = digests.size();
        for(int i = 0; i < photoCount; ++i) {
            digests.set(i, DatabaseUtils.sqlEscapeString(String.valueOf(digests.get(i))));
        }

        String where = TextUtils.join(", ", digests);

        // Only photowrite rows are deleted; matching upload_queue rows are kept.
        instance.database
                .execSQL(String.format("DELETE FROM photowrite WHERE digest IN (%s);", where));
        instance.notifyListeners();
    }

    /**
     * notifies all photowrite change listeners of a change/update to the photowrites
     */
    private void notifyListeners() {


        try{
            assert instance != null
                    : "init() must be called prior this call";
            String select = "SELECT * FROM photowrite WHERE author_id = ?";
            // All listeners share one cursor over the current author's photowrites.
            Cursor cursor = instance.database.rawQuery(select,
                    new String[]{String.valueOf(getCurrentAuthorId())});
            if(cursor != null) {
                for (CursorAdapter listener : this.photowriteListeners) {
                    listener.changeCursor(cursor);
                }
                // The cursor is closed once every listener has run, so listeners must not keep it
                // past their call.
                cursor.close();
            }
        }catch (NullPointerException e) { Log.w("AgakatApp", "[LocalPhotowriteHandler] no photowrite listeners"); }

    }

    private static String getCurrentAuthorId() {
        // With no current user the query parameter is the text "false". It matches only an author
        // whose id is that string.
        return UserProfileManager.getCurrentUser() != null ? UserProfileManager.getCurrentUser().getId() : "false";
    }
}
