/*
 * Drives ConnectionManager through Robolectric's shadow connectivity service and package manager.
 * One test sends two connectivity broadcasts in quick succession. Only the first is posted to
 * observers, yet the state queries follow the second. The other test counts acquires and releases
 * against the enabled state of the receiver component.
 */
package com.evneza.app.dsglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Connectivity as the app learns it: a change is posted at once but not again within 15 s, the
 * state is read from the system, and the manifest receiver is on while anyone holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    /**
     * Sets the active network on the shadow, broadcasts the connectivity action, and idles the
     * main looper so that the receiver has run before the caller asserts.
     */
    private static void change(Application app, NetworkInfo network) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void changesArePostedAtMostOnceIn15Seconds() {
        Application app = RuntimeEnvironment.getApplication();
        List<Notification> changes = new ArrayList<>();
        // Every post under "connection_state_changed" is gathered in changes.
        NotificationCenter.addObserver(changes::add, "connection_state_changed");

        // A null active network reads as not connected, and this first change is posted at once.
        change(app, null);
        assertEquals(1, changes.size());
        assertFalse(ConnectionManager.isConnected());

        // A connected Wi-Fi network follows within 15 s.
        change(app, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0,
                true, NetworkInfo.State.CONNECTED));
        // The count stays at 1 because the second change falls within 15 s, while isConnected
        // still reports true because the state comes from the system and not from the post.
        assertEquals(1, changes.size());
        assertTrue(ConnectionManager.isConnected());
        assertTrue(ConnectionManager.isWifiConnected());
    }

    @Test
    public void theReceiverIsOnWhileAcquired() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName receiver = new ComponentName(app, ConnectionManager.class);
        PackageManager packages = app.getPackageManager();

        // Two acquires and one release leave one holder, so the receiver stays enabled.
        ConnectionManager.acquire();
        ConnectionManager.acquire();
        ConnectionManager.release();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(receiver));
        // The last release brings the holders to zero and disables the receiver.
        ConnectionManager.release();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, packages.getComponentEnabledSetting(receiver));
        // A release too many is ignored: the next acquire switches the receiver on again.
        ConnectionManager.release();
        ConnectionManager.acquire();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, packages.getComponentEnabledSetting(receiver));
    }
}
