/*
 * Pairs a comment with the time of its notification and a new-flag, the time bound to JSON key
 * time in both directions. equals requires the same timestamp and an equal comment, which must be
 * non-null on this side. hashCode combines the comment hash with the folded timestamp, and no
 * string id is offered.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public final class NotifyCommentEvent implements Serializable {
    Comment mComment;
    long mTimestamp;
    boolean mIsNew;

    public final Comment getComment() {
        return mComment;
    }

    public final void setComment(Comment comment) {
        mComment = comment;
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

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        NotifyCommentEvent that = (NotifyCommentEvent) o;

        if (mTimestamp != that.mTimestamp) return false;
        if (!mComment.equals(that.mComment)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = mComment.hashCode();
        result = 31 * result + (int) (mTimestamp ^ (mTimestamp >>> 32));
        return result;
    }
}
