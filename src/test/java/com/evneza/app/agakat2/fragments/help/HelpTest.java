/*
 * Checks that the legal row of the help screen opens a page whose HTML has its version placeholder
 * filled in. Ann is logged in through ScreenTestKit, the help main fragment is shown and the row
 * is clicked. The text fragment's WebView content is then read from its Robolectric shadow.
 */
package com.evneza.app.agakat2.fragments.help;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class HelpTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theLegalRowShowsTheLegalPageWithTheVersionFilledIn() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");

        UiNavigator.showHelp(null);
        ScreenTestKit.shown(feed, HelpMainFragment.class);
        feed.findViewById(R.id.help_legal).performClick();
        ScreenTestKit.shown(feed, HelpTextFragment.class);

        WebView page = (WebView) feed.findViewById(R.id.content_text_view);
        // The shadow records the last loadData call, so this reads the HTML the fragment passed
        // in, not rendered output.
        String html = shadowOf(page).getLastLoadData().data;
        // Both checks are needed: one that a page was loaded at all, and one that the template tag
        // was replaced.
        assertTrue(html, html.contains("<html") && !html.contains("{% version %}"));
    }
}
