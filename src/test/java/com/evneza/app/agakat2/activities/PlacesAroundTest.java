package com.evneza.app.agakat2.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.PlacesAroundEmptyFragment;
import com.evneza.app.agakat2.fragments.PlacesAroundLocationPagerFragment;
import com.evneza.app.agakat2.fragments.WebViewFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Places around a spot, through FeedActivity's callbacks: a category's kinds of place, the places
 * of the kind picked, an empty screen for a kind with none, and a place's page on the web.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlacesAroundTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static AgakatDialogFragment categoryDialog(FeedActivity feed) {
        return (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("place_category_dialog");
    }

    /** Taps the row of the category dialog that shows the kind of place. */
    private static void pick(FeedActivity feed, String kind) {
        RecyclerView kinds = (RecyclerView) categoryDialog(feed).getCustomPanel().getChildAt(0);
        for (int i = 0; i < kinds.getChildCount(); i++) {
            View row = kinds.getChildAt(i);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, kind, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty() && kind.equals(((TextView) found.get(0)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + kind);
    }

    @Test
    public void kindsOfPlaceLeadToThePlacesAroundAndTheirPages() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        OtherUser bob = OtherUser.signUp(server, "bob@example.org");
        String cafe = bob.call("place/save", "name", "Cafe Pushkin", "location", "55.7500,37.6200", "radius", "50")
                .getJSONObject("data").getString("id");
        bob.call("place/publish", "id", cafe);
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        Location here = new Location("gps");
        here.setLatitude(55.7501);
        here.setLongitude(37.6201);

        UiNavigator.showPlaceCategoryDialog(null, "food", here, false, 500, this);
        StartedApp.waitFor(() -> categoryDialog(feed) != null);
        pick(feed, "Cafe");
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PlacesAroundLocationPagerFragment);
        assertTrue(StartedApp.shown(feed) instanceof PlacesAroundLocationPagerFragment);
        assertNull(categoryDialog(feed));

        UiNavigator.showPlaceCategoryDialog(null, "food", here, false, 500, this);
        StartedApp.waitFor(() -> categoryDialog(feed) != null);
        pick(feed, "Bar");
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PlacesAroundEmptyFragment);
        assertTrue(StartedApp.shown(feed) instanceof PlacesAroundEmptyFragment);

        UiNavigator.showGooglePlaceExternal(cafe, this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof WebViewFragment);
        assertEquals("http://127.0.0.1:" + server.port() + "/place/" + cafe, ((AgakatBaseFragment) StartedApp.shown(feed)).getTitle());
    }
}
