/*
 * Checks which tab the own-photos pager opens on. The user has one published photo and no
 * unpublished ones, so the pager must start on the published tab, with the counts zero and one
 * shown in the tab labels. The account and its upload are made through the server before the user
 * signs in through the screens.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** With nothing kept for oneself but something published, the published tab opens first. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OwnPhotowritesPageTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void onlyPublishedPhotowritesOpenThePublishedTab() throws Exception {
        server = StartedApp.startServer();
        String password = StartedApp.signUp(server, "ann@example.org");
        // Logs in straight against the server with the email URL-encoded (%40 for the at sign) to
        // get a token for the upload.
        String ann = call(server, "auth/login", "email=ann%40example.org&password=" + password).getJSONObject("data").getString("token");
        ScreenTestKit.upload(server, ann, "title", "Sunrise", "publish", "1");
        // Location is switched on only now, before the UI login, so the app goes on past the
        // location check.
        ScreenTestKit.locationOn();
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);

        UiNavigator.showPhotowriteFeed("own_photowrites_feed", null, true);
        OwnPhotowritesPagerFragment pager = ScreenTestKit.shown(feed, OwnPhotowritesPagerFragment.class);
        ScreenTestKit.settle();
        // Index 1 is the published tab, chosen because the unpublished tab is empty.
        assertEquals(1, ((ViewPager) pager.getView().findViewById(R.id.view_pager)).getCurrentItem());
        String tabs = ScreenTestKit.texts(pager.getView());
        assertTrue(tabs, tabs.contains("UNPUBLISHED (0)|") && tabs.contains("PUBLISHED (1)|"));
    }
}
