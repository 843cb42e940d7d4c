/*
 * Wraps Volley's image loader behind one static instance that init builds once. It sets up a 25
 * MiB disk cache under a "photos" folder and a memory BitmapLruCache. load sends a null URL to
 * onError and decodes a file-scheme URL at once on the calling thread. Any other URL goes through
 * Volley, with a proxy listener adapting its callbacks. loadInto counts the ImageView as another
 * holder of the bitmap before showing it.
 */
package com.evneza.app.dsglib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;

import java.io.File;

public class ImageLoader {
    public static abstract class ImageListener {
        String requestUrl;
        public void onError(Exception e) {}
        public abstract void onSuccess(Bitmap bitmap);
    }

    private com.android.volley.toolbox.ImageLoader volleyLoader;
    private static ImageLoader instance;
    private static final String tag = ImageLoader.class.getName();

    private ImageLoader(Context context) {
        // The external cache directory can be null when shared storage is unavailable, hence the
        // fallback to internal storage.
        File cacheDir = context.getExternalCacheDir();
        if (cacheDir == null) {
            Log.warn(tag, "Can't find External Cache Dir, switching to application specific cache directory");
            cacheDir = context.getCacheDir();
        }

        File photoDiskCacheDir = new File(cacheDir, "photos");
        //noinspection ResultOfMethodCallIgnored
        photoDiskCacheDir.mkdirs();

        HurlStack stack = new HurlStack();

        BasicNetwork network = new BasicNetwork(stack);
        // 25 * 1024 * 1024 = 26 214 400 bytes of disk cache.
        DiskBasedCache cache = new DiskBasedCache(photoDiskCacheDir, 25 * 1024 * 1024);
        RequestQueue queue = new RequestQueue(cache, network);
        // The queue's dispatcher threads start here. Requests made before this would not be
        // processed.
        queue.start();

        BitmapLruCache imageCache = new BitmapLruCache();
        com.android.volley.toolbox.ImageLoader imageLoader =
                new com.android.volley.toolbox.ImageLoader(queue, imageCache);
        this.volleyLoader = imageLoader;
    }

    public static void init(Context context) {
        if (instance == null) {
            instance = new ImageLoader(context);
        }
    }

    public static void load(String url, ImageListener listener) {
        listener.requestUrl = url;

        // Null and file URLs never touch Volley, so they work even before init.
        if (url == null || "file".equals(Uri.parse(url).getScheme())) {
            if (url == null) {
                listener.onError(new NullPointerException("requestUrl is null"));
            } else {
                listener.onSuccess(BitmapFactory.decodeFile(Uri.parse(url).getPath()));
            }
        } else {
            if (instance == null) {
                throw new AssertionError("AgakatImageLoader is uninitialized. AgakatImageLoader.init(context) must be called before this call.");
            }

            ProxyImageListener l = new ProxyImageListener(listener);
            // A max width and height of 0 tell Volley not to scale the image down.
            instance.volleyLoader.get(url, l, 0, 0, ImageView.ScaleType.CENTER_INSIDE);
        }
    }

    public static void loadInto(String url, final ImageView imageView) {
        ImageLoader.load(url, new ImageListener() {
            @Override
            public final void onSuccess(Bitmap bitmap) {
                // The ImageView becomes a further holder alongside the memory cache, so evicting
                // the bitmap from the cache does not recycle it while it is shown.
                BitmapRefManager.incrementRefCount(bitmap);
                imageView.setImageBitmap(bitmap);
            }
        });
    }

    private static class ProxyImageListener implements com.android.volley.toolbox.ImageLoader.ImageListener {
        private final ImageListener listener;

        public ProxyImageListener(ImageListener listener) {
            this.listener = listener;
        }

        @Override
        public final void onResponse(com.android.volley.toolbox.ImageLoader.ImageContainer response, boolean isCached) {
            // Volley calls onResponse at once with a null bitmap when the image is not yet cached.
            // This check skips that call and waits for the real one.
            if (listener != null && response.getBitmap() != null) {
                listener.onSuccess(response.getBitmap());
            }
        }

        @Override
        public final void onErrorResponse(VolleyError error) {
            if (listener != null) {
                listener.onError(error);
            }
        }
    }
}
