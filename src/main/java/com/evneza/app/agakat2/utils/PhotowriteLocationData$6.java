package com.evneza.app.agakat2.utils;

import android.location.Location;

public class PhotowriteLocationData$6 implements ListUtils.ListMapper {

    final PhotowriteLocationData data;

    public PhotowriteLocationData$6(final PhotowriteLocationData data) {
        this.data = data;
    }

    @Override
    public final Object map(final Object obj) {
        return ((Location) obj).getSpeed();
    }
}
