/*
 * Seeds a published trek with 25 comments and opens its comments fragment, then pages back through
 * the earlier comments with the "load more" row until all 25 show and the row is gone. Comments
 * are counted by view type: positions of type zero or more count, and negative types do not. The
 * texts helper binds each position and joins every TextView's text with a newline, so a check for
 * "comment 1\n" cannot be satisfied by "comment 10" through "comment 19".
 */
package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.PhototrekCommentsFeedFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CommentsAdapterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** A trek with more comments than a page: the "load N more" row brings them page by page, then goes. */
    @Test
    public void theLoadMoreRowBringsTheEarlierComments() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Red square");
        String trek = Seed.field(StartedApp.call(server, "trek/save", "token=" + ann + "&name=Moscow&publish=1&photos=" + photo, null), "id");
        // Comments 1 to 25 are created in order, so comment 25 is the newest and is awaited on the
        // first page.
        for (int i = 1; i <= 25; i++) {
            StartedApp.call(server, "comment/create", "token=" + ann + "&object_type=phototrek&object_id=" + trek + "&text=comment+" + i, null);
        }
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        UiNavigator.showPhototrekCommentsById(trek, this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekCommentsFeedFragment);
        RecyclerView rows = Seed.all(StartedApp.shown(feed).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> texts(rows).contains("comment 25\n"));
        // A page is ten comments, so the row offers the rest in two steps.
        assertEquals(10, comments(rows));
        // After the first page of 10, 25 − 10 = 15 remain, and the row's label is
        // load_more_comments formatted with 15; clickLoadMore looks for that exact text.
        clickLoadMore(rows, feed.getString(R.string.load_more_comments, 15));
        StartedApp.waitFor(() -> comments(rows) == 20);
        // Twenty shown means comments 6 to 25, so comment 6 is present and comment 5 still absent.
        assertTrue(texts(rows).contains("comment 6\n") && !texts(rows).contains("comment 5\n"));
        // The second click leaves 25 − 20 = 5, so the label now carries 5.
        clickLoadMore(rows, feed.getString(R.string.load_more_comments, 5));
        StartedApp.waitFor(() -> comments(rows) == 25);
        assertTrue(texts(rows).contains("comment 1\n"));
        // With all 25 loaded, no label with a count of 0 may remain, so the row goes away instead
        // of offering zero.
        assertTrue(!texts(rows).contains(feed.getString(R.string.load_more_comments, 0)));
    }

    /**
     * Asserts that the label exists, then clicks every TextView whose whole text equals it; only
     * views Seed.all finds under the list are searched.
     */
    private static void clickLoadMore(RecyclerView rows, String text) {
        assertTrue(texts(rows).contains(text));
        for (TextView view : Seed.all(rows, TextView.class)) if (text.equals(view.getText().toString())) view.performClick();
    }

    /**
     * Counts positions whose view type is zero or above, so rows with a negative type are left
     * out.
     */
    private static int comments(RecyclerView rows) {
        int count = 0;
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) if (rows.getAdapter().getItemViewType(i) >= 0) count++;
        return count;
    }

    /** The texts of all rows, each bound in turn. */
    private static String texts(RecyclerView rows) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder row = Seed.holder(rows, i);
            // A position without a holder is skipped and adds no text.
            if (row == null) continue;
            List<TextView> texts = Seed.all(row.itemView, TextView.class);
            for (TextView text : texts) all.append(text.getText()).append('\n');
        }
        return all.toString();
    }
}
