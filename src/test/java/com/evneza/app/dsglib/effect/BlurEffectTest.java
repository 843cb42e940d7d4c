/*
 * Blurs a 400 by 100 bitmap that is black on its left half and white on its right, then checks the
 * size of the result. It also checks that pixels far from the edge keep their colour and that the
 * edge column is a mix of the two.
 */
package com.evneza.app.dsglib.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Without RenderScript the blur runs in the native library: the picture is shrunk to 200 pixels a
 * side at most and a sharp edge comes out soft, while far from it the colours stay.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BlurEffectTest {

    @Test
    public void theNativeBlurSoftensEdgesOfTheShrunkPicture() {
        // AgakatApp has started: the native library is loaded and BlurEffect initialised.
        RuntimeEnvironment.getApplication();
        Bitmap half = Bitmap.createBitmap(400, 100, Bitmap.Config.ARGB_8888);
        half.eraseColor(Color.BLACK);
        for (int x = 200; x < 400; x++) {
            for (int y = 0; y < 100; y++) half.setPixel(x, y, Color.WHITE);
        }

        Bitmap blurred = BlurEffect.blur(half);

        // The asserts expect the 400-pixel width to be cut to 200 while the 100-pixel height
        // stays, so each side is limited on its own rather than both scaled together.
        assertEquals(200, blurred.getWidth());
        assertEquals(100, blurred.getHeight());
        assertEquals(Color.BLACK, blurred.getPixel(10, 50));
        assertEquals(Color.WHITE, blurred.getPixel(190, 50));
        // The sharp edge at column 200 lands at column 100 after halving; a red value strictly
        // between 40 and 215 shows that black and white have been mixed there.
        int edge = Color.red(blurred.getPixel(100, 50));
        assertTrue("edge " + edge, edge > 40 && edge < 215);
    }
}
