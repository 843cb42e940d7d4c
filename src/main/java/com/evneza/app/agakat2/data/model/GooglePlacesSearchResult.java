/*
 * Holds the places listed under the JSON key "results".
 */
package com.evneza.app.agakat2.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class GooglePlacesSearchResult {
    /**
     * Starts as an empty list, and the setter ignores null, so getPlaces never returns null.
     */
    private List<GooglePlace> places = new ArrayList<GooglePlace>(0);

    public List<GooglePlace> getPlaces() {
        return places;
    }

    @JsonProperty("results")
    public void setPlaces(List<GooglePlace> places) {
        if (places != null) {
            this.places = places;
        }
    }
}
