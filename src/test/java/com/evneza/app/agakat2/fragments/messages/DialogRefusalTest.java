/*
 * Checks that when a companion has blacklisted the sender, the refused private message goes back
 * into the input field, the message thread stays empty and a notice dialog shows the blocked text.
 * The test signs one account in through the feed and gets a token for a second account. It looks
 * up that account's id through user/home and loads it as an Author. The blacklist call is made
 * before the dialog opens, so the server already refuses the send.
 */
package com.evneza.app.agakat2.fragments.messages;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.AgakatCommentInputField;
import com.evneza.app.server.AgakatServer;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/** A message the server refuses because the companion blocked the sender is taken back. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DialogRefusalTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aMessageToSomeoneWhoBlockedTheSenderComesBackIntoTheField() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String bobToken = StartedApp.token(server, "bob@example.org");
        String bobId = call(server, "user/home", "token=" + bobToken).getJSONObject("auth_user_info").getString("id");
        Author bob = ScreenTestKit.load(h -> DataStore.loadAuthor(bobId, false, h));
        // The call uses the second account's token with the signed-in user's id, so the companion
        // blocks the sender, not the other way round.
        call(server, "user/blacklist", "token=" + bobToken + "&user_id=" + UserProfileManager.getCurrentUser().getId());

        UiNavigator.showPrivateDialog(bob, null);
        DialogFragment dialog = ScreenTestKit.shown(feed, DialogFragment.class);
        AgakatCommentInputField input = (AgakatCommentInputField) dialog.getView().findViewById(R.id.comment_input_field);
        input.getInputTextView().setText("Hello");
        input.getSendButton().performClick();
        // A successful send clears the field. Waiting for it to hold text again is how the test
        // detects that the refused message was put back.
        StartedApp.waitFor(() -> input.getText().length() > 0);
        // Runs main-thread work due in the next 300 ms, so UI updates queued after the text is
        // restored, such as the notice, happen before the assertions.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);

        assertEquals("Hello", input.getText().toString());
        assertTrue(dialog.messageThread.isEmpty());
        AgakatDialogFragment notice = ScreenTestKit.dialog(feed, "NotifyUser");
        assertEquals(feed.getString(R.string.user_is_blocked_me), notice.getArguments().getString("message_text"));
    }
}
