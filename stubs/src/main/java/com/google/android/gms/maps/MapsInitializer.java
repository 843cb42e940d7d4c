// Stand-in for Google Play services Maps (play-services-maps needs the Play services app, which
// this host lacks): the stand-in needs no initialising.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {
    private MapsInitializer() {
    }

    /** Returns 0, success. */
    public static int initialize(Context context) {
        // Always 0 and sets nothing up; the library returns an error code when Play services is
        // unavailable.
        return 0;
    }
}
