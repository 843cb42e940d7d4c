/*
 * Verifies that the place category dialog still opens without the server once the categories have
 * been fetched. The first dialog request runs with the server up and fills the Room cache. The
 * server is then stopped, and a second request for another category must open with its title and
 * three list entries built only from cached data.
 */
package com.evneza.app.agakat2.utils.roomDB;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.support.v7.widget.RecyclerView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The place categories come from the server once and from the Room cache after that.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaceCategoryCacheTest {

    private static AgakatDialogFragment categoryDialog(FeedActivity feed) {
        // Looks the dialog up by its fragment tag, so this returns null until UiNavigator has
        // committed the dialog.
        return (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("place_category_dialog");
    }

    @Test
    public void theCategoryDialogIsFilledFromTheServerFirstAndFromTheCacheThen() throws Exception {
        AgakatServer server = StartedApp.startServer();
        Device.locationOn();
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        Location here = new Location("gps");
        here.setLatitude(55.75);
        here.setLongitude(37.62);

        UiNavigator.showPlaceCategoryDialog(null, "sights", here, false, 500, this);
        StartedApp.waitFor(() -> categoryDialog(feed) != null);
        AgakatDialogFragment sights = categoryDialog(feed);
        assertEquals("Sights", sights.getArguments().getString("title_text"));
        sights.dismiss();

        // Once the server is stopped, any network fetch fails, so the second dialog can only be
        // filled from the cache.
        server.stop();
        UiNavigator.showPlaceCategoryDialog(null, "food", here, false, 500, this);
        // The identity check skips the dismissed sights dialog in case it is still registered
        // under the same tag.
        StartedApp.waitFor(() -> categoryDialog(feed) != null && categoryDialog(feed) != sights);
        AgakatDialogFragment food = categoryDialog(feed);
        assertEquals("Food", food.getArguments().getString("title_text"));
        // The dialog's custom panel holds the list as its first child; its item count is compared
        // with the cached food entries.
        assertEquals(3, ((RecyclerView) food.getCustomPanel().getChildAt(0)).getAdapter().getItemCount());
    }
}
