/*
 * Drives the avatar flow through two activity results. The chooser intent is answered with a 300
 * by 200 JPEG from a temporary folder. The UCrop intent the app starts next is then run as a real
 * UCropActivity, and its result is fed back to FeedActivity. The test ends by reading the file
 * behind avatarUri, so both the square crop and the size cap are checked on real pixels.
 */
package com.evneza.app.agakat2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.fragments.EditOwnProfileFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;
import com.yalantis.ucrop.UCropActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * A new avatar: the picture picked in the gallery is cropped square, at most 150 pixels, and lands
 * in the profile editor's form.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    /**
     * JUnit deletes this folder, and the picture written into it, after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void galleryPictureIsCroppedIntoTheProfileForm() throws Exception {
        server = StartedApp.startServer();
        // The storage permission is granted before the profile editor is opened.
        shadowOf(Device.locationOn()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        UiNavigator.showEditUserProfile(this);
        // The editor appears through posted work, so the test waits for it before casting.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof EditOwnProfileFragment);
        EditOwnProfileFragment profile = (EditOwnProfileFragment) StartedApp.shown(feed);

        // The gallery is asked for an image, and hands back a 300 x 200 picture.
        UiNavigator.selectAvatarFromGallery(profile);
        // Runs the posted gallery request so the chooser intent is recorded on FeedActivity.
        ShadowLooper.idleMainLooper();
        ShadowActivity.IntentForResult gallery = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, gallery.intent.getAction());
        File picture = folder.newFile("picture.jpg");
        // Wider than tall, so a square crop has to drop width.
        ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", picture);
        // The result is delivered against the very intent the app started, which is how
        // Robolectric routes it back to the requester.
        shadowOf(feed).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

        // The crop screen runs with what the app asked of it, and hands its output back.
        ShadowActivity.IntentForResult crop = shadowOf(feed).getNextStartedActivityForResult();
        // The next request, made in answer to the gallery result, must target UCropActivity.
        assertEquals(UCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        // setup runs UCropActivity through its lifecycle. Its recorded result code and intent are
        // then handed back unchanged.
        ActivityController<UCropActivity> cropping = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup();
        shadowOf(feed).receiveResult(crop.intent, shadowOf(cropping.get()).getResultCode(), shadowOf(cropping.get()).getResultIntent());

        // avatarUri may only be set by later posted work, so the test polls for it.
        StartedApp.waitFor(() -> profile.avatarUri != null);
        // The form holds a file: URI, meaning a local file rather than an uploaded address.
        assertTrue(profile.collectFormState().getString("user_avatar").startsWith("file:"));
        BufferedImage avatar = ImageIO.read(new File(profile.avatarUri.getPath()));
        // Cropping 300 by 200 square gives at most 200 by 200, and the cap of 150 brings it down
        // to 150 by 150.
        assertEquals(150, avatar.getWidth());
        assertEquals(150, avatar.getHeight());
    }
}
