/*
 * Sharing one of the logged-in account's own places that was never published. The place is saved
 * through the API and reloaded into the account's places feed, which gives the Place object the
 * share screen needs. Once the share screen is shown, the other account's place/list must count
 * the place as visible. The screen's "Copy the link" and "SMS" buttons both hand on the place's
 * page address on the local server.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.AgakatLocationsFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h2000dp")
public class ShareTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void sharingAnUnpublishedPlacePublishesItAndHandsOnItsLink() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        String bob = StartedApp.token(server, "bob@example.org");
        // The place is saved without publish, so at this point only its owner can see it.
        String home = call(server, "place/save", "token=" + ann + "&name=Home&location=55.75,37.62&radius=300").getJSONObject("data").getString("id");
        AgakatLocationsFeed places = DataStore.getLocationsFeed(UserProfileManager.getCurrentUser());
        // reload refreshes the account's places feed from the server; the wait ends when the
        // single saved place has arrived.
        places.reload();
        StartedApp.waitFor(() -> places.size() == 1);
        Place place = places.get(0).getPlace();
        // The expected link is built from the local server's port and the id returned by
        // place/save.
        String link = "http://127.0.0.1:" + server.port() + "/place/" + home;

        UiNavigator.shareObject(null, place, "share_place");
        View screen = ScreenTestKit.shown(feed, ShareSocialFragment.class).getView();
        // This form lists the logged-in account's places as seen with the other account's token.
        String others = "token=" + bob + "&user_id=" + UserProfileManager.getCurrentUser().getId();
        // Opening the share screen is what is expected to make the place count as 1 for the other
        // account.
        StartedApp.waitFor(() -> count(others) == 1);
        assertEquals(1, count(others));

        ScreenTestKit.click(screen, "Copy the link");
        ClipboardManager clipboard = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
        // The first item of the primary clip must hold the exact link.
        assertEquals(link, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ScreenTestKit.click(screen, "SMS");
        // The SMS intent is read from the application's shadow as the next started activity.
        Intent sms = shadowOf(feed.getApplication()).getNextStartedActivity();
        // The address "smsto:" has no number, and the body must contain the link.
        assertEquals("smsto:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").contains(link));
    }

    /** How many of ann's places bob sees: only published ones. */
    private int count(String form) {
        try {
            return call(server, "place/list", form).getJSONArray("data").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
