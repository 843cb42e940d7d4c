/*
 * Keeps a per-bitmap reference count in a static weak map so that several holders can share one
 * Bitmap and it is recycled only when the last holder lets go. Callers pair incrementRefCount with
 * decrementRefCount. The map holds bitmaps weakly, so an entry disappears once its bitmap is
 * otherwise unreachable.
 */
package com.evneza.app.dsglib;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

/** Static class to control reference count for allocated bitmaps. */
public class BitmapRefManager {
    private static WeakHashMap<Bitmap, Integer> refCounts = new WeakHashMap<>();
    private static Bitmap defaultBitmap;

    private static int getRefCount(Bitmap b) {
        // A bitmap with no entry counts as 0, which is also why a null bitmap reads as 0.
        return refCounts.get(b) != null ? refCounts.get(b) : 0;
    }

    public static void incrementRefCount(Bitmap b) {
        if (b == null) {
            Log.warn("BitmapRefManager", "Cannot increment reference count for null-bitmap. Skipped");
        } else {
            Log.verbose("BitmapRefManager", "Incrementing refs count for bitmap " + b + ". New count = " + String.valueOf(getRefCount(b) + 1));
            refCounts.put(b, getRefCount(b) + 1);
        }
    }

    /** Decrements the reference count and recycles the bitmap once it drops to zero. */
    public static void decrementRefCount(Bitmap b) {
        // An unknown, already-released or null bitmap is only logged with a stack trace and left
        // untouched, so a surplus decrement never drives the count negative.
        if (getRefCount(b) <= 0) {
            Log.warn("BitmapRefManager", "Trying to decrement refs count for unknown bitmap " + b + ". Ignoring.");
            if (b != null) {
                Log.warn("BitmapRefManager", "bitmap size " + String.valueOf(b.getWidth()) + "x" + String.valueOf(b.getHeight()) + "; " + (b.isRecycled() ? "recycled" : "not recycled") + "; " + (b == defaultBitmap ? "default" : ""));
            }
            Log.warnWithStack("BitmapRefManager", "trace", new Throwable());
        } else {
            Log.verbose("BitmapRefManager", "Decrementing refs count for bitmap " + b + ". New count = " + String.valueOf(getRefCount(b) - 1));
            refCounts.put(b, getRefCount(b) - 1);
            // Example: two holders give a count of 2. The first decrement leaves 1 and keeps the
            // bitmap. The second reaches 0, drops the entry and recycles the bitmap.
            if (getRefCount(b) == 0) {
                Log.debug("BitmapRefManager", "Recycling bitmap " + b + " because refs count equals 0 now.");
                refCounts.remove(b);
                b.recycle();
            }
        }
    }
}
