/*
 * createFromBitmap always throws and copyTo does nothing, where the support library would wrap the
 * bitmap and copy pixels back.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

/**
 * Stand-in (see RenderScript): the pixels of a bitmap for a script; never made, as RenderScript
 * never starts.
 */
public class Allocation {

    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl { MIPMAP_NONE }

    private Allocation() {
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        throw new RuntimeException("RenderScript is not available on this device");
    }

    public void copyTo(Bitmap target) {
    }
}
