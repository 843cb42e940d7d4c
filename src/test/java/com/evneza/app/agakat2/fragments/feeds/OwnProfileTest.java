/*
 * Opens the signed-in user's own profile from the drawer and checks how it differs from someone
 * else's. There is no follow button, the stats section and the R.id.button view are shown, and a
 * setup button leads to EditOwnProfileFragment, which ScreenTestKit.shown checks.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.EditOwnProfileFragment;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OwnProfileTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theDrawerOpensTheOwnProfileWithItsCompletionCameraButtonAndEditing() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        feed.findViewById(R.id.drawer_username).performClick();
        // The profile counts as loaded once the setup button exists in the shown fragment's view.
        // The visibility checks below read that same view.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && StartedApp.shown(feed).getView().findViewById(R.id.profile_setup_button) != null);
        View profile = StartedApp.shown(feed).getView();
        // INVISIBLE rather than GONE is expected, so the follow button still keeps its place in
        // the layout on one's own profile.
        assertEquals(View.INVISIBLE, profile.findViewById(R.id.signfor_button).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.profile_stats_section).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.button).getVisibility());

        profile.findViewById(R.id.profile_setup_button).performClick();
        ScreenTestKit.shown(feed, EditOwnProfileFragment.class);
    }
}
