package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.view.Seed;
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
        String password = StartedApp.signUp(server, "me@example.org");
        String me = Seed.field(Seed.call(server, "auth/login", "email=me%40example.org&password=" + password, null), "token");
        Seed.call(server, "user/subscribe", "token=" + me + "&user_id=" + Seed.userId(server, ann), null);
        Seed.call(server, "feed/photowriters", "token=" + me, null);
        for (int i = 1; i <= 2; i++) Seed.photo(server, ann, 55.75, 37.62, "New " + i);
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "me@example.org", password);

        // The main screen's third tab.
        Seed.all(StartedApp.shown(feed).getView(), ViewPager.class).get(0).setCurrentItem(2);
        StartedApp.waitFor(() -> photowriters(feed) != null);
        RecyclerView grid = Seed.all(photowriters(feed).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> spans(grid).size() == 9);
        assertEquals(Arrays.asList(2, 1, 2, 1, 1, 1, 1, 1, 1), spans(grid));
    }

    private static PhotowritesFeedFragment photowriters(FeedActivity feed) {
        for (android.support.v4.app.Fragment page : StartedApp.shown(feed).getChildFragmentManager().getFragments()) {
            if (page instanceof PhotowritesFeedFragment && "photowriters_feed".equals(page.getArguments().getString("datasource"))) {
                return (PhotowritesFeedFragment) page;
            }
        }
        return null;
    }

    /** The span of each photo row, in order. */
    private static List<Integer> spans(RecyclerView grid) {
        PhotowritesFeedAdapter adapter = (PhotowritesFeedAdapter) grid.getAdapter();
        List<Integer> spans = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) if (adapter.getItemViewType(i) == 44444) spans.add(adapter.getSpanSize(i));
        return spans;
    }
}
