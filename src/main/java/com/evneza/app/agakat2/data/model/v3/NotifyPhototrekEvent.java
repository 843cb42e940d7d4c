/*
 * Notification tied to a phototrek and the author who acted on it, optionally with one photo and a
 * thanks flag, timestamped through JSON key time. Equality needs the same timestamp, phototrek and
 * author, while photo, thanks and the new-flag are ignored.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public final class NotifyPhototrekEvent implements Serializable {
    Phototrek mPhototrek;
    Author mAuthor;
    long mTimestamp;
    boolean mIsNew;
    boolean mThanks;

    Photowrite mPhoto;

    public final Author getAuthor() {
        return mAuthor;
    }

    public final void setAuthor(Author author) {
        mAuthor = author;
    }

    public final Phototrek getPhototrek() {
        return mPhototrek;
    }

    public final void setPhototrek(Phototrek phototrek) {
        mPhototrek = phototrek;
    }

    public final boolean isThanks() {
        return mThanks;
    }

    public final void setThanks(boolean thanks) {
        mThanks = thanks;
    }

    public final void setPhoto(Photowrite photo) {
        mPhoto = photo;
    }

    public final Photowrite getPhoto() {
        return mPhoto;
    }

    @JsonProperty("time")
    public final long getTimestamp() {
        return mTimestamp;
    }

    @JsonProperty("time")
    public final void setTimestamp(long timestamp) {
        mTimestamp = timestamp;
    }

    public final boolean isNew() {
        return mIsNew;
    }

    public final void setNew(boolean aNew) {
        mIsNew = aNew;
    }

    /**
     * Decimal timestamp text, e.g. 1500 gives "1500"; events at the same time share an id.
     */
    public final String getId() {
        return String.valueOf(mTimestamp);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotifyPhototrekEvent that = (NotifyPhototrekEvent) o;

        if (mTimestamp != that.mTimestamp) return false;
        // mPhototrek and mAuthor are dereferenced, so both must be set on this side before
        // comparing.
        if (!mPhototrek.equals(that.mPhototrek)) return false;
        if (!mAuthor.equals(that.mAuthor)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        // Hashes only phototrek and timestamp, a subset of what equals checks, so events that
        // compare equal produce equal hashes.
        int result = mPhototrek.hashCode();
        result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
        return result;
    }
}
