/*
 * Walks through changing the account's email on the confirmation screen. The typed address is
 * rejected when it is empty, malformed or already used by another account. A free address is saved
 * on the server, shown on the screen and sent a letter. The second account is signed up first so
 * that its address counts as taken. The save helper types an address, presses the save button and
 * waits for a dialog with the expected text, so each rejected case is checked in turn on the same
 * screen.
 */
package com.evneza.app.agakat2.fragments.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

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
public class EmailChangeTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Types the address and saves it; waits for the dialog with the text. */
    private static void save(FeedActivity feed, View screen, String address, String answer) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.editText_mail)).setText(address);
        screen.findViewById(R.id.button).performClick();
        // The assert repeats the check with the expected text as its message, so a failure names
        // the dialog text that never appeared.
        StartedApp.waitFor(() -> Seeds.dialog(feed, answer));
        assertTrue(answer, Seeds.dialog(feed, answer));
    }

    @Test
    public void aNewAddressIsCheckedHereAndOnTheServerBeforeItIsSaved() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        StartedApp.signUp(server, "bob@example.org");
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        UiNavigator.showEmailConfirm(null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof EmailConfirmationFragment);
        View screen = StartedApp.shown(feed).getView();
        // These two clicks bring up the address field, which the next assertion expects to be
        // filled with the current address.
        screen.findViewById(R.id.button).performClick();
        screen.findViewById(R.id.button_text).performClick();
        assertEquals("ann@example.org", ((EditText) screen.findViewById(R.id.editText_mail)).getText().toString());

        save(feed, screen, "", "Enter the email.");
        save(feed, screen, "ann@mail", "This is not an email address.");
        // This case is rejected only because the second account was signed up above with this
        // address.
        save(feed, screen, "bob@example.org", "This email is already used.");

        ((EditText) screen.findViewById(R.id.editText_mail)).setText("ann.new@example.org");
        screen.findViewById(R.id.button).performClick();
        // A successful save hides the input field, and the test waits for that before checking the
        // saved address.
        StartedApp.waitFor(() -> screen.findViewById(R.id.editText_mail).getVisibility() == View.GONE);
        assertEquals("ann.new@example.org", Seeds.text(screen, "ann.new@example.org").getText().toString());
        assertEquals("ann.new@example.org", UserProfileManager.getCurrentUser().getEmail());
        // Each outbox entry holds the recipient as its first element, and the last entry must go
        // to the new address.
        assertEquals("ann.new@example.org", server.store.outbox.get(server.store.outbox.size() - 1)[0]);
    }
}
