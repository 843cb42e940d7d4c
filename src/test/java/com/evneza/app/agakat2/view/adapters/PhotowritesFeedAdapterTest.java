/*
 * Seeds a photo tagged trip and opens the #trip hashtag feed. The test switches the feed's mode
 * twice from the options menu, and once position 0 has view type 11111 it clicks like, favourite
 * and the actions view of the first row. It then waits until the actions view is gone and
 * photo/details reports one like and one favourite. Last, it checks the row's own counters and
 * whether the user/following reply for the photo's author id contains ann.
 */
package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotowritesFeedAdapterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** In the big rows of a hashtag feed, like, favourite and follow reach the server. */
    @Test
    public void aBigRowLikesFavouritesAndFollowsItsAuthor() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        // The extra argument adds a tags[]=trip parameter to the photo's request, which is what
        // puts the photo in the #trip feed.
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Red square", "&tags[]=trip");
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        UiNavigator.showHashtagFeed("#trip", this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        // The feed's mode button goes from the grid to the list and on to the big rows.
        shadowOf(feed).clickMenuItem(R.id.menu_item_feed_mode);
        shadowOf(feed).clickMenuItem(R.id.menu_item_feed_mode);
        RecyclerView rows = Seed.all(StartedApp.shown(feed).getView(), RecyclerView.class).get(0);
        // Waiting on the view type at position 0 makes sure the adapter has switched mode before
        // the row is bound.
        StartedApp.waitFor(() -> rows.getAdapter().getItemViewType(0) == 11111);
        View row = Seed.holder(rows, 0).itemView;
        row.findViewById(R.id.like).performClick();
        row.findViewById(R.id.favorite).performClick();
        // All three clicks go out before any wait, so the single poll below covers all three
        // outcomes.
        row.findViewById(R.id.actions).performClick();
        String asked = "token=" + ann + "&id=" + photo;
        // The row's state and both server reads must all hold in the same check.
        StartedApp.waitFor(() -> row.findViewById(R.id.actions).getVisibility() == View.GONE
                && Seed.says(server, "photo/details", asked, "\"likes\":1") && Seed.says(server, "photo/details", asked, "\"favorites\":1"));

        String reply = StartedApp.call(server, "photo/details", asked, null);
        assertEquals("1", Seed.field(reply, "likes"));
        assertEquals("1", Seed.field(reply, "favorites"));
        assertEquals("1", ((TextView) row.findViewById(R.id.like)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.favorite)).getText().toString());
        // The author id is read from the part of the reply that starts at "author", so Seed.field
        // finds the author's id rather than the photo's own id earlier in the reply.
        assertTrue(StartedApp.call(server, "user/following", "token=" + ann + "&user_id=" + Seed.field(reply.substring(reply.indexOf("\"author\"")), "id"), null).contains("ann"));
    }
}
