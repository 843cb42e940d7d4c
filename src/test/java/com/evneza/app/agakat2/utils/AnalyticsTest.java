/*
 * Reads the Tracker held by the feed's analytics object and checks the screen name, the &cd field,
 * on its hits. Opening settings gives the settings name, the photo view dialog gives its own name
 * while open, and closing it gives back the settings name. A logged event carries category, action
 * and label in &ec, &ea and &el, together with the screen it happened on. GoogleAnalytics runs as
 * a dry run here.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.preferences.AgakatPreferenceFragment;
import com.evneza.app.server.AgakatServer;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * Each screen shown is counted under its name, a dialog over it counts under its own name until
 * it closes, and events carry the screen they happen on.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnalyticsTest {

    private static Map<String, String> lastHit(Tracker tracker) {
        // The most recent hit. It is called only after a hit has been recorded, because an empty
        // list would give index -1.
        return tracker.hits.get(tracker.hits.size() - 1);
    }

    @Test
    public void screensDialogsAndEventsAreCountedUnderTheScreenShown() throws Exception {
        AgakatServer server = StartedApp.startServer();
        Device.locationOn();
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // The tracker is read from the analytics object by reflection.
        Tracker tracker = ReflectionHelpers.getField(feed.analytics, "tracker");
        // A set-up with a config of its own (this one) sends nothing.
        assertTrue(GoogleAnalytics.getInstance(feed).isDryRun());

        UiNavigator.showSettings(this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof AgakatPreferenceFragment);
        assertEquals("Настройки", lastHit(tracker).get("&cd"));

        UiNavigator.showPhotoView("1", "http://127.0.0.1:" + server.port() + "/files/p.jpg", null, this);
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment") != null);
        assertEquals("Просмотр фото", lastHit(tracker).get("&cd"));
        ((DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment")).dismiss();
        // Waits on the tracker's current screen value, which returns to the settings name once the
        // dialog is dismissed. The last hit is then checked as well.
        StartedApp.waitFor(() -> "Настройки".equals(tracker.get("&cd")));
        assertEquals("Настройки", lastHit(tracker).get("&cd"));

        feed.analytics.logEvent("Фоторайт", "Публикация", "Для всех");
        Map<String, String> event = lastHit(tracker);
        assertEquals("Фоторайт", event.get("&ec"));
        assertEquals("Публикация", event.get("&ea"));
        assertEquals("Для всех", event.get("&el"));
        // The event takes the screen current at that moment, settings, in &cd.
        assertEquals("Настройки", event.get("&cd"));
        server.stop();
    }
}
