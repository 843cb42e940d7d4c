/*
 * Plays the author's side of a publication from start to finish. Ann uploads a photowrite with a
 * description and the tags "lake" and "dawn", then opens it from her own feed in the details
 * pager. From the description editor she removes the "lake" tag, then changes the description, and
 * finally she deletes the post from the menu. Each step is checked against the server through
 * tags() and description(), which call photo/details. The tag step is also checked on the page's
 * own text. editor() finds the open editor among the page's child fragments, and returns null
 * until it is shown, which is what the waitFor calls poll for.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The qualifier gives the test display a height of 2000dp.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h2000dp")
public class OwnPublicationTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theAuthorRemovesATagEditsTheDescriptionAndDeletesThePublication() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        // upload takes alternating keys and values. Repeating the "tags[]" key gives the
        // photowrite two tags.
        String photo = ScreenTestKit.upload(server, ann, "description", "First try", "publish", "1", "location", "55.75,37.62",
                "tags[]", "lake", "tags[]", "dawn");
        PhotowriteFeed mine = DataStore.getUserPhotowritesFeed(UserProfileManager.getCurrentUser().getId());
        // The feed is reloaded so that it picks up the upload that was just made, and the test
        // then waits until it holds exactly that one item.
        mine.reload();
        StartedApp.waitFor(() -> mine.size() == 1);

        UiNavigator.showPhotowriteInFeed(mine.get(0), mine, null);
        ScreenTestKit.shown(feed, PublicationDetailsPagerFragment.class);
        StartedApp.waitFor(() -> PublicationDetailsTest.shownPage(feed) != null);
        View page = PublicationDetailsTest.shownPage(feed).getView();
        // ScreenTestKit.texts output is matched with a trailing "|", so "LAKE|" matches a text
        // ending in LAKE; the page shows the "lake" tag in upper case.
        StartedApp.waitFor(() -> ScreenTestKit.texts(page).contains("LAKE|"));
        assertTrue(ScreenTestKit.texts(page), ScreenTestKit.texts(page).contains("LAKE|"));
        shadowOf(feed).clickMenuItem(R.id.menu_edit_description);
        StartedApp.waitFor(() -> editor(PublicationDetailsTest.shownPage(feed)) != null);
        // Lets pending UI work finish so the editor's rows are laid out before one of them is
        // looked up.
        ScreenTestKit.settle();
        // A tag is taken off the publication from the editor.
        ScreenTestKit.row(editor(PublicationDetailsTest.shownPage(feed)).getView(), "LAKE").findViewById(R.id.remove).performClick();
        // Removing a tag asks for confirmation in the dialog tagged "NotifyUserWithConfirm", and
        // the test confirms it.
        ScreenTestKit.confirm(feed, "NotifyUserWithConfirm");
        // The server reports the remaining tags as a JSON array string, so only the exact text
        // ["dawn"] passes.
        StartedApp.waitFor(() -> tags(ann, photo).equals("[\"dawn\"]"));
        assertEquals("[\"dawn\"]", tags(ann, photo));
        // The page's own tag row drops it as well.
        StartedApp.waitFor(() -> !ScreenTestKit.texts(page).contains("LAKE|"));
        assertTrue(ScreenTestKit.texts(page), !ScreenTestKit.texts(page).contains("LAKE|") && ScreenTestKit.texts(page).contains("DAWN|"));
        ((TextView) editor(PublicationDetailsTest.shownPage(feed)).getView().findViewById(R.id.description)).setText("Second try");
        editor(PublicationDetailsTest.shownPage(feed)).getView().findViewById(R.id.button_positive).performClick();
        StartedApp.waitFor(() -> "Second try".equals(description(ann, photo)));
        assertEquals("Second try", description(ann, photo));

        shadowOf(feed).clickMenuItem(R.id.menu_delete_post);
        ScreenTestKit.confirm(feed, "NotifyUser");
        // description() returns null once the photo/details reply has no "data" object, and that
        // is taken as proof of the deletion.
        StartedApp.waitFor(() -> description(ann, photo) == null);
        assertEquals(null, description(ann, photo));
    }

    /**
     * Goes through the page's child fragments and picks the AgakatDialogFragment whose view
     * contains an R.id.description field. It returns null while no such dialog is shown.
     */
    private static AgakatDialogFragment editor(PublicationDetailsFragment page) {
        for (android.support.v4.app.Fragment shown : page.getChildFragmentManager().getFragments()) {
            if (shown instanceof AgakatDialogFragment && shown.getView() != null && shown.getView().findViewById(R.id.description) != null) {
                return (AgakatDialogFragment) shown;
            }
        }
        return null;
    }

    /**
     * Returns the server's tag list as JSON text, for example ["dawn"]. Any exception is rethrown
     * as an AssertionError, so callers don't have to handle checked exceptions.
     */
    private String tags(String token, String photo) {
        try {
            return call(server, "photo/details", "token=" + token + "&id=" + photo).getJSONObject("data").getJSONArray("tags").toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The publication's description on the server, or null once it is gone. */
    private String description(String token, String photo) {
        try {
            org.json.JSONObject reply = call(server, "photo/details", "token=" + token + "&id=" + photo);
            // optString gives an empty string when data has no description. Null is returned only
            // when the reply has no data at all.
            return reply.has("data") ? reply.getJSONObject("data").optString("description") : null;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
