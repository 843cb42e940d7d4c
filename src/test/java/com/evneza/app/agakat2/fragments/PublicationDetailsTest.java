/*
 * Shows another account's publication to the logged-in account and drives its details page. The
 * publication is uploaded through the API with a description, then opened by id once DataStore has
 * it. A comment typed into the page's input is checked both on the server and on the screen. A
 * report sent from the activity's menu is then checked on the server, by sending the same report
 * again. The shownPage helper finds the page fragment currently in view, and the comment tests
 * reuse it.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.AgakatCommentInputField;
import com.evneza.app.server.AgakatServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h2000dp")
public class PublicationDetailsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void anotherUsersPublicationShowsItsDescriptionTakesACommentAndAReport() throws Exception {
        server = StartedApp.startServer();
        String bob = StartedApp.token(server, "bob@example.org");
        // The description contains spaces; upload URL-encodes each value, so the form carries
        // "Lake+at+dawn".
        String photo = ScreenTestKit.upload(server, bob, "description", "Lake at dawn", "publish", "1", "location", "55.75,37.62");
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        StartedApp.waitFor(() -> DataStore.findPhotowrite(photo) != null);

        UiNavigator.showPhotowriteDetailsById(photo, null);
        ScreenTestKit.shown(feed, PublicationDetailsPagerFragment.class);
        // The page may not exist yet when the pager first appears, so the condition checks it for
        // null before reading its texts.
        StartedApp.waitFor(() -> page(feed) != null && ScreenTestKit.texts(page(feed)).contains("Lake at dawn"));
        View page = page(feed);
        assertTrue(ScreenTestKit.texts(page), ScreenTestKit.texts(page).contains("Lake at dawn"));

        AgakatCommentInputField input = (AgakatCommentInputField) page.findViewById(R.id.comment_input);
        input.getInputTextView().setText("Beautiful");
        input.getSendButton().performClick();
        // The wait covers both the server count and the comment's appearance on the page, since
        // they update separately.
        StartedApp.waitFor(() -> comments(bob, photo).length() == 1 && ScreenTestKit.texts(page).contains("|Beautiful|"));
        assertEquals(1, comments(bob, photo).length());
        assertTrue(ScreenTestKit.texts(page).contains("|Beautiful|"));

        // The report starts from the activity's options menu item, not from a view on the page.
        shadowOf(feed).clickMenuItem(R.id.menu_report_photowrite);
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "NotifyUser") != null);
        // The reasons come up in a "NotifyUser" dialog; the first reason is chosen and the
        // positive button pressed.
        ScreenTestKit.dialog(feed, "NotifyUser").listView.performItemClick(null, 0, 0);
        ScreenTestKit.confirm(feed, "NotifyUser");
        // The result is shown under the same tag, so this waits for that second notice.
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "NotifyUser") != null);
        // The server holds ann's complaint: a second one is refused as a repeat.
        assertEquals(90, call(server, "photo/report", "token=" + ann + "&id=" + photo + "&reasons[]=1").getInt("code"));
    }

    /** The publication shown by the details pager. */
    static PublicationDetailsFragment shownPage(FeedActivity feed) {
        // The shown screen can hold several page fragments as children; only the one with the
        // user-visible hint counts, and null means none is in view yet.
        for (android.support.v4.app.Fragment child : StartedApp.shown(feed).getChildFragmentManager().getFragments()) {
            if (child instanceof PublicationDetailsFragment && child.getUserVisibleHint()) return (PublicationDetailsFragment) child;
        }
        return null;
    }

    private static View page(FeedActivity feed) {
        // Gives null until a page fragment is in view, which lets the wait conditions above call
        // it safely before the pager is ready.
        return shownPage(feed) == null ? null : shownPage(feed).getView();
    }

    /**
     * Comments are listed with the owner's token for the given publication.
     */
    private JSONArray comments(String token, String photo) {
        try {
            return call(server, "comment/list", "token=" + token + "&object_id=" + photo).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
