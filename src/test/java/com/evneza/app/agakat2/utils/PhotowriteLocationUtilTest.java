/*
 * Checks that PhotowriteLocationUtil records a track point with the device heading each time its
 * recording task runs, and that the track survives a Parcel round trip. The location manager
 * shadow supplies a last known passive fix with accuracy 7. Sensor events give the heading. The
 * task is posted by hand on a main-looper Handler, and advancing that looper by three seconds runs
 * it again. The heading is changed between the two runs, so the two points differ only in heading.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Parcel;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

/**
 * While the camera is open, the place and the heading are recorded every 3 seconds; the track
 * travels with the photowrite.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotowriteLocationUtilTest {

    /**
     * Delivers one accelerometer and one magnetometer reading, in that order. Both reach the util
     * before each recorded point.
     */
    private static void sense(PhotowriteLocationUtil util, float[] gravity, float[] field) {
        util.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), gravity).build());
        util.onSensorChanged(SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD), field).build());
    }

    @Test
    public void theTrackGetsAPointWithTheHeadingEveryThreeSeconds() {
        Application app = RuntimeEnvironment.getApplication();
        // Coarse location permission, an enabled GPS provider and a passive last known fix are the
        // only location sources set up. The recorded points must therefore come from that passive
        // fix.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        here.setAccuracy(7);
        shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);

        // The phone held upright, its camera facing north, then east.
        PhotowriteLocationUtil util = new PhotowriteLocationUtil();
        // The gravity vector lies along the y axis, for the phone held upright. This field is
        // given as facing north, so the first point's heading is expected near 0.
        sense(util, new float[]{0, 9.81f, 0}, new float[]{0, -40, -20});
        // The handler and the task are assigned directly rather than through the camera, so the
        // test controls when the first run happens.
        util.handler = new Handler();
        util.locationTask = new PhotowriteLocationUtil.RecordPointTask(util, true);
        util.handler.post(util.locationTask);
        ShadowLooper.idleMainLooper();
        // The changed field is given as facing east. It takes effect only at the run three seconds
        // later, which is expected to record a heading near 90.
        sense(util, new float[]{0, 9.81f, 0}, new float[]{-20, -40, 0});
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        PhotowriteLocationData track = util.locationData;
        // The `accuracies` field holds the headings, 0 and 90 within one degree. getAccuracies()
        // returns the fixes' accuracy, 7 for both points.
        assertEquals(2, track.locations.size());
        assertEquals(55.75, track.getLocation(1).getLatitude(), 1e-9);
        assertEquals(0, track.accuracies.get(0), 1);
        assertEquals(90, track.accuracies.get(1), 1);
        assertEquals(Arrays.asList(7f, 7f), track.getAccuracies());

        Parcel parcel = Parcel.obtain();
        track.writeToParcel(parcel, 0);
        // Reading starts from the beginning of the parcel. Without rewinding, createFromParcel
        // would read past the written data.
        parcel.setDataPosition(0);
        PhotowriteLocationData copy = PhotowriteLocationData.CREATOR.createFromParcel(parcel);
        assertEquals(track.timestamps, copy.timestamps);
        assertEquals(track.accuracies, copy.accuracies);
        assertEquals(37.62, copy.getLocation(1).getLongitude(), 1e-9);
    }
}
