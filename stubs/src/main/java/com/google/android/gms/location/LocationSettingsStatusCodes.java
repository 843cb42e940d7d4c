package com.google.android.gms.location;

/**
 * Stand-in for the settings check's status codes (see SettingsApi).
 */
public final class LocationSettingsStatusCodes {
    public static final int SUCCESS = 0;
    public static final int RESOLUTION_REQUIRED = 6;
    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;
}
