/*
 * Queues locally stored photowrites for upload and runs each upload as a task inside the upload
 * service. Queue rows persist through LocalPhotowriteHandler, getTasks builds one Uploader per row
 * not already in flight, and enqueue submits a single item directly. Each Uploader reloads its
 * row, sends it through WebServiceManager and reports back to an UploadResponseHandler. That
 * handler keeps the in-flight map and the pending counter current and posts started, progress and
 * finished notifications on the service's thread. start must run before uploads, since handler
 * callbacks post through the service reference it sets.
 */
package com.evneza.app.agakat2.services.upload.plugins;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.util.ArraySet;
import android.text.TextUtils;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.data.model.ErrorWrapper;
import com.evneza.app.agakat2.data.model.UploadQueueItem;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.ResponsePhotowrite;
import com.evneza.app.agakat2.services.upload.UploadPlugin;
import com.evneza.app.agakat2.services.upload.UploadPluginFactory;
import com.evneza.app.agakat2.services.upload.UploadService;
import com.evneza.app.agakat2.services.upload.UploadTask;
import com.evneza.app.agakat2.utils.FileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.NotificationCenter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

public class PhotowriteUploader extends UploadPlugin {
    /**
     * In-flight items keyed by photowrite digest; entries are added when a task executes or runs,
     * refreshed on progress, and read by isUploading and getUploadProgress.
     */
    private Hashtable<String, UploadQueueItem> itemsByDigest = new Hashtable<>();
    /**
     * Set by start and cleared by stop; enqueue treats null as a stopped service and requests a
     * restart instead of submitting.
     */
    private UploadService uploadService;
    /**
     * Count of queued items not yet finished; getTaskCount returns it, so every path that ends an
     * item must decrement it exactly once.
     */
    private final AtomicInteger pendingCount = new AtomicInteger(0);

    public static PhotowriteUploader getInstance() {
        return UploadPluginFactory.getPlugin(PhotowriteUploader.class);
    }

    /**
     * One upload attempt for one queue item, reused by scheduleRetry, so its retryCount grows
     * across attempts.
     */
    private class Uploader extends UploadTask {
        private UploadResponseHandler responseHandler;
        private UploadQueueItem queueItem;
        /**
         * Chooses the reupload endpoint over the first-upload endpoint; onSuccess sets it for
         * edited items that already have a server id.
         */
        private final boolean reuploading;

        public Uploader(UploadQueueItem queueItem, boolean reuploading) {
            this.queueItem = queueItem;
            this.reuploading = reuploading;
        }

        /**
         * Registers the item as in flight before run, so a concurrent getTasks scan does not
         * create a second task for the same digest.
         */
        @Override
        public final void execute() {
            responseHandler = new UploadResponseHandler(queueItem, this);
            itemsByDigest.put(queueItem.getPhotowrite().getDigest(), queueItem);
        }

        @Override
        public void run() {
            // Reloads the row by id so edits saved after the task was created are the ones sent,
            // and a deleted row ends the attempt.
            queueItem = LocalPhotowriteHandler.getUploadQueueItemById(queueItem.getId());
            if (queueItem == null || queueItem.getPhotowrite() == null) {
                Log.debug("AgakatApp", "[PhotowriteUploader] Uploader.run() invalid item");
                return;
            }
            // Clearing the edited flag here makes any later edit during this upload visible to
            // onSuccess, which then uploads again.
            queueItem.setEdited(false);
            queueItem.markUploadStarted();
            itemsByDigest.put(queueItem.getPhotowrite().getDigest(), queueItem);
            // The handler keeps its own reference, so it is pointed at the freshly loaded item
            // rather than the stale one from construction.
            responseHandler.queueItem = queueItem;

            // Only the first attempt posts upload_started; retries reuse this task with a nonzero
            // retryCount.
            if (retryCount == 0) {
                notifyStarted(queueItem);
            }
            if (reuploading) {
                WebServiceManager.reuploadPhotowrite(queueItem.getPhotowrite(),
                        !queueItem.getNoPublishingFlag(),
                        queueItem.getAddToTreks(),
                        null, queueItem.getCreateTrek(),
                        responseHandler);
            } else {
                WebServiceManager.uploadPhotowrite(queueItem.getPhotowrite(),
                        !queueItem.getNoPublishingFlag(),
                        queueItem.getAddToTreks(),
                        queueItem.getCreateTrek(),
                        responseHandler);
            }
        }
    }

