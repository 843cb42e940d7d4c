/*
 * Wraps the Play Services fused location provider in a reference-counted singleton that tracks the
 * current fix and broadcasts its state through NotificationCenter. init() creates the single
 * instance, and connect() or startUpdates() connect the GoogleApiClient once location permission
 * is granted; GeoLocationListener then starts periodic updates and posts connection events. Each
 * fix that reaches LocationCallback is screened for mock sources, scored for speed consistency,
 * cached and posted as "location_changes". It also posts "location_got_accuracy" or
 * "location_lost_accuracy" whenever isLocationAccurate() changes. Accuracy also requires the fix
 * to be under 30 s old, so staleLocationChecker is rescheduled on callbackHandler to post again
 * once that window has passed.
 */
package com.evneza.app.agakat2.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.evneza.app.agakat2.R;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;


public final class GeoLocationHandler {

    /**
     * The single shared instance; every static method reads its state from here, and terminate()
     * sets it back to null.
     */
    static GeoLocationHandler instance = null;
    /**
     * Counts init() calls not yet matched by terminate(); for example, two init() calls need two
     * terminate() calls before the client disconnects, and only the first init() constructs the
     * instance.
     */
    private static int referenceCount = 0;
    /**
     * Wall-clock time when the last non-mock fix was accepted, not the fix's own timestamp;
     * isLocationAccurate() treats the fix as stale once more than 30000 ms have passed since it.
     */
    public static long lastLocationTime = 0L;
    /**
     * True while a checkLocationSettings() query is outstanding, so repeated calls do not start
     * overlapping checks; the result callback clears it.
     */
    static boolean settingsCheckPending = false;
    private final GoogleApiClient apiClient;
    private final LocationRequest locationRequest;
    private final LocationCallback locationCallback;
    Context context;
    /**
     * Latest accepted fused fix; cleared on suspension, connection failure, termination, and
     * whenever getLastLocation() finds the GPS provider disabled.
     */
    Location lastLocation;
    /**
     * Set to true only in onConnected(); while it is false, isLocationAccurate() returns false.
     */
    private boolean connected = false;
    boolean paused = false;
    boolean noGpsFeature = true;
    LocationManager locationManager;
    /**
     * Latched to true when a mock fix arrives and back to false after the next real fix;
     * isMockLocationAllowed() reports it.
     */
    boolean mockLocationAllowed = false;
    /**
     * Mismatch in metres between the distance moved and speed times elapsed time for the last two
     * fixes, or 0 when it cannot be computed; it is checked against the same threshold as the fix
     * accuracy.
     */
    float speedError = 0.0f;
    /**
     * Used only to schedule staleLocationChecker; while it is null, no stale re-check is
     * scheduled.
     */
    Handler callbackHandler = null;

    /**
     * Absolute gap in milliseconds between receipt time and the fix's own time, so a fix stamped
     * ahead of the device clock still gives a positive age.
     */
    private long locationAge = 0L;
    /**
     * The isLocationAccurate() result from the last post, so the got/lost accuracy notifications
     * fire only on transitions.
     */
    private boolean accurate = false;

    // Re-publishes the last location once it may have become stale, so accuracy listeners get updated
    final Runnable staleLocationChecker = new Runnable() {
        @Override
        public void run() {
            // When run from the delayed post, this fires just past the 30 s window with no newer
            // fix, so isLocationAccurate() returns false and a previously accurate state is
            // reported as lost.
            if (getLastLocation() != null) {
                Location lastKnownLocation = getLastLocation();
                Bundle info = new Bundle();
                info.putParcelable("location", lastKnownLocation);

                NotificationCenter.postNotification("location_changes", info, instance);

                boolean nowAccurate = isLocationAccurate();
                if (!accurate && nowAccurate) {
                    NotificationCenter.postNotification("location_got_accuracy",
                            info, instance);
                } else if (accurate && !isLocationAccurate())
                    NotificationCenter.postNotification("location_lost_accuracy",
                            info, instance);

                accurate = nowAccurate;

            }
        }
    };

