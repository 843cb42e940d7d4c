package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the fused location provider (play-services-location needs the Play services app,
 * which this host lacks): fixes come from the platform's LocationManager instead, from the GPS
 * provider, or from the passive one for PRIORITY_NO_POWER, and reach the callback one at a time.
 */
public final class FusedLocationProviderApi {

    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    /**
     * Balanced and low-power requests use GPS here, unlike the real provider.
     */
    static String providerFor(LocationRequest request) {
        return request.getPriority() == LocationRequest.PRIORITY_NO_POWER
                ? LocationManager.PASSIVE_PROVIDER : LocationManager.GPS_PROVIDER;
    }

    @SuppressWarnings("MissingPermission")
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                       final LocationCallback callback, Looper looper) {
        removeLocationUpdates(client, callback);
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(true));
            }

            @Override
            public void onProviderDisabled(String provider) {
                callback.onLocationAvailability(new LocationAvailability(false));
            }
        };
        listeners.put(callback, listener);
        // minTime is the fastest interval and the request's own interval is ignored, so the
        // defaults give a fix at most every 600000 ms rather than about every 3600000 ms.
        manager(client).requestLocationUpdates(providerFor(request), request.getFastestInterval(), 0f, listener, looper);
    }

    public void removeLocationUpdates(GoogleApiClient client, LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager(client).removeUpdates(listener);
        }
    }

    private static LocationManager manager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
