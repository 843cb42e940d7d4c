/*
 * Searches a phototrek owner's own photowrites by a word, from the screen that adds photowrites to
 * a trek. The logged-in account uploads three published photowrites and saves a published trek
 * through the API, then loads the trek through DataStore and opens the search screen for it. The
 * word button stays disabled for a short word and becomes enabled for a longer one. The filter
 * menu item shows a notice. Pressing the button then opens a feed that must hold only the matching
 * photowrite.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchPhotowritesForPhototrekTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aWordFindsTheOwnPhotowritesHoldingIt() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        ScreenTestKit.upload(server, ann, "title", "Lake walk", "publish", "1");
        ScreenTestKit.upload(server, ann, "title", "Lakeside", "publish", "1");
        ScreenTestKit.upload(server, ann, "title", "City", "publish", "1");
        // The trek is created already published, and its id comes back under "data".
        String trekId = call(server, "trek/save", "token=" + ann + "&name=Alps&publish=1").getJSONObject("data").getString("id");
        Phototrek trek = ScreenTestKit.load(h -> DataStore.loadPhototrek(trekId, h));

        UiNavigator.showSearchPhotowrites(null, trek);
        View screen = ScreenTestKit.shown(feed, SearchPhotowritesForPhototrekFragment.class).getView();
        EditText word = (EditText) screen.findViewById(R.id.edit_word);
        // With two letters the word button stays disabled; with four letters it is enabled.
        word.setText("la");
        assertFalse(screen.findViewById(R.id.btn_word).isEnabled());
        word.setText("lake");
        assertTrue(screen.findViewById(R.id.btn_word).isEnabled());

        // The filter menu item brings up a "NotifyUser" notice, which is only checked for being
        // present.
        shadowOf(feed).clickMenuItem(R.id.action_ask_filter);
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "NotifyUser") != null);
        assertTrue(ScreenTestKit.dialog(feed, "NotifyUser") != null);

        screen.findViewById(R.id.btn_word).performClick();
        FilterableFeed found = ScreenTestKit.shown(feed, PhotowritesFeedFragment.class).getFeed();
        // The wait only ensures the feed has loaded something; the exact count and the title are
        // checked afterwards.
        StartedApp.waitFor(() -> found.size() > 0);
        assertEquals(1, found.size());
        assertEquals("Lake walk", ((Photowrite) found.get(0)).getTitle());
    }
}
