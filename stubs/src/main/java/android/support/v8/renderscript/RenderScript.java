/*
 * create always throws here, where the support library returns a RenderScript context.
 */
package android.support.v8.renderscript;

import android.content.Context;

/**
 * Stand-in for the support RenderScript (not served as a Maven artifact; it needs the device's
 * RenderScript runtime): create() reports it unavailable, so callers take their fallback path.
 * Element, Allocation and ScriptIntrinsicBlur only exist for the calls made once it started.
 */
public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        throw new RuntimeException("RenderScript is not available on this device");
    }
}
