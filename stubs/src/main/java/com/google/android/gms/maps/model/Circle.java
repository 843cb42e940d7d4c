// Stand-in for Google Play services Maps (play-services-maps needs the Play services app, which
// this host lacks): a circle kept in the map's memory.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Circle {
    private final List<Circle> owner;
    private LatLng center;
    private double radius;
    private int strokeColor;
    private float strokeWidth;
    private int fillColor;

    /** Made by GoogleMap.addCircle, which hands in its circle list. */
    public Circle(CircleOptions options, List<Circle> owner) {
        this.owner = owner;
        center = options.getCenter();
        radius = options.getRadius();
        strokeColor = options.getStrokeColor();
        strokeWidth = options.getStrokeWidth();
        fillColor = options.getFillColor();
    }

    public void setCenter(LatLng center) { this.center = center; }
    public double getRadius() { return radius; }
    public void setRadius(double radius) { this.radius = radius; }
    public void setStrokeColor(int color) { strokeColor = color; }
    public void setStrokeWidth(float width) { strokeWidth = width; }
    public void setFillColor(int color) { fillColor = color; }

    public void remove() {
        owner.remove(this);
    }
}
