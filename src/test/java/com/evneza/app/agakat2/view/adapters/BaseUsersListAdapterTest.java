/*
 * Seeds one photo liked by two accounts. One account sets a first and last name, and the other
 * sets the same kind of names plus enable_private=name. The test opens the likers list from the
 * likes counter of the first photo's details card. It checks that the private account's row shows
 * its username but neither name, and that the public one shows both names. Finally, tapping the
 * follow button on the public row must make the logged-in user appear among that account's
 * followers on the server.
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
import com.evneza.app.agakat2.fragments.feeds.UsersFeedFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.PublicationPhotoVideoDetailsViewHolder;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BaseUsersListAdapterTest {

    /**
     * Started inside the test body; stopServer stops it after each test.
     */
    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The likers of a photo: a private real name stays hidden, and the row's button follows. */
    @Test
    public void theLikersListHidesPrivateNamesAndFollows() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Red square");
        String bob = Seed.account(server, "bob@example.org");
        StartedApp.call(server, "user/settings", "token=" + bob + "&user_firstname=Bob&user_lastname=Brown", null);
        StartedApp.call(server, "photo/like", "token=" + bob + "&id=" + photo + "&value=1", null);
        String carl = Seed.account(server, "carl@example.org");
        // enable_private=name is the only difference from bob's settings call, so the two rows
        // compare a hidden real name with a shown one.
        StartedApp.call(server, "user/settings", "token=" + carl + "&user_firstname=Carl&user_lastname=Cole&enable_private=name", null);
        StartedApp.call(server, "photo/like", "token=" + carl + "&id=" + photo + "&value=1", null);
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        PublicationPhotoVideoDetailsViewHolder card = (PublicationPhotoVideoDetailsViewHolder) Seed.holder(Seed.openFirstPhoto(feed), 0);
        card.getLikesCounter().performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof UsersFeedFragment);
        RecyclerView rows = Seed.all(StartedApp.shown(feed).getView(), RecyclerView.class).get(0);
        // More than two items are awaited; only positions 0 and 1, the two likers, are read.
        StartedApp.waitFor(() -> rows.getAdapter().getItemCount() > 2);
        // Carl liked after bob yet sits at position 0, so the list is expected to put the latest
        // like first.
        View carlRow = Seed.holder(rows, 0).itemView;
        View bobRow = Seed.holder(rows, 1).itemView;
        assertEquals("carl", text(carlRow, R.id.username));
        // Both name views are joined and must be empty together, so neither Carl nor Cole may be
        // shown.
        assertEquals("", text(carlRow, R.id.first_name) + text(carlRow, R.id.last_name));
        assertEquals("BobBrown", text(bobRow, R.id.first_name) + text(bobRow, R.id.last_name));

        bobRow.findViewById(R.id.user_follow).performClick();
        // The followers query is sent with bob's own token for his own user id; "name":"me" is
        // expected in the JSON reply once the logged-in account follows him.
        String followers = "token=" + bob + "&user_id=" + Seed.userId(server, bob);
        StartedApp.waitFor(() -> Seed.says(server, "user/followers", followers, "\"name\":\"me\""));
        assertTrue(Seed.says(server, "user/followers", followers, "\"name\":\"me\""));
    }

    /**
     * Reads a row's TextView by id; an id missing from the row makes the cast and getText throw.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
