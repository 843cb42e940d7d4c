/*
 * Checks the screens that FeedActivity's UiNavigator callbacks open once their data has arrived. A
 * user's photowrites feed and subscribers list are loaded by id and titled with that user's name.
 * An unknown name still opens a feed screen with a fixed title. The own-location map opens, and
 * the analytics screen name switches to the photo viewer's while it is open and back when it is
 * dismissed. Each step waits for the screen it expects before checking its title.
 */
package com.evneza.app.agakat2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.map.IAmHereMapFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.UsersFeedFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Screens FeedActivity's callbacks open once what they need has come: a person's photowrites and
 * readers loaded by id, a name nobody has, the own spot on the map once location is permitted, and
 * the screen name the photo viewer hands back when it closes.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserScreensCallbacksTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Every screen checked here extends AgakatBaseFragment, so this cast holds for them.
     */
    private static String title(FeedActivity feed) {
        return ((AgakatBaseFragment) StartedApp.shown(feed)).getTitle();
    }

    @Test
    public void loadedPeopleAndPermissionsOpenTheirScreens() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        OtherUser bob = OtherUser.signUp(server, "bob@example.org");
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");

        UiNavigator.showPhotowriteFeedById(bob.id, this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        // The title is a string resource formatted with the user name "bob", which shows the
        // profile's data had arrived before the screen was titled.
        assertEquals(feed.getString(2131231531, "bob"), title(feed));

        UiNavigator.showSubscribersListById(bob.id, this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof UsersFeedFragment);
        assertEquals(feed.getString(2131231536, "bob"), title(feed));

        UiNavigator.showUserProfileByName("nobody", this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        // A name no account has still opens a photowrites screen, titled with a plain resource
        // string instead of a formatted one.
        assertEquals(feed.getString(2131231238), title(feed));

        // Location was switched on through Device.locationOn at the start, which is why this map
        // screen is expected to open.
        UiNavigator.showIAmHere(this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof IAmHereMapFragment);
        assertTrue(StartedApp.shown(feed) instanceof IAmHereMapFragment);

        // Remembers the current screen name so the test can check it is restored after the viewer
        // closes.
        String screen = feed.analytics.getScreenName();
        // The photo URL points at the test server's own files path on this run's port.
        UiNavigator.showPhotoView("1", "http://127.0.0.1:" + server.port() + "/files/p.jpg", null, this);
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment") != null);
        assertEquals("Просмотр фото", feed.analytics.getScreenName());
        ((DialogFragment) feed.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment")).dismiss();
        // Dismissing the viewer hands back the previous screen name, and that happens
        // asynchronously, hence the wait.
        StartedApp.waitFor(() -> screen.equals(feed.analytics.getScreenName()));
        assertEquals(screen, feed.analytics.getScreenName());
    }
}
