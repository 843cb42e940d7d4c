/*
 * Holds a phototrek's GPS track points from JSON and parcels the whole list. In that JSON, "data"
 * is the point list, "count" a separate count and "finished" a completion flag. Each point turns
 * the server's two-number location array into a Maps LatLng and maps JSON nulls for altitude and
 * speed to 0. In both classes the Parcel constructor must read in the order writeToParcel writes.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class PhototrekGpsTrack implements Parcelable {
    private ArrayList<PhototrekGpsTrackPoint> mTrackPoints = new ArrayList<>();
    /**
     * Taken as given from the JSON "count" key and not derived from mTrackPoints.size().
     */
    private int mCount;
    private boolean mFinished;

    public PhototrekGpsTrack() {
    }

    @JsonProperty("data")
    public void setTrackPoints(ArrayList<PhototrekGpsTrackPoint> trackPoints) {
        mTrackPoints = trackPoints;
    }

    public ArrayList<PhototrekGpsTrackPoint> getTrackPoints() {
        return mTrackPoints;
    }

    @JsonProperty("count")
    public void setCount(int count) {
        mCount = count;
    }

    public int getCount() {
        return mCount;
    }

    @JsonProperty("finished")
    public void setFinished(boolean finished) {
        mFinished = finished;
    }

    public boolean isFinished() {
        return mFinished;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order is list, count, finished; the private Parcel constructor reads in exactly this
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mTrackPoints);
        dest.writeInt(this.mCount);
        dest.writeInt(this.mFinished ? 1 : 0);
    }


    private PhototrekGpsTrack(Parcel in) {
        this.mTrackPoints = in.createTypedArrayList(PhototrekGpsTrackPoint.CREATOR);
        this.mCount = in.readInt();
        this.mFinished = in.readInt() != 0;
    }

    public static final Creator<PhototrekGpsTrack> CREATOR = new Creator<PhototrekGpsTrack>() {
        @Override
        public PhototrekGpsTrack createFromParcel(Parcel source) {
            return new PhototrekGpsTrack(source);
        }

        @Override
        public PhototrekGpsTrack[] newArray(int size) {
            return new PhototrekGpsTrack[size];
        }
    };

    public static class PhototrekGpsTrackPoint implements Parcelable {
        /**
         * Stays null until setLocation runs, and then parcels as null.
         */
        private LatLng mLocation;
        private long mTime;
        private double mAltitude;
        private double mSpeed;

        public PhototrekGpsTrackPoint() {
        }

        /**
         * The array is read as [longitude, latitude] and swapped into LatLng(lat, lng): [30.3,
         * 59.9] becomes LatLng(59.9, 30.3). A null array or any length other than 2 yields (0, 0),
         * which looks like a real point at the origin.
         */
        @JsonProperty("location")
        public void setLocation(double[] location) {
            if(location == null || location.length != 2) {
                mLocation = new LatLng(0, 0);
            } else {
                mLocation = new LatLng(location[1], location[0]);
            }
        }

        public LatLng getLocation() {
            return mLocation;
        }

        @JsonProperty("time")
        public void setTime(long time) {
            mTime = time;
        }

        public long getTime() {
            return mTime;
        }

        /**
         * The parameter is a boxed Double so that a JSON null becomes 0 instead of failing to
         * unbox. setSpeed does the same.
         */
        @JsonProperty("altitude")
        public void setAltitude(Double altitude) {
            mAltitude = altitude == null ? 0 : altitude;
        }

        public double getAltitude() {
            return mAltitude;
        }

        @JsonProperty("speed")
        public void setSpeed(Double speed) {
            mSpeed = speed == null ? 0 : speed;
        }

        public double getSpeed() {
            return mSpeed;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // LatLng is itself Parcelable, so it is written with its class name and read back with
            // LatLng's class loader.
            dest.writeParcelable(this.mLocation, flags);
            dest.writeLong(this.mTime);
            dest.writeDouble(this.mAltitude);
            dest.writeDouble(this.mSpeed);
        }

        private PhototrekGpsTrackPoint(Parcel in) {
            this.mLocation = in.readParcelable(LatLng.class.getClassLoader());
            this.mTime = in.readLong();
            this.mAltitude = in.readDouble();
            this.mSpeed = in.readDouble();
        }

        public static final Creator<PhototrekGpsTrackPoint> CREATOR = new Creator<PhototrekGpsTrackPoint>() {
            @Override
            public PhototrekGpsTrackPoint createFromParcel(Parcel source) {
                return new PhototrekGpsTrackPoint(source);
            }

            @Override
            public PhototrekGpsTrackPoint[] newArray(int size) {
                return new PhototrekGpsTrackPoint[size];
            }
        };
    }
}
