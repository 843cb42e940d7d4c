/*
 * Drives the place menus against a local server. It clears ann's new-place notices from her own
 * places. On bob's place it checks that the edit item is absent and that subscribe, share and
 * author work. On ann's own place it checks that subscribe is absent and that edit leads to
 * removal. Server state is checked with Seed.says on API responses, and each UI step waits for the
 * fragment or response it expects, so the steps depend on each other's order.
 */
package com.evneza.app.agakat2.utils.menus;

import static com.evneza.app.agakat2.utils.Shown.confirm;
import static com.evneza.app.agakat2.utils.Shown.dialog;
import static com.evneza.app.agakat2.utils.Shown.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.OwnPlacesPagerFragment;
import com.evneza.app.agakat2.fragments.PlacePagerFragment;
import com.evneza.app.agakat2.fragments.ShareSocialFragment;
import com.evneza.app.agakat2.fragments.agakatlocations.SaveLocationFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The menus of places: marking one's own places viewed, subscribing to another's place, seeing
 * its author, sharing it, editing and removing one's own.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaceMenusTest {

    /**
     * Saves a place through place/save at the fixed point 55.75,37.62 with radius 200 and returns
     * the id field of the response.
     */
    private static String place(AgakatServer server, String token, String name) throws Exception {
        return Seed.field(StartedApp.call(server, "place/save", "token=" + token + "&name=" + name + "&location=55.75,37.62&radius=200", null), "id");
    }

    @Test
    public void placeMenusMarkViewedSubscribeShowAuthorShareEditAndRemove() throws Exception {
        AgakatServer server = StartedApp.startServer();
        Device.locationOn();
        String bob = Seed.account(server, "bob@example.org");
        String park = place(server, bob, "Park");
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        String ann = "token=" + Device.token();
        String home = place(server, Device.token(), "Home");
        Seed.photo(server, bob, 55.75, 37.62, "Next door");
        // bob's photo at the same point as both places makes user/home report places as 1 for ann
        // before the clear.
        assertTrue(Seed.says(server, "user/home", ann, "\"places\":1"));

        UiNavigator.showUserPlaces(UserProfileManager.getCurrentUser(), this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof OwnPlacesPagerFragment);
        shadowOf(feed).clickMenuItem(R.id.menu_place_clear_new);
        // Waits both for the server to report 0 and for the latest dialog to close, so the local
        // notices are read after the request finishes.
        StartedApp.waitFor(() -> Seed.says(server, "user/home", ann, "\"places\":0") && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, UserProfileManager.getCurrentUser().getNotices().places);

        UiNavigator.showPlaceFeed(park, true, this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PlacePagerFragment);
        // Another's place is followed, not edited.
        ShadowLooper.idleMainLooper();
        // The toolbar is found by its raw id after the main looper has run, so the menu reflects
        // whose place is shown.
        Menu menu = ((Toolbar) feed.findViewById(2131755362)).getMenu();
        assertNull(menu.findItem(R.id.menu_edit_place));
        shadowOf(feed).clickMenuItem(R.id.menu_place_subscribe);
        // Waits for the server to report the subscription; the assert then confirms it.
        StartedApp.waitFor(() -> Seed.says(server, "place/feed", ann + "&id=" + park, "\"subscribed_to_comments\":true"));
        assertTrue(Seed.says(server, "place/feed", ann + "&id=" + park, "\"subscribed_to_comments\":true"));
        // Share opens ShareSocialFragment; going back must land on the place pager again for the
        // next item.
        shadowOf(feed).clickMenuItem(R.id.menu_share_place);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof ShareSocialFragment);
        UiNavigator.goBack(this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PlacePagerFragment);
        // The profile item opens the feed of the place's author, bob.
        shadowOf(feed).clickMenuItem(R.id.menu_profile);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        assertEquals("bob", ((PhotowritesFeedFragment) StartedApp.shown(feed)).user.getName());

        UiNavigator.showPlaceFeed(home, true, this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PlacePagerFragment);
        // One's own place is edited, not followed.
        ShadowLooper.idleMainLooper();
        menu = ((Toolbar) feed.findViewById(2131755362)).getMenu();
        assertNull(menu.findItem(R.id.menu_place_subscribe));
        // The edit item is run through the toolbar menu directly and must open
        // SaveLocationFragment.
        menu.performIdentifierAction(R.id.menu_edit_place, 0);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof SaveLocationFragment);
        shadowOf(feed).clickMenuItem(R.id.menu_place_remove);
        // Removal asks for confirmation first; the hiding notice then reports the deletion and
        // place/feed answers 404.
        confirm(dialog(feed, "NotifyUserWithConfirm", null));
        assertEquals(feed.getString(R.string.text_place_deleted), text(dialog(feed, "NotifyUserAndHide", null), "message"));
        assertTrue(Seed.says(server, "place/feed", ann + "&id=" + home, "\"code\":404"));
        // After removal the app shows bob's feed, opened earlier, and not the removed place's
        // screen.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        assertEquals("bob", ((PhotowritesFeedFragment) StartedApp.shown(feed)).user.getName());
        server.stop();
    }
}
