// Stand-in for Google Play services Maps (play-services-maps needs the Play services app, which
// this host lacks).
package com.google.android.gms.maps.model;

/**
 * Keeps five marker settings only; the Maps SDK class also holds anchor, alpha, rotation and
 * visibility.
 */
public final class MarkerOptions {
    private LatLng position;
    private BitmapDescriptor icon;
    private float zIndex;
    private String title;
    private String snippet;

    public MarkerOptions position(LatLng position) { this.position = position; return this; }
    public MarkerOptions icon(BitmapDescriptor icon) { this.icon = icon; return this; }
    public MarkerOptions zIndex(float zIndex) { this.zIndex = zIndex; return this; }
    public MarkerOptions title(String title) { this.title = title; return this; }
    public MarkerOptions snippet(String snippet) { this.snippet = snippet; return this; }

    public LatLng getPosition() { return position; }
    public BitmapDescriptor getIcon() { return icon; }
    public float getZIndex() { return zIndex; }
    public String getTitle() { return title; }
    public String getSnippet() { return snippet; }
}
