/*
 * Covers adding photowrites to a trek and removing them. openTrekChoice, also used by
 * SearchSelectPhotowritesTest, seeds Ann's three public photowrites and the trek "Weekend" holding
 * Dunes, then opens the trek and its "Add photowrites" choice, which lists the two photos not yet
 * in it. The test picks Pier and confirms, then expects two photos on the server and an "added"
 * dialog. It then opens the removal list, picks both photos, and must confirm a "Remove all
 * photowrites?" warning before the count drops to zero.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.PhototrekPagerFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.adapters.PhotowritesFeedAdapter;
import com.evneza.app.server.AgakatServer;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class SelectPhotowritesTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** Taps the tile of the photowrite with the title on the selection screen. */
    private static void pick(View screen, String title) {
        // Only tiles currently laid out in the recycler are searched. Every tile with a matching
        // title has its small image clicked, and nothing happens if none matches.
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof PhotowritesFeedAdapter.PhotowriteViewHolder
                    && title.equals(((PhotowritesFeedAdapter.PhotowriteViewHolder) holder).photowrite.getTitle())) {
                holder.itemView.findViewById(R.id.photowrite_small_image).performClick();
            }
        }
    }

    private int trekPhotos(String trek) throws Exception {
        // Reads data.count from trek/get, asked without a token.
        return Seeds.call(server, "trek/get", "id", trek).getJSONObject("data").getInt("count");
    }

    /**
     * The user's trek "Weekend" with her photowrite "Dunes", and "Pier" and "Forest" of hers
     * outside it: opens the trek's choice of photowrites to add, and returns the trek's id.
     */
    static String openTrekChoice(AgakatServer server, FeedActivity feed, String ann) throws Exception {
        String dunes = Seeds.upload(server, ann, "Dunes", 56.95, 24.1, 0, true);
        Seeds.upload(server, ann, "Pier", 56.96, 24.2, 0, true);
        Seeds.upload(server, ann, "Forest", 56.97, 24.3, 0, true);
        // The trek is published and created holding only Dunes, so the add choice must list
        // exactly Pier and Forest.
        String trek = Seeds.call(server, "trek/save", "token", ann, "name", "Weekend", "publish", "1", "photos", dunes)
                .getJSONObject("data").getString("id");

        UiNavigator.showPhototrekDetailsById(trek, null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekPagerFragment
                && Seeds.text(StartedApp.shown(feed).getView(), "Add photowrites") != null);
        Seeds.text(StartedApp.shown(feed).getView(), "Add photowrites").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // The click above picked position 1, the second entry of the dialog that "Add photowrites"
        // opened. The choice counts as shown once it lists exactly two titles.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 2);
        return trek;
    }

    @Test
    public void ownPhotosAreAddedToATrekAndAllOfThemRemovedAfterAWarning() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        String ann = Seeds.login(server, "ann@example.org", password);
        String trek = openTrekChoice(server, feed, ann);
        View choice = StartedApp.shown(feed).getView();
        assertEquals(new HashSet<>(Arrays.asList("Pier", "Forest")), new HashSet<>(Seeds.titles(choice)));
        pick(choice, "Pier");
        choice.findViewById(R.id.link).performClick();
        // Seeds.waitFor polls the server, so the assertion below reads a count that has already
        // reached 2.
        Seeds.waitFor(() -> trekPhotos(trek) == 2);
        assertEquals(2, trekPhotos(trek));
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekPagerFragment);
        // Checked after the pager is back in front, among the DialogFragments of the activity's
        // support fragment manager.
        assertTrue(Seeds.dialog(feed, "The photowrites are added."));

        shadowOf(feed).clickMenuItem(R.id.menu_phototreks_remove_photowrite);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 2);
        View removal = StartedApp.shown(feed).getView();
        pick(removal, "Dunes");
        pick(removal, "Pier");
        removal.findViewById(R.id.link).performClick();
        StartedApp.waitFor(() -> Seeds.dialog(feed, "Remove all photowrites?"));
        // Still 2 here: picking every photo of the trek only raises the warning, and nothing is
        // removed before its positive button is pressed.
        assertEquals(2, trekPhotos(trek));
        // Every support fragment is scanned, and only one whose view shows the warning text has
        // its button_positive clicked.
        for (android.support.v4.app.Fragment dialog : feed.getSupportFragmentManager().getFragments()) {
            if (Seeds.text(dialog.getView(), "Remove all photowrites?") != null) dialog.getView().findViewById(R.id.button_positive).performClick();
        }
        Seeds.waitFor(() -> trekPhotos(trek) == 0);
        assertEquals(0, trekPhotos(trek));
    }
}
