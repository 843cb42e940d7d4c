/*
 * Holds nine integer counts of an author, filled from JSON through the annotated setters and
 * carried through a Parcel. writeToParcel and the Parcel constructor must handle the same fields
 * in the same order: followers, following, photo, phototreks, places, places subscribed,
 * published, unpublished, accurate published. Every count starts at 0 and stays 0 for any key the
 * JSON lacks. It is also Serializable for Java serialisation.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The "count" object of an author: followers, subscriptions, photos, phototreks and places.
 */
public class Counter implements Parcelable, Serializable {

    private int mFollowers;
    private int mFollowing;
    private int mPhoto;
    private int mPhototreks;
    private int mPlaces;
    private int mPlacesSubscribed;
    private int mPublishedPhotos;
    private int mUnpublishedPhotos;
    private int mAccuratePublishedPhotos;

    public Counter() {
    }

    /**
     * A mismatch with writeToParcel's order would shift every later value into the wrong field,
     * for example followers read into following.
     */
    protected Counter(Parcel in) {
        mFollowers = in.readInt();
        mFollowing = in.readInt();
        mPhoto = in.readInt();
        mPhototreks = in.readInt();
        mPlaces = in.readInt();
        mPlacesSubscribed = in.readInt();
        mPublishedPhotos = in.readInt();
        mUnpublishedPhotos = in.readInt();
        mAccuratePublishedPhotos = in.readInt();
    }

    public int getFollowers() {
        return mFollowers;
    }

    @JsonProperty("followers")
    public void setFollowers(int value) {
        mFollowers = value;
    }

    public int getFollowing() {
        return mFollowing;
    }

    @JsonProperty("following")
    public void setFollowing(int value) {
        mFollowing = value;
    }

    public int getPhoto() {
        return mPhoto;
    }

    @JsonProperty("photo")
    public void setPhoto(int value) {
        mPhoto = value;
    }

    public int getPhototreks() {
        return mPhototreks;
    }

    @JsonProperty("phototreks")
    public void setPhototreks(int value) {
        mPhototreks = value;
    }

    public int getPlaces() {
        return mPlaces;
    }

    @JsonProperty("places")
    public void setPlaces(int value) {
        mPlaces = value;
    }

    /**
     * From here on the getters carry the annotation too, so writing JSON uses the snake_case keys.
     * The first five getters have none and fall back to Jackson's default bean names.
     */
    @JsonProperty("places_subscribed")
    public int getPlacesSubscribed() {
        return mPlacesSubscribed;
    }

    @JsonProperty("places_subscribed")
    public void setPlacesSubscribed(int value) {
        mPlacesSubscribed = value;
    }

    @JsonProperty("published_photos")
    public int getPublishedPhotos() {
        return mPublishedPhotos;
    }

    @JsonProperty("published_photos")
    public void setPublishedPhotos(int value) {
        mPublishedPhotos = value;
    }

    @JsonProperty("unpublished_photos")
    public int getUnpublishedPhotos() {
        return mUnpublishedPhotos;
    }

    @JsonProperty("unpublished_photos")
    public void setUnpublishedPhotos(int value) {
        mUnpublishedPhotos = value;
    }

    @JsonProperty("accurate_published_photos")
    public int getAccuratePublishedPhotos() {
        return mAccuratePublishedPhotos;
    }

    @JsonProperty("accurate_published_photos")
    public void setAccuratePublishedPhotos(int value) {
        mAccuratePublishedPhotos = value;
    }

    @Override
    public int describeContents() {
        // Nothing here is a file descriptor, so there are no special contents to report.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor reads.
        dest.writeInt(mFollowers);
        dest.writeInt(mFollowing);
        dest.writeInt(mPhoto);
        dest.writeInt(mPhototreks);
        dest.writeInt(mPlaces);
        dest.writeInt(mPlacesSubscribed);
        dest.writeInt(mPublishedPhotos);
        dest.writeInt(mUnpublishedPhotos);
        dest.writeInt(mAccuratePublishedPhotos);
    }

    /**
     * Parcelable needs this public static CREATOR; it builds instances through the protected
     * Parcel constructor.
     */
    public static final Creator<Counter> CREATOR = new Creator<Counter>() {
        @Override
        public Counter createFromParcel(Parcel in) {
            return new Counter(in);
        }

        @Override
        public Counter[] newArray(int size) {
            return new Counter[size];
        }
    };
}
