/*
 * Drives a logged-in FeedActivity against a locally started AgakatServer through several menus in
 * one sequence. It filters the followed-users list, opens the notifications settings, and uses the
 * global search box. It also uses the create menu of the treks screen and the help and search
 * items of the photowrite picker. Loading is asynchronous, so each step waits with
 * StartedApp.waitFor until the expected fragment or counter appears. State carries between steps
 * (the follows, the seeded photo), so the order matters.
 */
package com.evneza.app.agakat2.utils.menus;

import static com.evneza.app.agakat2.utils.Shown.dialog;
import static com.evneza.app.agakat2.utils.Shown.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.hardware.Camera;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.CameraFragment;
import com.evneza.app.agakat2.fragments.GlobalSearchPagerFragment;
import com.evneza.app.agakat2.fragments.SearchPhotowritesForPhototrekFragment;
import com.evneza.app.agakat2.fragments.agakatlocations.SaveLocationFragment;
import com.evneza.app.agakat2.fragments.feeds.OwnPhototreksPagerFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.UsersFeedFragment;
import com.evneza.app.agakat2.fragments.notice.NotificationsPagerFragment;
import com.evneza.app.agakat2.fragments.preferences.NotificationsCenterSettingsFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

/**
 * The menus of lists and searches: filtering a users list, searching the whole site, the
 * notifications' settings, creating content, the help and search of the photowrite picker.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ListMenusTest {

    /**
     * Finds the toolbar by its raw id and returns the action view of its search item, which the
     * test drives with setQuery.
     */
    private static SearchView searchBox(FeedActivity feed) {
        return (SearchView) ((Toolbar) feed.findViewById(2131755362)).getMenu().findItem(R.id.menu_item_search_search).getActionView();
    }

    /**
     * Waits until the fragment shown in feed is of the given type, then returns it cast to that
     * type.
     */
    private static <T extends Fragment> T shown(FeedActivity feed, Class<T> type) throws InterruptedException {
        StartedApp.waitFor(() -> type.isInstance(StartedApp.shown(feed)));
        return type.cast(StartedApp.shown(feed));
    }

    /** The dialog the create menu of a page of the treks screen shows on that page. */
    private static Fragment noPhotowrites(Fragment treks) {
        // The dialog is added to a page's own child fragments, not to the pager, so each page is
        // searched; only a dialog whose view exists counts, and null means none is shown yet.
        for (Fragment page : treks.getChildFragmentManager().getFragments()) {
            Fragment dialog = page.getChildFragmentManager().findFragmentByTag("CreatePhototrekNoPhotowritesDialog");
            if (dialog != null && dialog.getView() != null) return dialog;
        }
        return null;
    }

    /** Taps a row of the create menu's list. */
    private static void create(FeedActivity feed, int row) {
        // Opens the create menu, then clicks the given row in the latest dialog's list; row 0
        // starts a trek and row 2 a new place.
        shadowOf(feed).clickMenuItem(R.id.menu_item_create_content);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, row, row);
    }

    @Test
    public void listMenusFilterSearchOpenSettingsCreateAndHelp() throws Exception {
        AgakatServer server = StartedApp.startServer();
        shadowOf(Device.locationOn()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Registers one camera with the shadow device, alongside the granted permissions, before
        // the step that ends on CameraFragment.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        String bob = Seed.userId(server, Seed.account(server, "bob@example.org"));
        String carl = Seed.userId(server, Seed.account(server, "carl@example.org"));
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        String ann = Device.token();
        // ann follows bob and carl through the server directly; the refresh and the wait for a
        // following count of 2 make sure the list will load both.
        StartedApp.call(server, "user/subscribe", "token=" + ann + "&user_id=" + bob, null);
        StartedApp.call(server, "user/subscribe", "token=" + ann + "&user_id=" + carl, null);
        UserProfileManager.refreshProfile();
        StartedApp.waitFor(() -> UserProfileManager.getCurrentUser().getCounter().getFollowing() == 2);

        UiNavigator.showPhotowritersList(UserProfileManager.getCurrentUser(), this);
        UsersFeedFragment followed = shown(feed, UsersFeedFragment.class);
        StartedApp.waitFor(() -> followed.getFeed().size() == 2);
        // With submit false the query only filters the loaded list; "ca" matches carl alone,
        // leaving one row.
        searchBox(feed).setQuery("ca", false);
        assertEquals(1, followed.getFeed().size());

        UiNavigator.showNotifications(this);
        shown(feed, NotificationsPagerFragment.class);
        shadowOf(feed).clickMenuItem(R.id.menu_notifications_settings);
        shown(feed, NotificationsCenterSettingsFragment.class);

        // A search of fewer than three letters is not sent.
        UiNavigator.showGlobalSearchAll("carl", this);
        GlobalSearchPagerFragment carls = shown(feed, GlobalSearchPagerFragment.class);
        // A submitted two-letter query leaves the same fragment shown; "bob" replaces it with a
        // new one whose query_argument is bob.
        searchBox(feed).setQuery("bo", true);
        assertTrue(StartedApp.shown(feed) == carls);
        searchBox(feed).setQuery("bob", true);
        StartedApp.waitFor(() -> StartedApp.shown(feed) != carls);
        assertEquals("bob", StartedApp.shown(feed).getArguments().getString("query_argument"));

        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        // The last known passive location is what the new-place screen below is expected to start
        // from.
        shadowOf((LocationManager) feed.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
        UiNavigator.showUserPhototreks(UserProfileManager.getCurrentUser(), this);
        OwnPhototreksPagerFragment treks = shown(feed, OwnPhototreksPagerFragment.class);
        // Row 2 opens SaveLocationFragment with a Place at the location set above.
        create(feed, 2);
        // A new place where the user is.
        assertEquals(55.75, ((Place) shown(feed, SaveLocationFragment.class).getArguments().getSerializable("agakat_location_key")).getLatitude(), 1e-9);
        UiNavigator.goBack(this);
        shown(feed, OwnPhototreksPagerFragment.class);
        // With no published photowrite, a trek can't be made: the camera is offered instead.
        create(feed, 0);
        // The dialog is looked up on the treks pager's pages; its button leads to the camera.
        StartedApp.waitFor(() -> noPhotowrites(treks) != null);
        noPhotowrites(treks).getView().findViewById(R.id.button).performClick();
        shown(feed, CameraFragment.class);

        // Seeds one photo for ann and waits for the published count of 1 before reopening the
        // treks screen, so row 0 now behaves differently.
        Seed.photo(server, ann, 55.75, 37.62, "Bridge");
        UserProfileManager.refreshProfile();
        StartedApp.waitFor(() -> UserProfileManager.getCurrentUser().getCounter().getPublishedPhotos() == 1);
        UiNavigator.showUserPhototreks(UserProfileManager.getCurrentUser(), this);
        shown(feed, OwnPhototreksPagerFragment.class);
        // Row 0 now opens the picker of ann's photowrites not yet in a trek, marked by
        // special_group.
        create(feed, 0);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && "own_photowrites_except_phototrek".equals(StartedApp.shown(feed).getArguments().getString("special_group")));
        // The fragment tagged NotifyUser before help is tapped, possibly null, is passed to dialog
        // as the one already there.
        Fragment intro = feed.getSupportFragmentManager().findFragmentByTag("NotifyUser");
        shadowOf(feed).clickMenuItem(R.id.menu_item_help);
        AgakatDialogFragment help = dialog(feed, "NotifyUser", intro);
        assertEquals(feed.getString(R.string.raw_add_help), text(help, "title"));
        assertEquals(feed.getString(R.string.help_add_text), text(help, "message"));
        help.dismiss();
        shadowOf(feed).clickMenuItem(R.id.menu_search_photowrites);
        shown(feed, SearchPhotowritesForPhototrekFragment.class);
        // Stopped at the end of the sequence; a failed assertion leaves it running.
        server.stop();
    }
}
