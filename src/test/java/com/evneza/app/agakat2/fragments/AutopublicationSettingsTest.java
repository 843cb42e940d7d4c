/*
 * Checks the autopublication screen end to end. A user has two treks and a Facebook link, all made
 * through the server's web calls; she picks a trek and turns on the Facebook switch, and after she
 * leaves the screen those choices show in the server's record of her. The fields share the server
 * and the feed activity with the helpers: open and leave move into and out of the screen, picker
 * finds the trek list, and me reads her settings back with the web token. Reopening the screen and
 * removing the trek clears it on the server.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AutopublicationSettingsTest {

    private AgakatServer server;
    private FeedActivity feed;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Opens the screen through the navigator and waits until it is shown.
     */
    private void open() throws InterruptedException {
        UiNavigator.showPhotowritePublication(null);
        ScreenTestKit.shown(feed, AutopublicationSettingsFragment.class);
    }

    /**
     * A back press leaves the screen; the server is checked for the choices only after this step.
     */
    private void leave() {
        feed.onBackPressed();
        ScreenTestKit.settle();
    }

    /**
     * Searches the activity's fragments for the trek-picking dialog and returns its list, or null
     * while the dialog isn't added yet, which the polling after the trek click relies on.
     */
    private ListView picker() {
        for (Fragment fragment : feed.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof EditPhotowriteTreksDialogFragment) return fragment.getView().findViewById(R.id.list_view);
        }
        return null;
    }

    /**
     * Reads the user's own info with the given token; it is called again on each poll until the
     * server reflects the change.
     */
    private JSONObject me(String token) throws Exception {
        return Seeds.call(server, "user/home", "token", token).getJSONObject("auth_user_info");
    }

    @Test
    public void thePickedTrekAndTheFacebookSwitchReachTheServerOnLeaving() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        Device.token();
        // Her treks and her Facebook link, made on the web.
        String web = Seeds.login(server, "ann@example.org", password);
        Seeds.call(server, "trek/save", "token", web, "name", "Coast", "publish", "1");
        Seeds.call(server, "trek/save", "token", web, "name", "Draft", "publish", "0");
        Seeds.call(server, "social/add", "token", web, "social_network", "facebook", "social_token", "fb1");
        // Refreshes the app's copy of the profile and waits until it holds the Facebook link, so
        // the screen opens with the link already known to the app.
        UserProfileManager.refreshProfile();
        StartedApp.waitFor(() -> !UserProfileManager.getCurrentUser().getSocial().isEmpty());

        open();
        feed.findViewById(R.id.autopublication_phototrek).performClick();
        // The list fills in asynchronously and is awaited at three rows for the two treks; row 2
        // is the one the label then reads as Coast.
        StartedApp.waitFor(() -> picker() != null && picker().getCount() == 3);
        assertEquals(3, picker().getCount());
        picker().performItemClick(null, 2, 2);
        assertEquals("Coast", ((TextView) feed.findViewById(R.id.autopublication_phototrek)).getText().toString());
        CheckedTextView facebook = feed.findViewById(R.id.autopublication_facebook);
        assertTrue(facebook.isEnabled());
        facebook.performClick();
        leave();
        // The server catches up after leaving, so the setting is polled until it is present before
        // its name is checked.
        Seeds.waitFor(() -> !me(web).getJSONObject("settings").isNull("autopost_phototrek"));
        assertEquals("Coast", me(web).getJSONObject("settings").getJSONObject("autopost_phototrek").getString("name"));
        // The only linked network is the Facebook one added above, so it is entry 0; its photo
        // autoexport is what the switch turned on.
        assertTrue(me(web).getJSONArray("social").getJSONObject(0).getJSONObject("autoexport").getBoolean("photo"));

        open();
        assertEquals("Coast", ((TextView) feed.findViewById(R.id.autopublication_phototrek)).getText().toString());
        // Removing the trek and leaving again clears the setting on the server, which is awaited
        // the same way.
        feed.findViewById(R.id.autopublication_remove_phototrek).performClick();
        leave();
        Seeds.waitFor(() -> me(web).getJSONObject("settings").isNull("autopost_phototrek"));
        assertTrue(me(web).getJSONObject("settings").isNull("autopost_phototrek"));
    }
}