    /**
     * Reopens the local store and clears stale uploading flags left by an earlier run before
     * counting pending rows.
     */
    @Override
    public final void start(UploadService s) {
        uploadService = s;
        LocalPhotowriteHandler.open();
        LocalPhotowriteHandler.resetUploadingFlags();
        itemsByDigest = new Hashtable<>();
        // getTasks resets and recounts pendingCount itself; with the in-flight map just emptied,
        // no rows are filtered out, so the task list size equals that count.
        pendingCount.set(getTasks().size());
    }


    @Override
    public final void stop() {
        uploadService = null;
        LocalPhotowriteHandler.release();
    }

    /**
     * Returns null when the cursor cannot be obtained, otherwise a list that may be empty.
     */
    @Override
    public final List<UploadTask> getTasks() {
        List<UploadTask> tasks = null;
        pendingCount.set(0);

        Cursor cursor = LocalPhotowriteHandler.queryUnuploadedCursor();
        if (cursor != null) {
            tasks = new LinkedList<>();
            while (cursor.moveToNext()) {
                UploadQueueItem item = LocalPhotowriteHandler.uploadQueueItemFromCursor(cursor);
                // Rows already in flight get no new task but still count as pending; for example,
                // three unuploaded rows with one uploading yield two tasks and a count of three.
                if (item != null && !itemsByDigest.containsKey(item.getPhotowrite().getDigest())) {
                    tasks.add(new Uploader(item, false));
                }
                if (item != null) pendingCount.incrementAndGet();
            }
            cursor.close();
        }
        return tasks;
    }

    @Override
    public final int getTaskCount() {
        return pendingCount.get();
    }

    /**
     * durceNow becomes the Uploader's reuploading flag, so true sends the item through the
     * reupload endpoint.
     */
    public final boolean enqueue(UploadQueueItem item, boolean durceNow) {
        if (item == null) {
            Log.debug("AgakatApp", "[PhotowriteUploader] invalid argument");
            return false;
        }
        // Resets retries and the edited flag and persists them before submitting, so the task
        // starts from a clean row.
        item.zeroRetryCount();
        item.setEdited(false);
        LocalPhotowriteHandler.updateUploadQueueItem(item);
        pendingCount.incrementAndGet();
        // Returns true even though nothing is submitted; the row is already saved and counted as
        // pending.
        if (uploadService == null) {
            AgakatApp.getInstance().startUploadService("com.evneza.app.agakat2.intent.APPLICATION_STARTED");
            Log.error("AgakatApp", "UploadService is stopped, requesting restart");
            return true;
        }
        return uploadService.submitTask(new Uploader(item, durceNow));
    }


    /**
     * Saves the edited photowrite and its publishing and trek choices, either creating a queue row
     * or marking the existing one as edited.
     */
    public final void updatePhotowrite(Photowrite photowrite, boolean noPublishing, Set<Phototrek> treks) {
        ArraySet<Object> trekIds = new ArraySet<>(treks.size());
        for (Phototrek trek : treks) {
            trekIds.add(trek.getId());
        }
        // The trek ids are deduplicated by the ArraySet and joined with commas; ids 5, 7 and 5
        // give "5,7".
        String treksStr = TextUtils.join(",", trekIds);

        LocalPhotowriteHandler.savePhotowrite(photowrite);
        // The in-memory map is checked first because it holds the item currently uploading, and
        // the database is the fallback.
        UploadQueueItem queueItem = itemsByDigest.get(photowrite.getDigest());
        if (queueItem == null) {
            queueItem = LocalPhotowriteHandler.getUploadQueueItemByPhotowrite(photowrite);
        }
        // A photowrite with no queue row that is already posted is only saved locally and gets no
        // upload entry.
        if (queueItem == null && !photowrite.isPosted()) {
            LocalPhotowriteHandler.addToUploadQueue(photowrite, noPublishing, treksStr);
        } else if (queueItem != null) {
            queueItem.setNoPublishingFlag(noPublishing);
            // Marking it edited makes onSuccess of a running upload reload this row and upload it
            // again instead of finishing.
            queueItem.setEdited(true);
            queueItem.setAddToTreks(treksStr);
            queueItem.setCreateTrek(null);
            LocalPhotowriteHandler.updateUploadQueueItem(queueItem);
        }
    }

