/*
 * Deletes a photowrite when a dialog button is pressed, showing progress while it works and
 * dismissing the dialog at the end. Online deletion is handed to DeletePhotowriteResponseHandler,
 * which cleans up locally and navigates back on success, or shows an error after a short delay on
 * failure. The offline and unposted paths finish synchronously and hide progress themselves.
 */
package com.evneza.app.agakat2.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.CachedPhotowriteFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.ProfileWrap;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.NotificationCenter;

import java.io.IOException;

/**
 * Dialog button handler that deletes a photowrite. Posted and online goes to the server. Posted
 * and offline is marked in the local cache, if the cache holds it. Unposted is deleted locally
 * unless it is still uploading.
 */
public class PhotowriteDeleter implements AgakatDialogFragment.OnClickListener {

    private final Photowrite photowrite;
    /**
     * Used only to show the progress indicator.
     */
    private final Context context;

    public PhotowriteDeleter(Context context, Photowrite photowrite) {
        this.context = context;
        this.photowrite = photowrite;
    }

    @Override
    public final void onButtonClick(DialogInterface dialog, String tag, int which) {
        // Shown before branching; each branch, or the response handler on the online path, hides
        // it again.
        Utils.showProgress(context);

        if (photowrite.isPosted()) {
            if (ConnectionManager.isConnected()) {
                WebServiceManager.deletePhotowrite(photowrite.getId(), new DeletePhotowriteResponseHandler());
            } else {
                // Offline: mark as deleted in the local cache and keep it as a pending change.
                final CachedPhotowriteFeed cache;
                // Published and unpublished photowrites sit in separate caches, chosen by the
                // photowrite's own published flag.
                if (photowrite.isPublished()) {
                    cache = DataStore.getCachedPublishedPhotowrites();
                } else {
                    cache = DataStore.getCachedUnpublishedPhotowrites();
                }
                boolean queued = false;
                if (cache != null) {
                    // Only a cached photowrite is marked, queued and, below, counted off.
                    if (cache.contains(photowrite)) {
                        queued = true;
                        // The deleted flag is set before the cache refresh, and the photowrite
                        // then joins pendingChanges.
                        photowrite.setDeleted(true);
                        cache.refresh(photowrite, false);
                        cache.pendingChanges.add(photowrite);
                        // Registers the cache for connection_state_changed notifications.
                        NotificationCenter.addObserver(cache, "connection_state_changed");

                        // The feed named by the cache's dataKey loses the photowrite now, and
                        // again once the save finishes.
                        cache.saveCache(new Runnable() {
                            @Override
                            public void run() {
                                DataStore.getPhotowritesFeedByName(cache.dataKey, "").remove(photowrite);
                            }
                        });
                        DataStore.getPhotowritesFeedByName(cache.dataKey, "").remove(photowrite);
                    }
                    // Counters drop by one only when something was queued. A photowrite missing
                    // from the cache leaves them unchanged, so 10 published stays 10.
                    ExtendedAuthor me = UserProfileManager.getCurrentUser();
                    if (me != null && queued) {
                        if (photowrite.isPublished()) {
                            me.getCounter().setPublishedPhotos(me.getCounter().getPublishedPhotos() - 1);
                        } else {
                            me.getCounter().setUnpublishedPhotos(me.getCounter().getUnpublishedPhotos() - 1);
                        }
                        UserProfileManager.updateUser(me);
                    }
                }
                Utils.hideProgress();
                if (queued) {
                    UiNavigator.goBack(this);
                    UserNotifier.getInstance().notifyUserMessage(R.string.photowrite_deleted);
                } else {
                    // Nothing was queued, so the user is told it was not deleted.
                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.photowrite_not_deleted, R.string.error_title, null);
                }
            }
        } else {
            // An unposted photowrite that is still uploading is left in place, and
            // notifyResult(false) shows nothing.
            if (PhotowriteUploader.getInstance().isUploading(photowrite)) {
                notifyResult(false);
                UserNotifier.getInstance().notifyUserOnDismiss(R.string.photowrite_still_uploading, R.string.error_title, null);
            } else {
                notifyResult(true);
                // Removed from local storage and from the data store before navigating back.
                LocalPhotowriteHandler.deletePhotowrite(photowrite);
                DataStore.removePhotowrite(photowrite);
                UiNavigator.goBack(this);
            }
            Utils.hideProgress();
        }
        // Runs on every path, including before the online delete has answered; a null dialog is
        // skipped.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Handles the server's answer to the online delete; it reaches photowrite through the
     * enclosing deleter.
     */
    private class DeletePhotowriteResponseHandler extends ApiResponseHandler<ProfileWrap> {

        DeletePhotowriteResponseHandler() {
            super(ProfileWrap.class);
        }

        @Override
        public final void onSuccess() {
            super.onSuccess();
            Utils.hideProgress();
            DataStore.removePhotowrite(photowrite);
            UiNavigator.goBack(this);
            notifyResult(true);
            Bundle bundle = new Bundle();
            bundle.putParcelable("photowrite", photowrite);
            // Observers of photowrite_deleted receive the photowrite in a bundle under the key
            // "photowrite".
            NotificationCenter.postNotification("photowrite_deleted", bundle, this);
        }

        @Override
        public final void onFailure() {
            super.onFailure();
            Log.error("AgakatApp", "[EditPhotowriteFragment] Failed to delete photowrite! " + error.getMessage());
            notifyResult(false);
            // Progress is hidden and the error is shown once the 250 ms timer finishes, not at
            // once.
            new CountDownTimer(250, 250) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    Utils.hideProgress();
                    // A 400 response whose error body carries code 105 gets the
                    // photowrite_in_trek_not_deleted message and returns early. Any other status
                    // or code, or an unreadable body, falls through to the generic not-deleted
                    // message.
                    if (DeletePhotowriteResponseHandler.this.getStatusCode() == 400) {
                        try {
                            if (PacketReader.readError(DeletePhotowriteResponseHandler.this.body).getCode() == 105) {
                                UserNotifier.getInstance().notifyUserOnDismiss(R.string.photowrite_in_trek_not_deleted, R.string.error_title, null);
                                return;
                            }
                        } catch (IOException e) {
                            Log.debug("AgakatApp", "[DialogFragment] Unknown error package received!");
                        }
                    }
                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.photowrite_not_deleted, R.string.error_title, null);
                }
            }.start();
        }
    }

    /**
     * Shows the deleted message only when result is true; false does nothing.
     */
    public static void notifyResult(boolean result) {
        if (result) {
            UserNotifier.getInstance().notifyInfoByResource(R.string.photowrite_deleted, 0, 0);
        }
    }
}
