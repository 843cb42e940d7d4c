// Stand-in for Google Play services Maps (play-services-maps needs the Play services app, which
// this host lacks): a line kept in the map's memory.
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {
    private final List<Polyline> owner;
    private final List<LatLng> points;
    private final float width;
    private final int color;

    /** Made by GoogleMap.addPolyline, which hands in its line list. */
    public Polyline(PolylineOptions options, List<Polyline> owner) {
        this.owner = owner;
        points = new ArrayList<>(options.getPoints());
        width = options.getWidth();
        color = options.getColor();
    }

    public float getWidth() { return width; }
    public int getColor() { return color; }

    public void remove() {
        owner.remove(this);
    }
}
