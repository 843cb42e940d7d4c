/*
 * Sets up a second account that saves a phototrek, logs a first account in through the UI, then
 * hands site URLs to FeedActivity as ACTION_VIEW intents. The first links go one after another to
 * the running activity through onNewIntent. The last one starts a new FeedActivity after the first
 * is closed, so both the running and the cold entry paths are covered.
 */
package com.evneza.app.agakat2.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.CameraFragment;
import com.evneza.app.agakat2.fragments.PhototrekPagerFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Links to the site opened from another app land on the screen they name: a phototrek, loaded
 * first, a profile, found by its name, and a post, also when the link starts the app.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EntryLinksTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** A browser hands the link to the running single-task activity. */
    private static void open(FeedActivity feed, String link) {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // onNewIntent is protected on Activity, so it is called reflectively, and the same
        // activity instance receives each link.
        ReflectionHelpers.callInstanceMethod(feed, "onNewIntent", ClassParameter.from(Intent.class, view));
    }

    @Test
    public void siteLinksOpenTheirScreens() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        OtherUser bob = OtherUser.signUp(server, "bob@example.org");
        // The other account saves the trek with publish and open set to 1. Its id, read from
        // data.id of the reply, builds the link below.
        String trek = bob.call("trek/save", "name", "Alps", "publish", "1", "open", "1").getJSONObject("data").getString("id");
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // Site links use the same root as the API, since writeConfig points every base URL at this
        // server.
        String site = "http://127.0.0.1:" + server.port() + "/";

        open(feed, site + "trek/" + trek);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekPagerFragment);
        // The pager receives the loaded phototrek as an argument, so the title shows the app
        // fetched it before showing the screen.
        Phototrek shown = StartedApp.shown(feed).getArguments().getParcelable("phototrek_key");
        assertEquals("Alps", shown.getTitle());

        // A link to a phototrek that is gone shows that it was not found.
        open(feed, site + "trek/999");
        // An unknown trek id falls back to a photowrites feed whose title must equal the app
        // string resource read from feed.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        assertEquals(feed.getString(2131231236), ((PhotowritesFeedFragment) StartedApp.shown(feed)).getTitle());
        // The camera opens over it.
        shadowOf(feed.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PhotowriteMakingFlowController.openDefaultCamera();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof CameraFragment);

        // A single path segment names a profile. The wait also needs the feed's user to be set,
        // because the fragment can appear before its user is found.
        open(feed, site + "bob");
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && ((PhotowritesFeedFragment) StartedApp.shown(feed)).user != null);
        assertEquals(bob.id, ((PhotowritesFeedFragment) StartedApp.shown(feed)).user.getId());

        // A post link that starts the app (logged in) opens that post.
        String post = Seeds.upload(server, bob.token, "Peak", 45.83, 6.86, 10, true);
        // Ends the running FeedActivity, so the next one starts fresh with the link as its launch
        // intent, without SplashActivity.
        StartedApp.close();
        FeedActivity started = Robolectric.buildActivity(FeedActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(site + "post/" + post))).setup().get();
        // The session outlives the close, so the new activity opens the post instead of the
        // authorization screen.
        StartedApp.waitFor(() -> StartedApp.shown(started) instanceof PublicationDetailsPagerFragment);
        Photowrite opened = StartedApp.shown(started).getArguments().getParcelable("publication_key");
        assertEquals(post, opened.getId());
    }
}
