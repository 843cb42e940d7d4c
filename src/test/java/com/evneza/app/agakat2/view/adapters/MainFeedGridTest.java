/*
 * Seeds seven photos by another account, has the logged-in user subscribe and fetch the followed
 * feed once, then adds two newer photos and opens the home screen. Once the profile reports two
 * unseen photos, the third page of the home pager holds the followed-photos fragment. The test
 * then reads from its PhotowritesFeedAdapter the span of every row of one view type.
 */
package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class MainFeedGridTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * In the feed of those I follow, every seventh photo spans both columns, and the pattern
     * starts again where the photos I have not seen end.
     */
    @Test
    public void everySeventhPhotoIsWideCountingAfreshAfterTheNewOnes() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        for (int i = 1; i <= 7; i++) Seed.photo(server, ann, 55.75, 37.62, "Seen " + i);
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        String me = UserProfileManager.getCurrentUserToken();
        StartedApp.call(server, "user/subscribe", "token=" + me + "&user_id=" + Seed.userId(server, ann), null);
        // The feed is fetched once before the two new photos exist, and the wait below expects
        // only those two to be counted as unseen, not all nine.
        StartedApp.call(server, "feed/photowriters", "token=" + me, null);
        for (int i = 1; i <= 2; i++) Seed.photo(server, ann, 55.75, 37.62, "New " + i);
        // The app hears of it as on a push; Home then turns to the third tab, now their photos.
        UserProfileManager.refreshProfile();
        // Home is shown only after the profile carries the count of two, since the tab it turns to
        // depends on that notice.
        StartedApp.waitFor(() -> UserProfileManager.getCurrentUser().getNotices().photowriters == 2);
        UiNavigator.showHomeScreen(this);
        // The frames that draw the pager's scroll to that tab.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ViewPager pager = Seed.all(StartedApp.shown(feed).getView(), ViewPager.class).get(0);
        pager.computeScroll();
        pager.computeScroll();
        // Both the page's fragment and its view must exist before the grid inside it can be looked
        // up.
        StartedApp.waitFor(() -> photowriters(feed) != null && photowriters(feed).getView() != null);
        RecyclerView grid = Seed.all(photowriters(feed).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> spans(grid).size() == 9);
        // Two new photos come first, then the seven seen ones. The count restarts after the new
        // ones, so position 0 of each block is wide: New 1 gets 2, New 2 gets 1, Seen 1 gets 2
        // again, and the six after it get 1.
        assertEquals(Arrays.asList(2, 1, 2, 1, 1, 1, 1, 1, 1), spans(grid));
    }

    private static PhotowritesFeedFragment photowriters(FeedActivity feed) {
        // Index 2 is the third tab; anything other than a PhotowritesFeedFragment there gives
        // null, which the wait treats as not ready.
        android.support.v4.app.Fragment page = ((MainScreenFragment) StartedApp.shown(feed)).pagerAdapter.getItem(2);
        return page instanceof PhotowritesFeedFragment ? (PhotowritesFeedFragment) page : null;
    }

    /** The span of each photo row, in order. */
    private static List<Integer> spans(RecyclerView grid) {
        PhotowritesFeedAdapter adapter = (PhotowritesFeedAdapter) grid.getAdapter();
        List<Integer> spans = new ArrayList<>();
        // Spans come from the adapter's own getSpanSize per position, so no layout pass is needed;
        // items of other view types add nothing to the list.
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == 44444) spans.add(adapter.getSpanSize(i));
        return spans;
    }
}
