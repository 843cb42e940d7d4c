/*
 * Follows three links from a photo's details: the map card's route button, the map itself and the
 * album card. The photo is seeded with a sure location and put into a published trek. A handler
 * for the navigation scheme is registered on the shadow package manager, so the route button has
 * somewhere to go. After the map opens, back returns to the details, whose list is looked up again
 * before the album tap opens the trek pager.
 */
package com.evneza.app.agakat2.view.viewRenderers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.PhototrekPagerFragment;
import com.evneza.app.agakat2.fragments.PhotowriteOnMapFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.PhotowriteAlbumsViewHolder;
import com.evneza.app.agakat2.view.viewHolders.PublicationDetailsMapViewHolder;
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
public class PublicationDetailsLinksTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The photo's route button asks a navigation app for the way there, its map opens the map, its album the trek. */
    @Test
    public void theRouteMapAndAlbumCardsLeadOn() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        // Accuracy 0: the server's word for a place the phone was sure of.
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Red square", "&accuracy=0");
        // Publishing a trek that contains the photo gives the details an album card.
        StartedApp.call(server, "trek/save", "token=" + ann + "&name=Moscow+walk&publish=1&photos=" + photo, null);
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        // A navigation app is on the phone.
        ComponentName navigator = new ComponentName("com.example.navigator", "com.example.navigator.Navigate");
        IntentFilter routes = new IntentFilter(Intent.ACTION_VIEW);
        routes.addCategory(Intent.CATEGORY_DEFAULT);
        routes.addDataScheme("google.navigation");
        shadowOf(feed.getPackageManager()).addActivityIfNotPresent(navigator);
        shadowOf(feed.getPackageManager()).addIntentFilterForActivity(navigator, routes);

        RecyclerView cards = Seed.openFirstPhoto(feed);
        // Rows of type 13 are the map card and rows of type 14 are the albums. The route button
        // must also be visible, since it is clicked at once.
        StartedApp.waitFor(() -> types(cards).contains(13) && types(cards).contains(14)
                && map(cards).getRouteButton().getVisibility() == View.VISIBLE);
        map(cards).getRouteButton().performClick();
        // The started intent's data, with "q=" removed, splits at the comma into latitude and
        // longitude; for example "q=55.75,37.62" gives "55.75" and "37.62".
        String[] to = shadowOf(feed).getNextStartedActivity().getData().getSchemeSpecificPart().replace("q=", "").split(",");
        // A tolerance of 1e-4 allows for how the coordinates are formatted.
        assertEquals(55.75, Double.parseDouble(to[0]), 1e-4);
        assertEquals(37.62, Double.parseDouble(to[1]), 1e-4);

        map(cards).getMap().performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowriteOnMapFragment);
        assertEquals(PhotowriteOnMapFragment.class, StartedApp.shown(feed).getClass());

        // Back rebuilds the details fragment's view, so the wait requires the view to exist before
        // the list is taken from it.
        feed.onBackPressed();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment
                && Seed.fragment(feed.getSupportFragmentManager(), PublicationDetailsFragment.class).getView() != null);
        RecyclerView again = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), PublicationDetailsFragment.class).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> types(again).contains(14));
        // The first child of the albums view is the trek the photo was added to.
        ViewGroup albums = (ViewGroup) ((PhotowriteAlbumsViewHolder) Seed.holder(again, types(again).indexOf(14))).getAlbums();
        albums.getChildAt(0).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekPagerFragment);
        assertEquals(PhototrekPagerFragment.class, StartedApp.shown(feed).getClass());
    }

    /**
     * Looks up the map card by type on every call, because positions shift as rows load.
     */
    private static PublicationDetailsMapViewHolder map(RecyclerView cards) {
        return (PublicationDetailsMapViewHolder) Seed.holder(cards, types(cards).indexOf(13));
    }

    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }
}
