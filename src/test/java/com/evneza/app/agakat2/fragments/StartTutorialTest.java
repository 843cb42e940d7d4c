/*
 * Runs under Robolectric and checks that an account created through the feed's sign-up form sees
 * the intro pager once the app restarts. The pager's start button must stay disabled until the
 * last page is shown, and pressing it must lead to the main screen.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class StartTutorialTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewAccountSeesTheIntroWhoseLastPageStartsTheApp() throws Exception {
        server = StartedApp.startServer();
        ScreenTestKit.locationOn();
        FeedActivity feed = StartedApp.openFeed();
        // The toggle puts the form into account creation before the address is typed and
        // submitted. The test then waits for this activity to finish and continues with the one
        // returned by followRestart.
        feed.findViewById(R.id.btn_auth_toggle_mode).performClick();
        ((EditText) feed.findViewById(R.id.ui_auth_email_field)).setText("cat@example.org");
        feed.findViewById(R.id.btn_auth).performClick();
        StartedApp.waitUntilFinishing(feed);
        FeedActivity app = StartedApp.followRestart();

        StartTutorialFragment intro = ScreenTestKit.shown(app, StartTutorialFragment.class);
        assertFalse(intro.startButton.isEnabled());
        // getCount() - 1 is the index of the last page, for example 2 for a three-page adapter.
        // Jumping straight there is enough to enable the button.
        intro.viewPager.setCurrentItem(intro.viewPager.getAdapter().getCount() - 1);
        assertTrue(intro.startButton.isEnabled());
        intro.startButton.performClick();
        ScreenTestKit.shown(app, MainScreenFragment.class);
    }
}
