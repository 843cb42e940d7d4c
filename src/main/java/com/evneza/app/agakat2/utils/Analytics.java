/*
 * Sends app events and screen views to Google Analytics and events to Flurry. The constructor
 * configures both services. logScreen stores the current screen name on the tracker, and logEvent
 * reads it back through getScreenName to tag the Flurry event, so the screen attached to an event
 * is whatever logScreen set last.
 */
package com.evneza.app.agakat2.utils;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Logger;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class Analytics {

    private Tracker tracker;

    // ==============================
    // Instantiation
    // ==============================

    public Analytics(final Context context, final RuntimeConfigManager runtimeConfig) {
        final GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);

        // A runtime config of its own (not the default one) marks a test set-up: Google Analytics
        // then logs its hits verbosely without sending them, and Flurry logs too.
        boolean trackingEnabled = !runtimeConfig.config.isDefault;

        if (trackingEnabled) {
            analytics.setDryRun(true);
            analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
        }

        this.tracker = analytics.newTracker("YOUR_GA_TRACKING_ID");

        new FlurryAgent.Builder()
                .withCaptureUncaughtExceptions(false)
                .withLogEnabled(trackingEnabled)
                .withLogLevel(1)
                .build(context, "YOUR_FLURRY_API_KEY");
    }

    // ==============================
    // Analytics
    // ==============================

    public final void logEvent(
            final String category,
            final String action,
            final String label) {
        final HitBuilders.EventBuilder eventBuilder = new HitBuilders.EventBuilder();

        // Google Analytics field keys for event category and action; the label field is added
        // below only when a label is given.
        eventBuilder.set("&ec", category);
        eventBuilder.set("&ea", action);

        if (label != null) {
            eventBuilder.set("&el", label);
        }

        this.tracker.send(eventBuilder.build());

        // Flurry receives the action as the event name, with the screen, the category and, when
        // non-null, the label as parameters.
        Map<String, String> params = new ArrayMap<>();
        params.put("screen", getScreenName());
        params.put("category", category);
        if (label != null) {
            params.put("label", label);
        }
        FlurryAgent.logEvent(action, params);
    }

    public final void logScreen(final String screenName) {
        // A null or empty name is sent as "UNKNOWN".
        final String _screenName = (screenName == null || screenName.isEmpty())
                ? "UNKNOWN"
                : screenName;

        // Set on the tracker rather than on a single hit, so this screen name also goes with later
        // hits and is what getScreenName returns.
        this.tracker.set("&cd", _screenName);
        this.tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public final String getScreenName() {
        return this.tracker.get("&cd");
    }
}
