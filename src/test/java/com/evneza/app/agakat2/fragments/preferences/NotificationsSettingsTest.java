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
    public void aNoticeTurnedOffIsSavedOnLeavingAndTheOthersStayOn() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();

        UiNavigator.showNotificationsSettings(null);
        ScreenTestKit.settle();
        ScreenTestKit.click(ScreenTestKit.shown(feed, NotificationsCenterSettingsFragment.class).getView(), "Likes of photowrites");
        UiNavigator.goBack(null);
        StartedApp.waitFor(() -> !notices(ann).optBoolean("likes", true));

        JSONObject notices = notices(ann);
        assertFalse(notices.toString(), notices.getBoolean("likes"));
        assertTrue(notices.toString(), notices.getBoolean("comments") && notices.getBoolean("email") && notices.getBoolean("push"));
    }

    private JSONObject notices(String token) {
        try {
            return call(server, "user/home", "token=" + token).getJSONObject("auth_user_info").getJSONObject("settings").getJSONObject("notices");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
