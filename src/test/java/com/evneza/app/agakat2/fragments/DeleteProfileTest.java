/*
 * Checks deleting one's account from the profile editor. The deletion screen rejects a wrong
 * password and a confirmation other than the login part of the email, and accepts the right pair.
 * The app then restarts signed out, and the server no longer accepts a login with the old
 * password. The delete helper fills both fields, presses confirm, waits for a new dialog and
 * returns it.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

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
public class DeleteProfileTest {

    private AgakatServer server;
    private FeedActivity feed;

    @After
    public void stopServer() {
        server.stop();
    }

    private AgakatDialogFragment delete(String password, String confirmation) throws InterruptedException {
        // Compared by identity: the wait ends only when a different dialog from this one is last,
        // so each call needs the screen to answer with a new dialog.
        AgakatDialogFragment before = ShownDialogs.last(feed);
        ((EditText) feed.findViewById(R.id.et_password)).setText(password);
        ((EditText) feed.findViewById(R.id.et_confirmation_string)).setText(confirmation);
        feed.findViewById(R.id.da_btn_confirm_delete).performClick();
        StartedApp.waitFor(() -> ShownDialogs.last(feed) != before);
        return ShownDialogs.last(feed);
    }

    @Test
    public void theAccountIsDeletedOnlyWithItsPasswordAndLoginAndTheAppSignsOut() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        EditOwnProfileTest.open(feed);
        feed.findViewById(R.id.btn_delete).performClick();
        // The delete button first asks for confirmation, which is accepted before the deletion
        // screen shows.
        ScreenTestKit.confirm(feed, "NotifyUserWithConfirm");
        ScreenTestKit.shown(feed, DeleteProfileFragment.class);

        delete("wrong", "ann");
        assertEquals(feed.getString(R.string.da_err_wrong_password), ShownDialogs.message(feed));
        delete(password, "someone");
        assertEquals(feed.getString(R.string.da_err_wrong_confirmation_string), ShownDialogs.message(feed));
        AgakatDialogFragment done = delete(password, "ann");
        assertEquals(feed.getString(R.string.da_ntf_account_deletion_success), ShownDialogs.message(feed));

        // Closing the success message finishes the activity, and the app comes back on the
        // authorization screen.
        done.dismiss();
        StartedApp.waitUntilFinishing(feed);
        feed = StartedApp.followRestart();
        assertTrue(StartedApp.shown(feed) instanceof AuthorizationFragment);
        // A login with the old password must now answer code 114.
        assertEquals(114, ScreenTestKit.call(server, "auth/login", "email=ann%40example.org&password=" + password).getInt("code"));
    }
}
