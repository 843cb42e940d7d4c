/*
 * Reduces a geocoding response to one address string. Setting results keeps the formatted_address
 * of the first result. geocode stays unchanged when the list is empty or that key is missing.
 */
package com.evneza.app.agakat2.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Map;

public class GoogleGeocode {
	private String geocode;

	public String getGeocode() {
		return geocode;
	}

	public void setGeocode(String geocode) {
		this.geocode = geocode;
	}

	@JsonProperty("results")
	public void setResults(List<Map<String, Object>> results) {
		if (!results.isEmpty()) {
			Map<String, Object> result = results.get(0);
			if (result.containsKey("formatted_address")) {
				geocode = result.get("formatted_address").toString();
			}
		}
	}
}
