/*
 * Checks how likes and comments from another account on the user's photo appear in the
 * notification centre. They must show in the likes and comments tabs. Viewing a tab must mark only
 * its own kind as read on the server. A long press on a comment notice must open the commented
 * photo. The photo, the like and the comment are created over the API before the app signs in, so
 * both counts are unread when the centre opens. Each page stays current for two seconds of
 * main-looper time before its count is checked.
 */
package com.evneza.app.agakat2.fragments.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class NotificationCentreTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void othersLikeAndCommentShowInTheirTabsAndEachTabMarksOnlyItsKindViewed() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        String ann = Seeds.login(server, "ann@example.org", password);
        // Seeds.upload returns the photo's id. The like, the comment and the final check of which
        // publication opens all use it.
        String photo = Seeds.upload(server, ann, "Old bridge", 55.75, 37.62, 0, true);
        String bob = StartedApp.token(server, "bob@example.org");
        Seeds.call(server, "photo/like", "token", bob, "id", photo, "value", "1");
        Seeds.call(server, "comment/create", "token", bob, "object_type", "photowrite", "object_id", photo, "text", "Lovely arches");

        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        UiNavigator.showNotifications(null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof NotificationsPagerFragment);
        NotificationsPagerFragment centre = (NotificationsPagerFragment) StartedApp.shown(feed);
        // Likes come first among the unread kinds.
        ViewPager pager = (ViewPager) centre.getView().findViewById(R.id.view_pager);
        assertEquals(0, pager.getCurrentItem());
        LikesNoticesListFragment likes = (LikesNoticesListFragment) centre.pagerAdapter.getItem(0);
        StartedApp.waitFor(() -> Seeds.text(likes.getView(), "Old bridge") != null);
        assertNotNull(Seeds.text(likes.getView(), "Old bridge"));
        // The kind tabs show above the pages, the unread comment counted on its tab's badge.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) centre.getView().findViewById(R.id.tab_layout)).getChildAt(0);
        // The tab strip's first child holds the tab views. Tab 1 is the comments tab, and its
        // text2 view is the unread badge.
        TextView badge = (TextView) tabs.getChildAt(1).findViewById(android.R.id.text2);
        // The badge fills in asynchronously, so the wait requires it to be shown and to read 1 for
        // the single unread comment.
        StartedApp.waitFor(() -> badge.isShown() && "1".contentEquals(badge.getText()));
        assertTrue(badge.isShown());
        assertEquals("1", badge.getText().toString());

        // Runs main-thread work due in the next two seconds while the likes page is current, then
        // waits for the client's unread like count to reach zero.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        StartedApp.waitFor(() -> UserProfileManager.getCurrentUser().getNotices().likes == 0);
        assertEquals(0, Seeds.notices(server, ann).getInt("likes"));
        // The comment count is still 1, so showing the likes page did not mark comments as viewed.
        assertEquals(1, Seeds.notices(server, ann).getInt("comments"));

        pager.setCurrentItem(1);
        CommentsNoticesListFragment comments = (CommentsNoticesListFragment) centre.pagerAdapter.getItem(1);
        StartedApp.waitFor(() -> Seeds.text(comments.getView(), "Lovely arches") != null);
        assertNotNull(Seeds.text(comments.getView(), "Lovely arches"));
        // The same two-second advance is repeated with the comments page current before its count
        // is checked.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        StartedApp.waitFor(() -> UserProfileManager.getCurrentUser().getNotices().comments == 0);
        assertEquals(0, Seeds.notices(server, ann).getInt("comments"));

        // A long press on the comment offers to open what it is on.
        View row = Seeds.text(comments.getView(), "Lovely arches");
        while (!row.isLongClickable()) row = (View) row.getParent();
        // The loop above climbs from the text view to the first ancestor that accepts long clicks.
        // Long-pressing it opens a chooser whose first item opens the publication the comment is
        // on.
        row.performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PublicationDetailsPagerFragment);
        // The opened screen receives the publication as a Photowrite parcelable under
        // publication_key, and its id must equal the uploaded photo's.
        assertEquals(photo, ((Photowrite) StartedApp.shown(feed).getArguments().getParcelable("publication_key")).getId());
    }
}
