/*
 * Samples the device heading and appends location points to a PhotowriteLocationData on a fixed
 * schedule. onSensorChanged keeps the latest accelerometer and magnetic-field readings in arrays,
 * and getAzimuthDegrees turns them into a compass heading. RecordPointTask, posted on handler,
 * pairs the newest location with that heading every three seconds.
 */
package com.evneza.app.agakat2.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Handler;

import com.evneza.app.agakat2.AgakatApp;

import java.util.Date;

public class PhotowriteLocationUtil implements SensorEventListener {

    public Handler handler;
    public Runnable locationTask;

    public boolean active = true;
    /**
     * Whether the camera in use faces back; the azimuth of the last video point is taken with it.
     */
    public boolean backCamera;

    public PhotowriteLocationData locationData = new PhotowriteLocationData();

    /**
     * Latest raw readings, overwritten by onSensorChanged and read by getAzimuthDegrees, three
     * axes per sensor.
     */
    private final float accelerometerValues[] = new float[3];
    private final float magneticValues[] = new float[3];

    /**
     * Working buffers reused on every azimuth call instead of allocating per sample.
     */
    private final float rotationMatrix[] = new float[9];
    private final float orientationAngles[] = new float[3];

    public final SensorManager sensorManager =
            (SensorManager) AgakatApp.getInstance().getSystemService(Context.SENSOR_SERVICE);

    /**
     * Builds a rotation matrix from the gravity and magnetic readings, remaps it for portrait or
     * landscape, and reads the azimuth. getOrientation gives radians in -π..π; after conversion to
     * degrees, adding 360 and taking the remainder maps the value to 0..360, so -90 becomes 270
     * and 45 stays 45.
     */
    public final float getAzimuthDegrees(final boolean portrait) {
        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometerValues, magneticValues);
        SensorManager.remapCoordinateSystem(rotationMatrix, portrait ?
                SensorManager.AXIS_X : SensorManager.AXIS_MINUS_X, SensorManager.AXIS_Z, rotationMatrix);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);
        return (float) (Math.toDegrees(orientationAngles[0]) + 360) % 360;
    }

    @Override
    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
    }

    @Override
    public void onSensorChanged(final SensorEvent event) {
        if (event == null || event.sensor == null) return;
        // Only accelerometer and magnetic-field events are kept; other sensor types are ignored.
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER)
            System.arraycopy(event.values, 0, accelerometerValues, 0, event.values.length);
        else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD)
            System.arraycopy(event.values, 0, magneticValues, 0, event.values.length);
    }

    public static class RecordPointTask implements Runnable {

        final PhotowriteLocationUtil util;
        final boolean portrait;
        final long intervalMillis;

        public RecordPointTask(final PhotowriteLocationUtil util,
                               final boolean portrait) {
            this.util = util;
            this.portrait = portrait;
            this.intervalMillis = 3000L;
        }

        @Override
        public void run() {
            Location point = GeoLocationHandler.getLastLocation();
            if (point == null) {
                // fall back to the last recorded point
                point = this.util.locationData.getLocation(this.util.locationData.locations.size() - 1);
            }
            // With no current fix and no earlier point, getLocation(-1) returns null, so nothing
            // is recorded on this tick.
            if (point != null) {
                this.util.locationData.addPoint(point, this.util.getAzimuthDegrees(this.portrait), new Date());
            }
            // The task re-posts itself every 3000 ms while handler is non-null; setting handler to
            // null stops the loop after the current run.
            if (this.util.handler != null) {
                this.util.handler.postDelayed(this, this.intervalMillis);
            }
        }
    }
}
