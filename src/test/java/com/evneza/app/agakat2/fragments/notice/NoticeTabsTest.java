/*
 * Checks the notification centre. With one unread follow notice, it opens on the followers tab and
 * clears the status-bar notifications as it opens. A pull to refresh on that tab sets the server's
 * unread follower count to zero, and the likes tab shows its empty text. The follow is made on the
 * server with another account's token, and the client learns of it only on a later call, which
 * showing the home screen triggers. Server-side counts are read through Seeds.notices with a token
 * from a separate Seeds.login.
 */
package com.evneza.app.agakat2.fragments.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NoticeTabsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theCentreOpensOnTheFirstUnreadKindAPullMarksItViewedAtOnceAndEmptyTabsSaySo() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        // A token for the same account taken straight from the server lets notice counts be
        // queried independently of the app's own session.
        String ann = Seeds.login(server, "ann@example.org", password);
        String annId = UserProfileManager.getCurrentUser().getId();
        Seeds.call(server, "user/subscribe", "token", StartedApp.token(server, "bob@example.org"), "user_id", annId);
        // The app hears of the new follower with its next call.
        UiNavigator.showHomeScreen(null);
        // Waits until the client's follower counter reads 1, so the centre opens with the follow
        // already counted as unread.
        StartedApp.waitFor(() -> UserProfileManager.getCurrentUser().getNotices().subscribes == 1);

        // The push of the follow is still in the status bar.
        NotificationManager bar = (NotificationManager) feed.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posts a notification so there is one for the centre to clear; the bar must hold exactly
        // one before the centre is opened.
        bar.notify(4, new Notification());
        assertEquals(1, shadowOf(bar).size());

        UiNavigator.showNotifications(null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof NotificationsPagerFragment);
        NotificationsPagerFragment centre = (NotificationsPagerFragment) StartedApp.shown(feed);
        ViewPager pager = (ViewPager) centre.getView().findViewById(R.id.view_pager);
        // Page 3 is the followers page, and follows are the only unread kind here, so the centre
        // is expected to open there.
        assertEquals(3, pager.getCurrentItem());
        // The notification posted above is gone once the centre has been shown.
        assertEquals(0, shadowOf(bar).size());
        SubscribersNoticesListFragment followers = (SubscribersNoticesListFragment) centre.pagerAdapter.getItem(3);
        StartedApp.waitFor(() -> Seeds.text(followers.getView(), "bob") != null);
        assertNotNull(Seeds.text(followers.getView(), "bob"));

        // The count is reset on the server, so the wait polls the server's count rather than the
        // client's.
        Seeds.pull((SwipeRefreshLayout) followers.getView().findViewById(R.id.refreshLayout));
        Seeds.waitFor(() -> Seeds.notices(server, ann).getInt("subscribes") == 0);
        assertEquals(0, Seeds.notices(server, ann).getInt("subscribes"));

        // No likes exist, so the likes page shows its empty-state text instead of rows.
        pager.setCurrentItem(0);
        LikesNoticesListFragment likes = (LikesNoticesListFragment) centre.pagerAdapter.getItem(0);
        StartedApp.waitFor(() -> Seeds.text(likes.getView(), "No likes yet") != null);
        assertNotNull(Seeds.text(likes.getView(), "No likes yet"));
    }
}
