/*
 * Wraps a place with its author and photo data for a filterable feed, where items are matched by
 * place name and compared through the place's own equality.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.evneza.app.agakat2.data.FilterableFeed;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public final class PlacePreview implements FilterableFeed.Filterable, Serializable {

    Place     mPlace;
    Author    mAuthor;
    PhotosData mPhotoData = new PhotosData();

    public Place getPlace() {
        return mPlace;
    }

    public void setPlace(Place place) {
        mPlace = place;
    }

    public PhotosData getPhotoData() {
        return mPhotoData;
    }

    @JsonProperty("photos")
    public void setPhotoData(PhotosData photoData) {
        this.mPhotoData = photoData;
    }

    public String getId() {
        return mPlace.getId();
    }

    /**
     * Does a case-insensitive substring match on the place name: Old Mill matches mill or D MI.
     * The place and its name must be non-null.
     */
    @Override
    public boolean itemConformsToFilterCondition(CharSequence filterString) {
        return mPlace.getName().toLowerCase().contains(filterString.toString().toLowerCase());
    }

    @JsonProperty("author")
    public void setAuthor(Author user) {
        this.mAuthor = user;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    /**
     * Equality and hashCode defer to Place, so two previews with the same id and coordinates are
     * equal even when their authors or photos differ.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PlacePreview one = (PlacePreview) o;

        return mPlace.equals(one.mPlace);

    }

    @Override
    public int hashCode() {
        return mPlace.hashCode();
    }

    public static class PhotosData {

        List<Photowrite> mPhotowrites = new ArrayList<>();

        public List<Photowrite> getPhotowrites() {
            return mPhotowrites;
        }

        /**
         * Null does not replace the list but empties the current one in place, so a list obtained
         * earlier from getPhotowrites is cleared too.
         */
        @JsonProperty("data")
        public void setPhotowrites(List<Photowrite> mPhotowrites) {
            if (mPhotowrites == null) {
                this.mPhotowrites.clear();
            } else {
                this.mPhotowrites = mPhotowrites;
            }
        }
    }
}
