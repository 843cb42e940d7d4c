package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

/**
 * Stand-in for Google Play services' location APIs (play-services-location needs the Play
 * services app, which this host lacks; its client never connects here). FusedLocationApi takes
 * its fixes from the platform's LocationManager, SettingsApi checks the platform's location
 * providers.
 */
public final class LocationServices {

    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final SettingsApi SettingsApi = new SettingsApi();
}
