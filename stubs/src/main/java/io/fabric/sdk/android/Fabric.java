/*
 * with() ignores its context and kits, only setting the flag isInitialized() returns.
 */
package io.fabric.sdk.android;

import android.content.Context;

/**
 * Stand-in for Fabric (not served here; shut down): with() starts the given kits, which only
 * marks Fabric initialized; it is never in debug mode.
 */
public class Fabric {

    private static boolean initialized;

    public static synchronized void with(Context context, Object... kits) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static boolean isDebuggable() {
        return false;
    }
}
