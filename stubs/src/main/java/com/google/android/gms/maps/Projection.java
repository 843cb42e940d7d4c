// Stand-in for Google Play services Maps (play-services-maps needs the Play services app, which
// this host lacks): screen <-> world in Web Mercator, 256 px wide at zoom 0.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final CameraPosition camera;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, int width, int height) {
        this.camera = camera;
        this.width = width;
        this.height = height;
    }

    /** Longitude to 0..1 across the world. */
    static double x(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** Latitude to 0..1 from north to south. */
    static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05113, Math.min(85.05113, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        double clamped = Math.max(0.0, Math.min(1.0, y));
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * clamped)))), x * 360.0 - 180.0);
    }

    private double worldSize() {
        return 256.0 * Math.pow(2.0, camera.zoom);
    }

    /**
     * Ignores the camera's tilt and bearing, which the library's projection takes into account.
     */
    public Point toScreenLocation(LatLng location) {
        double world = worldSize();
        return new Point((int) Math.round((x(location.longitude) - x(camera.target.longitude)) * world + width / 2.0),
                (int) Math.round((y(location.latitude) - y(camera.target.latitude)) * world + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize();
        return latLng(x(camera.target.longitude) + (point.x - width / 2.0) / world,
                y(camera.target.latitude) + (point.y - height / 2.0) / world);
    }

    public VisibleRegion getVisibleRegion() {
        return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
    }
}
