/*
 * Models a place that Jackson fills from JSON through its annotated setters and that can travel as
 * a Parcel or through Java serialization. Position is kept as two doubles and also offered as a
 * new android Location, while the integer distance drives the far-away check and the kilometre
 * figure. Identity in equals and hashCode rests on id plus coordinates. writeToParcel and the
 * Parcel constructor move every field, including the nested Count, the author and the visitor
 * list, in one shared order.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class Place implements Parcelable, Serializable {

    private long    mTimeCreated;
    private long    mTimeUpdated;
    private String  mId;
    private String  mName;
    /**
     * Starts as an empty string rather than null, so a place built with the no-argument
     * constructor and no map_preview key still returns a non-null URL.
     */
    private String  mImageUrl = "";
    private double  mLatitude;
    private double  mLongitude;
    private int     mRadius;
    private int     mDistance;
    private String  mDirection;
    private boolean mPublish;
    private long    mLastView;
    private boolean mIsSubscribed;
    /**
     * Initialized so a new place has a Count even when the JSON lacks a count key; setCount also
     * keeps it non-null.
     */
    private Count   mCount = new Count();

    Author mAuthor = new Author();
    private String mShareImageUrl = "";
    /**
     * Starts as an empty list so getWhoWas returns a list even when who_was is absent.
     */
    private List<Author> mWhoWas = new ArrayList<>(0);

    public Place() {
    }

    /**
     * The threshold is inclusive: a distance of 1000 counts as far away, 999 does not.
     */
    public boolean isFarAway() {
        return mDistance >= 1000;
    }

    /**
     * Integer division truncates, so 2750 yields 2 and 999 yields 0.
     */
    public long getDistanceKilometers() {
        return mDistance / 1000;
    }

    public String getId() {
        return mId;
    }

    public Place setId(String id) {
        mId = id;
        return this;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    @JsonProperty("map_preview")
    public String getImageUrl() {
        return mImageUrl;
    }

    @JsonProperty("map_preview")
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    @JsonProperty("date")
    public void setTimeCreated(long time) {
        mTimeCreated = time;
    }

    public long getTimeCreated() {
        return mTimeCreated;
    }

    @JsonProperty("date_update")
    public void setTimeUpdate(long time) {
        mTimeUpdated = time;
    }

    public long getTimeUpdated() {
        return mTimeUpdated;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    /**
     * Expects longitude first and latitude second: setLocation(37.6, 55.7) sets latitude 55.7 and
     * longitude 37.6. Fewer than two values throws ArrayIndexOutOfBoundsException, and any extra
     * values are ignored.
     */
    public void setLocation(double... coordinates) {
        setLatitude(coordinates[1]);
        setLongitude(coordinates[0]);
    }

    /**
     * Builds a new Location on every call holding only the coordinates, so changing the returned
     * object does not move this place.
     */
    public Location getLocation() {
        Location one = new Location("");
        one.setLatitude(mLatitude);
        one.setLongitude(mLongitude);
        return one;
    }

    public int getRadius() {
        return mRadius;
    }

    public void setRadius(int radius) {
        mRadius = radius;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }

    public String getDirection() {
        return mDirection;
    }

    public void setDirection(String direction) {
        mDirection = direction;
    }

    public boolean isPublish() {
        return mPublish;
    }

    public void setPublish(boolean publish) {
        mPublish = publish;
    }

    @JsonProperty("last_view")
    public long getLastView() {
        return mLastView;
    }

    @JsonProperty("last_view")
    public void setLastView(long lastView) {
        mLastView = lastView;
    }

    @JsonProperty("author")
    public void setAuthor(Author user) {
        mAuthor = user;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    @JsonProperty("share_image")
    public void setShareImageUrl(String shareImageUrl) {
        mShareImageUrl = shareImageUrl;
    }

    public String getShareImageUrl() {
        return mShareImageUrl;
    }

    /**
     * A null count becomes an empty Count with both totals at zero, so callers of getCount need no
     * null check.
     */
    @JsonProperty("count")
    public void setCount(Count count) {
        mCount = count == null ? new Count() : count;
    }

    public Count getCount() {
        return mCount;
    }

    @JsonProperty("subscribed_to_comments")
    public void setIsSubscribed(boolean isSubscribed) {
        mIsSubscribed = isSubscribed;
    }

    public boolean isSubscribed() {
        return mIsSubscribed;
    }

    @JsonProperty("who_was")
    public void setWhoWas(List<Author> whoWas) {
        // Null becomes a new empty list, which keeps getWhoWas non-null after JSON binding.
        mWhoWas = whoWas == null ? new ArrayList<Author>(0) : whoWas;
    }

    public List<Author> getWhoWas() {
        return mWhoWas;
    }

    /**
     * Places are equal when their ids match and both coordinates match under Double.compare; name,
     * distance and every other field are ignored. Because it calls mId.equals, the place needs a
     * non-null id.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Place place = (Place) o;

        if (Double.compare(place.mLatitude, mLatitude) != 0) return false;
        if (Double.compare(place.mLongitude, mLongitude) != 0) return false;
        if (!mId.equals(place.mId)) return false;

        return true;
    }

    /**
     * Combines the same three fields as equals with the 31 multiplier, folding each double's 64
     * bits into 32 by XORing the high and low halves, so equal places hash alike. It needs a
     * non-null id.
     */
    @Override
    public int hashCode() {
        int result;
        long temp;
        result = mId.hashCode();
        temp = Double.doubleToLongBits(mLatitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(mLongitude);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes every field in a fixed order that the Parcel constructor reads back one for one.
     * Adding, removing or reordering a field here without the same change there garbles every
     * value after it. Booleans are written as the ints 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mImageUrl);
        dest.writeDouble(mLatitude);
        dest.writeDouble(mLongitude);
        dest.writeInt(mRadius);
        dest.writeInt(mDistance);
        dest.writeString(mDirection);
        dest.writeInt(mPublish ? 1 : 0);
        dest.writeLong(mLastView);
        dest.writeLong(mTimeCreated);
        dest.writeLong(mTimeUpdated);
        dest.writeParcelable(mAuthor, flags);
        dest.writeString(mShareImageUrl);
        dest.writeParcelable(mCount, flags);
        dest.writeInt(mIsSubscribed ? 1 : 0);
        dest.writeTypedList(mWhoWas);
    }

    /**
     * Reads in exactly the order writeToParcel writes, and any nonzero int becomes true.
     */
    protected Place(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mImageUrl = in.readString();
        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        mRadius = in.readInt();
        mDistance = in.readInt();
        mDirection = in.readString();
        mPublish = in.readInt() != 0;
        mLastView = in.readLong();
        mTimeCreated = in.readLong();
        mTimeUpdated = in.readLong();
        // Uses the nested types' own class loaders so Author and Count can be found when
        // unparcelling.
        mAuthor = in.readParcelable(Author.class.getClassLoader());
        mShareImageUrl = in.readString();
        mCount = in.readParcelable(Count.class.getClassLoader());
        mIsSubscribed = in.readInt() != 0;
        mWhoWas = in.createTypedArrayList(Author.CREATOR);
    }

    /**
     * Android looks up this static CREATOR field to rebuild a Place from a Parcel.
     */
    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel in) {
            return new Place(in);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };

    /**
     * Holds the photo totals bound from new_photos and all_photos, parcelled as two ints with the
     * new count first.
     */
    public static class Count implements Parcelable, Serializable {

        private int mNewPhotos;
        private int mAllPhotos;

        @JsonProperty("new_photos")
        public void setNewPhotos(int count) {
            mNewPhotos = count;
        }

        public int getNewPhotos() {
            return mNewPhotos;
        }

        @JsonProperty("all_photos")
        public void setAllPhotos(int count) {
            mAllPhotos = count;
        }

        public int getAllPhotos() {
            return mAllPhotos;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mNewPhotos);
            dest.writeInt(this.mAllPhotos);
        }

        Count() {
        }

        Count(Parcel in) {
            this.mNewPhotos = in.readInt();
            this.mAllPhotos = in.readInt();
        }

        public static final Parcelable.Creator<Count> CREATOR = new Parcelable.Creator<Count>() {
            public Count createFromParcel(Parcel source) {
                return new Count(source);
            }

            public Count[] newArray(int size) {
                return new Count[size];
            }
        };
    }
}
