/*
 * Exercises the comment screen of a phototrek. Ann creates an open, published trek and bob
 * comments on it through the server. Through the UI, the test then likes and unlikes bob's
 * comment, posts, edits and deletes its own comment, and copies, replies to and twice reports
 * bob's comment. After each action it polls comment/list, where bob's comment stays at index 0 and
 * the newest other comment is at index 1. report() holds the shared report flow, and notice()
 * reads the message of the dialog that follows it.
 */
package com.evneza.app.agakat2.fragments;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.AgakatCommentInputField;
import com.evneza.app.server.AgakatServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PhototrekCommentsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void commentsOfATrekAreShownLikedPostedEditedAndDeleted() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        String bob = StartedApp.token(server, "bob@example.org");
        // publish=1 and open=1 are passed when saving the trek; its id is read from data.id of the
        // reply.
        String trekId = call(server, "trek/save", "token=" + ann + "&name=Alps&publish=1&open=1").getJSONObject("data").getString("id");
        call(server, "comment/create", "token=" + bob + "&object_type=phototrek&object_id=" + trekId + "&text=Nice+trek");
        // One query string, built with bob's token, is used for every comment/list read that
        // follows.
        String comments = "token=" + bob + "&object_type=phototrek&object_id=" + trekId;
        // Loads the trek model through DataStore's callback, so the navigator receives a full
        // Phototrek.
        Phototrek trek = ScreenTestKit.load(h -> DataStore.loadPhototrek(trekId, h));

        UiNavigator.showPhototrekComments(trek, null);
        View screen = ScreenTestKit.shown(feed, PhototrekCommentsFeedFragment.class).getView();
        StartedApp.waitFor(() -> ScreenTestKit.texts(screen).contains("Nice trek"));

        // Like bob's comment by its icon; its menu then offers to take the like back.
        ScreenTestKit.row(screen, "Nice trek").findViewById(R.id.like_badge).performClick();
        StartedApp.waitFor(() -> likes(comments) == 1);
        assertEquals(1, likes(comments));
        // Tapping a row opens its action menu, and pick chooses an entry by its label. "Unlike" is
        // picked here because the comment is now liked.
        ScreenTestKit.click(screen, "Nice trek");
        ScreenTestKit.pick("Unlike");
        StartedApp.waitFor(() -> likes(comments) == 0);
        assertEquals(0, likes(comments));

        // Post a comment through the form.
        ScreenTestKit.scrollToEnd(screen.findViewById(R.id.rcv_comments));
        ScreenTestKit.click(screen, "Write a comment");
        // This same input field is used later for the edit and the reply.
        AgakatCommentInputField form = (AgakatCommentInputField) screen.findViewById(R.id.comment_field);
        form.getInputTextView().setText("Thanks");
        form.getSendButton().performClick();
        // text() returns "" until a second comment exists, so this wait just keeps polling until
        // the post reaches the server.
        StartedApp.waitFor(() -> text(comments, 1).equals("Thanks"));
        assertEquals("Thanks", text(comments, 1));

        // Edit it through its menu.
        StartedApp.waitFor(() -> ScreenTestKit.texts(screen).contains("Thanks|"));
        ScreenTestKit.click(screen, "Thanks");
        ScreenTestKit.pick("Edit");
        form.getInputTextView().setText("Thanks a lot");
        form.getSendButton().performClick();
        StartedApp.waitFor(() -> text(comments, 1).equals("Thanks a lot"));
        assertEquals("Thanks a lot", text(comments, 1));
        // After the edit, the form hides and the list shows the new text as a separate entry,
        // between "|" separators.
        StartedApp.waitFor(() -> form.getVisibility() == View.GONE && ScreenTestKit.texts(screen).contains("|Thanks a lot|"));

        // Delete it.
        ScreenTestKit.click(screen, "Thanks a lot");
        ScreenTestKit.pick("Delete");
        ScreenTestKit.confirm(feed, "confirm_comment_delete_notification");
        // After the delete, only bob's comment remains on the server.
        StartedApp.waitFor(() -> list(comments).length() == 1);
        assertEquals(1, list(comments).length());
        StartedApp.waitFor(() -> !ScreenTestKit.texts(screen).contains("Thanks a lot"));
        assertTrue(ScreenTestKit.texts(screen).contains("Nice trek"));

        // Copy bob's comment, reply to it, and report it twice: the second report is a repeat.
        ScreenTestKit.click(screen, "Nice trek");
        ScreenTestKit.pick("Copy");
        assertEquals("Nice trek", ((ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
        ScreenTestKit.click(screen, "Nice trek");
        ScreenTestKit.pick("Reply");
        // Reply fills the form with a mention of bob's name followed by ", ", and the text below
        // is appended to it.
        assertEquals("@bob, ", form.getText().toString());
        form.getInputTextView().append("thanks");
        form.getSendButton().performClick();
        StartedApp.waitFor(() -> text(comments, 1).equals("@bob, thanks"));
        assertEquals("@bob, thanks", text(comments, 1));
        report(feed, screen);
        // The first report shows the thank-you message.
        assertEquals(feed.getString(R.string.complained_pls_use_resp_aly), notice(feed));
        report(feed, screen);
        // The second report shows the already-complained message. The test waits for the message
        // itself, because the "NotifyUser" dialog from the first report may still be the one
        // found.
        StartedApp.waitFor(() -> feed.getString(R.string.already_complained).equals(notice(feed)));
        assertEquals(feed.getString(R.string.already_complained), notice(feed));
    }

    /**
     * Opens bob's comment menu and picks Report, then waits for the "ComplainComment" dialog. It
     * picks the list entry at position 0, confirms, and waits until a "NotifyUser" dialog exists.
     */
    private static void report(FeedActivity feed, View screen) throws InterruptedException {
        ScreenTestKit.click(screen, "Nice trek");
        ScreenTestKit.pick("Report");
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "ComplainComment") != null);
        ScreenTestKit.dialog(feed, "ComplainComment").listView.performItemClick(null, 0, 0);
        ScreenTestKit.confirm(feed, "ComplainComment");
        StartedApp.waitFor(() -> ScreenTestKit.dialog(feed, "NotifyUser") != null);
    }

    private static String notice(FeedActivity feed) {
        // The notice dialog keeps its text in the "message_text" argument.
        return ScreenTestKit.dialog(feed, "NotifyUser").getArguments().getString("message_text");
    }

    /**
     * form is the comment/list query string, and the method returns the reply's data array. Any
     * exception becomes an AssertionError.
     */
    private JSONArray list(String form) {
        try {
            return call(server, "comment/list", form).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The like count of the first listed comment, which is bob's.
     */
    private int likes(String form) {
        try {
            return list(form).getJSONObject(0).getInt("likes");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Returns "" when the list is too short; for example, with one comment, text(form, 1) gives
     * "". This lets the waitFor comparisons run before the comment arrives.
     */
    private String text(String form, int index) {
        JSONArray all = list(form);
        return all.length() > index ? all.optJSONObject(index).optString("text") : "";
    }
}
