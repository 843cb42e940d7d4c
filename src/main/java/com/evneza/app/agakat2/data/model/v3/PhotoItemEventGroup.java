/*
 * Groups a list of events of any type around a subject, which may be a photo, a phototrek or a
 * comment, with new and total counts bound to the JSON keys new_events and total_events. The
 * subject supplies the group's id, and a type code can be attached through a chaining setter.
 * equals and hashCode combine the event list with whichever subjects are set, leaving out the
 * counts and the type.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public final class PhotoItemEventGroup<EventType> implements Serializable {
    Photowrite photowrite;
    Phototrek phototrek;
    Comment comment;
    ArrayList<EventType> mEvents;

    int mNewEvents;
    int mTotalEvents;

    int mType;

    public PhotoItemEventGroup() {
    }

    /**
     * Takes the first subject that is set, in the order photo, phototrek, comment; with none set
     * the id is the empty string.
     */
    public final String getId() {
        if (photowrite != null) return photowrite.getId();
        else if (phototrek != null) return phototrek.getId();
        else if (comment != null) return comment.getId();
        else return "";
    }

    @JsonProperty("new_events")
    public final int getNewEvents() {
        return mNewEvents;
    }

    @JsonProperty("new_events")
    public final void setNewEvents(int newEvents) {
        mNewEvents = newEvents;
    }

    @JsonProperty("total_events")
    public final int getTotalEvents() {
        return mTotalEvents;
    }

    @JsonProperty("total_events")
    public final void setTotalEvents(int totalEvents) {
        mTotalEvents = totalEvents;
    }

    public final Comment getComment() {
        return comment;
    }

    public final void setComment(Comment comment) {
        this.comment = comment;
    }

    public final Photowrite getPhotowrite() {
        return photowrite;
    }

    public final void setPhotowrite(Photowrite photowrite) {
        this.photowrite = photowrite;
    }

    public final Phototrek getPhototrek() {
        return phototrek;
    }

    public final void setPhototrek(Phototrek phototrek) {
        this.phototrek = phototrek;
    }

    public final ArrayList<EventType> getEvents() {
        return mEvents;
    }

    public final void setEvents(ArrayList<EventType> events) {
        mEvents = events;
    }

    public final int getType() {
        return mType;
    }

    /**
     * Returns this so the type can be set inline right after construction; the return type is raw,
     * so a caller loses the EventType parameter when using the result.
     */
    public final PhotoItemEventGroup setType(int type) {
        mType = type;
        return this;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PhotoItemEventGroup that = (PhotoItemEventGroup) o;

        // mEvents is dereferenced, so the event list must be set before comparing; each subject is
        // checked only when it is non-null on this side.
        if (!mEvents.equals(that.mEvents)) return false;
        if (photowrite != null && !photowrite.equals(that.photowrite)) return false;
        if (phototrek != null && !phototrek.equals(that.phototrek)) return false;
        if (comment != null && !comment.equals(that.comment)) return false;

        return true;
    }

    @Override
    public final int hashCode() {
        int result = 0;
        if (photowrite != null) result = photowrite.hashCode() + result;
        if (phototrek != null) result = 31 * result + phototrek.hashCode();
        if (comment != null) result = 31 * result + comment.hashCode();
        result = 31 * result + mEvents.hashCode();
        return result;
    }
}
