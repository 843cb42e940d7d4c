/*
 * Runs AvatarImageProcessor and PhotowriteImageProcessor on solid-colour bitmaps, waits for each
 * with execute().get(), then decodes the JPEG each one wrote and checks its size and sampled
 * colours. It also checks that cropToCircle leaves its corners transparent. NATIVE graphics mode
 * is used so drawing and JPEG coding produce real pixels. JPEG is lossy, so colour checks allow a
 * delta of 8.
 */
package com.evneza.app.agakat2.utils.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;

import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.UserProfileManager;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The pictures the app makes itself: the avatar it uploads, the picture of a video, a round
 * avatar.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessorsTest {

    /**
     * An ARGB_8888 bitmap of one colour, with an alpha channel, so transparency can be read back.
     */
    private static Bitmap filled(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    /**
     * Reads the whole file and decodes it into a bitmap, so the test sees what was written and not
     * the input.
     */
    private static Bitmap decoded(File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void anAvatarIsSavedAs150Square() throws Exception {
        File avatar = file("avatar.jpg");
        // get() blocks until the task has written the file, so the file is complete when it is
        // decoded.
        new AvatarImageProcessor(filled(300, 600, Color.RED), Uri.fromFile(avatar), 90).execute().get();
        Bitmap saved = decoded(avatar);
        // A tall 300x600 input still comes out as a 150x150 square.
        assertEquals(150, saved.getWidth());
        assertEquals(150, saved.getHeight());
        assertEquals(255, Color.red(saved.getPixel(75, 75)), 8);
    }

    @Test
    public void aVideoPictureGetsAWhiteStripWithTheAuthorAboveThePhoto() throws Exception {
        ExtendedAuthor me = new ExtendedAuthor();
        me.setId("7");
        me.setName("ann");
        UserProfileManager.addUser(me, "token", System.currentTimeMillis() / 1000 + 3600);
        File picture = file("thumb.jpg");
        // The account added above, named ann, is the author written on the strip.
        new PhotowriteImageProcessor(filled(400, 300, Color.BLUE), Uri.fromFile(picture), 0).execute().get();
        Bitmap saved = decoded(picture);
        // A 400x300 input gives an 800x822 picture; near the top-left, red and blue are both full
        // (white), while at (400,500) red is 0 and blue full, so the white strip lies above the
        // blue photo.
        assertEquals(800, saved.getWidth());
        assertEquals(822, saved.getHeight());
        assertEquals(255, Color.blue(saved.getPixel(5, 5)), 8);
        assertEquals(255, Color.red(saved.getPixel(5, 5)), 8);
        assertEquals(0, Color.red(saved.getPixel(400, 500)), 8);
        assertEquals(255, Color.blue(saved.getPixel(400, 500)), 8);
        // The author's name is written in grey in the middle of the strip.
        boolean grey = false;
        // Scans x 300 to 499 of the 800-wide picture and y 2 to 19, stopping at the first pixel
        // whose red is below 200.
        for (int x = 300; x < 500 && !grey; x++) {
            for (int y = 2; y < 20 && !grey; y++) {
                grey = Color.red(saved.getPixel(x, y)) < 200;
            }
        }
        assertTrue(grey);
    }

    @Test
    public void aRoundAvatarIsClearOutsideItsCircle() {
        // On a 100x100 square the corner at (2,2) is fully transparent while the centre keeps its
        // opaque green.
        Bitmap round = AgakatUtils.cropToCircle(filled(100, 100, Color.GREEN));
        assertEquals(0, Color.alpha(round.getPixel(2, 2)));
        assertEquals(255, Color.alpha(round.getPixel(50, 50)));
        assertEquals(255, Color.green(round.getPixel(50, 50)));
    }
}
