/*
 * Checks the popular-users page of the main pager. Carl's like on Bob's photowrite puts Bob in the
 * list at child index 1 of its RecyclerView. Tapping the follow button in Bob's row must record
 * one follower on the server and switch the row's icon from ic_user_follow to ic_user_following.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PopularUsersTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The action icon bob's row shows. */
    private static int icon(PopularUsersFragment popular) {
        // Climbs from the "bob" text view to the ancestor whose parent is the RecyclerView, that
        // is Bob's whole row. If no visible view shows "bob", row is null and the climb throws a
        // NullPointerException.
        View row = Seeds.text(popular.getView(), "bob");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // Robolectric's shadow gives the resource id the drawable was created from, so the icon
        // can be compared with R.drawable constants.
        return shadowOf(((ImageButton) row.findViewById(R.id.user_follow)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void aNewcomerSeesPopularPhotowritersAndFollowsOneFromHisRow() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        String harbour = Seeds.upload(server, bob, "Harbour", 56.95, 24.1, 0, true);
        // Carl exists in this test only to give the like that puts Bob in the popular list.
        Seeds.call(server, "photo/like", "token", StartedApp.token(server, "carl@example.org"), "id", harbour, "value", "1");
        String bobId = Seeds.call(server, "user/home", "token", bob).getJSONObject("auth_user_info").getString("id");

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        MainScreenFragment main = (MainScreenFragment) StartedApp.shown(feed);
        ((ViewPager) main.getView().findViewById(R.id.view_pager)).setCurrentItem(2);
        PopularUsersFragment popular = (PopularUsersFragment) main.pagerAdapter.getItem(2);
        StartedApp.waitFor(() -> Seeds.text(popular.getView(), "bob") != null);
        View row = Seeds.text(popular.getView(), "bob");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        // The most liked photowriter heads the list.
        assertEquals(row, ((RecyclerView) row.getParent()).getChildAt(1));

        ImageButton follow = (ImageButton) row.findViewById(R.id.user_follow);
        assertEquals(R.drawable.ic_user_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        // user/profile is asked without a token, and its data.count.followers must reach 1 after
        // the tap.
        Seeds.waitFor(() -> Seeds.call(server, "user/profile", "user_id", bobId).getJSONObject("data")
                .getJSONObject("count").getInt("followers") == 1);
        assertEquals(1, Seeds.call(server, "user/profile", "user_id", bobId).getJSONObject("data")
                .getJSONObject("count").getInt("followers"));
        // icon() finds the row again on every poll instead of reusing follow, since the list may
        // rebind or replace the row after the change.
        StartedApp.waitFor(() -> icon(popular) == R.drawable.ic_user_following);
        assertEquals(R.drawable.ic_user_following, icon(popular));
    }
}
