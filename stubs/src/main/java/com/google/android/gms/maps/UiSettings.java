// Stand-in for Google Play services Maps (play-services-maps needs the Play services app, which
// this host lacks): the map's control switches, kept in memory.
package com.google.android.gms.maps;

public final class UiSettings {
    boolean scrollGestures = true;
    boolean zoomGestures = true;
    boolean rotateGestures = true;
    boolean tiltGestures = true;
    boolean mapToolbar = true;

    UiSettings() {
    }

    /**
     * The flags are only stored; no gesture moves this map, whatever they say.
     */
    public void setAllGesturesEnabled(boolean enabled) {
        scrollGestures = zoomGestures = rotateGestures = tiltGestures = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) { scrollGestures = enabled; }
    public void setMapToolbarEnabled(boolean enabled) { mapToolbar = enabled; }
    public boolean isMapToolbarEnabled() { return mapToolbar; }
}
