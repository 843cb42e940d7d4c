/*
 * Runs under Robolectric. The test saves places through the server until a save is refused, notes
 * the count, and then tries one more through the editor. The refusal notice dialog must carry the
 * over-limit message, the editor must stay shown, and the server's count must be unchanged.
 */
package com.evneza.app.agakat2.fragments.agakatlocations;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A place over the server's limit is refused with its own notice, and the editor stays. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SavePlaceRefusalTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aPlaceOverTheLimitIsRefused() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        // Saves P0, P1 and so on until a reply has no "data". With a limit of N, saves P0 to
        // P(N-1) succeed and the loop stops at PN. The assertion fails the test instead of looping
        // forever if no refusal comes within 1000 saves.
        for (int i = 0; call(server, "place/save", "token=" + ann + "&name=P" + i + "&location=55.7,37.5").has("data"); i++) {
            assertTrue(i < 1000);
        }
        int saved = call(server, "place/list", "token=" + ann).getInt("count");

        Place here = new Place();
        here.setLatitude(55.75);
        here.setLongitude(37.62);
        UiNavigator.showPlaceEditor(null, here, null, "save_place_sender_current_location");
        SaveLocationFragment editor = ScreenTestKit.shown(feed, SaveLocationFragment.class);
        editor.placeTitle.setText("One more");
        editor.saveButton.performClick();
        // The notice appears later, so the test polls for the dialog with the tag
        // "NotifyUserAndHide".
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "NotifyUserAndHide") != null);

        assertEquals(feed.getString(R.string.saved_places_over_limit),
                ScreenTestKit.dialog(feed, "NotifyUserAndHide").getArguments().getString("message_text"));
        assertTrue(StartedApp.shown(feed) instanceof SaveLocationFragment);
        // The count is the same as before the editor's attempt, so the refused save stored
        // nothing.
        assertEquals(saved, call(server, "place/list", "token=" + ann).getInt("count"));
    }
}
