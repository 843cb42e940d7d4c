// Stand-in for Google Play services Maps (play-services-maps needs the Play services app, which
// this host lacks).
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
