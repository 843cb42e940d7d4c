/*
 * Checks the word search inside a trek's choice of photowrites to add. openTrekChoice sets up
 * Ann's trek "Weekend" and a choice listing Pier and Forest. Searching "pier" must find only Pier
 * and select it. The "Select more" link must return to the same choice screen with Pier first and
 * still selected, and confirming must leave the trek with two photos.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.fragments.SearchPhotowritesForPhototrekFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.server.AgakatServer;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchSelectPhotowritesTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void photosFoundByAWordAreBroughtBackSelectedAndAddedToTheTrek() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        // The app is logged in through its own screens. This second token lets openTrekChoice seed
        // Ann's photowrites and trek straight through the server API.
        String ann = Seeds.login(server, "ann@example.org", password);
        String trek = SelectPhotowritesTest.openTrekChoice(server, feed, ann);
        // Kept for an identity check later: returning from the search must bring back this same
        // fragment, not a new one.
        PhotowritesFeedFragment choice = (PhotowritesFeedFragment) StartedApp.shown(feed);

        shadowOf(feed).clickMenuItem(R.id.menu_search_photowrites);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof SearchPhotowritesForPhototrekFragment);
        View search = StartedApp.shown(feed).getView();
        ((EditText) search.findViewById(R.id.edit_word)).setText("pier");
        // The lowercase word "pier" must find the title "Pier".
        search.findViewById(R.id.btn_word).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 1);
        View found = StartedApp.shown(feed).getView();
        assertEquals(Collections.singletonList("Pier"), Seeds.titles(found));
        // A search that finds one photo selects it.
        assertEquals(1, DataStore.getOwnSelectedPhotowritesFeed().size());

        // Back on the trek's choice, the found photo comes first and stays selected.
        TextView selectMore = (TextView) found.findViewById(R.id.more_link);
        // DataStore's own selected feed was asserted at size 1 above, and after returning Pier
        // must sit at its index 0.
        assertEquals("Select more", selectMore.getText().toString());
        selectMore.performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) == choice && !Seeds.titles(choice.getView()).isEmpty());
        assertEquals("Pier", Seeds.titles(choice.getView()).get(0));
        assertEquals("Pier", DataStore.getOwnSelectedPhotowritesFeed().itemAt(0).getTitle());
        choice.getView().findViewById(R.id.link).performClick();
        // Count 2 means Dunes, already in the trek, plus the selected Pier.
        Seeds.waitFor(() -> Seeds.call(server, "trek/get", "id", trek).getJSONObject("data").getInt("count") == 2);
        assertEquals(2, Seeds.call(server, "trek/get", "id", trek).getJSONObject("data").getInt("count"));
    }
}
