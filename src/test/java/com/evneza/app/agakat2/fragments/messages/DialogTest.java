/*
 * Drives a private-dialog round trip against an in-process test server. The signed-in user opens a
 * dialog with a second account, sends a message, then deletes the conversation from the menu.
 * Server state is read back through topic, which queries message/topic with one side's token and
 * the other side's id, so each side's copy of the conversation is checked separately. After the
 * delete, the sender's copy is empty while the companion still has the one message.
 */
package com.evneza.app.agakat2.fragments.messages;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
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
public class DialogTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aMessageIsSentAndTheConversationDeleted() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken(), annId = UserProfileManager.getCurrentUser().getId();
        String bobToken = StartedApp.token(server, "bob@example.org");
        String bobId = call(server, "user/home", "token=" + bobToken).getJSONObject("auth_user_info").getString("id");
        Author bob = ScreenTestKit.load(h -> DataStore.loadAuthor(bobId, false, h));

        UiNavigator.showPrivateDialog(bob, null);
        View screen = ScreenTestKit.shown(feed, DialogFragment.class).getView();
        AgakatCommentInputField input = (AgakatCommentInputField) screen.findViewById(R.id.comment_input_field);
        input.getInputTextView().setText("Hi Bob");
        input.getSendButton().performClick();
        // Polls the server from the companion's side until exactly one message is there, so the
        // next assertion reads the delivered text rather than an empty array.
        StartedApp.waitFor(() -> topic(bobToken, annId).length() == 1);
        assertEquals("Hi Bob", topic(bobToken, annId).getJSONObject(0).getString("text"));
        // An empty field confirms the client cleared the input once the send went through.
        assertEquals("", input.getText().toString());

        shadowOf(feed).clickMenuItem(R.id.action_delete_dialog);
        // Deleting asks for confirmation through a NotifyUser dialog, and the dialog screen only
        // closes after it is confirmed.
        ScreenTestKit.confirm(feed, "NotifyUser");
        StartedApp.waitFor(() -> !(StartedApp.shown(feed) instanceof DialogFragment));
        assertEquals(0, topic(ann, bobId).length());
        assertEquals(1, topic(bobToken, annId).length());
    }

    /** The messages of the conversation as the token's owner sees them. */
    private JSONArray topic(String token, String with) {
        try {
            return call(server, "message/topic", "token=" + token + "&user_id=" + with).getJSONArray("data");
        } catch (Exception e) {
            // Any failure of the call, or a missing data array, surfaces as an AssertionError,
            // which lets the helper be called inside waitFor lambdas without declaring checked
            // exceptions.
            throw new AssertionError(e);
        }
    }
}
