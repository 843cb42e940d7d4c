/*
 * Test helper that sets up the emulated device for location and reads the session token.
 * locationOn first adds the GPS feature to Robolectric's package manager and only then fetches the
 * application, which starts it. It then grants both location permissions and enables the GPS
 * provider. token waits until the Crashlytics logs mention a refreshed token and then returns the
 * current user's token.
 */
package com.evneza.app.agakat2.utils;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;

import com.crashlytics.android.Crashlytics;
import com.evneza.app.agakat2.StartedApp;

import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * The phone as a user of the app has it: a GPS receiver, location permitted and GPS on (this
 * starts the application, so config.json must already be written); the session of a started app.
 */
public final class Device {

    private Device() {
    }

    /**
     * The session token, once the app has refreshed it as every start of a logged-in app does
     * (the server then forgets the one before).
     */
    public static String token() throws InterruptedException {
        // Returning before the refresh is logged could hand back the token the server is about to
        // forget.
        StartedApp.waitFor(() -> Crashlytics.logs.toString().contains("Refreshed token"));
        return UserProfileManager.getCurrentUserToken();
    }

    public static Application locationOn() {
        // Before the application starts, which reads the device's features.
        ReflectionHelpers.<Map<String, Boolean>>getStaticField(ShadowPackageManager.class, "systemFeatureList")
                .put(PackageManager.FEATURE_LOCATION_GPS, true);
        // This call starts the lazily loaded application, so the feature above must already be in
        // place.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return app;
    }
}
