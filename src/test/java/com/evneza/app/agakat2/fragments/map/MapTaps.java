/*
 * Helpers the map tests share for driving a Google MapView under Robolectric: getting the ready
 * GoogleMap, advancing time, checking for a pin, and simulating a tap at a geographic point. A
 * typical sequence is map, then waiting on pinned, then tap, then settle when the result is not
 * awaited.
 */
package com.evneza.app.agakat2.fragments.map;

import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.evneza.app.agakat2.StartedApp;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.List;

import org.robolectric.shadows.ShadowLooper;

/**
 * A finger on the map screens' MapView.
 */
final class MapTaps {

    private MapTaps() {
    }

    /** The map the view holds, once it is ready. */
    static GoogleMap map(MapView view) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        view.getMapAsync(ready -> map[0] = ready);
        StartedApp.waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Lets the main looper and the cluster renderer's thread run for a second. */
    static void settle() throws InterruptedException {
        // Twenty rounds of a 50 ms sleep and a main-looper idle add up to about one second; the
        // sleep lets other threads work, and the idle runs what they have posted.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
    }

    /** Whether the map shows a pin at the point. */
    @SuppressWarnings("unchecked")
    static boolean pinned(GoogleMap map, LatLng point) {
        try {
            // Reads GoogleMap's private markers list by reflection, so this depends on that field
            // existing in the map class on the test classpath.
            Field markers = GoogleMap.class.getDeclaredField("markers");
            markers.setAccessible(true);
            for (Marker marker : (List<Marker>) markers.get(map)) {
                // LatLng equality is exact, so callers must pass the same coordinates the photo
                // was uploaded with.
                if (marker.getPosition().equals(point)) return true;
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A tap at the point. */
    static void tap(MapView view, GoogleMap map, LatLng point) {
        // Converts through the map's current projection, so the camera must not move between this
        // call and the touch events.
        Point at = map.getProjection().toScreenLocation(point);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same pixel and the same time make a tap with no movement.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at.x, at.y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y, 0));
    }
}
