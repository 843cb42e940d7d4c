/*
 * Follows the email-confirmation path from the feed. A row showing the user's unconfirmed address
 * appears on the second page of the main screen, and tapping it opens the confirmation screen.
 * Sending asks the server for a new letter, and posting the link from that letter confirms the
 * address. After returning, the row is gone. Letters are read from server.store.outbox, where each
 * entry holds the recipient first and the body second.
 */
package com.evneza.app.agakat2.fragments.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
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
public class EmailConfirmationTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theBannerOpensTheConfirmationWhoseLetterConfirmsAndTheBannerGoes() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        Seeds.upload(server, StartedApp.token(server, "bob@example.org"), "Harbour", 56.95, 24.1, 0, true);
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        MainScreenFragment main = (MainScreenFragment) StartedApp.shown(feed);
        ((ViewPager) main.getView().findViewById(R.id.view_pager)).setCurrentItem(1);
        // pagerAdapter.getItem(1) is the fragment behind the page the pager was just switched to,
        // and its view holds the address row.
        View all = main.pagerAdapter.getItem(1).getView();
        // The row is found by its address text, but the clickable element is the text's parent, so
        // the next step clicks the parent.
        StartedApp.waitFor(() -> Seeds.text(all, "ann@example.org") != null);
        ((View) Seeds.text(all, "ann@example.org").getParent()).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof EmailConfirmationFragment);
        View confirmation = StartedApp.shown(feed).getView();
        assertEquals("ann@example.org", Seeds.text(confirmation, "ann@example.org").getText().toString());

        // The outbox size is recorded before sending, so the wait below can tell a new letter from
        // any already there.
        int mails = server.store.outbox.size();
        confirmation.findViewById(R.id.button).performClick();
        confirmation.findViewById(R.id.button).performClick();
        StartedApp.waitFor(() -> server.store.outbox.size() > mails);
        // The body in letter[1] carries the confirm? link that is posted to the server further
        // down, where a 200 answer means the address is confirmed.
        String[] letter = server.store.outbox.get(server.store.outbox.size() - 1);
        assertEquals("ann@example.org", letter[0]);
        // Once the letter is sent, the screen shows the new-letter text and hides the send button.
        StartedApp.waitFor(() -> Seeds.text(confirmation, "We sent a new letter to") != null);
        assertEquals(View.GONE, confirmation.findViewById(R.id.button).getVisibility());

        // Ann follows the link in the letter, then goes back to the feed.
        assertEquals(200, StartedApp.post(server, letter[1].substring(letter[1].indexOf("confirm?")), ""));
        // Leaving through this button returns to the main screen, where the second page must come
        // back without the address row. That shows the confirmation reached the client.
        TextView later = (TextView) confirmation.findViewById(R.id.button_text);
        assertEquals("Later", later.getText().toString());
        later.performClick();
        // Both conditions are waited for in one check, since the screen change and the row's
        // removal need not happen in the same step.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof MainScreenFragment
                && Seeds.text(((MainScreenFragment) StartedApp.shown(feed)).pagerAdapter.getItem(1).getView(), "ann@example.org") == null);
        assertTrue(StartedApp.shown(feed) instanceof MainScreenFragment);
        assertNull(Seeds.text(((MainScreenFragment) StartedApp.shown(feed)).pagerAdapter.getItem(1).getView(), "ann@example.org"));
    }
}
