/*
 * Checks that ticking one privacy option and leaving the privacy settings screen stores it on the
 * server, where user/home lists it under enable_private. The tall h2000dp screen lets the option
 * be clicked by its title.
 */
package com.evneza.app.agakat2.fragments.preferences;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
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
public class PrivacySettingsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aCheckedPrivacyFlagIsSavedOnLeaving() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();

        UiNavigator.showPrivacySettings(null);
        ScreenTestKit.settle();
        ScreenTestKit.click(ScreenTestKit.shown(feed, PrivacySettingsFragment.class).getView(), "Where I live");
        UiNavigator.goBack(null);
        // An empty array renders as [] with length 2, so a length over 2 means at least one flag
        // has been saved.
        StartedApp.waitFor(() -> privacy(ann).length() > 2);

        // Exactly one flag, liveplace, is expected, since only one option was clicked.
        assertEquals("[\"liveplace\"]", privacy(ann));
    }

    /**
     * Returns the enable_private array as its JSON text, so callers can compare it with a literal
     * or check its length.
     */
    private String privacy(String token) {
        try {
            return call(server, "user/home", "token=" + token).getJSONObject("auth_user_info").getJSONArray("enable_private").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
