/*
 * Seeds a photo tagged moscow and then types into two autocomplete fields. The first is the
 * around-me search card's field, whose first suggestion must carry the query moscow. The second is
 * the comment field in the first photo's details, whose first suggestion after "@an" must be ann.
 * With the active network dropped, typing "@a" must still get ann from the comment field's
 * adapter.
 */
package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.SearchSuggest;
import com.evneza.app.agakat2.fragments.AroundMeFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.aroundMe.SearchViewHolder;
import com.evneza.app.server.AgakatServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SuggestAdaptersTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The search card suggests known words; the comment field suggests user names after "@",
     * from the server and, offline, from the names it has seen.
     */
    @Test
    public void searchAndCommentFieldsSuggestFromTheServerAndOfflineFromTheCache() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        Seed.photo(server, ann, 55.75, 37.62, "Moscow river", "&tags[]=moscow");
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        AroundMeFragment around = Seed.fragment(feed.getSupportFragmentManager(), AroundMeFragment.class);
        AutoCompleteTextView search = ((SearchViewHolder) Seed.holder(Seed.all(around.getView(), android.support.v7.widget.RecyclerView.class).get(0), 0)).getSearchField();
        type(search, "mosc");
        StartedApp.waitFor(() -> search.getAdapter().getCount() > 0);
        // Search suggestions are SearchSuggest.SuggestItem objects compared by getQuery, while the
        // comment field's suggestions are compared as plain items.
        assertEquals("moscow", ((SearchSuggest.SuggestItem) search.getAdapter().getItem(0)).getQuery());

        Seed.openFirstPhoto(feed);
        PublicationDetailsFragment details = Seed.fragment(feed.getSupportFragmentManager(), PublicationDetailsFragment.class);
        AutoCompleteTextView comment = (AutoCompleteTextView) details.getView().findViewById(R.id.commentEditText);
        // Text before the "@" stays in the field; the first suggestion must still be the name ann.
        type(comment, "nice @an");
        StartedApp.waitFor(() -> comment.getAdapter().getCount() > 0);
        assertEquals("ann", comment.getAdapter().getItem(0));

        ConnectivityManager connectivity = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the device offline, so ann can come only from names already
        // seen, such as the online suggestion just above.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Cleared first so that "@a" is the whole text of the field.
        comment.setText("");
        type(comment, "@a");
        // The adapter is taken after typing, so the wait polls the one the field holds for the
        // offline query.
        ListAdapter offline = comment.getAdapter();
        StartedApp.waitFor(() -> offline.getCount() > 0);
        assertEquals("ann", offline.getItem(0));
    }

    /** Types into the field and lets the half second pass after which it asks for suggestions. */
    private static void type(AutoCompleteTextView field, String text) {
        Seed.type(field, text);
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
    }
}
