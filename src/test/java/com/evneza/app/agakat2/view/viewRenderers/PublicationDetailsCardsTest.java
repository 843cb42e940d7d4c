/*
 * Checks that tapping like, favourite and subscribe on a photo's details card reaches the server.
 * ann's photo is opened by a second account, the three taps are made, and the test waits until the
 * button has hidden and the server reports one like and one favourite. It then reads the counters
 * back and confirms that the viewer is among the author's followers.
 */
package com.evneza.app.agakat2.view.viewRenderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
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
public class PublicationDetailsCardsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void thePhotoCardsLikeFavouriteAndFollowReachTheServer() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Red square");
        // The device is 0.01° north of the photo, about 1.1 km away.
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        RecyclerView cards = Seed.openFirstPhoto(feed);
        // Position 0 of the opened details is the photo card.
        PublicationPhotoVideoDetailsViewHolder card = (PublicationPhotoVideoDetailsViewHolder) Seed.holder(cards, 0);
        assertEquals("ann", card.getAuthorName().getText().toString());

        card.getLikesIcon().performClick();
        card.getFavoritesCounter().performClick();
        card.getSubscribeButton().performClick();
        // The details are queried with ann's token and the photo id, on behalf of the author.
        String seen = "token=" + ann + "&id=" + photo;
        // All three effects are awaited together, because each tap is answered asynchronously.
        StartedApp.waitFor(() -> card.getSubscribeButton().getVisibility() == View.GONE
                && Seed.says(server, "photo/details", seen, "\"likes\":1") && Seed.says(server, "photo/details", seen, "\"favorites\":1"));
        String reply = StartedApp.call(server, "photo/details", seen, null);
        assertEquals("1", Seed.field(reply, "likes"));
        assertEquals("1", Seed.field(reply, "favorites"));
        assertEquals("1", card.getLikesCounter().getText().toString());
        assertEquals("1", card.getFavoritesCounter().getText().toString());
        // The author id is read only from the part of the reply after "author", so field finds the
        // author's id rather than the photo's; the author's followers must then include "me".
        assertTrue(StartedApp.call(server, "user/followers", "token=" + ann + "&user_id=" + Seed.field(reply.substring(reply.indexOf("\"author\"")), "id"), null).contains("\"name\":\"me\""));
    }
}
