/*
 * Runs under Robolectric. Bob uploads two photos, and Ann opens the latest-photos feed. Each press
 * of the mode menu item changes how that feed lays them out: first a 3-span grid without captions,
 * then a 1-span list with captions, then large cards with the actions block and the newest photo
 * first. The same GridLayoutManager is used throughout, with only its span count changing.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.GridLayoutManager;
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
public class FeedModesTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theModeButtonTurnsTheGridIntoTheListAndThenIntoLargeCards() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        Seeds.upload(server, bob, "Harbour", 56.95, 24.1, 0, true);
        Seeds.upload(server, bob, "Pier", 56.96, 24.2, 0, true);

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        UiNavigator.showLastPhotowritesFeed(null);
        // Waits until both titles are collected from the view before checking the first mode.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 2);
        PhotowritesFeedFragment last = (PhotowritesFeedFragment) StartedApp.shown(feed);
        // Three small tiles a row, without captions.
        assertEquals(3, ((GridLayoutManager) last.recyclerView.getLayoutManager()).getSpanCount());
        // In the grid mode no caption text is shown, so the title is not found.
        assertNull(Seeds.text(last.getView(), "Harbour"));

        shadowOf(feed).clickMenuItem(R.id.menu_item_feed_mode);
        // A list of rows, each with its caption.
        StartedApp.waitFor(() -> Seeds.text(last.getView(), "Harbour") != null && Seeds.text(last.getView(), "Pier") != null);
        assertEquals(1, ((GridLayoutManager) last.recyclerView.getLayoutManager()).getSpanCount());
        assertNotNull(Seeds.text(last.getView(), "Harbour"));
        assertNotNull(Seeds.text(last.getView(), "Pier"));
        // The list rows have no actions block, which separates this mode from the cards that come
        // next.
        assertNull(last.getView().findViewById(R.id.actions_container));

        shadowOf(feed).clickMenuItem(R.id.menu_item_feed_mode);
        // Large cards, the newest first, with the caption and the geo block.
        StartedApp.waitFor(() -> last.getView().findViewById(R.id.actions_container) != null);
        assertEquals(1, ((GridLayoutManager) last.recyclerView.getLayoutManager()).getSpanCount());
        // findViewById returns the first match in the tree, so this is the top card. Pier,
        // uploaded after Harbour, must come first.
        assertEquals("Pier", ((TextView) last.getView().findViewById(R.id.photowrite_caption)).getText().toString());
        assertNotNull(last.getView().findViewById(R.id.actions_container));
    }
}
