/*
 * Exercises the authorization form's own checks and the error dialog that each refused attempt
 * shows. It covers button enabling, characters rejected as typed in the e-mail field, an unknown
 * account, registering an address that already has an account, and a lost connection. The test
 * stops the server itself near the end, so the last submit meets no server.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.server.AgakatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AuthorizationErrorsTest {

    private FeedActivity feed;
    private EditText email, password;

    /**
     * Fills both fields, clicks submit and waits until the shown dialog's message equals the
     * expected string, then returns that message. An attempt that never shows it leaves waitFor
     * polling.
     */
    private String submit(String mail, String pass, int expected) throws InterruptedException {
        email.setText(mail);
        password.setText(pass);
        feed.findViewById(R.id.btn_auth).performClick();
        StartedApp.waitFor(() -> feed.getString(expected).equals(ShownDialogs.message(feed)));
        return ShownDialogs.message(feed);
    }

    @Test
    public void theFormKeepsItsRulesAndTellsEachRefusal() throws Exception {
        AgakatServer server = StartedApp.startServer();
        // The account exists on the server before the app opens, so the existing-address check has
        // something to match.
        StartedApp.signUp(server, "ann@example.org");
        feed = StartedApp.openFeed();
        email = feed.findViewById(R.id.ui_auth_email_field);
        password = feed.findViewById(R.id.ui_auth_password_field);
        View button = feed.findViewById(R.id.btn_auth);

        // The button needs both fields, whichever was edited last.
        email.setText("ann@example.org");
        password.setText("x");
        assertTrue(button.isEnabled());
        // Clearing the password after both fields were filled disables the button again.
        password.setText("");
        assertFalse(button.isEnabled());

        // Characters that no e-mail holds are refused as typed.
        email.getText().append(" ");
        // The space is removed from the field and an error dialog is shown instead.
        StartedApp.waitFor(() -> ShownDialogs.message(feed) != null);
        assertEquals("ann@example.org", email.getText().toString());
        assertEquals(feed.getString(R.string.error_wrong_email_char), ShownDialogs.message(feed));

        // An address with no account behind it.
        assertEquals(feed.getString(R.string.error_email_not_found), submit("zed@example.org", "pw", R.string.error_email_not_found));

        // Back from recovery returns to the login form, on the same screen.
        feed.findViewById(R.id.ui_auth_reset_password_button).performClick();
        feed.onBackPressed();
        assertEquals(View.VISIBLE, password.getVisibility());
        assertTrue(StartedApp.shown(feed) instanceof AuthorizationFragment);

        // Switches the form to registration.
        feed.findViewById(R.id.btn_auth_toggle_mode).performClick();
        // Refused with the registration-address message even though the password is empty.
        assertEquals(feed.getString(R.string.error_wrong_register_email), submit("ann@example.org", "", R.string.error_wrong_register_email));

        // With the server stopped, the next submit cannot connect.
        server.stop();
        // Toggles the form mode again before the last attempt.
        feed.findViewById(R.id.btn_auth_toggle_mode).performClick();
        assertEquals(feed.getString(R.string.error_common_connection), submit("ann@example.org", "pw", R.string.error_common_connection));
    }
}
