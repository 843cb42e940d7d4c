/*
 * Checks two notice actions against a local test server: accepting a trek invitation from its
 * notice, and following back a new follower from the subscribers tab. The test seeds two accounts,
 * an open trek of the user's that bob adds a photo to, a trek of ann's that lists the user in
 * allowed[], and bob's subscription. It then opens the notifications pager, switches tabs by index
 * and clicks buttons inside row views. Each effect is confirmed by querying the server in a
 * polling wait, because the requests finish asynchronously. The accepted row is also rebound to
 * position 1, to check that a reused holder shows the next notice's own decline button.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.notice.NotificationsPagerFragment;
import com.evneza.app.agakat2.fragments.notice.PhototreksNoticesListFragment;
import com.evneza.app.agakat2.fragments.notice.SubscribersNoticesListFragment;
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
public class NoticeAdaptersTest {

    /**
     * Set by the test and stopped after it by stopServer.
     */
    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** An invitation to a trek is accepted from its notice, and a new follower followed back from his. */
    @Test
    public void anInvitationIsAcceptedAndAFollowerFollowedBack() throws Exception {
        server = StartedApp.startServer();
        // Seed.account returns the value that later calls send as token=, so ann and bob act as
        // those users in direct server calls.
        String ann = Seed.account(server, "ann@example.org");
        String bob = Seed.account(server, "bob@example.org");
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        // The logged-in user's id goes into ann's allowed[] list and bob's subscription.
        String me = UserProfileManager.getCurrentUser().getId();
        // Before the invitation, so its notice comes next: bob adds a photo to my open trek.
        String walks = Seed.field(StartedApp.call(server, "trek/save", "token=" + UserProfileManager.getCurrentUserToken() + "&name=Walks&publish=1&open=1", null), "id");
        StartedApp.call(server, "trek/add_photos", "token=" + bob + "&id=" + walks + "&photos=" + Seed.photo(server, bob, 55.75, 37.62, "Bridge"), null);
        // Made after bob's photo, so the invitation notice becomes the newest row, row 0.
        String trek = Seed.field(StartedApp.call(server, "trek/save", "token=" + ann + "&name=Moscow&publish=1&allowed[]=" + me, null), "id");
        StartedApp.call(server, "user/subscribe", "token=" + bob + "&user_id=" + me, null);

        UiNavigator.showNotifications(this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof NotificationsPagerFragment);
        ViewPager pager = Seed.all(StartedApp.shown(feed).getView(), ViewPager.class).get(0);
        // Page 4 is expected to bring up PhototreksNoticesListFragment, which the following wait
        // looks for in the activity's fragment manager.
        pager.setCurrentItem(4);
        StartedApp.waitFor(() -> Seed.fragment(feed.getSupportFragmentManager(), PhototreksNoticesListFragment.class) != null);
        RecyclerView invitations = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), PhototreksNoticesListFragment.class).getView(), RecyclerView.class).get(0);
        // More than one item means both the invitation and the notice of bob's photo are loaded;
        // row 0 is then taken to be the invitation.
        StartedApp.waitFor(() -> invitations.getAdapter().getItemCount() > 1);
        TextView accept = (TextView) Seed.holder(invitations, 0).itemView.findViewById(R.id.notice_positive_button);
        accept.performClick();
        // Acceptance is checked from ann's side: trek/invited for her trek, with her token, must
        // contain "accepted":true.
        StartedApp.waitFor(() -> Seed.says(server, "trek/invited", "token=" + ann + "&id=" + trek, "\"accepted\":true"));
        assertTrue(Seed.says(server, "trek/invited", "token=" + ann + "&id=" + trek, "\"accepted\":true"));
        // After acceptance, the same button is expected to be disabled and relabelled with
        // invitation_accepted, not removed.
        StartedApp.waitFor(() -> !Seed.holder(invitations, 0).itemView.findViewById(R.id.notice_positive_button).isEnabled());
        View row = Seed.holder(invitations, 0).itemView;
        assertFalse(row.findViewById(R.id.notice_positive_button).isEnabled());
        assertEquals(feed.getString(R.string.invitation_accepted), ((TextView) row.findViewById(R.id.notice_positive_button)).getText().toString());
        // The accepted row, reused for the notice of bob's photo, offers to decline that photo.
        RecyclerView.ViewHolder reused = Seed.holder(invitations, 0);
        // Binding position 1 into the holder that showed position 0 imitates recycling: the
        // decline button must become visible again instead of keeping the accepted row's state.
        invitations.getAdapter().onBindViewHolder(reused, 1);
        assertEquals(View.VISIBLE, reused.itemView.findViewById(R.id.notice_negative_button).getVisibility());

        // Page 3 is expected to host SubscribersNoticesListFragment.
        pager.setCurrentItem(3);
        StartedApp.waitFor(() -> Seed.fragment(feed.getSupportFragmentManager(), SubscribersNoticesListFragment.class) != null);
        RecyclerView followers = Seed.all(Seed.fragment(feed.getSupportFragmentManager(), SubscribersNoticesListFragment.class).getView(), RecyclerView.class).get(0);
        StartedApp.waitFor(() -> followers.getAdapter().getItemCount() > 1);
        View bobRow = Seed.holder(followers, 0).itemView;
        // Row 0 must be bob's notice, shown under the name "bob".
        assertEquals("bob", ((TextView) bobRow.findViewById(R.id.item_subscribers_user_name)).getText().toString());
        bobRow.findViewById(R.id.item_subscribers_follow_unfollow_button).performClick();
        // Bob's followers are queried with his own token and the user id that Seed.userId looks up
        // for it.
        String his = "token=" + bob + "&user_id=" + Seed.userId(server, bob);
        // The follow-back has worked once the name "me" appears in bob's followers list.
        StartedApp.waitFor(() -> Seed.says(server, "user/followers", his, "\"name\":\"me\""));
        assertTrue(Seed.says(server, "user/followers", his, "\"name\":\"me\""));
    }
}
