/*
 * Decides where a click on a photowrite leads. For the current user's own photowrites, opening is
 * blocked while an upload runs or while an unposted one shows zero progress. An unposted one that
 * is not uploading and has progress above zero goes to the publication editor, as do posted ones
 * that are not yet published; a posted and published one opens in its feed. For other users'
 * photowrites, an unpublished favorite gets a dialog offering removal from favorites, and anything
 * else opens in the feed.
 */
package com.evneza.app.agakat2.utils;

import android.content.DialogInterface;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

/**
 * Opens a photowrite on click. For the user's own photowrites the upload state is checked first.
 */
public class PhotowriteClickListener implements View.OnClickListener {

    final Photowrite photowrite;
    /**
     * Feed handed to UiNavigator when the photowrite is opened in a feed.
     */
    private final PhotowriteFeed feed;

    public PhotowriteClickListener(Photowrite photowrite, PhotowriteFeed feed) {
        this.photowrite = photowrite;
        this.feed = feed;
    }

    @Override
    public void onClick(View v) {

        // Ownership picks the branch: own photowrites follow upload and publish state, others
        // follow publish and favorite state.
        final boolean ownPhotowrite = UserProfileManager.isCurrentUser(photowrite.getAuthor());

        if (ownPhotowrite) {

            if (PhotowriteUploader.getInstance().isUploading(photowrite)) {
                // Own photo is still uploading: notify the user.
                UserNotifier.getInstance().notifyUserOnDismiss(R.string.photowrite_still_uploading, R.string.error_title, null);
            } else if (!photowrite.isPosted() && PhotowriteUploader.getInstance().getUploadProgress(photowrite) == 0) {
                // Not posted and zero progress is treated the same as still uploading.
                UserNotifier.getInstance().notifyUserOnDismiss(R.string.photowrite_still_uploading, R.string.error_title, null);
            } else if (!photowrite.isPublished()) {
                // Posted but not yet published.
                UiNavigator.showEditPublication(photowrite, this);
            } else {
                // Own and published opens the same way as any other photowrite.
                UiNavigator.showPhotowriteInFeed(photowrite, feed, this);
            }
        } else if (!photowrite.isPublished() && photowrite.isInFavorites()) {
            // Someone else's unpublished favorite: offer to remove it from favorites.
            UserNotifier.getInstance().notifyUserWithButtons(R.string.unfavourite_unpublished_message, R.string.unfavourite_unpublished_title, R.string.remove_action, new AgakatDialogFragment.OnClickListener() {
                @Override
                public final void onButtonClick(DialogInterface dialog, String tag, int which) {
                    // The server is asked to unfavorite only after the user presses the remove
                    // button.
                    WebServiceManager.setPhotoFavorite(photowrite.getId(), false, new SimpleResponseHandler() {
                        @Override
                        public final void onStart() {
                            super.onStart();
                            // The local favorites feed drops the photowrite when the call starts,
                            // not when it succeeds.
                            DataStore.getFavoritesPhotowritesFeed().remove(photowrite);
                        }
                    });
                }
            });
        } else {
            // Published photowrites, and unpublished ones that are not favorites, open in the
            // feed.
            UiNavigator.showPhotowriteInFeed(photowrite, feed, this);
        }
    }

}
