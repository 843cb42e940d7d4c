/*
 * Opens bob's profile as ann and drives its menu. A first report succeeds and a second is refused;
 * blacklisting asks for confirmation and unblacklisting does not; sharing opens
 * ShareSocialFragment. Each dialog is fetched through Shown.dialog by tag, with the dialog shown
 * before it as the third argument. Server state is read back from user/blacklisted.
 */
package com.evneza.app.agakat2.utils.menus;

import static com.evneza.app.agakat2.utils.Shown.confirm;
import static com.evneza.app.agakat2.utils.Shown.dialog;
import static com.evneza.app.agakat2.utils.Shown.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.ShareSocialFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The menu of another user's profile: report, blacklist, share.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ProfileMenusTest {

    @Test
    public void anotherUsersProfileIsReportedBlacklistedAndShared() throws Exception {
        AgakatServer server = StartedApp.startServer();
        Device.locationOn();
        String bobId = Seed.userId(server, Seed.account(server, "bob@example.org"));
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        UiNavigator.showUserProfileById(bobId, this);
        // user is null until bob's profile has loaded, so the menu is used only after both
        // conditions hold.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && ((PhotowritesFeedFragment) StartedApp.shown(feed)).user != null);

        shadowOf(feed).clickMenuItem(R.id.menu_report);
        AgakatDialogFragment report = dialog(feed, "NotifyUser", null);
        // Reason row 1 is checked before confirming; the thanks dialog then carries the success
        // title and message.
        report.listView.setItemChecked(1, true);
        confirm(report);
        AgakatDialogFragment thanks = dialog(feed, "NotifyUser", report);
        assertEquals(feed.getString(R.string.complaint_success_title), text(thanks, "title"));
        assertEquals(feed.getString(R.string.complaint_success_message), text(thanks, "message"));
        // A second report of the same user is refused.
        thanks.dismiss();
        shadowOf(feed).clickMenuItem(R.id.menu_report);
        report = dialog(feed, "NotifyUser", thanks);
        report.listView.setItemChecked(0, true);
        // The second report, with reason row 0, is refused; the fail title is what the next dialog
        // shows as its message.
        confirm(report);
        assertEquals(feed.getString(R.string.complaint_fail_title), text(dialog(feed, "NotifyUser", report), "message"));

        String token = "token=" + Device.token();
        shadowOf(feed).clickMenuItem(R.id.menu_item_blacklist);
        // Blacklisting needs a confirmation; the hiding notice names bob and the server list then
        // contains him.
        confirm(dialog(feed, "NotifyUserWithConfirm", null));
        AgakatDialogFragment done = dialog(feed, "NotifyUserAndHide", null);
        assertEquals(feed.getString(R.string.blacklist_alert_blacklisted, "bob"), text(done, "message"));
        assertTrue(StartedApp.call(server, "user/blacklisted", token, null).contains("\"bob\""));
        // Asked again, the same item takes bob off the list at once.
        shadowOf(feed).clickMenuItem(R.id.menu_item_blacklist);
        // Tapped while bob is listed, the same item shows the unblacklisted notice without a
        // confirmation, and the server list no longer has him.
        assertEquals(feed.getString(R.string.blacklist_alert_unblacklisted, "bob"), text(dialog(feed, "NotifyUserAndHide", done), "message"));
        assertFalse(StartedApp.call(server, "user/blacklisted", token, null).contains("\"bob\""));

        shadowOf(feed).clickMenuItem(R.id.menu_share_user);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof ShareSocialFragment);
        assertTrue(StartedApp.shown(feed) instanceof ShareSocialFragment);
        server.stop();
    }
}
