// Stand-in for Google Play services Maps (play-services-maps needs the Play services app, which
// this host lacks).
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    static final float MIN_ZOOM = 2f;
    static final float MAX_ZOOM = 21f;

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate newLatLng(final LatLng target) {
        return new CameraUpdate() {
            @Override CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, current.zoom, current.tilt, current.bearing);
            }
        };
    }

    public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
        return new CameraUpdate() {
            @Override CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(target, Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom)), 0f, 0f);
            }
        };
    }

    /** Centres the bounds and takes the largest zoom at which they fit inside the padding. */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            // The library throws IllegalStateException when this update is used before the map has
            // a size; here the screen's size stands in until layout.
            @Override CameraPosition apply(CameraPosition current, int width, int height) {
                double west = Projection.x(bounds.southwest.longitude);
                double east = Projection.x(bounds.northeast.longitude);
                if (east < west) east += 1.0;
                double north = Projection.y(bounds.northeast.latitude);
                double south = Projection.y(bounds.southwest.latitude);
                double scale = Math.min(Math.max(1, width - 2 * padding) / ((east - west) * 256.0),
                        Math.max(1, height - 2 * padding) / ((south - north) * 256.0));
                float zoom = (float) (Math.log(scale) / Math.log(2.0));
                zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
                return new CameraPosition(Projection.latLng((west + east) / 2.0 % 1.0, (north + south) / 2.0), zoom, 0f, 0f);
            }
        };
    }
}
