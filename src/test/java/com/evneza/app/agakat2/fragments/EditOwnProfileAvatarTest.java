/*
 * Checks that the profile screen's avatar menu picks a picture, crops it and saves it as the
 * avatar, then that a second menu choice removes it. The gallery chooser and the cropper are
 * started for a result; the test reads each started intent off the activity's shadow and hands a
 * result back, so the two steps must run in this order. The saved state is read from the local
 * server through EditOwnProfileTest.profile.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.server.AgakatServer;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The gallery is another app: the test answers for it with a picture file.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditOwnProfileAvatarTest {

    /**
     * Started inside the test and stopped after it, so each test gets a fresh server.
     */
    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the avatar menu by clicking its container and clicks the list row at position option
     * in the newest dialog. Row 1 starts the gallery chooser and row 2 clears the avatar, as the
     * test below shows. Settling afterwards lets the work the click queued finish before the
     * caller reads the result.
     */
    private static void chooseAvatarOption(FeedActivity feed, int option) {
        feed.findViewById(R.id.user_avatar_container).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        menu.getListView().performItemClick(null, option, option);
        ScreenTestKit.settle();
    }

    @Test
    public void aPictureFromTheGalleryIsCroppedAndBecomesTheAvatarUntilDeleted() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        // Write access to external storage is granted up front, so picking the picture asks no
        // permission of its own.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        EditOwnProfileTest.open(feed);
        // Drains every start-for-result queued so far, so the next one read is the chooser opened
        // by the menu.
        while (shadowOf(feed).getNextStartedActivityForResult() != null) {
            // the starts that brought the app up
        }

        chooseAvatarOption(feed, 1);
        ShadowActivity.IntentForResult gallery = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        // A real 300 by 200 PNG is written to the cache directory, so the cropper has an image it
        // can decode.
        File picture = new File(feed.getCacheDir(), "picked.png");
        try (OutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the chooser as the gallery would: RESULT_OK with the file's Uri as the data.
        shadowOf(feed).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The picked picture leads the app to start the cropper for a result; the test runs that
        // activity itself with the same intent.
        ShadowActivity.IntentForResult crop = shadowOf(feed).getNextStartedActivityForResult();
        UCropActivity cropper = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // Whatever result code and intent the cropper set are handed back to the feed unchanged,
        // as if it had returned.
        shadowOf(feed).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
        ScreenTestKit.settle();
        // Leaving the screen is what saves the profile, so the server only gets the new image
        // after this.
        feed.onBackPressed();
        Seeds.waitFor(() -> !EditOwnProfileTest.profile(server).getString("img").isEmpty());
        // The picked file was a PNG, but the name saved on the server ends in .jpg.
        assertTrue(EditOwnProfileTest.profile(server).getString("img").endsWith(".jpg"));

        EditOwnProfileTest.open(feed);
        // Row 2 of the same menu deletes the avatar, which leaves the server's img field empty.
        chooseAvatarOption(feed, 2);
        Seeds.waitFor(() -> EditOwnProfileTest.profile(server).getString("img").isEmpty());
        assertEquals("", EditOwnProfileTest.profile(server).getString("img"));
    }
}
