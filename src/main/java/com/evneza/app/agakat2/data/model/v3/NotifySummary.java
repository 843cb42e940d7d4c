/*
 * Carries two event counts, newly arrived and total, bound to JSON keys new_events and
 * total_events on both getter and setter so the names hold for reading and writing alike.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class NotifySummary implements Serializable {
    int mNewEvents;
    int mTotalEvents;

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
}
