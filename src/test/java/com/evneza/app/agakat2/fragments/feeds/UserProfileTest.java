/*
 * Drives another user's profile screen against a live test server: Bob is seeded with a name, a
 * place and two public photos, then Ann logs in and opens his profile by id. The test checks the
 * header, follows Bob through the UI and confirms the change both on screen and on the server.
 * Finally it opens his followers list.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserProfileTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reads a user's follower count straight from the server's user/profile response at
     * data.count.followers, so the check does not depend on the app's own state.
     */
    private int followers(String userId) throws Exception {
        return Seeds.call(server, "user/profile", "user_id", userId).getJSONObject("data").getJSONObject("count").getInt("followers");
    }

    @Test
    public void anotherUsersProfileShowsHimAndHisPhotosAndFollowingReachesTheServer() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        Seeds.call(server, "user/settings", "token", bob, "user_firstname", "Bob", "user_lastname", "Stone", "user_liveplace", "Riga");
        Seeds.upload(server, bob, "Harbour", 56.95, 24.1, 0, true);
        Seeds.upload(server, bob, "Dunes", 56.95, 24.1, 0, true);
        // Bob's id comes from auth_user_info in the user/home response, because
        // showUserProfileById needs an id, not a token.
        String bobId = Seeds.call(server, "user/home", "token", bob).getJSONObject("auth_user_info").getString("id");

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        UiNavigator.showUserProfileById(bobId, null);
        // Two titles mean both seeded photos have loaded, which the photo counter assertion below
        // relies on.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 2);
        View profile = StartedApp.shown(feed).getView();
        assertNotNull(Seeds.text(profile, "Bob Stone"));
        assertNotNull(Seeds.text(profile, "Riga"));
        assertEquals("2", ((TextView) profile.findViewById(R.id.user_photos_count)).getText().toString());

        TextView follow = (TextView) profile.findViewById(R.id.signfor_button);
        assertEquals("Follow", follow.getText().toString());
        follow.performClick();
        // The label and the counter change right after the click, before any server reply, so
        // these asserts check the screen alone; the server is polled separately below.
        assertEquals("Unfollow", follow.getText().toString());
        assertEquals("1", ((TextView) profile.findViewById(R.id.user_followers_count)).getText().toString());
        // Polled because the follow request reaches the server asynchronously.
        Seeds.waitFor(() -> followers(bobId) == 1);
        assertEquals(1, followers(bobId));

        // His followers counter lists Ann now.
        profile.findViewById(R.id.user_followers_area).performClick();
        // Waits for the users feed to show Ann, which proves the follower list reflects the follow
        // made above.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof UsersFeedFragment
                && Seeds.text(StartedApp.shown(feed).getView(), "ann") != null);
        assertNotNull(Seeds.text(StartedApp.shown(feed).getView(), "ann"));
    }
}
