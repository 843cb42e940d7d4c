/*
 * Keeps static connectivity state, refreshed from the system ConnectivityManager whenever it is
 * queried or a connectivity broadcast arrives. init must run first: it stores the context that
 * every other method uses, and on Android N and later it registers an instance at runtime, because
 * manifest receivers do not get this broadcast there. acquire and release keep a count that
 * switches the manifest receiver component on and off. Each broadcast posts a
 * "connection_state_changed" notification, at most one per 15 seconds.
 */
package com.evneza.app.dsglib;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.CountDownTimer;

import com.evneza.app.dsglib.notifications.NotificationCenter;

/**
 * Tracks the state of network connectivity.
 *
 * The receiver component is enabled while it is acquired at least once;
 * acquire()/release() control its status.
 */
public class ConnectionManager extends BroadcastReceiver {
    private static final String tag = ConnectionManager.class.getName();
    private static Context context;
    private static boolean connected;
    /**
     * Only written while a network is connected, so after a disconnect it keeps the type of the
     * last connection.
     */
    private static int connectionType;
    private static long lastNotifyTime = 0L;
    private static CountDownTimer pendingTimer = null;
    private static int enableCount = 0;

    public static boolean isConnected() {
        if (context == null) {
            return true; // init() wasn't called, pretend that we are always connected.
        }
        updateState(context);
        return ConnectionManager.connected;
    }

    public static boolean isWifiConnected() {
        // Unlike isConnected this has no null-context fallback, so it needs init to have run.
        updateState(context);
        return ConnectionManager.connectionType == ConnectivityManager.TYPE_WIFI;
    }

    public static void init(Context context) {
        ConnectionManager.context = context;
        updateState(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ConnectionManager.context.registerReceiver(new ConnectionManager(),
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    /**
     * Enables the receiver component on the first acquisition.
     */
    public static void acquire() {
        // Requires init, since the context builds the component name. Only the 0-to-1 transition
        // touches the package manager.
        enableCount++;
        if (enableCount == 1) {
            ComponentName component = new ComponentName(context, ConnectionManager.class);
            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                    PackageManager.DONT_KILL_APP
            );
            Log.info(tag, "Connection manager enabled");
        }
    }

    /**
     * Disables the receiver component once all acquisitions are released.
     */
    public static void release() {
        enableCount--;
        // Clamping keeps surplus release calls from pushing the count negative. A release at 0
        // still applies the disabled state again.
        if (enableCount < 0) {
            enableCount = 0;
        }
        if (enableCount == 0) {
            ComponentName component = new ComponentName(context, ConnectionManager.class);
            PackageManager packageManager = context.getPackageManager();
            packageManager.setComponentEnabledSetting(component,
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP);
            Log.info(tag, "Connection manager disabled");
        }
    }

    private static void updateState(Context context) {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no default network, which the check below treats as
        // disconnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            ConnectionManager.connected = true;
            ConnectionManager.connectionType = networkInfo.getType();
        } else {
            ConnectionManager.connected = false;
        }
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        updateState(context);

        // Notify at most once per 15 seconds; later changes are delivered by a timer
        if (System.currentTimeMillis() - lastNotifyTime >= 15000L) {
            NotificationCenter.postNotification("connection_state_changed", null, this);
            lastNotifyTime = System.currentTimeMillis();
        } else {
            // Example: the last post was 10 000 ms ago, so the timer fires after 15000 - 10000 +
            // 50 = 5050 ms. The extra 50 ms makes the re-run land past the 15 s window.
            long countDownInterval = 15000L - (System.currentTimeMillis() - lastNotifyTime) + 50;
            // Only one timer is pending at a time. Any further changes during the wait are covered
            // by its single delayed re-run.
            if (pendingTimer == null) {
                pendingTimer = new CountDownTimer(countDownInterval, countDownInterval) {
                    public void onTick(long millisUntilFinished) {}
                    public void onFinish() {
                        // By now at least 15 s have passed since the last post, so this call takes
                        // the posting branch and does not start a new timer.
                        onReceive(context, intent);
                        pendingTimer = null;
                    }
                };
                pendingTimer.start();
            }
        }
    }
}
