package com.evneza.app.agakat2.utils;

import android.location.Location;

public class PhotowriteLocationData$5 implements ListUtils.ListMapper {

    final PhotowriteLocationData data;

    public PhotowriteLocationData$5(final PhotowriteLocationData data) {
        this.data = data;
    }

    @Override
    public final Object map(final Object obj) {
        Location location = (Location) obj;
        return location.hasAltitude() ? Double.valueOf(location.getAltitude()) : null;
    }
}
