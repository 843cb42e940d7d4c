/*
 * Keeps log lines, exceptions, keys and the user id in static memory that is never cleared and
 * sends nothing; the real kit also writes log lines to logcat and uploads them, and this stub
 * never calls the listener.
 */
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Crashlytics (not served here; its service has shut down): keeps in memory what it
 * is given (log lines, exceptions, keys, the user id, the listener) and sends nothing.
 */
public class Crashlytics {

    private static final Crashlytics instance = new Crashlytics();

    public static final List<String> logs = new ArrayList<>();
    public static final List<Throwable> exceptions = new ArrayList<>();
    public static final Map<String, String> keys = new HashMap<>();
    public static String userIdentifier;

    public CrashlyticsListener listener;

    public static Crashlytics getInstance() {
        return instance;
    }

    public static synchronized void log(int priority, String tag, String msg) {
        logs.add(priority + "/" + tag + ": " + msg);
    }

    public static synchronized void logException(Throwable throwable) {
        exceptions.add(throwable);
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized void setUserIdentifier(String identifier) {
        userIdentifier = identifier;
    }

    public void setListener(CrashlyticsListener listener) {
        this.listener = listener;
    }
}
