/*
 * Logs in a fresh account with location on, opens the own photowrite pager and finds the
 * empty-feed panel in its second page. It checks the panel's stub name and button label, then taps
 * the button and expects camera, audio and storage permissions to be requested. The panel helper
 * searches a fragment's view tree, because the panel can sit at any depth.
 */
package com.evneza.app.agakat2.widget;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.OwnPhotowritesPagerFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The panel an empty feed shows: with no published photowrites yet, the own published tab offers to
 * take the first one, and its button sets the camera going.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BackgroundInfoViewTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Depth-first search that checks the root itself first and returns the first panel met in
     * child order, or null when the tree holds none.
     */
    private static BackgroundInfoView panel(View root) {
        if (root instanceof BackgroundInfoView) return (BackgroundInfoView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                BackgroundInfoView found = panel(((ViewGroup) root).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void anEmptyOwnFeedOffersTheCamera() throws Exception {
        server = StartedApp.startServer();
        // Location is switched on before login.
        Device.locationOn();
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");

        UiNavigator.showPhotowriteFeed("own_photowrites_feed", this, false);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof OwnPhotowritesPagerFragment);
        OwnPhotowritesPagerFragment pager = (OwnPhotowritesPagerFragment) StartedApp.shown(feed);
        // Page 1 of the pager holds the published tab. The wait needs its view, a panel inside it,
        // and that panel shown, because each appears later than the last.
        StartedApp.waitFor(() -> pager.pagerAdapter.fragments.get(1).getView() != null
                && panel(pager.pagerAdapter.fragments.get(1).getView()) != null
                && panel(pager.pagerAdapter.fragments.get(1).getView()).isShown());
        BackgroundInfoView empty = panel(pager.pagerAdapter.fragments.get(1).getView());
        assertEquals("no_own_published_photowrites", empty.getEmptyFeedStub());
        // The label is compared with a string from the app's resources, read through the activity.
        assertEquals(feed.getString(2131231179), empty.button.getText().toString());

        empty.button.performClick();
        // The click's work is posted to the main looper; idling runs it so that the permission
        // request is recorded.
        ShadowLooper.idleMainLooper();
        // assertArrayEquals also checks the order in which the permissions are asked.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(feed).getLastRequestedPermission().requestedPermissions);
    }
}
