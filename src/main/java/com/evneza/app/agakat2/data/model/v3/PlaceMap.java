/*
 * Holds a place with its author and photos, bound from JSON and passed as a Parcelable. The photo
 * list arrives nested under photos.data. The private Photos class lets Jackson bind that inner
 * object, and setPhotos copies out its list.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaceMap implements Parcelable, Serializable {

    Place mPlace;
    Author mAuthor;
    ArrayList<Photowrite> mPhotos;

    public PlaceMap() {
    }

    @JsonProperty("data")
    public void setPlace(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }

    @JsonProperty("author")
    public void setAuthor(Author user) {
        this.mAuthor = user;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    /**
     * Unwraps the nested object and keeps only its data list; a photos object without data leaves
     * the list null.
     */
    @JsonProperty("photos")
    public void setPhotos(Photos photos) {
        this.mPhotos = photos.mPhotos;
    }

    public ArrayList<Photowrite> getPhotos() {
        return mPhotos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor: place, then author, then the typed photo list.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.mPlace, flags);
        dest.writeParcelable(this.mAuthor, flags);
        dest.writeTypedList(mPhotos);
    }

    protected PlaceMap(Parcel in) {
        this.mPlace = in.readParcelable(Place.class.getClassLoader());
        this.mAuthor = in.readParcelable(Author.class.getClassLoader());
        this.mPhotos = in.createTypedArrayList(Photowrite.CREATOR);
    }

    public static final Creator<PlaceMap> CREATOR = new Creator<PlaceMap>() {
        public PlaceMap createFromParcel(Parcel source) {
            return new PlaceMap(source);
        }

        public PlaceMap[] newArray(int size) {
            return new PlaceMap[size];
        }
    };

    /**
     * The binding target for the photos JSON object, whose data array becomes the list.
     */
    private static class Photos {

        ArrayList<Photowrite> mPhotos;

        @JsonProperty("data")
        public void setPhotos(ArrayList<Photowrite> photos) {
            this.mPhotos = photos;
        }
    }

}
