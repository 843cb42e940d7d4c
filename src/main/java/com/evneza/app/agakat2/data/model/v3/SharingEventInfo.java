/*
 * Holds one sharing notification as Jackson binds it: the "event" key fills the event object and
 * "type" fills an int, which stays 0 when the key is absent.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SharingEventInfo implements Serializable {

    private NotifySharingEvent mEvent;
    private int mType;

    public SharingEventInfo() {
    }

    @JsonProperty("event")
    public void setEvent(NotifySharingEvent event) {
        mEvent = event;
    }

    public NotifySharingEvent getEvent() {
        return mEvent;
    }

    @JsonProperty("type")
    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

}
