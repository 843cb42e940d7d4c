/*
 * Checks that an edit made while offline is sent to the server once the network comes back. The
 * user's own published photo is opened in the details pager. The network is then taken away
 * through the connectivity shadow and the description is edited in its dialog. The server must
 * still have the old text. Restoring the network and broadcasting the connectivity change must
 * then deliver the new text. The description helper reads the server copy and is polled by the
 * waits.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

/** A description edited offline is kept with the publication and sent once the network is back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class OfflineDescriptionTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aDescriptionEditedOfflineReachesTheServerWhenTheNetworkIsBack() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        // The photo is uploaded as published, with a location and the first description.
        String photo = ScreenTestKit.upload(server, ann, "description", "First try", "publish", "1", "location", "55.75,37.62");
        PhotowriteFeed mine = DataStore.getUserPhotowritesFeed(UserProfileManager.getCurrentUser().getId());
        // The user's own feed is reloaded so the new photo is in it, then that item opens in its
        // feed.
        mine.reload();
        StartedApp.waitFor(() -> mine.size() == 1);
        UiNavigator.showPhotowriteInFeed(mine.get(0), mine, null);
        ScreenTestKit.shown(feed, PublicationDetailsPagerFragment.class);
        // The details pager creates its page asynchronously, so the wait polls until a page is
        // shown.
        StartedApp.waitFor(() -> PublicationDetailsTest.shownPage(feed) != null);

        ConnectivityManager network = (ConnectivityManager) feed.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored later; setting none makes the
        // device look offline.
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        shadowOf(feed).clickMenuItem(R.id.menu_edit_description);
        PublicationDetailsFragment page = PublicationDetailsTest.shownPage(feed);
        // The edit dialog is added to the page's child fragment manager under this tag, so it is
        // found there and not in the activity's manager.
        StartedApp.waitFor(() -> page.getChildFragmentManager().findFragmentByTag("edit_description_dialog") != null);
        AgakatDialogFragment editor = (AgakatDialogFragment) page.getChildFragmentManager().findFragmentByTag("edit_description_dialog");
        ((TextView) editor.getView().findViewById(R.id.description)).setText("Written offline");
        editor.getView().findViewById(R.id.button_positive).performClick();
        ScreenTestKit.settle();
        // While offline the edit stays on the device, so the server still returns the first text.
        assertEquals("First try", description(ann, photo));

        shadowOf(network).setActiveNetworkInfo(online);
        // Restoring the network info alone is not enough: the connectivity broadcast is what makes
        // the app send the pending edit.
        feed.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        StartedApp.waitFor(() -> "Written offline".equals(description(ann, photo)));
        assertEquals("Written offline", description(ann, photo));
    }

    /**
     * Reads the photo's description from the server, which is empty if the field is absent. Any
     * failure becomes an AssertionError, so the method throws no checked exception and can be
     * called inside the wait conditions.
     */
    private String description(String token, String photo) {
        try {
            return call(server, "photo/details", "token=" + token + "&id=" + photo).getJSONObject("data").optString("description");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
