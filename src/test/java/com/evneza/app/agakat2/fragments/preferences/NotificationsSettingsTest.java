/*
 * Checks the notification settings screen. Turning off likes and push notices disables the choices
 * that need push but leaves email enabled. Leaving the screen saves the change, so the server then
 * reports likes and push off and comments and email still on. The h2000dp qualifier gives a tall
 * screen, so every preference is laid out and can be clicked by its title. Server state is read
 * through notices, which takes the notices object out of the user/home answer.
 */
package com.evneza.app.agakat2.fragments.preferences;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h2000dp")
public class NotificationsSettingsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void noticesTurnedOffAreSavedOnLeavingAndTheOthersStayOn() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();

        UiNavigator.showNotificationsSettings(null);
        ScreenTestKit.settle();
        NotificationsCenterSettingsFragment screen = ScreenTestKit.shown(feed, NotificationsCenterSettingsFragment.class);
        ScreenTestKit.click(screen.getView(), "Likes of photowrites");
        // Without push notices, what they would tell of can't be chosen.
        assertTrue(screen.findPreference("comments").isEnabled());
        ScreenTestKit.click(screen.getView(), "Push notifications");
        // comments and new_from_my_places can only be chosen with push on, so both must now be
        // disabled.
        assertFalse(screen.findPreference("comments").isEnabled() || screen.findPreference("new_from_my_places").isEnabled());
        assertTrue(screen.findPreference("email").isEnabled());
        // Settings are saved on leaving, so the server is polled only after going back. optBoolean
        // defaults to true, so a missing likes key counts as still on and the wait continues.
        UiNavigator.goBack(null);
        StartedApp.waitFor(() -> !notices(ann).optBoolean("likes", true));

        JSONObject notices = notices(ann);
        assertFalse(notices.toString(), notices.getBoolean("likes") || notices.getBoolean("push"));
        assertTrue(notices.toString(), notices.getBoolean("comments") && notices.getBoolean("email"));
    }

    private JSONObject notices(String token) {
        try {
            // Turns any failure, including a missing settings or notices object, into an
            // AssertionError, so the waitFor lambda can call this helper.
            return call(server, "user/home", "token=" + token).getJSONObject("auth_user_info").getJSONObject("settings").getJSONObject("notices");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
