/*
 * Writes an android.location.Location as a flat JSON object using the field names
 * LocationDeserializer reads. Provider, latitude, longitude and time are always written. Accuracy,
 * altitude, bearing and speed are written only when the Location reports having them, so a round
 * trip keeps their has-flags unchanged.
 */
package com.evneza.app.agakat2.utils.net;

import android.location.Location;
import android.os.Build;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;

import java.io.IOException;

public class LocationSerializer extends JsonSerializer {
    @Override
    public void serialize(Object value, JsonGenerator jgen, SerializerProvider provider) throws IOException, JsonProcessingException {
        // Any value that is not a Location fails here with ClassCastException.
        Location location = (Location) value;

        jgen.writeStartObject();
        jgen.writeStringField("provider", location.getProvider());
        if (location.hasAccuracy()) {
            jgen.writeNumberField("accuracy", location.getAccuracy());
        }
        if (location.hasAltitude()) {
            jgen.writeNumberField("altitude", location.getAltitude());
        }
        if (location.hasBearing()) {
            jgen.writeNumberField("bearing", location.getBearing());
        }
        if (Build.VERSION.SDK_INT >= 17) { // 4.2
            // Written on API 17 and up even when zero, since Location has no presence flag for it.
            jgen.writeNumberField("elapsedRealtimeNanos", location.getElapsedRealtimeNanos());
        }
        jgen.writeNumberField("latitude", location.getLatitude());
        jgen.writeNumberField("longitude", location.getLongitude());
        if (location.hasSpeed()) {
            jgen.writeNumberField("speed", location.getSpeed());
        }
        jgen.writeNumberField("time", location.getTime());
        jgen.writeEndObject();
    }
}
