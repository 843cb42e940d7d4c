/*
 * Follows the categories card of the around-me screen down to one kind of place, and then to that
 * place's page. Two cafés are seeded due north of the device at different distances, so the test
 * can check their order and their distance texts. Control moves from the card list, through the
 * category dialog found by its tag, to the places-around list, and finally to a web view.
 */
package com.evneza.app.agakat2.view.viewRenderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.AroundMeFragment;
import com.evneza.app.agakat2.fragments.PlacesAroundLocationListFragment;
import com.evneza.app.agakat2.fragments.WebViewFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.GooglePlaceViewHolder;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.PlacesViewHolder;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AroundMePlacesTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The categories card leads to the cafés around, nearest first with their distance, and a café to its page. */
    @Test
    public void aCategoryListsThePlacesOfAKindAroundAndAPlaceOpensItsPage() throws Exception {
        server = StartedApp.startServer();
        String bob = Seed.account(server, "bob@example.org");
        // Both cafés lie on the device's meridian. 55.7635 is 0.0135° north of 55.75, about 1.5
        // km, and 55.7545 is 0.0045° north, about 500 m, so Cafe Pushkin must come first.
        for (String cafe : new String[]{"name=Cafe+Noir&location=55.7635,37.62", "name=Cafe+Pushkin&location=55.7545,37.62"}) {
            // Each café's id comes from its save reply and is used to publish it.
            String id = Seed.field(StartedApp.call(server, "place/save", "token=" + bob + "&radius=50&" + cafe, null), "id");
            StartedApp.call(server, "place/publish", "token=" + bob + "&id=" + id, null);
        }
        Seed.placeDevice(55.75, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        RecyclerView cards = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), AroundMeFragment.class).getView(), RecyclerView.class).get(0);
        // The categories card is the last row; it counts as loaded once its content holds three
        // category entries.
        StartedApp.waitFor(() -> ((PlacesViewHolder) Seed.holder(cards, cards.getAdapter().getItemCount() - 1)).getContentView().getChildCount() == 3);
        PlacesViewHolder categories = (PlacesViewHolder) Seed.holder(cards, cards.getAdapter().getItemCount() - 1);
        View food = categories.getContentView().getChildAt(0);
        assertEquals("Food", ((TextView) food.findViewById(R.id.name)).getText().toString());
        food.performClick();
        // The category tap opens a dialog that is found only by the fragment tag
        // "place_category_dialog".
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("place_category_dialog") != null);
        // The dialog's custom panel holds the list of kinds as its first child.
        RecyclerView kinds = (RecyclerView) ((AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("place_category_dialog")).getCustomPanel().getChildAt(0);
        Seed.layOut(kinds);
        // The row holding the text view that reads "Cafe" is clicked, not the text view itself.
        for (TextView kind : Seed.all(kinds, TextView.class)) if ("Cafe".equals(kind.getText().toString())) Seed.rowOf(kind).performClick();

        StartedApp.waitFor(() -> Seed.fragment(feed.getSupportFragmentManager(), PlacesAroundLocationListFragment.class) != null);
        RecyclerView places = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), PlacesAroundLocationListFragment.class).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> places.getAdapter().getItemCount() == 2);
        GooglePlaceViewHolder near = (GooglePlaceViewHolder) Seed.holder(places, 0);
        GooglePlaceViewHolder far = (GooglePlaceViewHolder) Seed.holder(places, 1);
        assertEquals("Cafe Pushkin, Cafe", near.getNameAndType().getText().toString());
        // At 0.0045° of latitude, roughly 111 m per 0.001°, the distance reads from 500 to 509 m.
        // The actual text is passed as the message so a failure shows it.
        assertTrue(near.getDirection().getText().toString(), near.getDirection().getText().toString().matches("50\\d m, .+"));
        // At 0.0135°, about 1.5 km, the distance is shown in kilometres with one decimal.
        assertTrue(far.getDirection().getText().toString(), far.getDirection().getText().toString().startsWith("1.5 km, "));

        near.itemView.performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof WebViewFragment);
        assertTrue(StartedApp.shown(feed) instanceof WebViewFragment);
    }
}
