/*
 * Groups a place with its author, a page of its photowrites and its advertisements into one
 * serializable feed object.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PlaceFeed implements Serializable {

    Place                         mPlace;
    Author                        mAuthor;
    ResponseEntityList<Photowrite> mPhotos;
    List<Advertisement>            mAdvertisementList = new ArrayList<>();

    public Place getPlace() {
        return mPlace;
    }

    public void setPlace(Place place) {
        mPlace = place;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    public void setAuthor(Author author) {
        mAuthor = author;
    }

    public ResponseEntityList<Photowrite> getPhotos() {
        return mPhotos;
    }

    public void setPhotos(ResponseEntityList<Photowrite> photos) {
        mPhotos = photos;
    }

    /**
     * A null list is ignored and the previous list, empty at first, is kept, so
     * getAdvertisementList does not return null.
     */
    @JsonProperty("adv")
    public void setAdvertisementList(List<Advertisement> data) {
        if (data != null) mAdvertisementList = data;
    }

    public List<Advertisement> getAdvertisementList() {
        return mAdvertisementList;
    }

}
