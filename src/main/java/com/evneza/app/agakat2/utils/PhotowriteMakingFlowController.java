/*
 * Routes photowrite creation through NotificationCenter. Static helpers post "make_photowrite" or
 * "publish_new_photowrite" bundles, and an instance built with a FeedActivity observes both names
 * and opens either the camera or the publication fragment. The static pendingAlbum carries the
 * album chosen for a capture until publishPhotowrite consumes it, so a capture must be started
 * before the matching publish.
 */
package com.evneza.app.agakat2.utils;

import android.os.Bundle;

import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.NewLocalPhotowrite;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.PhotowritePublicationFragment;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class PhotowriteMakingFlowController implements NotificationListener {

    private final FeedActivity activity;

    /**
     * Static, so all instances share it and it survives between the make and publish
     * notifications.
     */
    private static Phototrek pendingAlbum;

    /**
     * Same effect as openCameraWithMode(1).
     */
    public static void openProfilePhotoCamera() {
        Bundle bundle = new Bundle(1);
        bundle.putInt("camera_mode", 1);
        NotificationCenter.postNotification("make_photowrite", bundle, null);
    }

    public static void openDefaultCamera() {
        openCameraWithMode(0);
    }

    public static void openCameraWithMode(int mode) {
        Bundle bundle = new Bundle(1);
        bundle.putInt("camera_mode", mode);
        NotificationCenter.postNotification("make_photowrite", bundle, null);
    }

    /**
     * The bundle carries no camera_mode, so the observer opens the camera in mode 0.
     */
    public static void makeInAlbum(Phototrek album) {
        Bundle bundle = new Bundle(1);
        bundle.putParcelable("album", album);
        NotificationCenter.postNotification("make_photowrite", bundle, null);
    }


    public static void publishPhotowrite(NewLocalPhotowrite photowrite) {
        Bundle bundle = new Bundle(1);
        // Only one photowrite gets the album id; clearing pendingAlbum keeps a later publish out
        // of the same album.
        if (pendingAlbum != null) {
            photowrite.setAlbumId(pendingAlbum.getId());
            pendingAlbum = null;
        }
        bundle.putParcelable("photowrite", photowrite);
        NotificationCenter.postNotification("publish_new_photowrite", bundle, null);
    }

    public PhotowriteMakingFlowController(FeedActivity activity) {
        this.activity = activity;
        NotificationCenter.addObserver(this, "make_photowrite");
        NotificationCenter.addObserver(this, "publish_new_photowrite");
    }

    @Override
    public final void onNotification(Notification notification) {
        Bundle extras = notification.extras;
        switch (notification.name) {
            case "make_photowrite":
                int mode;
                if (extras != null) {
                    // Every make request overwrites pendingAlbum, so a plain camera request, whose
                    // bundle has no "album" entry, clears an earlier chosen album.
                    mode = extras.getInt("camera_mode", 0);
                    pendingAlbum = extras.getParcelable("album");
                } else {
                    pendingAlbum = null;
                    mode = 0;
                }
                activity.openCamera(mode);
                break;
            case "publish_new_photowrite":
                // Expects a non-null bundle holding a photowrite, which publishPhotowrite always
                // supplies.
                activity.replaceFragment(
                        PhotowritePublicationFragment.newInstance(
                                extras.<NewLocalPhotowrite>getParcelable("photowrite")),
                        false, null);
                break;
        }
    }
}
