// Stand-in for Google Play services Maps (play-services-maps needs the Play services app, which
// this host lacks): the part of the world the map view shows.
package com.google.android.gms.maps.model;

public final class VisibleRegion {
    public final LatLngBounds latLngBounds;

    public VisibleRegion(LatLngBounds latLngBounds) {
        // Only the bounds are kept; the library's VisibleRegion also carries the four corner
        // points.
        this.latLngBounds = latLngBounds;
    }
}
