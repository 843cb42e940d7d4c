/*
 * Drives the navigation bus end to end against the local test server and checks which fragment
 * FeedActivity shows after each route. The routes run in one sequence on one logged-in activity,
 * and later steps rely on earlier ones. The return step needs the `latest` feed fragment opened
 * first. The post link needs the new photo already loaded into DataStore by reshowing the feed.
 * Routes that reach the server are awaited with StartedApp.waitFor, because a single looper drain
 * is not enough for them. Outside apps and the gallery are checked through the intents the shadow
 * activity recorded.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.PhotoViewFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.server.AgakatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;
import org.robolectric.shadows.ShadowLooper;

/**
 * The navigation bus: UiNavigator posts a route, UINavigationNotificationsListener opens it on
 * FeedActivity. One route of each kind: a screen, a screen after a lookup on the server (reached by
 * a link to the site), the way back, an outside app, a post's details, a dialog.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NavigationTest {

    /**
     * Builds a view link to the local server's address and hands it to the running activity's
     * onNewIntent. That method is protected on Activity, so it is reached by reflection. The main
     * looper is then drained so the route posted for the link is handled.
     */
    private static void openLink(FeedActivity feed, AgakatServer server, String path) {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:" + server.port() + "/" + path));
        ReflectionHelpers.callInstanceMethod(feed, "onNewIntent", ClassParameter.from(Intent.class, link));
        ShadowLooper.idleMainLooper();
    }

    /**
     * Returns the user of a shown feed fragment, or null for any other screen. This tells a
     * profile apart from the not-found screen.
     */
    private static Author profileShown(FeedActivity feed) {
        Fragment shown = StartedApp.shown(feed);
        return shown instanceof PhotowritesFeedFragment ? ((PhotowritesFeedFragment) shown).user : null;
    }

    @Test
    public void routesOpenScreensLookupsLinksOutsideAppsAndDialogs() throws Exception {
        AgakatServer server = StartedApp.startServer();
        Device.locationOn();
        // Only `bob` is seeded on the server. The logged-in account is the one whose feed is
        // shown.
        String bob = Seed.account(server, "bob@example.org");
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");

        UiNavigator.showLastPhotowritesFeed(this);
        // The fragment found here is kept as `latest`, so the return step below can be checked by
        // identity.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        PhotowritesFeedFragment latest = (PhotowritesFeedFragment) StartedApp.shown(feed);
        assertEquals(feed.getString(R.string.title_new_photowrites), latest.getTitle());

        // The path is a user name, which needs a lookup on the server before the profile can open,
        // so the test polls rather than drains once.
        openLink(feed, server, "bob");
        StartedApp.waitFor(() -> profileShown(feed) != null);
        assertEquals("bob", profileShown(feed).getName());

        UiNavigator.goBack(this);
        // Going back must restore the same fragment instance, not a new feed, which is why
        // identity is compared.
        StartedApp.waitFor(() -> StartedApp.shown(feed) == latest);
        assertTrue(StartedApp.shown(feed) == latest);

        // A name nobody has gives the not-found screen.
        openLink(feed, server, "nobody");
        // The not-found screen is recognised only by being something other than `latest` that
        // holds no profile.
        StartedApp.waitFor(() -> StartedApp.shown(feed) != latest);
        assertNull(profileShown(feed));

        // This path opens an outside app, so nothing is shown in the activity. The store intent is
        // read from the activity's started-activity queue instead.
        openLink(feed, server, "apps");
        Intent store = shadowOf(feed).getNextStartedActivity();
        assertEquals("market://details?id=com.evneza.app.agakat2", store.getDataString());

        UiNavigator.selectAvatarFromGallery(this);
        ShadowLooper.idleMainLooper();
        // The gallery is started for a result. The test expects request code 9111 and a chooser
        // whose wrapped intent asks for any image type.
        ShadowActivity.IntentForResult gallery = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(9111, gallery.requestCode);
        assertEquals("image/*", ((Intent) gallery.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // A link to a post seen in a feed opens its details.
        String bridge = Seed.photo(server, bob, 55.75, 37.62, "Bridge");
        // Showing the feed again loads the newly seeded post. The link below is opened only after
        // that post is in DataStore.
        UiNavigator.showLastPhotowritesFeed(this);
        StartedApp.waitFor(() -> DataStore.findPhotowrite(bridge) != null);
        openLink(feed, server, "post/" + bridge);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);
        // The pager lays out its child pages only once its view is measured. Without this call the
        // child fragment list below would be empty.
        Seed.layOut(StartedApp.shown(feed).getView());
        Fragment page = StartedApp.shown(feed).getChildFragmentManager().getFragments().get(0);
        assertEquals(bridge, ((Photowrite) page.getArguments().getParcelable("photowrite_key")).getId());

        // The photo view opens as a fragment tagged with the class's simple name. The first lookup
        // uses a literal tag and the assertion uses the class name, so both must agree.
        UiNavigator.showPhotoView("1", "http://127.0.0.1:" + server.port() + "/files/p.jpg", null, this);
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("PhotoViewFragment") != null);
        assertNotNull(feed.getSupportFragmentManager().findFragmentByTag(PhotoViewFragment.class.getSimpleName()));
        server.stop();
    }
}
