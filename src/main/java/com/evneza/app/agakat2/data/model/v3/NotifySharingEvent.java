/*
 * Describes a sharing notification: who shared, to which service, and which phototrek, photo or
 * place, with a timestamp and new-flag, each setter bound to its own JSON key. The service name is
 * normalised on input so its first letter is upper case. Equality and hashing use only the author
 * and timestamp.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class NotifySharingEvent implements Serializable {
    private String mService;
    private Author mAuthor;
    private Phototrek mPhototrek;
    private Photowrite mPhotowrite;
    private long mTimestamp;
    private boolean mIsNew;
    private Place mPlace;

    @JsonProperty("author")
    public void setAuthor(Author author) {
        mAuthor = author;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    @JsonProperty("new")
    public void setNew(boolean isNew) {
        mIsNew = isNew;
    }

    public boolean isNew() {
        return mIsNew;
    }

    @JsonProperty("photo")
    public void setPhotowite(Photowrite photo) {
        mPhotowrite = photo;
    }

    public Photowrite getPhotowrite() {
        return mPhotowrite;
    }

    @JsonProperty("phototrek")
    public void setPhototrek(Phototrek phototrek) {
        mPhototrek = phototrek;
    }

    public Phototrek getPhototrek() {
        return mPhototrek;
    }

    @JsonProperty("place")
    public void setPlace(Place place) {
        mPlace = place;
    }

    public Place getPlace() {
        return mPlace;
    }

    /**
     * Null becomes "", empty stays empty, otherwise only the first character is upper-cased and
     * the rest kept as given: "mail service" becomes "Mail service".
     */
    @JsonProperty("service")
    public void setService(String service) {
        if (service != null) {
            if (service.length() > 0) {
                mService = service.substring(0, 1).toUpperCase() + service.substring(1);
            } else mService = service;
        } else mService = "";
    }

    public String getService() {
        return mService;
    }

    @JsonProperty("time")
    public void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public long getTimestamp() {
        return mTimestamp;
    }

    /**
     * Id is the timestamp as decimal text.
     */
    public String getId() {
        return String.valueOf(mTimestamp);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotifySharingEvent that = (NotifySharingEvent) o;

        if (mTimestamp != that.mTimestamp) return false;
        // mAuthor is dereferenced, so it must be set on this side; service, phototrek, photo and
        // place do not affect equality.
        if (!mAuthor.equals(that.mAuthor)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = mAuthor.hashCode();
        result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
        return result;
    }
}