    /**
     * Builds the request and the client but does not connect; connect() or startUpdates() must
     * follow.
     */
    private GeoLocationHandler(Context c) {
        context = c;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Updates every 3000 ms, at most every 1000 ms, with high accuracy (priority 100).
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(3000L);
        LocationRequest request = locationRequest.setPriority(100);
        request.setFastestInterval(1000L);
        paused = false;
        GeoLocationListener geoLocationListener = new GeoLocationListener();
        locationCallback = new LocationCallback();
        // The same listener object receives connection events and failure events.
        apiClient = new GoogleApiClient.Builder(context)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(geoLocationListener)
                .addOnConnectionFailedListener(geoLocationListener)
                .build();
        // Checked once here; hasGpsFeature() returns its inverse.
        noGpsFeature = !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
    }

    /**
     * Always increments the count, even when an instance already exists and the given context is
     * ignored; returns true only for the call that created the instance.
     */
    public static Boolean init(Context context) {
        referenceCount++;
        if (instance == null) {
            instance = new GeoLocationHandler(context);
            Log.debug("AgakatApp", "GeoLocationHandler initialized");
            return true;
        }
        Log.warn("AgakatApp", "GeoLocationHandler already initialized, skipped secondary init");
        return false;
    }

    /**
     * Acts only when the count drops to zero or below. The callback is removed and
     * "glh_disconnected" posted only while the client is connected; instance is then cleared, so
     * isInitialized() turns false.
     */
    public static void terminate() {
        if (--referenceCount > 0) {
            Log.info("AgakatApp", "GeoLocationHandler still referenced, ignoring term request");
            return;
        }
        if (instance == null) {
            Log.warn("AgakatApp", "GeoLocationHandler - secondary terminate attempted");
            return;
        }
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        // Updates are removed only from a connected client, because the fused API needs a
        // connected client for that; disconnect() below runs in either case.
        if (instance.apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(instance.apiClient, instance.locationCallback);
            Log.debug("AgakatApp", "GeoLocationHandler periodic updates stopped");
            notifyDisconnected();
            instance.lastLocation = null;
        }
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        instance.apiClient.disconnect();
        instance = null;
        Log.debug("AgakatApp", "GeoLocationHandler periodic updates stopped and disconnected, terminated");
    }

    /**
     * The handler set here is used on the next location result to schedule the stale check;
     * clearing it stops further scheduling but does not cancel a check already posted.
     */
    public static void setCallbackHandler(Handler handler) {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        instance.callbackHandler = handler;
    }

