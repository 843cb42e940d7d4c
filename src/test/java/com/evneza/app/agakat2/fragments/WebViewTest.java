/*
 * Runs under Robolectric and opens the help screen's guides link, which must load the server's
 * help page in the web view fragment with JavaScript enabled. The share menu must offer that same
 * address. Back must first step through the page history and only then leave the fragment.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.help.HelpMainFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebViewTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aLinkOpensInTheBrowserScreenWhoseBackWalksThePages() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        // The address the guides link must load, built from the port of the server this test
        // started.
        String guides = "http://127.0.0.1:" + server.port() + "/help/mobile/android";

        UiNavigator.showHelp(null);
        ScreenTestKit.shown(feed, HelpMainFragment.class).getView().findViewById(R.id.help_guides).performClick();
        WebView page = ScreenTestKit.shown(feed, WebViewFragment.class).webView;
        assertEquals(guides, shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());

        shadowOf(feed).clickMenuItem(R.id.menu_item_action_share);
        // The share item starts a wrapping intent; the inner intent travels in EXTRA_INTENT and
        // carries the page address as its text.
        Intent share = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(guides, share.getStringExtra(Intent.EXTRA_TEXT));

        // A link followed inside the page: the engine keeps both pages in its history.
        shadowOf(page).pushEntryToHistory(guides);
        shadowOf(page).pushEntryToHistory(guides + "/more");
        feed.onBackPressed();
        ScreenTestKit.settle();
        assertEquals(1, shadowOf(page).getGoBackInvocations());
        assertTrue(StartedApp.shown(feed) instanceof WebViewFragment);
        feed.onBackPressed();
        ScreenTestKit.shown(feed, HelpMainFragment.class);
    }
}
