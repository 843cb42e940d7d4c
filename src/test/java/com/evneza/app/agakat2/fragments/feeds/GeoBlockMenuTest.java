/*
 * Drives the geo-block menu of a feed card. Bob has three public photowrites: Pier and Harbour lie
 * 0.001 degrees apart, and Alps is far away. The last-photowrites feed is opened and its mode menu
 * item clicked twice, and the third entry of the card's menu must open a new feed holding only the
 * photowrites around Harbour. That feed's header names Harbour, and tapping its subtitle must lead
 * to SaveLocationFragment.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.agakatlocations.SaveLocationFragment;
import com.evneza.app.agakat2.fragments.feeds.headers.AroundPhotowriteHeaderHolder;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class GeoBlockMenuTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theGeoBlockMenuOpensTheFeedAroundThePhotoWhoseHeaderSavesThePlace() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        Seeds.upload(server, bob, "Alps", 46.5, 8.0, 0, true);
        Seeds.upload(server, bob, "Pier", 56.951, 24.101, 0, true);
        Seeds.upload(server, bob, "Harbour", 56.95, 24.1, 0, true);

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        UiNavigator.showLastPhotowritesFeed(null);
        // Waiting for all three titles means the list is complete before the mode switch, so the
        // first actions container found later belongs to the newest upload, Harbour.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 3);
        PhotowritesFeedFragment last = (PhotowritesFeedFragment) StartedApp.shown(feed);
        // The mode item is clicked twice. The test then relies only on a view with
        // R.id.actions_container appearing, which it waits for below.
        shadowOf(feed).clickMenuItem(R.id.menu_item_feed_mode);
        shadowOf(feed).clickMenuItem(R.id.menu_item_feed_mode);
        StartedApp.waitFor(() -> last.getView().findViewById(R.id.actions_container) != null);

        // The newest card is Harbour's; its geo block offers the feed around it.
        last.getView().findViewById(R.id.actions_container).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 2 with id 2 picks the third entry of the dialog's list. The wait that follows
        // treats any shown fragment other than last that lists two titles as the result.
        menu.getListView().performItemClick(null, 2, 2);
        StartedApp.waitFor(() -> StartedApp.shown(feed) != last
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 2);
        PhotowritesFeedFragment around = (PhotowritesFeedFragment) StartedApp.shown(feed);
        // Sets are compared because only membership matters. Alps must be left out, while the
        // order of Harbour and Pier is not checked.
        assertEquals(new HashSet<>(Arrays.asList("Harbour", "Pier")), new HashSet<>(Seeds.titles(around.getView())));
        AroundPhotowriteHeaderHolder header = (AroundPhotowriteHeaderHolder) around.fragmentHeader;
        assertEquals("Harbour", header.title.getText().toString());

        header.subtitle.performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof SaveLocationFragment);
        assertTrue(StartedApp.shown(feed) instanceof SaveLocationFragment);
    }
}