    public static void clearCallbackHandler() {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        instance.callbackHandler = null;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    /**
     * Connects only after the permission request reports onGranted and a re-check confirms
     * ACCESS_FINE_LOCATION; otherwise it posts "ntf_permission_denied". Success arrives later in
     * GeoLocationListener.onConnected().
     */
    public static void connect() {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        PermissionsManager.requestPermissions(new PermissionsManager.PermissionRequest(
                new PermissionsManager.PermissionRequest.Permission(
                        R.string.permission_title_location,
                        Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            @Override
            public void onGranted() {
                if (PermissionsManager.hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                    instance.apiClient.connect();
                } else
                    NotificationCenter.postNotification("ntf_permission_denied", null, instance);
            }
        });
    }

    /**
     * When the client is not connected this falls back to connect(); onConnected() then calls startUpdates()
     * again.
     */
    public static void startUpdates() {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        PermissionsManager.requestPermissions(new PermissionsManager.PermissionRequest(
                new PermissionsManager.PermissionRequest.Permission(
                        R.string.permission_title_location,
                        Manifest.permission.ACCESS_FINE_LOCATION)
        ) {
            @Override
            public void onGranted() {
                if (PermissionsManager.hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                    if (instance.apiClient.isConnected()) {
                        // Restores priority 100 in case stopUpdates() switched the shared request
                        // to 105.
                        instance.locationRequest.setPriority(100);
                        // 0 is PackageManager.PERMISSION_GRANTED, so updates are requested when
                        // either fine or coarse location is granted.
                        if (ActivityCompat.checkSelfPermission(instance.context, "android.permission.ACCESS_FINE_LOCATION") != 0 && ActivityCompat.checkSelfPermission(instance.context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                            Log.error("AgakatApp", "Location permission is missing");
                        } else {
                            // Callbacks are delivered on the main looper, so LocationCallback runs
                            // on the UI thread.
                            LocationServices.FusedLocationApi.requestLocationUpdates(instance.apiClient, instance.locationRequest, instance.locationCallback, Looper.getMainLooper());
                            Log.debug("AgakatApp", "GeoLocationHandler periodic updates started");
                        }
                    } else
                        connect();
                } else
                    NotificationCenter.postNotification("ntf_permission_denied", null, instance);
            }
        });
    }

    /**
     * Does not leave updates off: it re-registers the same callback at priority 105, so fixes can
     * keep arriving and notifications keep being posted. The priority stays at 105 until
     * startUpdates() resets it. Nothing happens while the client is not connected.
     */
    public static void stopUpdates() {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        if (instance.apiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(instance.apiClient, instance.locationCallback);
            instance.locationRequest.setPriority(105);
            if (ActivityCompat.checkSelfPermission(instance.context, "android.permission.ACCESS_FINE_LOCATION") != 0 && ActivityCompat.checkSelfPermission(instance.context, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
                Log.error("AgakatApp", "Location permission is missing");
            } else {
                LocationServices.FusedLocationApi.requestLocationUpdates(instance.apiClient, instance.locationRequest, instance.locationCallback, Looper.getMainLooper());
                Log.debug("AgakatApp", "GeoLocationHandler periodic updates stopped");
            }
        }
    }

    /**
     * Returns null before init(). Prefers the cached fused fix; with none cached, it falls back to
     * the passive provider's last known location, but only with coarse permission and the GPS
     * provider enabled. A disabled GPS provider therefore always yields null.
     */
    public static Location getLastLocation() {
        if (instance == null) {
            return null;
        }
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(instance.locationRequest);
        LocationServices.SettingsApi.checkLocationSettings(instance.apiClient, builder.build());
        if (isGpsProviderDisabled())
            instance.lastLocation = null;

        if (instance.lastLocation == null
                && ContextCompat.checkSelfPermission(instance.context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && !isGpsProviderDisabled()) {
            return instance.locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        }
        return instance.lastLocation;
    }

    public static boolean hasGpsFeature() {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        return !instance.noGpsFeature;
    }

    public static boolean isGpsProviderDisabled() {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        return !instance.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Accurate means the device has GPS, the GPS provider is on, and no mock locations are
     * involved. A cached fix from a connected client must have arrived within 30000 ms, and both
     * speedError and its accuracy radius must be at or below AgakatUtils.getPhotowriteAccuracy().
     * For example, with a threshold of 20, accuracy 15 and speedError 5 give true, while accuracy
     * 25 gives false.
     */
    public static boolean isLocationAccurate() {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        if (!hasGpsFeature()
                || isGpsProviderDisabled()
                || isMockLocationAllowed()) {
            return false;
        }
        // Reads the cached fused fix directly, so the passive-provider fallback in
        // getLastLocation() never counts as accurate.
        Location location = instance.lastLocation;
        if (location == null
                || !instance.connected
                || System.currentTimeMillis() - lastLocationTime > 30000L) {
            return false;
        }
        int appPhotowriteAccuracy = AgakatUtils.getPhotowriteAccuracy();
        return instance.speedError <= appPhotowriteAccuracy && location.hasAccuracy() && location.getAccuracy() <= appPhotowriteAccuracy;
    }

    private static boolean isMockLocationEnabled() {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        // Reads the legacy ALLOW_MOCK_LOCATION secure setting; any value other than "0" counts as
        // enabled.
        return !Settings.Secure.getString(instance.context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION).equals("0");
    }

    public static boolean isMockLocationAllowed() {
        if (instance == null) {
            throw new AssertionError("init() must be called prior this call");
        }
        // On API 18 and below the global setting decides; on every API level, a mock fix seen by
        // LocationCallback also makes this true until a real fix arrives.
        return (Build.VERSION.SDK_INT <= 18 && isMockLocationEnabled()) || instance.mockLocationAllowed;
    }

    private static void notifyDisconnected() {
        NotificationCenter.postNotification("glh_disconnected", null, instance);
    }

    /**
     * Receives client connection events for the instance that created it; each event posts a
     * "glh_" notification.
     */
    private class GeoLocationListener
            implements GoogleApiClient.ConnectionCallbacks,
            GoogleApiClient.OnConnectionFailedListener {

        @Override
        public void onConnected(Bundle b) {
            Log.debug("AgakatApp", "GeoLocationHandler accurate connect received");

            // startUpdates() re-runs the permission request before registering updates; connected
            // becomes true only here, so isLocationAccurate() stays false until the first
            // connection.
            startUpdates();
            connected = true;

            NotificationCenter.postNotification("glh_connected", null, instance);
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.debug("AgakatApp", "GeoLocationHandler accurate suspended: " + i);

            // Dropping the cached fix makes isLocationAccurate() false and makes getLastLocation()
            // use its fallback until a new fix arrives.
            connected = false;
            lastLocation = null;

            notifyDisconnected();
        }

        @Override
        public void onConnectionFailed(ConnectionResult c) {
            Log.debug("AgakatApp", "GeoLocationHandler connection fail received");

            connected = false;
            lastLocation = null;

            Bundle bundle = new Bundle();
            // Receivers get the error code under "int" and the resolution PendingIntent under
            // "intent", which is null when the failure has no resolution.
            bundle.putInt("int", c.getErrorCode());
            bundle.putParcelable("intent", c.getResolution());

            NotificationCenter.postNotification("glh_connection_failed", bundle, instance);
        }
    }

    /**
     * Screens and records each batch of fused fixes; only the last location in the batch is used.
     */
    private class LocationCallback extends com.google.android.gms.location.LocationCallback {

        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);

            int size = locationResult.getLocations().size();

            Location location = size == 0 ? null : locationResult.getLocations().get(size - 1);

            // A non-positive accuracy is replaced by a 1000 m radius so that it is not treated as
            // exact by isLocationAccurate().
            if (location.getAccuracy() <= 0.0f)
                 location.setAccuracy(1000.0f);

            // Below API 18 the global mock setting decides; from API 18 on, the fix's own mock
            // flag decides. Mock fixes return early without touching lastLocation or
            // lastLocationTime, and "glh_location_mock_allowed" is posted only on the first mock
            // fix after a real one.
            if ((Build.VERSION.SDK_INT < 18 && isMockLocationEnabled()) ||
                    Build.VERSION.SDK_INT >= 18 && location.isFromMockProvider()) {
                Log.verbose("AgakatApp", "GeoLocationHandler location change received with mock allowed. Discarded");
                if (!instance.mockLocationAllowed) {
                    instance.mockLocationAllowed = true;
                    NotificationCenter.postNotification("glh_location_mock_allowed", null, instance);
                }
                return;
            }

            instance.mockLocationAllowed = false;

            Location oldLocation = lastLocation;
            // Without a previous fix or a speed value there is nothing to compare against, so the
            // error is reset rather than carried over from older fixes.
            if (oldLocation == null || !location.hasSpeed()) {
                speedError = 0.0f;
                Log.debug("AgakatApp", "due to absence of speed or previous location calculated distance is 0.0f");
            } else {
                // Example: for fixes 2000 ms apart, dt = 2 s; with 25 m between them and a
                // reported speed of 10 m/s, dv = |25 - 10 * 2| = 5 m, which is stored as
                // speedError.
                float dt = (float) (location.getTime() - oldLocation.getTime()) / 1000;
                float distance = location.distanceTo(oldLocation);
                float dv = Math.abs(distance - location.getSpeed() * dt);
                speedError = dv;
                Log.debug("AgakatApp", "Speed params: dt = " + dt + " dx = " + distance + " dv = " + dv);
            }

            lastLocation = location;
            lastLocationTime = System.currentTimeMillis();

            locationAge = Math.abs(System.currentTimeMillis() - location.getTime());

            Log.debug("AgakatApp", "GeoLocationHandler location change received. Acc = " + location.getAccuracy());
            Log.debug("AgakatApp", "Location info: " + location.toString());

            Bundle info = new Bundle();
            info.putParcelable("location", location);

            NotificationCenter.postNotification("location_changes", info, instance);
            boolean nowAccurate = isLocationAccurate();
            if (!accurate && nowAccurate) {
                NotificationCenter.postNotification("location_got_accuracy",
                        info, instance);
            } else if (accurate && !isLocationAccurate())
                NotificationCenter.postNotification("location_lost_accuracy",
                        info, instance);

            accurate = nowAccurate;

            GeoLocationHandler handler = GeoLocationHandler.this;
            Location lastKnownLocation = handler.lastLocation;
            if (lastKnownLocation != null) {
                long now = System.currentTimeMillis();
                // Time left until the fix becomes 30000 ms old; just after lastLocationTime is
                // set, this is about 30000 ms. The extra 50 ms makes the check run just past the
                // limit, so isLocationAccurate() sees the fix as stale.
                long timeToStaleNotification = GeoLocationHandler.lastLocationTime + 30000L - now;
                if (handler.callbackHandler != null
                        && timeToStaleNotification > 0)
                {
                    // Removing first keeps a single pending check, which each new fix pushes back.
                    handler.callbackHandler.removeCallbacks(handler.staleLocationChecker);
                    handler.callbackHandler.postDelayed(handler.staleLocationChecker, timeToStaleNotification + 50L);
                }
            }
        }

        @Override
        public void onLocationAvailability(LocationAvailability locationAvailability) {
            super.onLocationAvailability(locationAvailability);

            // Availability changes are posted separately from fixes and do not change connected or
            // the cached fix.
            String notification = locationAvailability.isLocationAvailable() ?
                    "glh_location_service_connected" :
                    "glh_location_service_disconnected";
            NotificationCenter.postNotification(notification, null, instance);
        }
    }

    /**
     * Asks Play Services whether device settings satisfy the shared location request, and needs
     * init() to have run. SUCCESS posts "gps_enabled". RESOLUTION_REQUIRED launches the resolution
     * dialog from the given activity, which gets the user's answer in onActivityResult with
     * request code 9901. Other status codes are ignored.
     */
    public static void checkLocationSettings(final Activity activity) {
        if (settingsCheckPending)
            return;

        settingsCheckPending = true;
        LocationSettingsRequest locationSettingsRequest = new LocationSettingsRequest.Builder()
                .addLocationRequest(GeoLocationHandler.instance.locationRequest).build();
        PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi
                .checkLocationSettings(GeoLocationHandler.instance.apiClient, locationSettingsRequest);
        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationResult) {
                settingsCheckPending = false;

                final Status status = locationResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        NotificationCenter.postNotification("gps_enabled", null, this);
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            Activity topActivity = activity;
                            final boolean hasResolution = status.getResolution() != null;
                            if (hasResolution) {
                                topActivity.startIntentSenderForResult(
                                        status.getResolution().getIntentSender(),
                                        9901,
                                        null, 0, 0, 0);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            // Ignore the error.
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
