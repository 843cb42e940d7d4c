/*
 * Walks through password recovery on the authorization screen. The reset button hides the password
 * field, and a submit mails a new password. The old password is then refused with the short
 * wrong-password message, and the mailed one logs in to the main screen.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * Lazy loading lets config.json exist before the app reads it.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AuthorizationRecoveryTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void recoveryMailsANewPasswordThatReplacesTheOldOne() throws Exception {
        server = StartedApp.startServer();
        // The sign-up password, which recovery must replace.
        String old = StartedApp.signUp(server, "ann@example.org");
        FeedActivity feed = StartedApp.openFeed();
        View password = feed.findViewById(R.id.ui_auth_password_field);
        // Typed for a login first: the e-mail left filled keeps the recover button usable.
        ((EditText) feed.findViewById(R.id.ui_auth_email_field)).setText("ann@example.org");
        ((EditText) password).setText("forgotten");

        feed.findViewById(R.id.ui_auth_reset_password_button).performClick();
        // In recovery mode only the e-mail is asked for.
        assertEquals(View.GONE, password.getVisibility());
        assertTrue(feed.findViewById(R.id.btn_auth).isEnabled());
        ((EditText) feed.findViewById(R.id.ui_auth_email_field)).setText("ann@example.org");
        feed.findViewById(R.id.btn_auth).performClick();
        // The password field reappears once the recovery reply is handled on the main looper.
        StartedApp.waitFor(() -> password.getVisibility() == View.VISIBLE);
        assertEquals(feed.getString(R.string.recovering_get_new_password_message), ShownDialogs.message(feed));
        // Element 1 of an outbox entry is the mail's text.
        String mail = server.store.outbox.get(server.store.outbox.size() - 1)[1];
        assertTrue(mail.startsWith("Your new password: "));

        ((EditText) password).setText(old);
        feed.findViewById(R.id.btn_auth).performClick();
        // The login reply arrives through the main looper, so the test waits for the dialog's
        // message.
        StartedApp.waitFor(() -> feed.getString(R.string.error_wrong_password_shorted).equals(ShownDialogs.message(feed)));
        assertEquals(feed.getString(R.string.error_wrong_password_shorted), ShownDialogs.message(feed));

        // The new password is the text after the mail's last space.
        FeedActivity main = StartedApp.login(feed, "ann@example.org", mail.substring(mail.lastIndexOf(' ') + 1));
        assertTrue(StartedApp.shown(main) instanceof MainScreenFragment);
    }
}