    /**
     * Posts the upload-started notification for the given item.
     */
    private void notifyStarted(UploadQueueItem item) {
        Bundle payload = new Bundle();
        payload.putString("upload_info_digest", item.getPhotowrite().getDigest());
        NotificationCenter.postNotification("upload_started", payload, this);
    }

    /**
     * Posts the current progress and digest; onFailure also calls this after marking the item
     * failed.
     */
    public final void notifyProgress(UploadQueueItem item) {
        Bundle payload = new Bundle();
        payload.putDouble("upload_info_progress", item.getUploadProgress());
        payload.putString("upload_info_digest", item.getPhotowrite().getDigest());
        Log.debug("AgakatApp", "[PhotowriteUploader] Upload progress: " + item.getUploadProgress());
        NotificationCenter.postNotification("upload_progress", payload, this);
    }

    /**
     * Announces completion with the server id, the digest and the photowrite, then releases the
     * local media files.
     */
    public final void notifyFinished(UploadQueueItem item) {
        Bundle payload = new Bundle();
        payload.putString("upload_info_remote_id", item.getPhotowrite().getId());
        payload.putString("upload_info_digest", item.getPhotowrite().getDigest());
        payload.putParcelable("upload_info_photowrite", item.getPhotowrite());
        NotificationCenter.postNotification("upload_finished", payload, this);

        // Deletes or defers deletion of the LARGE image and, for videos, the video entry at key 2.
        FileManager.getInstance().deleteOrDefer(item.getPhotowrite().getImage().get(ImageVideoUrl.LARGE));
        if (item.getPhotowrite().isVideo()) {
            FileManager.getInstance().deleteOrDefer(item.getPhotowrite().getVideo().get(2));
        }
    }

    /**
     * Receives the network outcome for one Uploader and decides whether the item finishes, is
     * retried or is uploaded again.
     */
    private class UploadResponseHandler extends ApiResponseHandler<ResponsePhotowrite> {
        private final Uploader uploader;
        /**
         * Not final, because Uploader.run and onSuccess replace it with a reloaded copy.
         */
        UploadQueueItem queueItem;

        public UploadResponseHandler(UploadQueueItem queueItem, Uploader uploader) {
            super(ResponsePhotowrite.class);
            this.queueItem = queueItem;
            this.uploader = uploader;
        }

        @Override
        public final void onProgress(long done, long total) {
            super.onProgress(done, total);
            // Totals of 0 or 1 are ignored, so no progress is stored or posted for them.
            if (total > 1) {
                Log.debug("AgakatApp", "[PhotowriteUploader] uploaded " + done + "/" + total + " bytes");
                queueItem.setUploadProgress(done, total);

                // Notifications are posted through the service rather than sent from this callback
                // directly.
                uploadService.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyProgress(queueItem);
                    }
                });

