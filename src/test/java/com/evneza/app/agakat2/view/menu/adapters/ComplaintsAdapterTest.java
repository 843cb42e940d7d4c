/*
 * Checks reporting another user's comment against a local test server. Ann posts a photo and bob
 * comments on it before the user logs in. The test opens the first photo and clicks the first row
 * of view type 16. It then calls the details fragment's menu handler with the complain item, and
 * in the "ComplainComment" dialog checks the offtopic reason and confirms. The result is verified
 * by sending the same complaint straight to the server and expecting code 91.
 */
package com.evneza.app.agakat2.view.menu.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.widget.ListAdapter;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsFragment;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ComplaintsAdapterTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Another's comment is reported from its menu with the reason picked in the list. */
    @Test
    public void aCommentIsReportedWithThePickedReason() throws Exception {
        server = StartedApp.startServer();
        String ann = Seed.account(server, "ann@example.org");
        String photo = Seed.photo(server, ann, 55.75, 37.62, "Red square");
        String bob = Seed.account(server, "bob@example.org");
        // The comment id is kept so the same report can be repeated directly against the server at
        // the end.
        String comment = Seed.field(StartedApp.call(server, "comment/create", "token=" + bob + "&object_id=" + photo + "&text=Buy+now", null), "id");
        Seed.placeDevice(55.76, 37.62);
        FeedActivity feed = StartedApp.loggedIn(server, "me@example.org");

        RecyclerView cards = Seed.openFirstPhoto(feed);
        // Waits until some row of the details list has view type 16, then clicks the first such
        // row, found by its index in types().
        StartedApp.waitFor(() -> types(cards).contains(16));
        Seed.holder(cards, types(cards).indexOf(16)).itemView.performClick();
        PublicationDetailsFragment details = Seed.fragment(feed.getSupportFragmentManager(), PublicationDetailsFragment.class);
        // Calls the fragment's menu handler directly with a RoboMenuItem instead of opening a real
        // context menu.
        details.onContextItemSelected(new RoboMenuItem(R.id.menu_comment_complain));
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("ComplainComment") != null);
        AgakatDialogFragment dialog = (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag("ComplainComment");

        ListAdapter reasons = dialog.listView.getAdapter();
        assertEquals(2, reasons.getCount());
        // The two reasons may come in either order, so the offtopic position is found by label: 0
        // if item 0 matches, else 1.
        int offtopic = feed.getString(R.string.complaint_label_offtopic).equals(reasons.getItem(0).toString()) ? 0 : 1;
        assertEquals(feed.getString(R.string.complaint_label_offtopic), reasons.getItem(offtopic).toString());
        // Its item id is 4, the same value sent as reasons[]=4 below.
        assertEquals(4, reasons.getItemId(offtopic));
        // The reason is picked by checking its list item, not by clicking it, before the positive
        // button is pressed.
        dialog.listView.setItemChecked(offtopic, true);
        dialog.getView().findViewById(R.id.button_positive).performClick();

        // Once the app says so, the server holds my complaint: a second one is refused as a repeat.
        StartedApp.waitFor(() -> feed.getSupportFragmentManager().findFragmentByTag("NotifyUser") != null);
        // Same user, same comment and the same reason id 4 that was picked in the dialog.
        String again = "token=" + UserProfileManager.getCurrentUserToken() + "&id=" + comment + "&reasons[]=4";
        assertTrue(Seed.says(server, "comment/report", again, "\"code\":91"));
    }

    /**
     * Collects every adapter position's view type in order, so the index of a type in the list is
     * also the adapter position of its first row.
     */
    private static java.util.List<Integer> types(RecyclerView list) {
        java.util.List<Integer> types = new java.util.ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) types.add(list.getAdapter().getItemViewType(i));
        return types;
    }
}
