package com.evneza.app.dsglib;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Memory cache for Volley that holds one BitmapRefManager reference for each bitmap it stores.
 */
public class BitmapLruCache extends LruCache implements com.android.volley.toolbox.ImageLoader.ImageCache {
    private static final String tag = BitmapLruCache.class.getSimpleName();

    // BEGIN: Overrides of default LRU cache
    @Override
    protected final int sizeOf(Object key, Object value) {
        // Byte count of the bitmap, row stride times height: 400-byte rows by 100 rows give 40000.
        Bitmap photo = (Bitmap) value;
        return photo.getRowBytes() * photo.getHeight();
    }
    @Override
    protected final void entryRemoved(boolean evicted, Object key, Object oldValue, Object newValue) {
        Bitmap bitmap = (Bitmap) oldValue;
        // A null entry, or one replaced by the same bitmap, is skipped. Otherwise the cache's
        // reference is released, and the bitmap is recycled once no holder still counts it.
        if (bitmap != null && bitmap != newValue) {
            BitmapRefManager.decrementRefCount(bitmap);
        }
    }
    // END: Overrides of default LRU cache

    public BitmapLruCache() {
        // One eighth of the maximum heap as maxMemory reports it, in bytes. A 256 MB heap gives 32
        // MB.
        this((int)Runtime.getRuntime().maxMemory() / 8);
    }

    private BitmapLruCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    public final Bitmap getBitmap(String url) {
        return (Bitmap) get(url);
    }

    @Override
    public final void putBitmap(String url, Bitmap bitmap) {
        // If the same bitmap is being put several times, don't increase ref. count
        if (bitmap != get(url)) {
            // Counted before storing, so the stored bitmap carries the cache's reference.
            BitmapRefManager.incrementRefCount(bitmap);
        } else {
            Log.debug(tag, "HAHAHA! putBitmap() executed several times on one bitmap.");
        }
        put(url, bitmap);
    }
}
