/*
 * Checks the comments and tags of a photo's details. With five comments, only the last three show,
 * along with a loader row; tapping the loader brings in the two earlier comments and removes the
 * loader. A tag then opens a feed whose datasource is named after it. Rows are found by view type,
 * and the comment texts are collected in list order.
 */
package com.evneza.app.agakat2.view.viewRenderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.agakat2.view.viewHolders.CommentViewHolder;
import com.evneza.app.agakat2.view.viewHolders.PhotowriteDetailsTagsViewHolder;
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
public class PublicationDetailsCommentsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The last three comments show with a loader for the others; a tag opens its feed. */
    @Test
    public void theLoaderBringsTheEarlierCommentsAndATagOpensItsFeed() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        // The tag is sent as "summer trip", with the plus standing for a space.
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Red square", "&tags[]=summer+trip");
        // The five comments are created in order, as "comment 1" to "comment 5".
        for (int i = 1; i <= 5; i++) StartedApp.call(server, "comment/create", "token=" + ann + "&object_id=" + photo + "&text=comment+" + i, null);
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        RecyclerView cards = Seed.openFirstPhoto(feed);
        // Rows of type 16 are read as CommentViewHolder, so this waits for the first comment row.
        StartedApp.waitFor(() -> types(cards).contains(16));
        assertEquals(3, comments(cards).size());
        // The three shown are comments 3, 4 and 5, oldest first.
        assertEquals("comment 3", comments(cards).get(0));
        // The row of type 15 is the loader that is tapped.
        Seed.holder(cards, types(cards).indexOf(15)).itemView.performClick();
        StartedApp.waitFor(() -> comments(cards).size() == 5);
        assertEquals("comment 1", comments(cards).get(0));
        // Once every comment is in, the loader row is gone.
        assertTrue(!types(cards).contains(15));

        // The row of type 12 is cast to PhotowriteDetailsTagsViewHolder.
        PhotowriteDetailsTagsViewHolder tags = (PhotowriteDetailsTagsViewHolder) Seed.holder(cards, types(cards).indexOf(12));
        ((ViewGroup) tags.getTagsView()).getChildAt(0).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment);
        // The feed's datasource is the tag with a leading "#" and its space turned into an
        // underscore.
        assertEquals("#summer_trip", StartedApp.shown(feed).getArguments().getString("datasource"));
    }

    private static List<Integer> types(RecyclerView list) {
        List<Integer> types = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }

    /**
     * Collects the texts of the type-16 rows in list order, so index 0 is the topmost comment
     * shown.
     */
    private static List<String> comments(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        List<Integer> types = types(list);
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i) == 16) texts.add(((CommentViewHolder) Seed.holder(list, i)).getCommentText().getText().toString());
        }
        return texts;
    }
}
