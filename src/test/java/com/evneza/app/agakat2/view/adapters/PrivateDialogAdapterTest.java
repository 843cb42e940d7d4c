/*
 * Has another account send the logged-in user a message, and the user send a reply. The test opens
 * the private dialog with that account and inspects the two rows once both are loaded. Each row's
 * view type must be 0 for the user's own text and 1 for the other's. Only one of the two rows may
 * show its date block, and a long press on the other's text must put that text on the system
 * clipboard.
 */
package com.evneza.app.agakat2.view.adapters;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.fragments.messages.DialogFragment;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PrivateDialogAdapterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Their message is an incoming bubble, mine an outgoing one, one date for the day; a long press copies. */
    @Test
    public void bubblesShowWhoWroteAndALongPressCopies() throws Exception {
        server = StartedApp.startServer();
        String bob = Seed.account(server, "bob@example.org");
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");
        // The own id comes from the profile and the other account's id from the server; each
        // message names the receiver by user_id and the sender by token.
        String me = UserProfileManager.getCurrentUser().getId();
        String bobId = Seed.userId(server, bob);
        StartedApp.call(server, "message/send", "token=" + bob + "&user_id=" + me + "&text=Hello+from+Bob", null);
        // Sent with the logged-in user's token, so this is the outgoing message.
        StartedApp.call(server, "message/send", "token=" + UserProfileManager.getCurrentUserToken() + "&user_id=" + bobId + "&text=Hi+Bob", null);

        AtomicReference<Author> author = new AtomicReference<>();
        // The author object that showPrivateDialog needs arrives through a callback, so it is
        // handed across in an AtomicReference and polled for.
        DataStore.loadAuthor(bobId, false, (result, error) -> author.set(result));
        StartedApp.waitFor(() -> author.get() != null);
        UiNavigator.showPrivateDialog(author.get(), this);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof DialogFragment);
        RecyclerView rows = Seed.all(StartedApp.shown(feed).getView(), RecyclerView.class).get(0);
        // Exactly two items means the list holds only the two messages.
        StartedApp.waitFor(() -> rows.getAdapter().getItemCount() == 2);

        View theirs = null, mine = null;
        int dates = 0;
        // The loop does not rely on order: each row is sorted into mine or theirs by its text, so
        // either message may come first.
        for (int i = 0; i < 2; i++) {
            View row = Seed.holder(rows, i).itemView;
            String text = ((TextView) row.findViewById(R.id.list_item_text)).getText().toString();
            // Type 0 is expected for the user's "Hi Bob" and 1 for the other message.
            assertEquals(text.equals("Hi Bob") ? 0 : 1, rows.getAdapter().getItemViewType(i));
            if (text.equals("Hi Bob")) mine = row;
            else theirs = row;
            // Both messages are sent moments apart, so a single visible date block is expected
            // across the two rows.
            if (row.findViewById(R.id.list_item_date_block).getVisibility() == View.VISIBLE) dates++;
        }
        assertEquals(1, dates);
        assertEquals("Hi Bob", ((TextView) mine.findViewById(R.id.list_item_text)).getText().toString());

        // The long press goes to the other person's text view, not to the row itself.
        theirs.findViewById(R.id.list_item_text).performLongClick();
        ClipboardManager clipboard = (ClipboardManager) feed.getSystemService(Context.CLIPBOARD_SERVICE);
        // Item 0 of the primary clip must hold exactly the long-pressed message's text.
        assertEquals("Hello from Bob", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
