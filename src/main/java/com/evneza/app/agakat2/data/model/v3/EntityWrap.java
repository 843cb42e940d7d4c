/*
 * Generic holder mapping the JSON data property to a single entity of type T, read and written
 * under the same key. It has no default, so a missing data property leaves the entity null.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Envelope holding a single entity of any type in its "data" property, like IntegerWrap and
 * PlaceWrap do for theirs.
 */
public class EntityWrap<T> {

    private T mEntity;

    @JsonProperty("data")
    public T getEntity() {
        return mEntity;
    }

    @JsonProperty("data")
    public void setEntity(T entity) {
        mEntity = entity;
    }
}
