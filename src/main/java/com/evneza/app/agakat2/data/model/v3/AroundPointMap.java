/*
 * Receives the data array of a JSON response as a list of publications; getPhotos returns null
 * until Jackson calls setData.
 */
package com.evneza.app.agakat2.data.model.v3;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;

public class AroundPointMap {
    ArrayList<Photowrite> mPhotos;

    @JsonProperty("data")
    public void setData(ArrayList<Photowrite> photos) {
        mPhotos = photos;
    }

    public ArrayList<Photowrite> getPhotos() {
        return mPhotos;
    }
}
