/*
 * Checks that a follow the server refuses leaves no trace in the app. Bob's account exists when
 * Ann opens his profile but is deleted before she taps follow, so the follow call fails. The test
 * then expects the button label, the shown follower count and Ann's own following counter all back
 * at their unfollowed values.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class FollowFailureTest {

    /**
     * The test starts this itself, so stopServer stops whatever server it started and the next
     * test begins with a fresh one.
     */
    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aFollowTheServerRefusesIsRolledBackOnTheProfile() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "bob@example.org");
        // Bob's session comes from a separate login through the API. The deletion call below needs
        // that token together with his password.
        String bob = Seeds.login(server, "bob@example.org", password);
        String bobId = Seeds.call(server, "user/home", "token", bob).getJSONObject("auth_user_info").getString("id");

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        UiNavigator.showUserProfileById(bobId, null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        View profile = StartedApp.shown(feed).getView();
        // Bob leaves before Ann taps follow.
        Seeds.call(server, "user/delete", "token", bob, "password", password, "confirmation", "bob");

        TextView follow = (TextView) profile.findViewById(R.id.signfor_button);
        follow.performClick();
        // The wait ends only once the label reads "Follow" again, so whatever state the tap showed
        // first must be undone after the refusal.
        StartedApp.waitFor(() -> "Follow".equals(follow.getText().toString()));
        assertEquals("Follow", follow.getText().toString());
        assertEquals("0", ((TextView) profile.findViewById(R.id.user_followers_count)).getText().toString());
        assertEquals(0, UserProfileManager.getCurrentUser().getCounter().getFollowing());
    }
}
