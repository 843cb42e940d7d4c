/*
 * Runs the app against a started AgakatServer. Another account saves and publishes a place centred
 * on its own photo, and the logged-in test user opens that account's places list. The first row is
 * then checked three ways: its caption, a subscribe click that hides the button and later shows up
 * in the server's subscribed place list, and a photo click that opens the details pager on the
 * seeded photo. The server is started inside the test and stopped after it, so each run begins
 * with its own data.
 */
package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.fragments.agakatlocations.LocationsListFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgakatLocationsAdapterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Another user's place row: its photo opens, and its subscribe button reaches the server. */
    @Test
    public void aPlaceRowSubscribesAndOpensItsPhoto() throws Exception {
        server = StartedApp.startServer();
        String bob = Seed.account(server, "bob@example.org");
        String photo = Seed.photo(server, bob, 55.7, 37.5, "Fountain");
        // place/save replies with the new place's id, which is read out of the reply by field
        // name; the place is centred on the same point as bob's photo.
        String park = Seed.field(StartedApp.call(server, "place/save", "token=" + bob + "&name=Park&location=55.7,37.5&radius=500", null), "id");
        // Publishing is its own request and needs the id that save returned.
        StartedApp.call(server, "place/publish", "token=" + bob + "&id=" + park, null);
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        String bobId = Seed.userId(server, bob);
        AtomicReference<Author> author = new AtomicReference<>();
        // loadAuthor answers through a callback, so the result is handed across in an
        // AtomicReference and the test polls for it. The error argument is ignored, so a failed
        // load leaves the reference null and the wait unsatisfied.
        DataStore.loadAuthor(bobId, false, (result, error) -> author.set(result));
        StartedApp.waitFor(() -> author.get() != null);
        UiNavigator.showUserPlaces(author.get(), this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof LocationsListFragment);
        RecyclerView rows = Seed.all(StartedApp.shown(feed).getView(), RecyclerView.class).get(0);
        // More than one item is awaited, but only the row at position 0 is checked.
        StartedApp.waitFor(() -> rows.getAdapter().getItemCount() > 1);
        View row = Seed.holder(rows, 0).itemView;
        assertEquals("Park", ((TextView) row.findViewById(R.id.place_caption)).getText().toString());

        row.findViewById(R.id.subscribe_button).performClick();
        // This is asserted straight after the click with no waiting, so the button must be hidden
        // at once, before any server answer is awaited.
        assertEquals(View.GONE, row.findViewById(R.id.subscribe_button).getVisibility());
        // The logged-in user's token, not bob's, because the subscription belongs to whoever
        // clicked.
        String token = UserProfileManager.getCurrentUserToken();
        String subscribed = "token=" + token + "&filter=subscribed";
        StartedApp.waitFor(() -> Seed.says(server, "place/list", subscribed, "Park"));
        assertTrue(Seed.says(server, "place/list", subscribed, "Park"));

        // The first PhotowriteImageView found inside the row is taken as the place's photo.
        Seed.all(row, com.evneza.app.agakat2.view.PhotowriteImageView.class).get(0).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);
        // The pager receives the publication as a Parcelable argument under publication_key, and
        // its id must match the one Seed.photo returned.
        assertEquals(photo, StartedApp.shown(feed).getArguments().<Photowrite>getParcelable("publication_key").getId());
    }
}
