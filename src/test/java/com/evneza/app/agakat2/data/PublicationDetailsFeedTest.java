/*
 * Checks the detail screen of one post, built by buildItems as an ordered list of cards. The last
 * three comments are shown behind a loader card, and loading more fills in the rest. A post with
 * an inaccurate location, passed back through a Parcel, shows a map card without a location. bob
 * posts harbour, with tags, description, location and a trek, plus a nearby second post, and carl
 * comments five times before ann logs in.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Parcel;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.PublicationMap;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;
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
public class PublicationDetailsFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Comment cards become their text; all other cards become their class's simple name.
     */
    private static List<String> cards(PublicationDetailsFeed details) {
        List<String> cards = new ArrayList<>();
        for (Model card : details.buildItems()) {
            cards.add(card instanceof Comment ? ((Comment) card).getText() : card.getClass().getSimpleName());
        }
        return cards;
    }

    @Test
    public void detailsShowTheCardsInOrderWithTheLastCommentsAndLoadTheRest() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        Seed carl = Seed.signUp(server, "carl@example.org");
        String photo = bob.photo("title=harbour&description=old+pier&tags[]=sea&location=55.75,37.62");
        // A second post close by, so the screen has nearby posts to show.
        bob.photo("title=boats&location=55.751,37.621");
        bob.call("trek/save", "name=Coast&publish=1&photos=" + photo);
        for (int i = 1; i <= 5; i++) carl.call("comment/create", "object_type=photowrite&object_id=" + photo + "&text=c" + i);
        StartedApp.loggedIn(server, "ann@example.org");
        PhotowriteFeed bobs = DataStore.getUserPhotowritesFeed(bob.id);
        bobs.reload();
        StartedApp.waitFor(() -> !bobs.isRequestRunning());

        // Index 1 is harbour, since the feed is newest first and boats came later.
        PublicationDetailsFeed details = DataStore.publicationDetailsFor(bobs.get(1));
        // Some cards fill in later, so the test polls until both the last comment and the last
        // card are present.
        StartedApp.waitFor(() -> cards(details).contains("c5") && cards(details).contains("GooglePlacesCategories"));
        // Only the three newest comments are shown, after the loader card.
        assertEquals(Arrays.asList("Photowrite", "PublicationTags", "PublicationDescription", "PhotowriteAlbums",
                "WeatherAndGeoData", "PublicationMap", "AroundMeItemWiki", "CommentsLoaderItem", "c3", "c4", "c5",
                "PublicationsFeed", "UsersFeedItem", "UsersFeedItem", "PublicationsFeed", "GooglePlacesCategories"), cards(details));
        // The comment count is the full five, not the three shown.
        assertEquals(5, details.photowrite.getComments());

        details.loadMoreComments();
        StartedApp.waitFor(() -> cards(details).contains("c1"));
        // All five comments are held, so the loader card is gone.
        assertEquals(Arrays.asList("AroundMeItemWiki", "c1", "c2", "c3", "c4", "c5", "PublicationsFeed"), cards(details).subList(6, 13));

        // A post with an inaccurate location, as the screen's arguments give it back once recreated.
        carl.photo("title=home&location=55.75,37.62&accuracy=500");
        PhotowriteFeed carls = DataStore.getUserPhotowritesFeed(carl.id);
        carls.reload();
        StartedApp.waitFor(() -> !carls.isRequestRunning());
        // Writes the post to a Parcel and reads it back through CREATOR, as a recreated screen
        // gets its arguments.
        Parcel arguments = Parcel.obtain();
        carls.get(0).writeToParcel(arguments, 0);
        // Reading must start from the beginning of the written data.
        arguments.setDataPosition(0);
        PublicationDetailsFeed hidden = DataStore.publicationDetailsFor(Photowrite.CREATOR.createFromParcel(arguments));
        // The map card is still built but reports no location.
        assertFalse(((PublicationMap) hidden.buildItems().stream().filter(c -> c instanceof PublicationMap).findFirst().get()).hasLocation());
    }
}
