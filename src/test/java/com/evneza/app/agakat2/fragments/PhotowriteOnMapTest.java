/*
 * Opens a photowrite of bob's, taken inside his published park, on PhotowriteOnMapFragment as ann.
 * It checks the wiki line and the three category entries, and that the route button starts a
 * "google.navigation" view intent aimed at the photo's coordinates. It also checks that choosing
 * the first map mode stores satellite as the default, and that the wiki card opens the place pager
 * for the park.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.support.v7.app.AlertDialog;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;
import com.google.android.gms.maps.GoogleMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotowriteOnMapTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theMapShowsTheSpotsWikiAndCategoriesAndOffersARouteAndAMapMode() throws Exception {
        server = StartedApp.startServer();
        String bob = StartedApp.token(server, "bob@example.org");
        // The park is centred at 55.7,37.5 with a 500 m radius, and the photo below at
        // 55.7001,37.5001 lies about 11 m north of the centre.
        String park = call(server, "place/save", "token=" + bob + "&name=City+park&location=55.7,37.5&radius=500").getJSONObject("data").getString("id");
        call(server, "place/publish", "token=" + bob + "&id=" + park);
        String photo = ScreenTestKit.upload(server, bob, "publish", "1", "location", "55.7001,37.5001");
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        StartedApp.waitFor(() -> DataStore.findPhotowrite(photo) != null);

        UiNavigator.showPhotowriteMap(DataStore.findPhotowrite(photo), false, null);
        PhotowriteOnMapFragment map = ScreenTestKit.shown(feed, PhotowriteOnMapFragment.class);
        // Waits until the wiki text is filled and exactly three category views exist.
        StartedApp.waitFor(() -> map.wikiDescription.length() > 0 && map.placeCategoriesContainer.getChildCount() == 3);
        // The wiki line gives the place name, its photowrite count and the author's name.
        assertEquals("City park: 1 photowrites, by bob", map.wikiDescription.getText().toString());
        String categories = ScreenTestKit.texts(map.placeCategoriesContainer);
        assertTrue(categories, categories.contains("Food|") && categories.contains("Sights|") && categories.contains("Stay|"));

        // The route goes to the navigation app.
        ComponentName navigator = new ComponentName("com.google.android.apps.maps", "Navigator");
        // This view filter, registered for a stub navigation activity, gives the route click an
        // activity that can take a "google.navigation" intent.
        IntentFilter navigation = new IntentFilter(Intent.ACTION_VIEW);
        navigation.addCategory(Intent.CATEGORY_DEFAULT);
        navigation.addDataScheme("google.navigation");
        shadowOf(feed.getPackageManager()).addActivityIfNotPresent(navigator);
        shadowOf(feed.getPackageManager()).addIntentFilterForActivity(navigator, navigation);
        map.getView().findViewById(R.id.route).performClick();
        // Drops the first 20 characters of the started intent's data and splits the rest on commas
        // into latitude and longitude.
        String[] target = shadowOf(feed).getNextStartedActivity().getData().toString().substring(20).split(",");
        // The route targets the photo itself, 55.7001,37.5001, not the park centre, 55.7,37.5. The
        // 1e-6 tolerance tells the two apart.
        assertEquals(55.7001, Double.parseDouble(target[0]), 1e-6);
        assertEquals(37.5001, Double.parseDouble(target[1]), 1e-6);

        // The satellite mode is chosen and kept for later maps.
        ScreenTestKit.settle();
        map.getView().findViewById(R.id.chooseMapMode).performClick();
        ScreenTestKit.settle();
        AlertDialog modes = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 of the mode list is expected to store MAP_TYPE_SATELLITE as the default.
        modes.getListView().performItemClick(null, 0, 0);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, MapUtils.getDefaultMapMode(feed));

        // The wiki card links to the place it tells of.
        map.wikiRoot.performClick();
        PlacePagerFragment place = ScreenTestKit.shown(feed, PlacePagerFragment.class);
        // The place pager receives the park id as its "place_key" argument.
        assertEquals(park, place.getArguments().getString("place_key"));
    }
}
