/*
 * Runs the app in Robolectric against a server started inside the test and checks the unread
 * badges on the places pager's two tabs. Ann saves a place of her own, and bob saves and publishes
 * a park that ann then follows. Bob uploads three published photowrites: one at the centre of
 * ann's place and two inside his park. The first tab should then read "1" and the second "2". The
 * server is started in the test method and stopped after it by stopServer.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** Each places tab counts the new photowrites of its own places. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OwnPlacesBadgesTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTabsCountTheNewPhotowritesInMyPlacesAndThoseIFollow() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        String bob = StartedApp.token(server, "bob@example.org");
        // Ann's own place, with a 300 m radius around 55.75,37.62; the first of bob's uploads
        // falls exactly on this centre.
        call(server, "place/save", "token=" + ann + "&name=Home&location=55.75,37.62&radius=300");
        // The id comes from data.id of the reply and is needed both to publish the park and to
        // follow it.
        String park = call(server, "place/save", "token=" + bob + "&name=Park&location=55.7,37.5&radius=500").getJSONObject("data").getString("id");
        call(server, "place/publish", "token=" + bob + "&id=" + park);
        // value=1 makes ann follow bob's park, which should put it under the second tab.
        call(server, "place/subscribe", "token=" + ann + "&id=" + park + "&value=1");
        ScreenTestKit.upload(server, bob, "publish", "1", "location", "55.75,37.62");
        // Both of these uploads fall inside the park's 500 m radius: 0.0001 degrees of latitude is
        // roughly 11 m, so 55.7001,37.5001 is well within it.
        ScreenTestKit.upload(server, bob, "publish", "1", "location", "55.7,37.5");
        ScreenTestKit.upload(server, bob, "publish", "1", "location", "55.7001,37.5001");

        UiNavigator.showUserPlaces(UserProfileManager.getCurrentUser(), null);
        OwnPlacesPagerFragment pager = ScreenTestKit.shown(feed, OwnPlacesPagerFragment.class);
        // The first child of the tab layout holds one view per tab, so index 0 and index 1 below
        // are the two tabs.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) pager.getView().findViewById(R.id.tab_layout)).getChildAt(0);
        // The badges fill in after the screen opens, so the test waits for the larger count before
        // it asserts both.
        StartedApp.waitFor(() -> "2".equals(badge(tabs, 1)));
        assertEquals("1", badge(tabs, 0));
        assertEquals("2", badge(tabs, 1));
    }

    private static String badge(ViewGroup tabs, int index) {
        // Each tab view shows its count in its android.R.id.text2 view.
        return ((TextView) tabs.getChildAt(index).findViewById(android.R.id.text2)).getText().toString();
    }
}
