/*
 * Checks the two tabs of the own-photos pager: one for unpublished and one for published items,
 * each showing its count in the label and listing its items. Three photos are uploaded, one
 * published and two kept private. The feeds behind both tab fragments are then read directly and
 * polled until their loads finish.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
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
public class OwnPhotowritesTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theTabsCountAndListTheUnpublishedAndThePublished() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        // One upload is published and two are not, giving the counts 2 and 1 expected in the
        // labels.
        ScreenTestKit.upload(server, ann, "title", "Sunrise", "publish", "1");
        ScreenTestKit.upload(server, ann, "title", "Draft");
        ScreenTestKit.upload(server, ann, "title", "Sketch");

        UiNavigator.showPhotowriteFeed("own_photowrites_feed", null, true);
        OwnPhotowritesPagerFragment pager = ScreenTestKit.shown(feed, OwnPhotowritesPagerFragment.class);
        // Page 0 holds the unpublished feed and page 1 the published one; each feed is taken from
        // its tab's fragment.
        FilterableFeed unpublished = ((PhotowritesFeedFragment) pager.pagerAdapter.fragments.get(0)).getFeed();
        FilterableFeed published = ((PhotowritesFeedFragment) pager.pagerAdapter.fragments.get(1)).getFeed();
        // The wait covers both the feed's size and the label text, since the label updates after
        // the feed loads.
        StartedApp.waitFor(() -> unpublished.size() == 2 && ScreenTestKit.texts(pager.getView()).contains("(2)"));

        String tabs = ScreenTestKit.texts(pager.getView());
        assertTrue(tabs, tabs.contains("UNPUBLISHED (2)|") && tabs.contains("PUBLISHED (1)|"));
        // "Sketch", the later of the two unpublished uploads, is first in the list.
        assertEquals("Sketch", ((Photowrite) unpublished.get(0)).getTitle());
        // The published feed loads on its own, so it is waited for separately.
        StartedApp.waitFor(() -> published.size() == 1);
        assertEquals("Sunrise", ((Photowrite) published.get(0)).getTitle());
    }
}
