/*
 * Runs the app against a local server under Robolectric and follows two links on the around-me
 * cards: the wiki card opens a place pager, and a face on the people card opens that person's
 * photowrite feed. The test seeds an account with a photo and a published place at the device's
 * own point, logs in a second account, then walks the card list. Back is pressed between the two
 * taps, so the second half works on a freshly built card list.
 */
package com.evneza.app.agakat2.view.viewRenderers;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.AroundMeFragment;
import com.evneza.app.agakat2.fragments.PlacePagerFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.PeopleViewHolder;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.WikiViewHolder;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AroundMeLinksTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The "about this spot" card opens its place in the app, and a face of the people card that person's profile. */
    @Test
    public void theWikiCardOpensThePlaceAndThePeopleCardAProfile() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        Seed.photo(server, ann, 55.75, 37.62, "Red square");
        // The place is saved at the photo's coordinates with a 300 m radius, and its id is read
        // from the save reply so it can be published; the wiki card then counts that one photo
        // inside it.
        String park = Seed.field(StartedApp.call(server, "place/save", "token=" + ann + "&name=Zaryadye&location=55.75,37.62&radius=300", null), "id");
        StartedApp.call(server, "place/publish", "token=" + ann + "&id=" + park, null);
        // The device stands on that same point, so both the place and ann's photo are around it.
        Seed.placeDevice(55.75, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        RecyclerView cards = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), AroundMeFragment.class).getView(), RecyclerView.class).get(0);
        // Rows arrive asynchronously, so this waits until both the wiki row type and the people
        // row type are present before any holder is looked up by position.
        StartedApp.waitFor(() -> types(cards).contains(8) && types(cards).contains(6));
        // The row of type 8 is cast to WikiViewHolder, and its position is found with indexOf
        // rather than fixed.
        WikiViewHolder wiki = (WikiViewHolder) Seed.holder(cards, types(cards).indexOf(8));
        assertEquals("Zaryadye: 1 photowrites, by ann", wiki.getDescription().getText().toString());
        wiki.itemView.performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PlacePagerFragment);
        assertEquals(PlacePagerFragment.class, StartedApp.shown(feed).getClass());

        // Back returns to the around-me fragment with a rebuilt view, so the card list is looked
        // up again instead of reusing cards.
        feed.onBackPressed();
        StartedApp.waitFor(() -> Seed.fragment(feed.getSupportFragmentManager(), AroundMeFragment.class) != null
                && Seed.fragment(feed.getSupportFragmentManager(), AroundMeFragment.class).getView() != null);
        RecyclerView again = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), AroundMeFragment.class).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> types(again).contains(6));
        PeopleViewHolder people = (PeopleViewHolder) Seed.holder(again, types(again).indexOf(6));
        // The inner list of faces is laid out first so that its first child exists to be clicked.
        Seed.layOut(people.getList());
        people.getList().getChildAt(0).performClick();
        // The feed fragment can be shown before its user is set, so the wait covers both
        // conditions.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && ((PhotowritesFeedFragment) StartedApp.shown(feed)).user != null);
        assertEquals("ann", ((PhotowritesFeedFragment) StartedApp.shown(feed)).user.getName());
    }

    /**
     * Lists the adapter's view type at every position, in order, so a card can be found with
     * indexOf; an empty adapter gives an empty list, and indexOf then returns -1.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }
}
