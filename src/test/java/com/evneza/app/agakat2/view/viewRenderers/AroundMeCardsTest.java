/*
 * Checks the around-me screen against a local test server, with the device placed where ann's
 * photo and her published place "Pier" lie. The card list must have view types 1, 2, 3, 8, 6, 5, 9
 * in that order. The weather card at position 2 must show "Pier" as its place. The card at
 * position 5 must hold a one-item list of nearby photos whose tile opens
 * PublicationDetailsPagerFragment with ann's photo under "publication_key".
 */
package com.evneza.app.agakat2.view.viewRenderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.PublicationsViewHolder;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.WeatherViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.AroundMeFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AroundMeCardsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theWeatherCardNamesThePlaceAndThePhotoCardShowsTheNeighboursPhotoAndItsTileOpensIt() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Red square");
        String pier = Seed.field(StartedApp.call(server, "place/save", "token=" + ann + "&name=Pier&location=55.75,37.62&radius=500", null), "id");
        StartedApp.call(server, "place/publish", "token=" + ann + "&id=" + pier, null);
        // The device is placed on the same point as the photo and the place, so both are near it.
        Seed.placeDevice(55.75, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        AroundMeFragment around = Seed.fragment(feed.getSupportFragmentManager(), AroundMeFragment.class);
        RecyclerView cards = Seed.all(around.getView(), RecyclerView.class).get(0);
        // Waits only for type 5 to appear, then requires the whole sequence, so a missing or extra
        // card fails the assertion.
        StartedApp.waitFor(() -> types(cards).contains(5));
        assertEquals(Arrays.asList(1, 2, 3, 8, 6, 5, 9), types(cards));
        // The weather card's address is the geocode of the fix: the place the server holds there.
        StartedApp.waitFor(() -> "Pier".equals(place(cards)));
        assertEquals("Pier", place(cards));

        // Lays the list out so the holder at position 5 exists before it is fetched.
        Seed.layOut(cards);
        // Position 5 holds view type 5 in the order asserted above, and its holder is a
        // PublicationsViewHolder.
        PublicationsViewHolder photos = (PublicationsViewHolder) Seed.holder(cards, 5);
        assertEquals(around.getString(R.string.nearby_publications_in_your_region), photos.getTitle().getText().toString());
        // The inner list is laid out too, so its child 0 exists for the click.
        Seed.layOut(photos.getList());
        assertEquals(1, photos.getList().getAdapter().getItemCount());
        photos.getList().getChildAt(0).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);

        // The opened pager carries the publication as a Parcelable argument under
        // "publication_key"; its id must be ann's photo id.
        Photowrite shown = StartedApp.shown(feed).getArguments().getParcelable("publication_key");
        assertEquals(photo, shown.getId());
    }

    private static String place(RecyclerView cards) {
        // Position 2 holds view type 3 in the asserted order, and its holder is a
        // WeatherViewHolder.
        return ((WeatherViewHolder) Seed.holder(cards, 2)).getPlaceText().getText().toString();
    }

    /**
     * The view type of every position, in adapter order, so an index in the list is also an
     * adapter position.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }
}
