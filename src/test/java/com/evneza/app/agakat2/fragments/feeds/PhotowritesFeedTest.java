/*
 * Checks the main screen's list of everyone's photowrites. Of Bob's two uploads only the published
 * one appears. A pull on the list brings a newer upload in ahead of the older one, and the first
 * tile shows its distance from the device.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhotowritesFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theMainFeedShowsOthersPublishedPhotowritesAndAPullBringsNewOnes() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        // The device sits at 55.70, 37.62, which is 0.05 degrees of latitude south of every upload
        // at 55.75, 37.62.
        Seed.placeDevice(55.70, 37.62);
        String bob = StartedApp.token(server, "bob@example.org");
        Seeds.upload(server, bob, "Sunset over the bay", 55.75, 37.62, 0, true);
        Seeds.upload(server, bob, "Hidden draft", 55.75, 37.62, 0, false);

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        MainScreenFragment main = (MainScreenFragment) StartedApp.shown(feed);
        // The child fragment at index 1 of the main screen is taken as the list of all
        // photowrites. The waits below read its view.
        PhotowritesFeedFragment all = (PhotowritesFeedFragment) main.getChildFragmentManager().getFragments().get(1);
        StartedApp.waitFor(() -> !Seeds.titles(all.getView()).isEmpty());
        assertEquals(Collections.singletonList("Sunset over the bay"), Seeds.titles(all.getView()));

        // The server keeps the fix that the app's calls around it carry, and a tile shows the
        // photowrite's distance from it (0.05 degrees of latitude to the north).
        String ann = Device.token();
        // The next upload waits until the server's record for Ann's app token has a location, so
        // the distance check does not race the app's first call that carries one.
        Seeds.waitFor(() -> Seeds.call(server, "user/home", "token", ann).getJSONObject("auth_user_info").has("location"));
        Seeds.upload(server, bob, "Morning fog", 55.75, 37.62, 0, true);
        Seeds.pull(all.swipeRefresh);
        StartedApp.waitFor(() -> Seeds.titles(all.getView()).size() == 2);
        assertEquals(Arrays.asList("Morning fog", "Sunset over the bay"), Seeds.titles(all.getView()));
        // 6371000 * toRadians(0.05) = 6371000 * 0.00087266 ≈ 5559.7, which the int cast turns into
        // 5559 metres. That number is formatted into the distance_away string that the first tile
        // must show exactly.
        String distance = feed.getString(R.string.distance_away, AgakatUtils.formatDistance((int) (6371000 * Math.toRadians(0.05))));
        assertNotNull(Seeds.text(Seeds.tiles(all.getView()).get(0).itemView, distance));
    }
}
