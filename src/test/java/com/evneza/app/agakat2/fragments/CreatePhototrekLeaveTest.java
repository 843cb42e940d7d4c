/*
 * Checks leaving the trek editor, opened from the selection screen with one uploaded photo. A back
 * press first asks about unsaved data; dismissing the question keeps the editor, and confirming it
 * returns to the selection. Removing the trek from the menu and confirming instead goes to the
 * main screen, not back to the selection it came from.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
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
public class CreatePhototrekLeaveTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Answers yes to the question the screen shows last. */
    private static void yes(FeedActivity feed) {
        ScreenTestKit.settle();
        ShownDialogs.last(feed).getView().findViewById(R.id.button_positive).performClick();
        ScreenTestKit.settle();
    }

    @Test
    public void leavingAnUnsavedTrekAsksFirstAndRemovingItGoesBackPastTheSelection() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        // One public photo gives the selection screen a single tile, the count the wait below
        // looks for.
        Seeds.upload(server, Seeds.login(server, "ann@example.org", password), "Dunes", 56.95, 24.1, 0, true);
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        UiNavigator.showSelectPhotowrites(null, "mode_create_phototrek", new Phototrek());
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 1);
        // The link control moves from the selection to the editor.
        StartedApp.shown(feed).getView().findViewById(R.id.link).performClick();
        ScreenTestKit.shown(feed, CreatePhototrekFragment.class);

        feed.onBackPressed();
        ScreenTestKit.settle();
        assertEquals(feed.getString(R.string.common_alert_unsaved_data_message), ShownDialogs.message(feed));
        // Dismissing the question without answering it leaves the editor in place.
        ShownDialogs.last(feed).dismiss();
        ScreenTestKit.settle();
        assertTrue(StartedApp.shown(feed) instanceof CreatePhototrekFragment);
        feed.onBackPressed();
        yes(feed);
        ScreenTestKit.shown(feed, PhotowritesFeedFragment.class);

        StartedApp.shown(feed).getView().findViewById(R.id.link).performClick();
        ScreenTestKit.shown(feed, CreatePhototrekFragment.class);
        // The remove item from the options menu, confirmed with the same yes.
        shadowOf(feed).clickMenuItem(R.id.menu_phototreks_remove_phototrek);
        yes(feed);
        ScreenTestKit.shown(feed, MainScreenFragment.class);
    }
}
