/*
 * Checks, against a local test server, how the notification tabs group many notices on one photo.
 * Bob writes five comments on the logged-in user's photo, and bob and carl both like it. The
 * comments tab must show three comment texts plus a "more" line that counts the other two. The
 * likes tab must show a row of two avatars plus a show-more view that opens a full users list.
 * Each step polls for its fragment or list, because loading is asynchronous.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.UsersFeedFragment;
import com.evneza.app.agakat2.fragments.notice.CommentsNoticesListFragment;
import com.evneza.app.agakat2.fragments.notice.LikesNoticesListFragment;
import com.evneza.app.agakat2.fragments.notice.NotificationsPagerFragment;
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
public class NoticeGroupsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * A photo's comments show three at most with a count of the rest; its likers show as a row of
     * avatars whose "more" lists them all.
     */
    @Test
    public void commentsShowThreeAndTheRestCountedAndLikersOpenTheirList() throws Exception {
        server = StartedApp.startServer();
        String bob = Seed.account(server, "bob@example.org");
        String carl = Seed.account(server, "carl@example.org");
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        String photo = Seed.photo(server, UserProfileManager.getCurrentUserToken(), 55.75, 37.62, "Red square");
        // Five comments: with three shown, the "more" label must count 5 − 3 = 2.
        for (int i = 1; i <= 5; i++) StartedApp.call(server, "comment/create", "token=" + bob + "&object_id=" + photo + "&text=comment+" + i, null);
        StartedApp.call(server, "photo/like", "token=" + bob + "&id=" + photo + "&value=1", null);
        StartedApp.call(server, "photo/like", "token=" + carl + "&id=" + photo + "&value=1", null);

        UiNavigator.showNotifications(this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof NotificationsPagerFragment);
        ViewPager pager = Seed.all(StartedApp.shown(feed).getView(), ViewPager.class).get(0);
        // Page 1 is expected to bring up CommentsNoticesListFragment.
        pager.setCurrentItem(1);
        StartedApp.waitFor(() -> Seed.fragment(feed.getSupportFragmentManager(), CommentsNoticesListFragment.class) != null);
        RecyclerView comments = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), CommentsNoticesListFragment.class).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> comments.getAdapter().getItemCount() > 1);
        // Row 0 is the group for the one commented photo.
        View group = Seed.holder(comments, 0).itemView;
        // Only comment_text views whose parent is shown are counted, so views kept in the layout
        // but hidden don't add to the total.
        int shown = 0;
        for (TextView text : Seed.all(group, TextView.class)) {
            if (text.getId() == R.id.comment_text && ((View) text.getParent()).isShown()) shown++;
        }
        assertEquals(3, shown);
        // The expected label is formatted from the same resource with 2, so the check holds in any
        // translation.
        assertEquals(feed.getString(R.string.more_comments, 2), ((TextView) group.findViewById(R.id.notice_more_comments)).getText().toString());

        // Page 0 holds the likes tab. Its fragment is looked up right after the switch, without
        // waiting, so it must already be attached.
        pager.setCurrentItem(0);
        RecyclerView likes = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), LikesNoticesListFragment.class).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> likes.getAdapter().getItemCount() > 1);
        ViewGroup avatars = (ViewGroup) Seed.holder(likes, 0).itemView.findViewById(R.id.notice_avatar_list);
        // The two likers, then the "more" view.
        assertEquals(3, avatars.getChildCount());
        // The click goes to the show_more view inside the avatar row, and must replace the shown
        // fragment with a UsersFeedFragment.
        avatars.findViewById(R.id.show_more).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof UsersFeedFragment);
        RecyclerView likers = Seed.all(StartedApp.shown(feed).getView(), RecyclerView.class).get(0);
        // The wait accepts any count over two; the assertion then pins it at exactly three.
        StartedApp.waitFor(() -> likers.getAdapter().getItemCount() > 2);
        assertEquals(3, likers.getAdapter().getItemCount());
    }
}
