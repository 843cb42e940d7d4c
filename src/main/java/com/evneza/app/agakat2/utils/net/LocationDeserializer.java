/*
 * Rebuilds an android.location.Location from the JSON object that LocationSerializer writes,
 * reading the whole node as a tree first. Every field is optional, and absent fields keep
 * Location's defaults. The setters for accuracy, altitude, bearing and speed also mark those
 * values as present.
 */
package com.evneza.app.agakat2.utils.net;

import android.location.Location;
import android.os.Build;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;

public class LocationDeserializer extends JsonDeserializer {
    @Override
    public Object deserialize(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        JsonNode node = jp.getCodec().readTree(jp);
        // A missing provider becomes the empty string rather than null.
        String provider = node.has("provider") ? node.get("provider").asText() : "";
        Location location = new Location(provider);

        if (node.has("accuracy")) {
            // JSON numbers are read as double and narrowed to float where Location stores a float,
            // so precision beyond float is lost.
            location.setAccuracy((float) node.get("accuracy").asDouble());
        }
        if (node.has("altitude")) {
            location.setAltitude(node.get("altitude").asDouble());
        }
        if (node.has("bearing")) {
            location.setBearing((float) node.get("bearing").asDouble());
        }
        // setElapsedRealtimeNanos exists only from API 17, so older devices drop the field.
        if (Build.VERSION.SDK_INT >= 17) { // 4.2
            if (node.has("elapsedRealtimeNanos")) {
                location.setElapsedRealtimeNanos(node.get("elapsedRealtimeNanos").asLong());
            }
        }
        if (node.has("latitude")) {
            // Missing coordinates stay at 0.0.
            location.setLatitude(node.get("latitude").asDouble());
        }
        if (node.has("longitude")) {
            location.setLongitude(node.get("longitude").asDouble());
        }
        if (node.has("speed")) {
            location.setSpeed((float) node.get("speed").asDouble());
        }
        if (node.has("time")) {
            location.setTime(node.get("time").asLong());
        }

        return location;
    }
}
