/*
 * Records a track of location points as three parallel lists: the Location, a float value and a
 * time in seconds. addPoint appends to all three lists, so index i in each list describes the same
 * point. Instances travel between Android components as a Parcelable, and to or from text as
 * packet JSON through PacketReader. The nested mapper classes turn Location objects into one of
 * their fields for ListUtils list mapping.
 */
package com.evneza.app.agakat2.utils;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.evneza.app.agakat2.utils.net.PacketReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PhotowriteLocationData implements Parcelable {

    /**
     * Parallel to accuracies and timestamps; the three lists stay the same length only while
     * points are added through addPoint, which appends to each.
     */
    public final List<Location> locations = new ArrayList<>(16);
    /**
     * addPoint fills this list with the azimuth in degrees, not with the Location's own accuracy.
     */
    public final List<Float> accuracies = new ArrayList<>(16);
    public final List<Long> timestamps = new ArrayList<>(16);

    public PhotowriteLocationData() {
    }

    protected PhotowriteLocationData(Parcel in) {
        // Read order must match writeToParcel: typed Location list, then float array, then long
        // array; any other order would misread the parcel.
        locations.addAll(in.createTypedArrayList(Location.CREATOR));
        accuracies.addAll(ListUtils.toFloatList(in.createFloatArray()));
        timestamps.addAll(ListUtils.toLongList(in.createLongArray()));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(locations);
        dest.writeFloatArray(ListUtils.toFloatArray(accuracies));
        dest.writeLongArray(ListUtils.toLongArray(timestamps));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PhotowriteLocationData> CREATOR = new Creator<PhotowriteLocationData>() {
        @Override
        public PhotowriteLocationData createFromParcel(Parcel in) {
            return new PhotowriteLocationData(in);
        }

        @Override
        public PhotowriteLocationData[] newArray(int size) {
            return new PhotowriteLocationData[size];
        }
    };

    /**
     * Appends one point to all three lists together. The millisecond time is divided by 1000 with
     * integer division, so 12,999 ms is stored as 12.
     */
    public final void addPoint(Location location, float azimuthDegrees, Date time) {
        locations.add(location);
        accuracies.add(azimuthDegrees);
        // stored in seconds
        timestamps.add(time.getTime() / 1000);
    }

    /**
     * Returns null rather than throwing for an out-of-range index, including -1 on an empty list,
     * which RecordPointTask relies on for its fallback.
     */
    public final Location getLocation(int i) {
        return i >= 0 && i < locations.size() ? locations.get(i) : null;
    }

    /**
     * Builds a new list from each Location's own getAccuracy value; it does not read the
     * accuracies field, which holds azimuths.
     */
    public final List<Float> getAccuracies() {
        return ListUtils.mapList(locations, new ListUtils.ListMapper<Location, Float>() {
            @Override
            public final Float map(Location object) {
                return object.getAccuracy();
            }
        });
    }

    @Override
    public String toString() {
        return PacketReader.toPacketJson(this);
    }

    /**
     * Returns null, after printing the stack trace, when PacketReader throws IOException, so
     * callers must check the result for null.
     */
    public static PhotowriteLocationData parse(String string) {
        try {
            return PacketReader.readResponse(string, PhotowriteLocationData.class);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Maps a Location to its latitude, boxed as a Double, for use with ListUtils.mapList.
     */
    public static class LatitudeMapper implements ListUtils.ListMapper {

        final PhotowriteLocationData data;

        public LatitudeMapper(final PhotowriteLocationData data) {
            this.data = data;
        }

        @Override
        public final Object map(final Object obj) {
            return ((Location) obj).getLatitude();
        }
    }

    public static class LongitudeMapper implements ListUtils.ListMapper {

        final PhotowriteLocationData data;

        public LongitudeMapper(final PhotowriteLocationData data) {
            this.data = data;
        }

        @Override
        public final Object map(final Object obj) {
            return ((Location) obj).getLongitude();
        }
    }

    public static class AltitudeMapper implements ListUtils.ListMapper {

        final PhotowriteLocationData data;

        public AltitudeMapper(final PhotowriteLocationData data) {
            this.data = data;
        }

        @Override
        public final Object map(final Object obj) {
            Location location = (Location) obj;
            // Yields null instead of 0 when the fix has no altitude, so a missing altitude stays
            // distinct from sea level.
            return location.hasAltitude() ? Double.valueOf(location.getAltitude()) : null;
        }
    }

    public static class SpeedMapper implements ListUtils.ListMapper {

        final PhotowriteLocationData data;

        public SpeedMapper(final PhotowriteLocationData data) {
            this.data = data;
        }

        @Override
        public final Object map(final Object obj) {
            return ((Location) obj).getSpeed();
        }
    }

    public static class BearingMapper implements ListUtils.ListMapper {

        final PhotowriteLocationData data;

        public BearingMapper(final PhotowriteLocationData data) {
            this.data = data;
        }

        @Override
        public final Object map(final Object obj) {
            return ((Location) obj).getBearing();
        }
    }
}
