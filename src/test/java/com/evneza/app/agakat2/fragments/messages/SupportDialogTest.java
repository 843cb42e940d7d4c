/*
 * Checks that the support chat first shows its empty-state view. It then checks that a typed
 * message reaches the server in the conversation between the signed-in user and the support
 * account, after which the empty view is hidden. The server side is read back through topic, which
 * wraps a message/topic call.
 */
package com.evneza.app.agakat2.fragments.messages;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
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
public class SupportDialogTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theSupportChatStartsWithAHintAndTakesAMessage() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUserToken();
        // The companion id for the message/topic queries comes from
        // DialogFragment.getCurrentUser(), so the server check follows whichever user the fragment
        // treats as the support side.
        String support = DialogFragment.getCurrentUser().getId();

        UiNavigator.showSupportDialog(null);
        View screen = ScreenTestKit.shown(feed, DialogFragment.class).getView();
        // The conversation loads asynchronously, so the test waits for the empty view to become
        // visible instead of checking straight after the screen is shown.
        StartedApp.waitFor(() -> screen.findViewById(R.id.empty_view).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.empty_view).getVisibility());

        AgakatCommentInputField input = (AgakatCommentInputField) screen.findViewById(R.id.comment_input_field);
        input.getInputTextView().setText("Help, please");
        input.getSendButton().performClick();
        StartedApp.waitFor(() -> topic(ann, support).length() == 1);
        assertEquals("Help, please", topic(ann, support).getJSONObject(0).getString("text"));
        // With one message in the thread, the empty view must be GONE; INVISIBLE would fail this
        // exact comparison.
        assertEquals(View.GONE, screen.findViewById(R.id.empty_view).getVisibility());
    }

    private JSONArray topic(String token, String with) {
        try {
            // Turns any failure into an AssertionError, so the waitFor lambda can call this helper
            // without handling checked exceptions.
            return call(server, "message/topic", "token=" + token + "&user_id=" + with).getJSONArray("data");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
