/*
 * Holds a list of event groups of entities plus a summary. The JSON "data" property fills the list
 * through `setData`, and `setPhotowrites` performs the same assignment for callers in code. Both
 * setters store the given list as is, so a null argument leaves the list null.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class PhotowriteNotificationGroup<EntityType> implements Serializable {

    ArrayList<PhotoItemEventGroup<EntityType>>
                                    mPhotowrites = new ArrayList<>();               // Фотоотчеты

    /**
     * Starts as an empty `NotifySummary`, so `getSummary` returns an object until `setSummary`
     * replaces it.
     */
    NotifySummary                   mSummary = new NotifySummary();                 // Общая информация

    /* geters */
    public ArrayList<PhotoItemEventGroup<EntityType>> getPhotowrites() {
        return mPhotowrites;
    }

    /* seters */
    @JsonProperty("data")
    public void setData(ArrayList<PhotoItemEventGroup<EntityType>> list) {
        mPhotowrites = list;
    }

    public void setPhotowrites(ArrayList<PhotoItemEventGroup<EntityType>> list) {
        mPhotowrites = list;
    }

    public NotifySummary getSummary() {
        return mSummary;
    }

    public void setSummary(NotifySummary summary) {
        mSummary = summary;
    }

}
