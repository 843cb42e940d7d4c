/*
 * Checks the sharing tab of the notifications screen against a local test server. The user follows
 * bob, and bob saves and publishes a place; page 5 of the pager must then list a row for it. That
 * row's text must be item_notice_sharing_place formatted with "bob" and "Agakat", and its view
 * type must be 18. A click on its place info container must open PlacePagerFragment.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.PlacePagerFragment;
import com.evneza.app.agakat2.fragments.notice.NotificationsPagerFragment;
import com.evneza.app.agakat2.fragments.notice.SharingNoticesListFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SharingNoticeAdapterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** A place shared by someone I follow is a row of the sharing tab that opens the place. */
    @Test
    public void aSharedPlaceRowOpensThePlace() throws Exception {
        server = StartedApp.startServer();
        String bob = Seed.account(server, "bob@example.org");
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        // The subscription is sent with the user's own token and the user id that Seed.userId
        // finds for bob's token.
        StartedApp.call(server, "user/subscribe", "token=" + UserProfileManager.getCurrentUserToken() + "&user_id=" + Seed.userId(server, bob), null);
        // The new place's id is read from the "id" field of the reply, because place/publish needs
        // it.
        String park = Seed.field(StartedApp.call(server, "place/save", "token=" + bob + "&name=Park&location=55.7,37.5&radius=500", null), "id");
        StartedApp.call(server, "place/publish", "token=" + bob + "&id=" + park, null);

        UiNavigator.showNotifications(this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof NotificationsPagerFragment);
        // Page 5 is expected to bring up SharingNoticesListFragment.
        Seed.all(StartedApp.shown(feed).getView(), ViewPager.class).get(0).setCurrentItem(5);
        StartedApp.waitFor(() -> Seed.fragment(feed.getSupportFragmentManager(), SharingNoticesListFragment.class) != null);
        RecyclerView rows = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), SharingNoticesListFragment.class).getView(), RecyclerView.class).get(0);
        // More than one item is required before row 0 is read as bob's shared place.
        StartedApp.waitFor(() -> rows.getAdapter().getItemCount() > 1);
        View row = Seed.holder(rows, 0).itemView;
        // The expected text is built from the same string resource, so the check does not depend
        // on the translation in use.
        assertEquals(feed.getString(R.string.item_notice_sharing_place, "bob", "Agakat"),
                ((TextView) row.findViewById(R.id.item_sharing_notice_sharing_text)).getText().toString());
        // The row must report view type 18.
        assertEquals(18, rows.getAdapter().getItemViewType(0));
        // The click goes to the place info container inside the row, not to the row itself.
        row.findViewById(R.id.item_sharing_notice_place_place_info_container).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PlacePagerFragment);
        assertEquals(PlacePagerFragment.class, StartedApp.shown(feed).getClass());
    }
}
