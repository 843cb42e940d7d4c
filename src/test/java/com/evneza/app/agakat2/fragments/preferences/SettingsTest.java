/*
 * Drives the settings screen of a logged-in app on a 2000 dp tall screen configuration. A tap on
 * the save-photos row must store false under pref_save_photos in the default shared preferences. A
 * tap on the notifications row must then bring up the notifications settings screen. The server is
 * started inside the test and stopped after it.
 */
package com.evneza.app.agakat2.fragments.preferences;

import static org.junit.Assert.assertFalse;

import android.preference.PreferenceManager;
import android.view.View;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h2000dp")
public class SettingsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aSettingIsSavedUnderItsKeyAndARowOpensItsScreen() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");

        UiNavigator.showSettings(null);
        ScreenTestKit.settle();
        View screen = ScreenTestKit.shown(feed, AgakatPreferenceFragment.class).getView();
        ScreenTestKit.click(screen, "Save photos to the gallery");
        // The read falls back to true, so getting false proves that the tap wrote the key, not
        // merely that the key is absent.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(feed).getBoolean("pref_save_photos", true));

        ScreenTestKit.click(screen, "Notifications");
        // shown is called only to find that fragment on the feed; its result is not kept.
        ScreenTestKit.shown(feed, NotificationsCenterSettingsFragment.class);
    }
}