                itemsByDigest.put(queueItem.getPhotowrite().getDigest(), queueItem);
            }
        }

        @Override
        public final void onCancel() {
            super.onCancel();
            Log.debug("AgakatApp", "[PhotowriteUploader] upload started");
        }

        @Override
        public final void onStart() {
            super.onStart();
            Log.debug("AgakatApp", "[PhotowriteUploader] finished");
            // remove from the list of uploading items anyway
            itemsByDigest.remove(queueItem.getPhotowrite().getDigest());
        }

        @Override
        public final void onSuccess() {
            Log.debug("AgakatApp", "[PhotowriteUploader] upload succeed");
            // The server timestamp is compared with the item's update time only to log the skew;
            // it does not change the outcome.
            long serverTime = result.getPhotowrite().getTimeStamp();
            long itemTime = result.getPhotowrite().getTimeUpdate();
            if (serverTime > itemTime) {
                Log.warn("AgakatApp", "[PhotowriteUploader] server time is ahead for: " + (serverTime - itemTime) + " ms");
            }

            // Reloading by id shows whether updatePhotowrite marked the row edited while this
            // upload was in progress.
            UploadQueueItem reloadedQueueItem = LocalPhotowriteHandler.getUploadQueueItemById(queueItem.getId());
            pendingCount.decrementAndGet();
            // The pending count was already decremented above, and enqueue increments it again, so
            // an edited item stays counted once.
            if (reloadedQueueItem != null && reloadedQueueItem.wasEdited()) {
                queueItem = reloadedQueueItem;
                // Copies the server id onto the edited version so the next upload, sent with the
                // reupload flag, targets the same remote record.
                queueItem.getPhotowrite().setId(result.getPhotowrite().getId());
                LocalPhotowriteHandler.savePhotowrite(queueItem.getPhotowrite());

                // start uploader for the next edited version
                uploadService.post(new Runnable() {
                    @Override
                    public void run() {
                        enqueue(queueItem, true);
                    }
                });

            } else {
                // The server copy replaces the local one, but it keeps the local digest so
                // listeners can match the finished notification to their item.
                LocalPhotowriteHandler.deletePhotowrite(queueItem.getPhotowrite());
                result.getPhotowrite().setDigest(queueItem.getPhotowrite().getDigest());
                queueItem.setPhotowrite(result.getPhotowrite());

                uploadService.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyFinished(queueItem);
                    }
                });
            }
        }

        /**
         * After any failure, the failed state is posted as a progress notification before the
         * status code is examined.
         */
        @Override
        public final void onFailure() {
            Log.warn("AgakatApp", "[PhotowriteUploader] upload failed with code " + statusCode);
            queueItem.markUploadFailed();
            uploadService.post(new Runnable() {
                @Override
                public void run() {
                    notifyProgress(queueItem);
                }
            });


            // A 406 status gets only the failure notice: no retry, no removal from the map and no
            // change to the pending count.
            if (statusCode != 406) {
                try {
                    // A body that cannot be read as an error packet throws IOException, which
                    // leads to a retry.
                    ErrorWrapper error = PacketReader.readError(body);
                    // Per the log message, error 46 means the digest is already on the server, so
                    // the item is dropped locally and reported as finished.
                    if (error != null && error.getCode() == 46) {
                        Log.error("AgakatApp", "[PhotowriteUploader] photowrite with digest " +
                                queueItem.getPhotowrite().getDigest() + " has already been uploaded.");

                        itemsByDigest.remove(queueItem.getPhotowrite().getDigest());

                        ArrayList<String> digests = new ArrayList<>();
                        digests.add(queueItem.getPhotowrite().getDigest());
                        LocalPhotowriteHandler.deletePhotowritesByDigests(digests);

                        // This ends the item, so it must no longer count as pending.
                        pendingCount.decrementAndGet();

                        uploadService.post(new Runnable() {
                            @Override
                            public void run() {
                                notifyFinished(queueItem);
                            }
                        });

                    } else if (error != null && error.getCode() == 610) {
                        Log.error("AgakatApp", "[PhotowriteUploader] photowrite with digest " +
                                queueItem.getPhotowrite().getDigest() + " has wrong signature.");

                        // A wrong signature gets one retry on the first attempt; any later attempt
                        // is dropped the same way as error 46.
                        if (uploader.retryCount == 0) {
                            uploadService.scheduleRetry(uploader);
                        } else {
                            itemsByDigest.remove(queueItem.getPhotowrite().getDigest());

                            ArrayList<String> digests = new ArrayList<>();
                            digests.add(queueItem.getPhotowrite().getDigest());
                            LocalPhotowriteHandler.deletePhotowritesByDigests(digests);

                            pendingCount.decrementAndGet();

                            uploadService.post(new Runnable() {
                                @Override
                                public void run() {
                                    notifyFinished(queueItem);
                                }
                            });
                        }

                    } else {
                        // Any other error code, or a missing error, schedules another attempt of
                        // the same Uploader.
                        uploadService.scheduleRetry(uploader);
                    }

                } catch (IOException e) {
                    uploadService.scheduleRetry(uploader);
                }
            }

        }
    }

    /**
     * Matches by digest against the in-flight items; a null photowrite or digest gives false.
     */
    public final boolean isUploading(Photowrite photowrite) {
        if (photowrite == null || photowrite.getDigest() == null) {
            return false;
        }

        for (UploadQueueItem item : itemsByDigest.values()) {
            if (item.getPhotowrite().getDigest().equals(photowrite.getDigest())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns the stored progress of the in-flight item with the same digest, or 0 when there is
     * none or the input is null.
     */
    public final double getUploadProgress(Photowrite photowrite) {
        if (photowrite == null || photowrite.getDigest() == null) {
            return 0;
        }

        for (UploadQueueItem item : itemsByDigest.values()) {
            if (item.getPhotowrite().getDigest().equals(photowrite.getDigest())) {
                return item.getUploadProgress();
            }
        }

        return 0;
    }

}
