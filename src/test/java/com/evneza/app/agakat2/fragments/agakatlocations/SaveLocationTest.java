/*
 * Runs under Robolectric. A place editor is opened for a point at the device's position, and the
 * place is moved with a tap on the map, named and saved. The server must then hold it under that
 * name, with radius 500 and a point to the north-west. The place is then reopened from its own
 * screen's edit menu, where the editor is prefilled, and renamed. mapView and tap let the test
 * reach the map view inside the container and send it a touch.
 */
package com.evneza.app.agakat2.fragments.agakatlocations;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.fragments.OwnPlacesPagerFragment;
import com.evneza.app.agakat2.fragments.PlacePagerFragment;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;
import com.google.android.gms.maps.MapView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SaveLocationTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aNewPlaceIsMovedNamedAndSavedThenRenamedFromItsScreen() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();

        // A place at the device's position, as the create menu builds it.
        Place here = new Place();
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        UiNavigator.showPlaceEditor(null, here, null, "save_place_sender_current_location");
        SaveLocationFragment editor = ScreenTestKit.shown(feed, SaveLocationFragment.class);
        // No title has been entered yet, and the save button starts out disabled.
        assertTrue(!editor.saveButton.isEnabled());
        // The map is filled in later, so taps wait until it exists and pending work has run.
        StartedApp.waitFor(() -> editor.map != null);
        ScreenTestKit.settle();
        // A tap near the top-left corner of the map. The assertion after saving expects the stored
        // point to be north of 55.75 and west of 37.62.
        tap(mapView(editor.mapContainer), 20, 20);
        editor.placeTitle.setText("Home");
        editor.saveButton.performClick();
        ScreenTestKit.shown(feed, OwnPlacesPagerFragment.class);
        // Ann has no other places, so the first entry of place/list is the one just saved.
        JSONObject saved = call(server, "place/list", "token=" + ann).getJSONArray("data").getJSONObject(0).getJSONObject("place");
        assertEquals("Home", saved.getString("name"));
        // No radius was set in the editor, so 500 is the value it saved on its own.
        assertEquals(500, saved.getInt("radius"));
        assertTrue(saved.toString(), saved.getDouble("latitude") > 55.75 && saved.getDouble("longitude") < 37.62);

        UiNavigator.showPlaceFeed(saved.getString("id"), true, null);
        ScreenTestKit.shown(feed, PlacePagerFragment.class);
        shadowOf(feed).clickMenuItem(R.id.menu_edit_place);
        SaveLocationFragment edit = ScreenTestKit.shown(feed, SaveLocationFragment.class);
        assertEquals("Home", edit.placeTitle.getText().toString());
        edit.placeTitle.setText("Cabin");
        edit.saveButton.performClick();
        ScreenTestKit.shown(feed, PlacePagerFragment.class);
        assertEquals("Cabin", call(server, "place/list", "token=" + ann).getJSONArray("data").getJSONObject(0).getJSONObject("place").getString("name"));
    }

    /**
     * Depth-first search of the view tree in child order. Returns the first MapView found, or null
     * when there is none.
     */
    private static MapView mapView(View view) {
        if (view instanceof MapView) return (MapView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                MapView found = mapView(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * A down and an up event at the same point, sharing a down time and 50 ms apart, are sent
     * straight to the view. Settling afterwards runs the work the tap posts.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ScreenTestKit.settle();
    }
}
