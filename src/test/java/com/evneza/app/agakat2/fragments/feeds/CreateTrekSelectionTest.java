/*
 * Runs under Robolectric. Ann uploads two photos, opens her treks screen while she has no treks,
 * and selects Dunes by tapping its tile. The store must then hold one selected photo, and the
 * screen's header link must open the trek creation screen.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.fragments.CreatePhototrekFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.PhotowritesFeedAdapter;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreateTrekSelectionTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void withoutTreksTheOwnTreksTabPicksPhotosForANewTrek() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        String ann = Seeds.login(server, "ann@example.org", password);
        Seeds.upload(server, ann, "Dunes", 56.95, 24.1, 0, true);
        Seeds.upload(server, ann, "Pier", 56.96, 24.2, 0, true);
        UiNavigator.showHomeScreen(null);
        // Waits until her profile counts both uploads before opening the treks screen, so that
        // both photos are offered.
        StartedApp.waitFor(() -> UserProfileManager.getCurrentUser().getCounter().getAccuratePublishedPhotos() == 2);

        UiNavigator.showUserPhototreks(UserProfileManager.getCurrentUser(), null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof OwnPhototreksPagerFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 2);
        RecyclerView list = (RecyclerView) StartedApp.shown(feed).getView().findViewById(R.id.recycler_view);
        // Scans only the children currently laid out and taps the small image in the Dunes holder.
        // Dunes must therefore be among the visible rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof PhotowritesFeedAdapter.PhotowriteViewHolder
                    && "Dunes".equals(((PhotowritesFeedAdapter.PhotowriteViewHolder) holder).photowrite.getTitle())) {
                holder.itemView.findViewById(R.id.photowrite_small_image).performClick();
            }
        }
        // That one tap must leave exactly one photo in the store's own selected feed.
        assertEquals(1, DataStore.getOwnSelectedPhotowritesFeed().size());

        View header = StartedApp.shown(feed).getView().findViewById(R.id.link);
        header.performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof CreatePhototrekFragment);
        assertTrue(StartedApp.shown(feed) instanceof CreatePhototrekFragment);
    }
}
