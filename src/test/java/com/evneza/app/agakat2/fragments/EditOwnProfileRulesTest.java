/*
 * Checks the rules of the login change on the profile screen, in one session where each step
 * depends on the one before. An invalid login is refused on the spot. A valid one first asks for
 * confirmation, and the server's answer then arrives as a new dialog. A login that is taken is
 * refused, a free one is applied to the header and the server, and a second change is then not
 * allowed.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class EditOwnProfileRulesTest {

    /**
     * Set in the test and read by changeLogin, so the helper needs no activity argument.
     */
    private AgakatServer server;
    private FeedActivity feed;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Asks for the login and returns what the screen then tells. */
    private String changeLogin(String login, boolean confirmed) throws Exception {
        // The last dialog is noted before the click, so the wait below can tell the server's
        // answer apart from a dialog that was already on screen.
        AgakatDialogFragment before = ShownDialogs.last(feed);
        ((EditText) feed.findViewById(R.id.new_login_input)).setText(login);
        feed.findViewById(R.id.change_login_button).performClick();
        ScreenTestKit.settle();
        // Only a login that passes the local check asks for confirmation; for an invalid one the
        // message is already shown after settling.
        if (confirmed) {
            AgakatDialogFragment asking = ShownDialogs.last(feed);
            ScreenTestKit.confirm(feed, "NotifyUserWithConfirm");
            // Waits until the newest dialog is neither the confirmation nor the one from before,
            // which is the dialog carrying the server's answer.
            StartedApp.waitFor(() -> ShownDialogs.last(feed) != asking && ShownDialogs.last(feed) != before);
        }
        return ShownDialogs.message(feed);
    }

    @Test
    public void theLoginChangeFollowsItsRules() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        // A second account is created first, so the login "bob" is taken when the logged-in user
        // asks for it.
        StartedApp.signUp(server, "bob@example.org");
        feed = StartedApp.loggedIn(server, "ann@example.org");

        EditOwnProfileTest.open(feed);
        // "ab" is refused without any confirmation, so confirmed is false here.
        assertEquals(feed.getString(R.string.incorrect_login), changeLogin("ab", false));
        assertEquals(feed.getString(R.string.login_exists), changeLogin("bob", true));
        // After a successful change, both the header and the server's name field carry the new
        // login.
        assertEquals(feed.getString(R.string.login_changed_successful), changeLogin("ann.lee", true));
        assertEquals("ann.lee", ((TextView) feed.findViewById(R.id.user_name)).getText().toString());
        assertEquals("ann.lee", EditOwnProfileTest.profile(server).getString("name"));
        // A further change after one success is refused with its own message.
        assertEquals(feed.getString(R.string.not_allow_login_change), changeLogin("ann.sea", true));
    }
}
