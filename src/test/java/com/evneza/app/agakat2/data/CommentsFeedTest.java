/*
 * Checks the paging of a photowrite's comments feed. Another account posts 25 comments on a photo.
 * The first load returns the newest block of 10 in ascending order, and two loadPrevious calls put
 * the earlier blocks in front. The result is c1 to c25 in order, with the right author and with
 * DataStore finding the same instances by id.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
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
public class CommentsFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private static List<String> texts(CommentsFeed feed) {
        List<String> texts = new ArrayList<>();
        for (Comment comment : feed) texts.add(comment.getText());
        return texts;
    }

    @Test
    public void commentsLoadNewestBlockFirstThenEarlierBlocksInFront() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        Seed carl = Seed.signUp(server, "carl@example.org");
        String photo = bob.photo("title=harbour");
        List<String> ids = new ArrayList<>();
        for (int i = 1; i <= 25; i++) {
            // The created ids are kept in posting order, so ids.get(6) belongs to c7.
            ids.add(carl.call("comment/create", "object_type=photowrite&object_id=" + photo + "&text=c" + i).getJSONObject("data").getString("id"));
        }
        StartedApp.loggedIn(server, "ann@example.org");
        PhotowriteFeed bobs = DataStore.getUserPhotowritesFeed(bob.id);
        bobs.reload();
        StartedApp.waitFor(() -> !bobs.isRequestRunning());
        // The comments feed is built from a Photowrite the app has loaded, so the user's feed is
        // loaded first.
        Photowrite photowrite = bobs.get(0);

        CommentsFeed feed = DataStore.getCommentsFeed(photowrite);
        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        assertEquals(10, feed.size());
        // A block holds 10 comments: the newest block runs from 25 - 10 + 1 = 16 to 25, so it
        // starts at c16.
        assertEquals("c16", feed.get(0).getText());
        assertEquals("c25", feed.get(9).getText());

        feed.loadPrevious();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        // The first loadPrevious adds c6 to c15 in front, and the second adds the remaining c1 to
        // c5.
        feed.loadPrevious();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        List<String> expected = new ArrayList<>();
        for (int i = 1; i <= 25; i++) expected.add("c" + i);
        assertEquals(expected, texts(feed));
        assertEquals(carl.id, feed.get(6).getAuthor().getId());
        // Index 6 is c7. DataStore returns the feed's own instance for that id.
        assertSame(feed.get(6), DataStore.findComment(ids.get(6)));
    }
}
