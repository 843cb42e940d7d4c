/*
 * Checks which navigation notification UiNavigator posts for a link or a photowrite, by observing
 * the posted notifications rather than opening screens. The @Before method registers one listener
 * under six route names, and every posted Notification is collected in `posted`. route() clears
 * that list, runs handleDeepLink with two site addresses, drains the main looper and checks that
 * exactly one route was posted for a handled link and none otherwise.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Which route UiNavigator posts for a link to the site and for a photowrite.
 */
@RunWith(RobolectricTestRunner.class)
public class UiNavigatorTest {

    /**
     * These two addresses are passed to handleDeepLink as the app's own sites. Links are matched
     * against them, not against any built-in host.
     */
    private static final Uri SITE = Uri.parse("https://app.example/");
    private static final Uri MOBILE_SITE = Uri.parse("https://m.app.example/");
    /**
     * Shared by the listener and the tests. It is cleared before each call whose posts are
     * counted.
     */
    private final List<Notification> posted = new ArrayList<>();

    @Before
    public void listen() {
        NotificationListener listener = posted::add;
        for (String name : new String[]{"transit_home_screen", "transit_to_link", "ntf_transit_user_profile_via_name",
                "ntf_transit_place_feed", "ntf_transit_phototrek_details", "ntf_transit_show_photowrite_preview"}) {
            NotificationCenter.addObserver(listener, name);
        }
    }

    /** The one route posted for the link, with its extras, or null when the link is not the app's. */
    private Bundle route(String link, String name) {
        posted.clear();
        boolean handled = UiNavigator.handleDeepLink(Uri.parse(link), SITE, MOBILE_SITE, this);
        ShadowLooper.idleMainLooper();
        // A handled link must post exactly one route, and an unhandled one none. This catches both
        // duplicates and silent drops.
        assertEquals(handled ? 1 : 0, posted.size());
        if (!handled) return null;
        assertEquals(name, posted.get(0).name);
        // A route with no extras yields an empty Bundle, so callers can read it without a null
        // check. For example, the home screen route is checked only by its name.
        return posted.get(0).extras == null ? new Bundle() : posted.get(0).extras;
    }

    @Test
    public void linksToEitherSiteOpenTheirScreen() {
        route("https://app.example/", "transit_home_screen");
        // The mobile site also matches over http, while the site was given as https. The user name
        // is taken from the single path segment.
        assertEquals("ann", route("http://m.app.example/ann", "ntf_transit_user_profile_via_name").getString("user_name"));
        assertEquals("market://details?id=com.evneza.app.agakat2", route("https://app.example/apps", "transit_to_link").getString("link"));
        // A place link is expected to carry its id as a string and to be marked as a user place.
        Bundle place = route("https://app.example/place/7", "ntf_transit_place_feed");
        assertEquals("7", place.getString("place_id"));
        assertTrue(place.getBoolean("user_place"));
        assertEquals("9", route("https://m.app.example/trek/9", "ntf_transit_phototrek_details").getString("phototrek_id"));
        assertEquals("5", route("https://app.example/post/5", "ntf_transit_show_photowrite_preview").getString("photowrite_id"));
    }

    @Test
    public void otherLinksAreLeftToTheCaller() {
        // Each is expected to be left unhandled: a foreign host, a non-web scheme, an unknown
        // path, and a known path with an extra segment.
        for (String link : new String[]{"https://other.example/ann", "ftp://app.example/ann", "https://app.example/photos/5",
                "https://app.example/post/5/comments"}) {
            // The link itself is the assertion message, so a failure names the offending link.
            assertEquals(link, null, route(link, null));
        }
    }

    @Test
    public void aPostedPhotowriteOpensByIdAndALocalOneAsItIs() {
        // A photowrite with an id opens by that id alone. The extras must not also carry the
        // object.
        Photowrite posted = new Photowrite();
        posted.setId("5");
        UiNavigator.showPhotowrite(posted, this);
        ShadowLooper.idleMainLooper();
        assertEquals("5", this.posted.get(0).extras.getString("photowrite_id"));
        assertFalse(this.posted.get(0).extras.containsKey("photowrite"));

        this.posted.clear();
        // A photowrite without an id but with a digest is passed as a whole Parcelable under
        // "photowrite".
        Photowrite local = new Photowrite();
        local.setDigest("d1");
        UiNavigator.showPhotowrite(local, this);
        ShadowLooper.idleMainLooper();
        assertEquals("d1", ((Photowrite) this.posted.get(0).extras.getParcelable("photowrite")).getDigest());
    }
}
