/*
 * Opens a phototrek and checks that it shows only its own photowrites and its map. Ann uploads
 * three published photowrites and saves a trek named "Alps" that holds only the first two. The
 * first page of the trek pager should list exactly two photowrites, the second page should be a
 * PhototrekMapFragment, and the trek name should appear on screen.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.map.PhototrekMapFragment;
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
public class PhototrekScreenTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTrekOpensWithItsPhotowritesAndItsMap() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        String first = ScreenTestKit.upload(server, ann, "title", "Start", "publish", "1", "location", "55.7,37.5");
        String second = ScreenTestKit.upload(server, ann, "title", "Summit", "publish", "1", "location", "55.8,37.6");
        // This upload has no location and is not in the trek, so the trek's feed must still hold
        // two items.
        ScreenTestKit.upload(server, ann, "title", "Elsewhere", "publish", "1");
        // The trek's photowrites are given as comma-separated ids.
        String trek = call(server, "trek/save", "token=" + ann + "&name=Alps&publish=1&photos=" + first + "," + second)
                .getJSONObject("data").getString("id");

        UiNavigator.showPhototrekDetailsById(trek, null);
        PhototrekPagerFragment pager = ScreenTestKit.shown(feed, PhototrekPagerFragment.class);
        // The pager's first page is a photowrites feed. Its FilterableFeed fills after the screen
        // opens, hence the wait before the count is asserted.
        FilterableFeed photos = ((PhotowritesFeedFragment) pager.pagerAdapter.fragments.get(0)).getFeed();
        StartedApp.waitFor(() -> photos.size() == 2);

        assertEquals(2, photos.size());
        assertTrue(pager.pagerAdapter.fragments.get(1) instanceof PhototrekMapFragment);
        StartedApp.waitFor(() -> ScreenTestKit.texts(pager.getView()).contains("Alps"));
        // The joined screen text is also passed as the failure message, so a failing run shows
        // what was actually on screen.
        assertTrue(ScreenTestKit.texts(pager.getView()), ScreenTestKit.texts(pager.getView()).contains("Alps"));
    }
}
