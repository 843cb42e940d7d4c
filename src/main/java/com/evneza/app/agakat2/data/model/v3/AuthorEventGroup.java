/*
 * Jackson model whose data array fills the event list. Both fields start as fresh objects and both
 * setters turn null into a new empty one, so getEvents and getSummary never return null.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The new-subscriber notices: one event per subscriber, with the summary of counts.
 */
public class AuthorEventGroup implements Serializable {

    private List<NotifyAuthorEvent> mEvents = new ArrayList<>();
    private NotifySummary mSummary = new NotifySummary();

    @JsonProperty("data")
    public List<NotifyAuthorEvent> getEvents() {
        return mEvents;
    }

    @JsonProperty("data")
    public void setEvents(List<NotifyAuthorEvent> events) {
        mEvents = events == null ? new ArrayList<NotifyAuthorEvent>() : events;
    }

    public NotifySummary getSummary() {
        return mSummary;
    }

    /**
     * With no JsonProperty on this setter, Jackson maps it by its default bean name, summary.
     */
    public void setSummary(NotifySummary summary) {
        mSummary = summary == null ? new NotifySummary() : summary;
    }
}
