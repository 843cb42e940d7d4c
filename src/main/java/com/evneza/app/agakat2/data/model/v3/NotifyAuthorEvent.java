/*
 * Records a notification about an author at a given time, with a flag for whether it is new. Only
 * the timestamp is bound by annotation, to the JSON key time for both reading and writing. Two
 * events are equal when timestamp and author match, and hashCode mixes exactly those fields.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public final class NotifyAuthorEvent implements Serializable {
    Author mAuthor;
    long mTimestamp;
    boolean mIsNew;

    public final Author getAuthor() {
        return mAuthor;
    }

    public final void setAuthor(Author author) {
        mAuthor = author;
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
     * The timestamp as decimal text, so events sharing a time share an id.
     */
    public final String getId() {
        return String.valueOf(mTimestamp);
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotifyAuthorEvent that = (NotifyAuthorEvent) o;

        if (mTimestamp != that.mTimestamp) return false;
        if (!mAuthor.equals(that.mAuthor)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = mAuthor.hashCode();
        result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
        return result;
    }
}
