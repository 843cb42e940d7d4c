package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): keeps the values set on it and
 * every hit sent, each hit merged with those values, and sends nothing.
 */
public class Tracker {

    public final String trackingId;
    /**
     * The real Tracker has no such field; here every sent hit is kept and never cleared.
     */
    public final List<Map<String, String>> hits = new ArrayList<>();
    private final Map<String, String> values = new HashMap<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void set(String key, String value) {
        values.put(key, value);
    }

    public String get(String key) {
        return values.get(key);
    }

    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(values);
        hit.putAll(params);
        hits.add(hit);
    }
}
