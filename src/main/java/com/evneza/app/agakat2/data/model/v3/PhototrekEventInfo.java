/*
 * Bundles a phototrek event with the trek and photo it concerns, plus new and total event
 * counters, for Jackson deserialization. Only new_events and total_events carry explicit JSON
 * names; the other properties take Jackson's default bean names.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class PhototrekEventInfo implements Serializable {
    /**
     * Public int codes 0 to 2. The code here never compares mType or mState against them, so the
     * caller decides which field holds them.
     */
    public static final int PHOTOTREK_I_INVITED = 0;
    public static final int PHOTOTREK_I_ACCEPTED = 1;
    public static final int PHOTOTREK_I_DECLINED = 2;

    NotifyPhototrekEvent mEvent;
    Phototrek mPhototrek;
    Photowrite mPhotowrite;
    int mNewEvents;
    int mTotalEvents;
    int mType;
    int mState;

    public PhototrekEventInfo() {
    }

    public Phototrek getPhototrek() {
        return mPhototrek;
    }

    public void setPhototrek(Phototrek phototrek) {
        mPhototrek = phototrek;
    }

    public NotifyPhototrekEvent getEvent() {
        return mEvent;
    }

    public void setEvent(NotifyPhototrekEvent event) {
        mEvent = event;
    }

    /**
     * getEvents and setEvents alias getEvent and setEvent on the same mEvent field, so a JSON key
     * of either name fills it.
     */
    public NotifyPhototrekEvent getEvents() {
        return mEvent;
    }

    public void setEvents(NotifyPhototrekEvent event) {
        mEvent = event;
    }

    public Photowrite getPhotowrite() {
        return mPhotowrite;
    }

    public void setPhotowrite(Photowrite photowrite) {
        mPhotowrite = photowrite;
    }

    @JsonProperty("new_events")
    public int getNewEvents() {
        return mNewEvents;
    }

    @JsonProperty("new_events")
    public void setNewEvents(int newEvents) {
        mNewEvents = newEvents;
    }

    @JsonProperty("total_events")
    public int getTotalEvents() {
        return mTotalEvents;
    }

    @JsonProperty("total_events")
    public void setTotalEvents(int totalEvents) {
        mTotalEvents = totalEvents;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }
}
