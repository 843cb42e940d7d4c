/*
 * Room calls these two static methods to turn a list of PlaceSubcategory objects into JSON text
 * when a row is written, and back into a list when it is read. Both methods share one
 * ObjectMapper. A null list is stored as NULL. A write failure is logged and also stored as NULL,
 * so it reads back later as an empty list.
 */
package com.evneza.app.agakat2.utils.roomDB.typeConverters;

import android.arch.persistence.room.TypeConverter;

import com.evneza.app.agakat2.data.model.v3.PlaceSubcategory;
import com.evneza.app.dsglib.Log;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores a category's subcategories in one TEXT column as a JSON array.
 */
public class PlaceSubcategoryConverter {

    /**
     * Both converters use this mapper. Because unknown properties are ignored, JSON that carries
     * extra fields still reads, and those fields are dropped.
     */
    private static final ObjectMapper mapper = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

    @TypeConverter
    public static String subcategoriesToString(List<PlaceSubcategory> subcategories) {
        if (subcategories == null) {
            return null;
        }
        try {
            return mapper.writeValueAsString(subcategories);
        } catch (JsonProcessingException e) {
            Log.errorWithStack("AgakatApp", "Failed to write place subcategories", e);
            return null;
        }
    }

    /**
     * NULL or unreadable text gives an empty list.
     */
    @TypeConverter
    public static List<PlaceSubcategory> stringToSubcategories(String value) {
        if (value != null) {
            try {
                return mapper.readValue(value, new TypeReference<ArrayList<PlaceSubcategory>>() { });
            } catch (IOException e) {
                Log.errorWithStack("AgakatApp", "Failed to read place subcategories", e);
            }
        }
        return new ArrayList<>();
    }
}
