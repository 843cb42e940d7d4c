package com.evneza.app.agakat2.utils;

import android.location.Location;

import java.util.Date;

public class PhotowriteLocationUtil$1 implements Runnable {

    final PhotowriteLocationUtil util;
    final boolean portrait;
    final long intervalMillis;

    public PhotowriteLocationUtil$1(final PhotowriteLocationUtil util,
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
        if (point != null) {
            this.util.locationData.addPoint(point, this.util.getAzimuthDegrees(this.portrait), new Date());
        }
        if (this.util.handler != null) {
            this.util.handler.postDelayed(this, this.intervalMillis);
        }
    }
}
