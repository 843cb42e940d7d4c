/*
 * Checks who sees which phototreks. Bob has a published trek "Baltic coast" with one photo and an
 * unpublished "Draft route". Ann, after logging in through the app, saves an unpublished "My walk"
 * through a separate API session. The fourth page of the main pager must list only the published
 * trek. Bob's profile must lead to a list of his published treks whose row opens the trek, and
 * Ann's own trek list must include her draft.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.agakat2.fragments.PhototrekPagerFragment;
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
public class PhototrekListsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void trekListsShowPublishedTreksToOthersAndAllOwnOnes() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        String bobId = Seeds.call(server, "user/home", "token", bob).getJSONObject("auth_user_info").getString("id");
        String dunes = Seeds.upload(server, bob, "Dunes", 56.95, 24.1, 0, true);
        Seeds.call(server, "trek/save", "token", bob, "name", "Baltic coast", "publish", "1", "photos", dunes);
        Seeds.call(server, "trek/save", "token", bob, "name", "Draft route", "publish", "0");
        String password = StartedApp.signUp(server, "ann@example.org");
        // Ann's draft is saved right after this app login through a second token from Seeds.login,
        // outside the app's screens, so the app can only learn of it from the server.
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        // Ann starts a trek on her other phone.
        Seeds.call(server, "trek/save", "token", Seeds.login(server, "ann@example.org", password), "name", "My walk", "publish", "0");
        MainScreenFragment main = (MainScreenFragment) StartedApp.shown(feed);
        ((ViewPager) main.getView().findViewById(R.id.view_pager)).setCurrentItem(3);
        // Index 3 is the fourth page. Its fragment's view is read only after the pager has been
        // moved to that page.
        View all = main.pagerAdapter.getItem(3).getView();
        // Waiting for the published trek first makes the two null checks below mean "not listed"
        // rather than "not loaded yet".
        StartedApp.waitFor(() -> Seeds.text(all, "Baltic coast") != null);
        assertNotNull(Seeds.text(all, "Baltic coast"));
        assertNull(Seeds.text(all, "Draft route"));
        assertNull(Seeds.text(all, "My walk"));

        // Bob's profile counts his treks and lists those he published.
        UiNavigator.showUserProfileById(bobId, null);
        // The profile counts as loaded once a visible view's whole text is exactly "bob".
        // Seeds.text does not match substrings.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && Seeds.text(StartedApp.shown(feed).getView(), "bob") != null);
        StartedApp.shown(feed).getView().findViewById(R.id.user_treks_area).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof UserPhototreksFragment
                && Seeds.text(StartedApp.shown(feed).getView(), "Baltic coast") != null);
        View bobs = StartedApp.shown(feed).getView();
        assertNotNull(Seeds.text(bobs, "Baltic coast"));
        assertNull(Seeds.text(bobs, "Draft route"));
        ((View) Seeds.text(bobs, "Baltic coast").getParent()).performClick();
        // The tap above went to the title's parent view rather than to the title's TextView
        // itself.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekPagerFragment);
        assertTrue(StartedApp.shown(feed) instanceof PhototrekPagerFragment);

        // Listing the current user's own treks lands on OwnPhototreksPagerFragment, a different
        // screen from the UserPhototreksFragment used for Bob, and there the unpublished "My walk"
        // must appear.
        UiNavigator.showUserPhototreks(UserProfileManager.getCurrentUser(), null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof OwnPhototreksPagerFragment
                && Seeds.text(StartedApp.shown(feed).getView(), "My walk") != null);
        assertNotNull(Seeds.text(StartedApp.shown(feed).getView(), "My walk"));
    }
}
