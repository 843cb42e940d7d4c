package com.evneza.app.dsglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Images from the server come back through the loader's listener, decoded; a missing one comes back
 * as an error.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageLoaderTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        // The cache test never starts a server, so the field can still be null here.
        if (server != null) server.stop();
    }

    /**
     * Collects answers so a test can count them, dropping null successes so that loaded holds only
     * real bitmaps.
     */
    static class Recorder extends ImageLoader.ImageListener {
        final List<Bitmap> loaded = new ArrayList<>();
        final List<Exception> failed = new ArrayList<>();

        @Override
        public void onSuccess(Bitmap bitmap) {
            // Volley first answers at once with no bitmap while the image is on its way.
            if (bitmap != null) loaded.add(bitmap);
        }

        @Override
        public void onError(Exception e) {
            failed.add(e);
        }

        boolean answered() {
            // The loader hands its responses out in batches every 100 ms of the clock.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            // Any answer counts, success or failure, so a test waiting on a missing image stops
            // polling once the error arrives.
            return loaded.size() + failed.size() > 0;
        }
    }

    @Test
    public void networkImagesAreDecodedAndMissingOnesFail() throws Exception {
        server = StartedApp.startServer();
        ImageLoader.init(RuntimeEnvironment.getApplication());
        String files = "http://127.0.0.1:" + server.port() + "/files/";

        Recorder icon = new Recorder();
        ImageLoader.load(files + "icons/android/xhdpi/cafe.png", icon);
        StartedApp.waitFor(icon::answered);
        assertEquals(1, icon.loaded.size());
        // A real width can only come from an actual decode, which GraphicsMode NATIVE provides.
        assertEquals(48, icon.loaded.get(0).getWidth());

        Recorder missing = new Recorder();
        ImageLoader.load(files + "missing.jpg", missing);
        StartedApp.waitFor(missing::answered);
        assertEquals(1, missing.failed.size());
        assertTrue(missing.loaded.isEmpty());

        Recorder none = new Recorder();
        // There is no wait here, so a null URL must reach onError during the load call itself;
        // otherwise get(0) throws IndexOutOfBoundsException.
        ImageLoader.load(null, none);
        assertNotNull(none.failed.get(0));
    }

    @Test
    public void aServedImageIsNeverAnsweredWithoutItsBitmap() throws Exception {
        server = StartedApp.startServer();
        ImageLoader.init(RuntimeEnvironment.getApplication());
        List<Bitmap> answers = new ArrayList<>();
        // Unlike Recorder, this listener keeps null answers, so the assert below catches a first
        // answer that arrives without a bitmap.
        ImageLoader.load("http://127.0.0.1:" + server.port() + "/files/icons/android/xhdpi/bar.png", new ImageLoader.ImageListener() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                answers.add(bitmap);
            }
        });
        // Each poll moves the main looper on by 100 ms so that a batch of responses can be handed
        // out.
        StartedApp.waitFor(() -> {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return !answers.isEmpty();
        });
        assertNotNull(answers.get(0));
    }

    @Test
    public void aBitmapPutAgainUnderItsKeyStaysUsable() {
        RuntimeEnvironment.getApplication(); // the app sets up the log the cache writes to
        BitmapLruCache cache = new BitmapLruCache();
        Bitmap icon = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        cache.putBitmap("icon", icon);
        // Putting the same object again under its own key must not recycle the bitmap that is
        // still stored there.
        cache.putBitmap("icon", icon);
        assertFalse(cache.getBitmap("icon").isRecycled());
    }
}
