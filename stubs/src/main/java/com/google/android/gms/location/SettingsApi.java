package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * Stand-in for the fused location client's settings check (see LocationServices): location
 * settings suffice when the provider the requests need is on; otherwise the resolution is the
 * system's own location settings screen.
 */
public final class SettingsApi {

    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client,
                                                                       LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
        boolean enabled = true;
        for (LocationRequest locationRequest : request.requests) {
            enabled &= manager.isProviderEnabled(FusedLocationProviderApi.providerFor(locationRequest));
        }
        // This stub never answers SETTINGS_CHANGE_UNAVAILABLE, and an empty request list always
        // passes.
        if (enabled) return new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.SUCCESS)));
        PendingIntent settings = PendingIntent.getActivity(client.getContext(), 0,
                new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE);
        return new PendingResult<>(new LocationSettingsResult(new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, settings)));
    }
}
