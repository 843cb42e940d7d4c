/*
 * Seeds an account whose email starts with moscow, plus a photo, a trek and a published place
 * whose names contain Moscow. The test types moscow into the search card at position 0 of the
 * around-me list and fires the search editor action. Once SearchFragment has more than four rows,
 * the first four view types are checked in a fixed order. Clicking the row at position 1 must then
 * open an AroundMeFragment titled after the place.
 */
package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.AroundMeFragment;
import com.evneza.app.agakat2.fragments.SearchFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.SearchViewHolder;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SearchResultsAdapterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A query typed into the around-me search card lists a user, a place, a trek and a photo, each
     * in its own row kind; the place row opens what is around that place.
     */
    @Test
    public void theSearchCardListsEachKindAndAPlaceOpensItsSurroundings() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        // This account exists only to be found by the query; its token is not kept.
        Seed.account(server, "moscow@example.org");
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Moscow river");
        StartedApp.call(server, "trek/save", "token=" + ann + "&name=Moscow+walk&publish=1&photos=" + photo, null);
        String park = Seed.field(StartedApp.call(server, "place/save", "token=" + ann + "&name=Moscow+park&location=55.7,37.5&radius=500", null), "id");
        StartedApp.call(server, "place/publish", "token=" + ann + "&id=" + park, null);
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        AroundMeFragment around = Seed.fragment(feed.getSupportFragmentManager(), AroundMeFragment.class);
        RecyclerView cards = Seed.all(around.getView(), RecyclerView.class).get(0);
        SearchViewHolder search = (SearchViewHolder) Seed.holder(cards, 0);
        search.getSearchField().setText("moscow");
        // Calling onEditorAction with IME_ACTION_SEARCH acts as pressing the keyboard's search key
        // and is what opens SearchFragment.
        search.getSearchField().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        StartedApp.waitFor(() -> Seed.fragment(feed.getSupportFragmentManager(), SearchFragment.class) != null);
        RecyclerView rows = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), SearchFragment.class).getView(), RecyclerView.class).get(0);
        // More than four rows are awaited, so the four checked below are all present with at least
        // one more after them.
        StartedApp.waitFor(() -> types(rows).size() > 4);
        // Types 3, 4, 2, 1 at positions 0 to 3; the type-4 row at position 1 is the one clicked
        // below, and the title check shows it is the place.
        assertEquals(Arrays.asList(3, 4, 2, 1), types(rows).subList(0, 4));

        Seed.holder(rows, 1).itemView.performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof AroundMeFragment);
        // The place's saved name, Moscow park, becomes the around-me screen's title.
        assertEquals("Moscow park", ((AroundMeFragment) StartedApp.shown(feed)).getTitle());
    }

    /**
     * Reads every position's view type straight from the adapter, without binding any row.
     */
    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }
}
