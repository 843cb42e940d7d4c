/*
 * Checks the tabs of the home screen as they follow the user's state. The "new" tab lists the
 * user's own entry. With nobody followed, the third tab offers popular users; after a follow it
 * becomes the followed user's photos. A new photo of theirs shows as a count on that tab, and Home
 * then opens that tab. The pager and tab strip are found once and kept in fields, and the helpers
 * use them to click tabs and let the page scroll settle.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.PopularUsersFragment;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainScreenTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Set once the main screen is shown and used by the tab and frame helpers.
     */
    private ViewPager pager;
    private ViewGroup tabs;

    /** Lets the pager scroll to its page, as the frames that draw it do. */
    private void frames() {
        // A second of looper time lets the click's work run; the pager is then stepped on by
        // computeScroll twice, with no drawing needed.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll();
        pager.computeScroll();
    }

    /**
     * Clicks the tab at position page in the strip and lets the pager reach it.
     */
    private void tab(int page) {
        tabs.getChildAt(page).performClick();
        frames();
    }

    /** The count on the third tab (the tabs are drawn anew on each change of the profile). */
    private TextView badge() {
        return tabs.getChildAt(2).findViewById(android.R.id.text2);
    }

    /** Home, from the drawer. */
    private void home() {
        // The null argument is passed on to the navigator as it stands.
        UiNavigator.showHomeScreen(null);
        frames();
    }

    @Test
    public void tabsFollowTheUserAndHomeLeadsToNewPhotosOfThoseHeFollows() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        // The other account's photo is uploaded before login and later appears in the
        // followed-users tab.
        Seeds.upload(server, bob, "Harbour", 56.95, 24.1, 0, true);

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        MainScreenFragment main = (MainScreenFragment) StartedApp.shown(feed);
        pager = main.getView().findViewById(R.id.view_pager);
        // The tab views are the children of the tab layout's first child.
        tabs = (ViewGroup) ((ViewGroup) main.getView().findViewById(R.id.tab_layout)).getChildAt(0);
        TextView title = feed.findViewById(R.id.toolbar).findViewById(R.id.activity_main_tab_title);
        assertEquals(4, tabs.getChildCount());

        tab(1);
        assertEquals(1, pager.getCurrentItem());
        assertEquals(feed.getString(R.string.tab_new), title.getText().toString());
        View all = main.pagerAdapter.getItem(1).getView();
        // The "new" page on tab 1 lists an entry showing the user's own login.
        StartedApp.waitFor(() -> Seeds.text(all, "ann@example.org") != null);
        assertNotNull(Seeds.text(all, "ann@example.org"));

        // Following nobody, the third tab offers popular photowriters; following one turns it
        // into their photos on the next Home.
        tab(2);
        PopularUsersFragment popular = (PopularUsersFragment) main.pagerAdapter.getItem(2);
        // The follow counts at once; a trek feed reply made before it would count it off again.
        StartedApp.waitFor(() -> Seeds.text(popular.getView(), "bob") != null
                && !DataStore.getPhototreksFeed("all_phototreks_feed").isRequestRunning());
        View row = Seeds.text(popular.getView(), "bob");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.user_follow).performClick();
        // The user's following count is polled until the follow has been applied.
        StartedApp.waitFor(() -> UserProfileManager.getCurrentUser().getCounter().getFollowing() == 1);

        // The third page is only replaced after going Home again; it then becomes the followed
        // user's photo feed with the one earlier photo.
        home();
        tab(2);
        StartedApp.waitFor(() -> main.pagerAdapter.getItem(2) instanceof PhotowritesFeedFragment
                && Seeds.titles(main.pagerAdapter.getItem(2).getView()).size() == 1);
        assertEquals(Arrays.asList("Harbour"), Seeds.titles(main.pagerAdapter.getItem(2).getView()));

        // A new photo of his shows as a badge on that tab, and Home opens it with the photo.
        Seeds.upload(server, bob, "Dunes", 56.95, 24.1, 0, true);
        tab(0);
        // A pull to refresh on the "new" page is what brings in the new photo, whose arrival sets
        // the badge on the third tab.
        Seeds.pull((SwipeRefreshLayout) main.pagerAdapter.getItem(1).getView().findViewById(R.id.swipe_refresh));
        StartedApp.waitFor(() -> badge().getVisibility() == View.VISIBLE);
        // One new photo makes the badge read "1".
        assertEquals("1", badge().getText().toString());
        // With a new photo counted, Home opens page 2 itself, with the newest photo "Dunes" at the
        // top.
        home();
        StartedApp.waitFor(() -> Seeds.titles(main.pagerAdapter.getItem(2).getView()).contains("Dunes"));
        assertEquals(2, pager.getCurrentItem());
        assertEquals("Dunes", Seeds.titles(main.pagerAdapter.getItem(2).getView()).get(0));

        // "All phototreks" opens the home screen anew on its last tab.
        UiNavigator.showAllPhototreks(null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) != main);
        // The newly shown home screen starts on page 3.
        assertEquals(3, ((ViewPager) StartedApp.shown(feed).getView().findViewById(R.id.view_pager)).getCurrentItem());
    }
}
