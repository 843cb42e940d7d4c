/*
 * The other account uploads a publication and posts a first comment through the API, and the
 * logged-in account then opens the publication's details page. Each step selects a comment on the
 * page, picks an item from the context menu that appears, and checks the result both on the
 * server, through comment/list, and on the screen. Replying, editing and deleting must run in this
 * order, because each step works on the comment left by the one before. The two reports at the end
 * are told apart by the message argument of the "NotifyUser" notice.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.AgakatCommentInputField;
import com.evneza.app.server.AgakatServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;

/**
 * The comment menu of a publication: a reply to someone else's comment is a new comment, an own
 * comment selected is edited or deleted, and a second report of a comment is refused.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "h2000dp")
public class PublicationCommentsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theSelectedCommentDecidesWhatTheFormSends() throws Exception {
        server = StartedApp.startServer();
        String bob = StartedApp.token(server, "bob@example.org");
        // upload takes its extra fields as name/value pairs: here publish=1 and a location.
        String photo = ScreenTestKit.upload(server, bob, "publish", "1", "location", "55.75,37.62");
        call(server, "comment/create", "token=" + bob + "&object_id=" + photo + "&text=First");
        // The same form is reused by list and text for every server-side check, always with the
        // owner's token.
        String comments = "token=" + bob + "&object_id=" + photo;
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        // The details screen is opened only once DataStore holds the uploaded photowrite.
        StartedApp.waitFor(() -> DataStore.findPhotowrite(photo) != null);
        UiNavigator.showPhotowriteDetailsById(photo, null);
        ScreenTestKit.shown(feed, PublicationDetailsPagerFragment.class);
        // The "|First|" pattern matches the comment text as a whole view text, with other texts on
        // both sides of it.
        StartedApp.waitFor(() -> PublicationDetailsTest.shownPage(feed) != null
                && ScreenTestKit.texts(PublicationDetailsTest.shownPage(feed).getView()).contains("|First|"));
        View page = PublicationDetailsTest.shownPage(feed).getView();
        AgakatCommentInputField input = (AgakatCommentInputField) page.findViewById(R.id.comment_input);

        ScreenTestKit.click(page, "First");
        ScreenTestKit.pick("Reply");
        // Reply fills the input with a mention of the selected comment's author, ending in a comma
        // and a space.
        assertEquals("@bob, ", input.getText().toString());
        // Appending keeps the mention prefix, so the text sent is "@bob, welcome".
        input.getInputTextView().append("welcome");
        input.getSendButton().performClick();
        // A reply is a new comment, so the server list grows from 1 to 2, with the original kept
        // at index 0.
        StartedApp.waitFor(() -> list(comments).length() == 2);
        assertEquals("First", text(comments, 0));
        assertEquals("@bob, welcome", text(comments, 1));

        StartedApp.waitFor(() -> ScreenTestKit.texts(page).contains("|@bob, welcome|"));
        ScreenTestKit.click(page, "@bob, welcome");
        ScreenTestKit.pick("Edit");
        assertEquals("@bob, welcome", input.getText().toString());
        // setText replaces the whole input, so the edited text is exactly "@bob, welcome!".
        input.getInputTextView().setText("@bob, welcome!");
        input.getSendButton().performClick();
        StartedApp.waitFor(() -> "@bob, welcome!".equals(text(comments, 1)) && ScreenTestKit.texts(page).contains("|@bob, welcome!|"));
        assertEquals(2, list(comments).length());
        assertTrue(ScreenTestKit.texts(page), ScreenTestKit.texts(page).contains("|@bob, welcome!|"));

        ScreenTestKit.click(page, "@bob, welcome!");
        ScreenTestKit.pick("Delete");
        // The delete confirmation belongs to the page fragment's child manager, not the
        // activity's, so ScreenTestKit.dialog cannot find it there.
        StartedApp.waitFor(() -> PublicationDetailsTest.shownPage(feed).getChildFragmentManager()
                .findFragmentByTag("confirm_comment_delete_notification") != null);
        ((AgakatDialogFragment) PublicationDetailsTest.shownPage(feed).getChildFragmentManager()
                .findFragmentByTag("confirm_comment_delete_notification")).getView().findViewById(R.id.button_positive).performClick();
        StartedApp.waitFor(() -> list(comments).length() == 1);
        assertEquals("First", text(comments, 0));

        // Reports target "First", the other account's comment, which is the one left after the
        // delete.
        report(feed, page);
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "NotifyUser") != null);
        assertEquals(feed.getString(R.string.report_complaint_success), message(feed));
        report(feed, page);
        // The second result comes under the same "NotifyUser" tag as the first, so the test waits
        // for the message to change rather than for the dialog to appear.
        StartedApp.waitFor(() -> feed.getString(R.string.error_too_many_comment_reports).equals(message(feed)));
        assertEquals(feed.getString(R.string.error_too_many_comment_reports), message(feed));
    }

    /**
     * Opens the menu on "First", picks Report, chooses the first reason (position 0) in the
     * complaint dialog and confirms it.
     */
    private static void report(FeedActivity feed, View page) throws InterruptedException {
        ScreenTestKit.click(page, "First");
        ScreenTestKit.pick("Report");
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "ComplainComment") != null);
        ScreenTestKit.dialog(feed, "ComplainComment").listView.performItemClick(null, 0, 0);
        ScreenTestKit.confirm(feed, "ComplainComment");
    }

    /**
     * Reads the notice's "message_text" argument rather than its view, and returns null while no
     * notice is added.
     */
    private static String message(FeedActivity feed) {
        AgakatDialogFragment notice = ScreenTestKit.dialog(feed, "NotifyUser");
        return notice == null ? null : notice.getArguments().getString("message_text");
    }

    /**
     * Any failure of the request becomes an AssertionError, so callers and the conditions they
     * wait on need no throws clause.
     */
    private JSONArray list(String form) {
        try {
            return call(server, "comment/list", form).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String text(String form, int index) {
        JSONArray all = list(form);
        // A missing index gives "", not an exception; for example, index 1 with one comment yields
        // "", so a wait that compares texts just keeps polling.
        return all.length() > index ? all.optJSONObject(index).optString("text") : "";
    }
}
