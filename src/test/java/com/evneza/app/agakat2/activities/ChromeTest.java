/*
 * Walks FeedActivity's chrome in one logged-in session. It checks the navigation button and the
 * back key against the drawer at the root, and an upward drag that pushes the toolbar out through
 * its top margin. It steps below the root and back, with the margin reset, and ends with the
 * double back press that finishes the activity. Every drawer check goes through drawerOpen, which
 * also advances time.
 */
package com.evneza.app.agakat2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.ViewGroup;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.agakat2.fragments.WebViewFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The toolbar's navigation button and the back key: the drawer at the root, one step back below
 * it, and leaving the app only on a second back press.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ChromeTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Lets the drawer's slide run its course (no frames are drawn here, so the slide is stepped as a frame would). */
    private static boolean drawerOpen(FeedActivity feed) {
        // One second of looper time covers the slide. computeScroll then applies the position a
        // drawn frame would, and the last idle runs whatever that step posted.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        feed.navigationDrawer.drawerLayout.computeScroll();
        ShadowLooper.idleMainLooper();
        return feed.navigationDrawer.drawerLayout.isDrawerOpen(feed.navigationDrawer.drawerView);
    }

    @Test
    public void navigationButtonAndBackKeyWalkTheScreens() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");

        // At the root the navigation button opens the drawer, and back closes it first.
        feed.findViewById(2131755363).performClick();
        assertTrue(drawerOpen(feed));
        // With the drawer open, back only closes the drawer; the main screen stays.
        feed.onBackPressed();
        assertFalse(drawerOpen(feed));
        assertTrue(StartedApp.shown(feed) instanceof MainScreenFragment);

        // A finger moving up slides the toolbar away with it, no further than its height.
        ViewGroup.MarginLayoutParams bar = (ViewGroup.MarginLayoutParams) feed.toolbar.getLayoutParams();
        // Down at y 500, then a move to 480, is a 20 pixel drag upward, which takes the top margin
        // from 0 to -20.
        feed.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 200, 500, 0));
        feed.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 200, 480, 0));
        assertEquals(-20, bar.topMargin);
        // From 480 to 100 is another 380 pixels, more than the toolbar's height, so the margin
        // stops at minus that height. The height check below confirms the first step of 20 was not
        // already clamped.
        feed.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_MOVE, 200, 100, 0));
        assertEquals(-feed.toolbar.getHeight(), bar.topMargin);
        assertTrue(feed.toolbar.getHeight() > 20);

        // Below the root it steps back, and the next screen gets the toolbar back in place.
        UiNavigator.showLink("https://example.org/about", this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof WebViewFragment);
        assertFalse(feed.isAtRootLevel());
        feed.findViewById(2131755363).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof MainScreenFragment);
        assertTrue(StartedApp.shown(feed) instanceof MainScreenFragment);
        // After stepping back, the drawer must still be closed, and the margin left at minus the
        // height by the drag must be 0 again.
        assertFalse(drawerOpen(feed));
        assertEquals(0, ((ViewGroup.MarginLayoutParams) feed.toolbar.getLayoutParams()).topMargin);

        // On the last screen the first back press only warns; the second one leaves.
        feed.onBackPressed();
        // The toast may come from posted work, hence the wait. Its text must equal the app string
        // resource read from feed.
        StartedApp.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(feed.getString(2131230872), ShadowToast.getTextOfLatestToast());
        assertFalse(feed.isFinishing());
        feed.onBackPressed();
        // The finish may also come through posted work, so it is polled before the check.
        StartedApp.waitUntilFinishing(feed);
        assertTrue(feed.isFinishing());
    }
}
