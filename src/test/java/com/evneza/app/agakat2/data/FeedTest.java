/*
 * Tests BaseFeed's list rules with plain strings. Each change is read from the data_loading_event
 * notifications the feed posts, whose DataChangedInfo gives a type, position and count. In these
 * tests type 0 follows items added at the end, 1 follows a trim or removal, and 3 follows the
 * first fill.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The list rules every feed's paging rests on. */
@RunWith(RobolectricTestRunner.class)
public class FeedTest {

    private final BaseFeed<String> feed = new BaseFeed<>(20, String.class);
    private final List<Bundle> events = new ArrayList<>();

    @Before
    public void listen() {
        // Collects each notification's extras in order; change reads them back by index.
        NotificationCenter.addObserver((Notification n) -> events.add(n.extras), "data_loading_event", feed);
    }

    /**
     * Runs the main looper first so pending notifications reach events before one is read.
     */
    private Feed.DataChangedInfo change(int index) {
        ShadowLooper.idleMainLooper();
        return events.get(index).getParcelable("additional_loading_data");
    }

    private List<String> items() {
        return new ArrayList<>(feed);
    }

    @Test
    public void aPageOverlappingTheLastOneAddsOnlyItsNewItemsAtTheEnd() {
        feed.addUnique(Arrays.asList("a", "b", "c"));
        // "c" is already present and repeats in the page, so only d and e are added: 2 items at
        // position 3.
        assertEquals(2, feed.addUnique(Arrays.asList("c", "d", "c", "e")));

        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), items());
        assertEquals(3, change(0).type);
        assertEquals(0, change(1).type);
        assertEquals(3, change(1).position);
        assertEquals(2, change(1).count);
    }

    @Test
    public void aLimitTrimsTheTailAndStopsFurtherPages() {
        feed.addUnique(Arrays.asList("a", "b", "c"));
        // Trimming to 2 drops "c" and announces a removal at position 2.
        feed.setLimit(2);

        assertEquals(Arrays.asList("a", "b"), items());
        assertEquals(1, change(1).type);
        assertEquals(2, change(1).position);
        // A page past the limit is announced where it lands, then the part over the limit goes.
        feed.addUnique(Arrays.asList("d", "e"));
        assertEquals(Arrays.asList("a", "b"), items());
        assertEquals(0, change(2).type);
        // d and e first land at position 2 after a and b.
        assertEquals(2, change(2).position);
        assertEquals(1, change(3).type);
        assertEquals(2, change(3).position);
        // Then both are removed again, count 2, since they are over the limit.
        assertEquals(2, change(3).count);
        // No request is tried: this feed has no requester and would throw.
        feed.loadNextPage();
    }

    @Test
    public void newerItemsGoInFrontInTheirOrderAndTheLastRemovalReportsAnEmptyFeed() {
        feed.addUnique(Arrays.asList("a"));
        // "a" is already present, so only x and y go in front: a count of 2.
        feed.prependAll(Arrays.asList("x", "y", "a"));
        assertEquals(Arrays.asList("x", "y", "a"), items());
        assertEquals(2, change(1).count);

        feed.remove("x");
        feed.remove("y");
        feed.remove("a");
        ShadowLooper.idleMainLooper();
        // Removing the last item leaves an event that reports the load as failed.
        assertTrue(BaseFeed.LoadingResult.isLoadFailed(events.get(events.size() - 1)));
        assertEquals(1, change(2).type);
    }
}
