/*
 * Verifies that the conversation list shows a conversation started by another account, with the
 * companion's name first. It also checks that tapping the message text opens that dialog with the
 * message loaded. The incoming message is sent through message/send with the second account's
 * token before the list is opened, so the list's first load already contains it.
 */
package com.evneza.app.agakat2.fragments.messages;

import static com.evneza.app.agakat2.fragments.ScreenTestKit.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.ScreenTestKit;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class DialogsListTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theListShowsEachConversationAndOpensIt() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = ScreenTestKit.open(server, "ann@example.org");
        String bob = StartedApp.token(server, "bob@example.org");
        // The plus sign in the text is form encoding for a space, which is why the screens are
        // later searched for the text with a space.
        call(server, "message/send", "token=" + bob + "&user_id=" + UserProfileManager.getCurrentUser().getId() + "&text=Hello+Ann");

        UiNavigator.showPrivateDialogList(null);
        View list = ScreenTestKit.shown(feed, DialogsListFragment.class).getView();
        StartedApp.waitFor(() -> ScreenTestKit.texts(list).contains("Hello Ann"));
        // The joined texts are passed as the failure message, so a mismatch shows everything the
        // list displayed.
        assertTrue(ScreenTestKit.texts(list), ScreenTestKit.texts(list).startsWith("bob|"));

        ScreenTestKit.click(list, "Hello Ann");
        DialogFragment dialog = ScreenTestKit.shown(feed, DialogFragment.class);
        assertEquals("bob", dialog.companion.getName());
        // The dialog loads its messages asynchronously, so the test waits for the text before
        // asserting it is there.
        StartedApp.waitFor(() -> ScreenTestKit.texts(dialog.getView()).contains("Hello Ann"));
        assertTrue(ScreenTestKit.texts(dialog.getView()).contains("Hello Ann"));
    }
}
