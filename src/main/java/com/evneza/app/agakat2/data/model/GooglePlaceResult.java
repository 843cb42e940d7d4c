/*
 * Unwraps the JSON key "result" into a single GooglePlace; the setter named setPlaces binds to
 * that key.
 */
package com.evneza.app.agakat2.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GooglePlaceResult {
	private GooglePlace place;

	public GooglePlace getPlace() {
		return place;
	}

	@JsonProperty("result")
	public void setPlaces(GooglePlace place) {
		this.place = place;
	}
}
