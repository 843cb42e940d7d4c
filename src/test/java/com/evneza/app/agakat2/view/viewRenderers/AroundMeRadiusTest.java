/*
 * Checks that the radius labels on the map card set AroundMe's radius and reload the photos within
 * it. One photo is seeded about 3 km north of the device. Picking the 1 km label must leave no
 * photo tiles, and picking 4 km must bring back one. The helpers detect a finished reload from the
 * map card's state and count tiles on the publications card, and they depend on the map card
 * staying at position 1.
 */
package com.evneza.app.agakat2.view.viewRenderers;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.AroundMe;
import com.evneza.app.agakat2.fragments.AroundMeFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.MapViewHolder;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.PublicationsViewHolder;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AroundMeRadiusTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** A photo 3 km away is out of a 1 km radius picked on the map card, and in once 4 km is picked. */
    @Test
    public void theMapCardsRadiusLabelsReloadThePhotosWithinIt() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        // 55.777 is 0.027° north of the device at 55.75, about 3.0 km.
        Seed.photo(server, ann, 55.777, 37.62, "Three km north");
        Seed.placeDevice(55.75, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        RecyclerView cards = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), AroundMeFragment.class).getView(), RecyclerView.class).get(0);
        // No frames run here to end the change animations, whose old rows would stay in the list.
        cards.setItemAnimator(null);
        StartedApp.waitFor(() -> loaded(cards));

        // Level 3 must both read "1 km" and give 1000 m, so the label and the radius in force
        // agree.
        pick(cards, R.id.level3tv);
        assertEquals(feed.getString(R.string.radius_level_3), "1 km");
        assertEquals(1000, AroundMe.getRadius());
        assertEquals(0, photos(cards));

        // At 4000 m the photo 3 km away falls inside and its tile appears.
        pick(cards, R.id.level5tv);
        assertEquals(feed.getString(R.string.radius_level_5), "4 km");
        assertEquals(4000, AroundMe.getRadius());
        assertEquals(1, photos(cards));
    }

    /** Taps a radius label on the map card and waits until the cards are loaded again. */
    private static void pick(RecyclerView cards, int label) throws InterruptedException {
        ((MapViewHolder) Seed.holder(cards, 1)).getRadiusBar().findViewById(label).performClick();
        // Waiting first for the card to leave its loaded state, and then to return to it, makes
        // the checks see the reload this tap started rather than the state before it.
        StartedApp.waitFor(() -> !loaded(cards));
        StartedApp.waitFor(() -> loaded(cards));
    }

    /** The map card shows its map, with the radius in force, once the photos around are known. */
    private static boolean loaded(RecyclerView cards) {
        // Position 1 is taken to be the map card.
        MapViewHolder map = (MapViewHolder) Seed.holder(cards, 1);
        // The radius the bar shows must match AroundMe's, so an old load under the previous radius
        // does not count as loaded.
        return map.getContentView().getVisibility() == View.VISIBLE && map.getRadiusBar().getRadius() == AroundMe.getRadius();
    }

    /** The photo tiles; with none the card is left out. */
    private static int photos(RecyclerView cards) {
        // The row of type 5 is cast to PublicationsViewHolder; when it is absent, or its content
        // is hidden, the count is zero.
        if (!types(cards).contains(5)) return 0;
        PublicationsViewHolder card = (PublicationsViewHolder) Seed.holder(cards, types(cards).indexOf(5));
        if (card.getContentView().getVisibility() != View.VISIBLE) return 0;
        // The tile list is laid out before its adapter is counted.
        Seed.layOut(card.getList());
        return card.getList().getAdapter().getItemCount();
    }

    /**
     * Returns the view type of each position in order, so indexOf finds a card by type.
     */
    private static java.util.List<Integer> types(RecyclerView list) {
        java.util.List<Integer> types = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }
}
