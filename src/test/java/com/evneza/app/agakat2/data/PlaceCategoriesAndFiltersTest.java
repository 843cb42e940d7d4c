/*
 * Checks place categories and the around-me filter. Categories are fetched from the server once
 * and answered from the cache after that, including single lookups by category and subcategory id.
 * A changed radius is sent to the server, and after a reset and init a new store starts from the
 * default radius and then takes the server's saved value.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.CategoryList;
import com.evneza.app.agakat2.data.model.v3.PlaceCategory;
import com.evneza.app.agakat2.data.model.v3.PlaceSubcategory;
import com.evneza.app.server.AgakatServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PlaceCategoriesAndFiltersTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void categoriesAreDownloadedOnceIntoTheCacheAndFiltersKeepTheServersCopy() throws Exception {
        server = StartedApp.startServer();
        FeedActivity activity = StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);

        // Slots 0 and 1 hold the two category lists, 2 the category and 3 the subcategory.
        Object[] result = new Object[4];
        DataStore.loadPlaceCategories((list, error) -> result[0] = list);
        StartedApp.waitFor(() -> result[0] != null);
        assertEquals(3, ((List<?>) result[0]).size());
        // From now on the cache answers at once.
        DataStore.loadPlaceCategories((list, error) -> result[1] = list);
        assertEquals(3, ((List<?>) result[1]).size());
        // These lookups also answer at once from the cache.
        DataStore.loadPlaceCategory("sights", (category, error) -> result[2] = category);
        DataStore.loadPlaceSubcategory("park", (subcategory, error) -> result[3] = subcategory);
        PlaceCategory sights = (PlaceCategory) result[2];
        assertEquals("Sights", sights.getName());
        // Opaque ARGB colour; the subcategory below returns the same value.
        assertEquals(0xFF64B5F6, sights.getColor());
        // The icon address is built from the server's address and port plus the screen density
        // name.
        assertEquals("http://127.0.0.1:" + server.port() + "/files/icons/android/xhdpi/sights.png", sights.getIconUrl("xhdpi"));
        assertEquals("church", sights.getSubcategories().get(2).getId());
        assertEquals("Park", ((PlaceSubcategory) result[3]).getName());
        assertEquals(0xFF64B5F6, ((PlaceSubcategory) result[3]).getColorInt());
        DataStore.loadPlaceCategory("shops", (category, error) -> result[2] = category);
        // An unknown id makes the callback store null, overwriting the sights object left in this
        // slot.
        assertNull(result[2]);

        CategoryList.CategoryFilter filter = DataStore.getAroundMeFilter();
        filter.setRadius(5000);
        DataStore.setAroundMeFilter(filter);
        // Saving goes to the server without blocking, so the test polls the server's copy.
        StartedApp.waitFor(() -> radius(ann) == 5000);
        assertEquals(5000, radius(ann));

        // A new store starts from the defaults reset wrote, then takes the server's copy.
        DataStore.reset();
        DataStore.init(activity);
        // 16000 is read at once, before the server's copy comes in.
        assertEquals(16000, DataStore.getAroundMeFilter().getRadius());
        StartedApp.waitFor(() -> DataStore.getAroundMeFilter().getRadius() == 5000);
        assertEquals(5000, DataStore.getAroundMeFilter().getRadius());
        assertFalse(DataStore.getAroundMeFilter().isNewFirst());
    }

    /**
     * Reads the radius of filter -2 from the server; checked exceptions are rethrown unchecked so
     * the method can be called inside the waitFor lambda.
     */
    private static int radius(Seed ann) {
        try {
            return ann.call("filter/get", "id=-2").getJSONObject("data").getInt("radius");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
