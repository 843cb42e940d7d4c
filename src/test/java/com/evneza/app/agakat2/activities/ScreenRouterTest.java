/*
 * Checks how FeedActivity's back stack changes as screens are requested through UiNavigator.
 * Logged out, a link request leaves the authorization screen in place. After login, the main
 * screen is the single stack entry, and a profile and then a web page are pushed over it. A second
 * link replaces the page, keeping the count at 3. Finally the dialogs list clears the stack down
 * to one entry.
 */
package com.evneza.app.agakat2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.AuthorizationFragment;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.agakat2.fragments.WebViewFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.messages.DialogsListFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Screens requested through UiNavigator reach FeedActivity's container: pushed on the back stack,
 * a screen of the same type replacing the shown one, root screens clearing the stack; logged out,
 * only the authorization screen is shown.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ScreenRouterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void requestedScreensArePushedReplacedAndRooted() throws Exception {
        server = StartedApp.startServer();
        // The other account exists before login so that its profile can be loaded by id further
        // down.
        OtherUser bob = OtherUser.signUp(server, "bob@example.org");
        Device.locationOn();
        // Logged out, every screen but the authorization is refused.
        String password = StartedApp.signUp(server, "ann@example.org");
        final FeedActivity start = StartedApp.openFeed();
        UiNavigator.showLink("https://example.org/about", this);
        // The wait only gives the link request time to act. The assertion after it is what checks
        // that the authorization screen is still shown.
        StartedApp.waitFor(() -> !(StartedApp.shown(start) instanceof AuthorizationFragment));
        assertTrue(StartedApp.shown(start) instanceof AuthorizationFragment);

        // login hands back the activity the test uses from here on.
        final FeedActivity feed = StartedApp.login(start, "ann@example.org", password);
        assertTrue(StartedApp.shown(feed) instanceof MainScreenFragment);
        // The main screen is the only entry, which is the baseline for the counts of 2 and 3
        // below.
        assertEquals(1, feed.getSupportFragmentManager().getBackStackEntryCount());

        // Bob's profile, loaded from the server, is pushed over the main screen.
        UiNavigator.showUserProfileById(bob.id, this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        PhotowritesFeedFragment profile = (PhotowritesFeedFragment) StartedApp.shown(feed);
        assertEquals(bob.id, profile.user.getId());
        assertEquals("bob", profile.getTitle());
        // The profile is pushed, so the count goes from 1 to 2.
        assertEquals(2, feed.getSupportFragmentManager().getBackStackEntryCount());

        // A link opens inside the app, over the profile.
        UiNavigator.showLink("https://example.org/about", this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof WebViewFragment);
        final AgakatBaseFragment page = (AgakatBaseFragment) StartedApp.shown(feed);
        assertEquals("https://example.org/about", page.getTitle());
        assertEquals(3, feed.getSupportFragmentManager().getBackStackEntryCount());

        // A screen of the shown type replaces it rather than stacking on it.
        UiNavigator.showLink("https://example.org/help", this);
        // The new page has the same type as the shown one, so the wait is on the instance
        // changing, not on the type.
        StartedApp.waitFor(() -> StartedApp.shown(feed) != page);
        assertEquals("https://example.org/help", ((AgakatBaseFragment) StartedApp.shown(feed)).getTitle());
        // Still 3 entries: the new page took the old page's place instead of adding an entry.
        assertEquals(3, feed.getSupportFragmentManager().getBackStackEntryCount());

        // The dialogs list is a root screen: the stack is cleared under it.
        UiNavigator.showPrivateDialogList(this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof DialogsListFragment);
        assertEquals(1, feed.getSupportFragmentManager().getBackStackEntryCount());
        // The count of 1 and isAtRootLevel together show that the root screen dropped the profile
        // and the page.
        assertTrue(feed.isAtRootLevel());
    }
}
