/*
 * Pairs a phototrek with a list of its photos and a count. Jackson fills it with the trek under
 * the "data" key, and it is parceled in the order trek, photos, count. The setters return this so
 * calls can be chained.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class PhototrekMap implements Parcelable, Serializable {
    Phototrek mPhototrek;
    ArrayList<Photowrite> mPhotos;
    int mCount;

    public PhototrekMap() {
    }

    public Phototrek getPhototrek() {
        return mPhototrek;
    }

    @JsonProperty("data")
    public PhototrekMap setPhototrek(Phototrek phototrek) {
        mPhototrek = phototrek;
        return this;
    }

    public ArrayList<Photowrite> getPhotos() {
        return mPhotos;
    }

    /**
     * Index 0 counts as the last photo and the final index as the first, so the list is treated as
     * newest first. For [c, b, a], getLastPhoto gives c and getFirstPhoto gives a. A single
     * element is both, and a null or empty list gives null.
     */
    public Photowrite getLastPhoto() {
        if(mPhotos != null && !mPhotos.isEmpty()) {
            return mPhotos.get(0);
        }
        return null;
    }

    public Photowrite getFirstPhoto() {
        if(mPhotos != null && !mPhotos.isEmpty()) {
            return mPhotos.get(mPhotos.size() - 1);
        }
        return null;
    }

    public PhototrekMap setPhotos(ArrayList<Photowrite> photos) {
        mPhotos = photos;
        return this;
    }

    public int getCount() {
        return mCount;
    }

    public PhototrekMap setCount(int count) {
        mCount = count;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mPhototrek, flags);
        dest.writeTypedList(this.mPhotos);
        dest.writeInt(this.mCount);
    }

    /**
     * Reads in the order writeToParcel writes. A null photo list was written as a negative length,
     * so it comes back as null.
     */
    protected PhototrekMap(Parcel in) {
        this.mPhototrek = in.readParcelable(Phototrek.class.getClassLoader());
        this.mPhotos = in.createTypedArrayList(Photowrite.CREATOR);
        this.mCount = in.readInt();
    }

    public static final Parcelable.Creator<PhototrekMap> CREATOR = new Parcelable.Creator<PhototrekMap>() {
        @Override
        public PhototrekMap createFromParcel(Parcel source) {
            return new PhototrekMap(source);
        }

        @Override
        public PhototrekMap[] newArray(int size) {
            return new PhototrekMap[size];
        }
    };
}
