/*
 * Holds one search result: a type string, a scheme payload of generic type T, and optional photo
 * data of the same shape as a place preview's.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SearchItem<T> implements Serializable {

    private String               mType;
    private PlacePreview.PhotosData mPhotos;
    private T                    mScheme;

    @JsonProperty("type")
    public void setType(String mType) {
        this.mType = mType;
    }

    public String getType() {
        return mType;
    }

    @JsonProperty("scheme")
    public void setScheme(T mScheme) {
        this.mScheme = mScheme;
    }

    public T getScheme() {
        return mScheme;
    }

    /**
     * Despite its name, this setter is bound from the photos key; it stores null as given.
     */
    @JsonProperty("photos")
    public void setmPhotos(PlacePreview.PhotosData mPhotos) {
        this.mPhotos = mPhotos;
    }

    public PlacePreview.PhotosData getPhotos() {
        return mPhotos;
    }
}
