/*
 * Seeds a published trek of two photos and switches the main screen's pager to index 3 to reach
 * the treks feed. The test then works on the first trek row: its title, a preview pager of three
 * pages, likes by double tap, a favourite click and the comments counter. A like is awaited in the
 * row's counter, and then a second double tap and the favourite click follow. Afterwards the
 * server's trek/get reply must still count one like and one favourite, and the row still reads 1.
 */
package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.PhototrekCommentsFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.PhototreksFeedFragment;
import com.evneza.app.agakat2.view.Seed;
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
public class PhototreksFeedAdapterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A trek row pages its photos and its map; a double tap on a photo likes the trek (and a
     * second one does not take the like back); it favourites the trek and opens its comments.
     */
    @Test
    public void aTrekRowLikesFavouritesAndOpensItsComments() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        String first = Seed.photo(server, ann, 55.75, 37.62, "Red square");
        String second = Seed.photo(server, ann, 55.76, 37.62, "Theatre");
        // Both photo ids go into a single comma-separated photos parameter.
        String trek = Seed.field(StartedApp.call(server, "trek/save", "token=" + ann + "&name=Moscow&publish=1&photos=" + first + "," + second, null), "id");
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        // The main screen's last tab.
        Seed.all(StartedApp.shown(feed).getView(), ViewPager.class).get(0).setCurrentItem(3);
        // The feed fragment is looked up in the activity's fragment manager, not taken from
        // StartedApp.shown, because it sits inside a page of the main screen's pager.
        StartedApp.waitFor(() -> Seed.fragment(feed.getSupportFragmentManager(), PhototreksFeedFragment.class) != null);
        RecyclerView rows = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), PhototreksFeedFragment.class).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> rows.getAdapter().getItemCount() > 1);
        View row = Seed.holder(rows, 0).itemView;
        assertEquals("Moscow", ((TextView) row.findViewById(R.id.phototrekTitle)).getText().toString());
        // Two photos give three pages, so the pager holds one page beyond the photos.
        assertEquals(3, ((ViewPager) row.findViewById(R.id.previewPager)).getAdapter().getCount());

        ViewPager pages = (ViewPager) row.findViewById(R.id.previewPager);
        // getChildAt(0) below needs the pages to exist as child views, so the pager is laid out
        // first.
        Seed.layOut(pages);
        View photo = pages.getChildAt(0);
        doubleTap(photo);
        // The first like is confirmed in the counter before the second double tap, so the second
        // tap meets a trek that is already liked.
        StartedApp.waitFor(() -> "1".equals(((TextView) row.findViewById(R.id.likesCount)).getText().toString()));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        doubleTap(photo);
        row.findViewById(R.id.favoritesCount).performClick();
        String asked = "token=" + ann + "&id=" + trek;
        // Only the favourite is polled for; the like, sent earlier, is read from the same reply.
        StartedApp.waitFor(() -> Seed.says(server, "trek/get", asked, "\"favorites\":1"));
        String reply = StartedApp.call(server, "trek/get", asked, null);
        assertEquals("1", Seed.field(reply, "likes"));
        assertEquals("1", Seed.field(reply, "favorites"));
        // After the second double tap the row must still read 1, agreeing with the server's count.
        assertEquals("1", ((TextView) row.findViewById(R.id.likesCount)).getText().toString());

        row.findViewById(R.id.commentsCount).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekCommentsFeedFragment);
        assertEquals(PhototrekCommentsFeedFragment.class, StartedApp.shown(feed).getClass());
    }

    /**
     * Sends two DOWN/UP pairs at (10,10), the second DOWN 100 ms after the first and each UP 50 ms
     * after its DOWN, all timed from uptimeMillis.
     */
    private static void doubleTap(View view) {
        long now = SystemClock.uptimeMillis();
        for (long at : new long[]{now, now + 100}) {
            view.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        }
    }
}
