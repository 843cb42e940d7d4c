/*
 * Builds a trek from the app. Two photos uploaded through web calls are picked on the selection
 * screen and carried to the editor. The editor must refuse to publish without a caption, count
 * down the caption's free characters, and set privacy from a choice. After publishing, the
 * server's trek feed is read with the web token to check the title, description, photo count and
 * privacy. A second test opens the editor on a trek whose title is longer than the caption limit
 * and checks that it is cut to 100 characters.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.PhotowritesFeedAdapter;
import com.evneza.app.server.AgakatServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class CreatePhototrekTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        // The app's accounts outlive a test in this JVM: the next one logs in afresh.
        UserProfileManager.logoutAll();
        server.stop();
    }

    /** Taps the tiles of every photowrite the selection screen shows. */
    private static void pickAll(View screen) {
        // Walks only the children the RecyclerView has laid out, skipping holders of other types,
        // so a photo outside the laid-out rows would not be tapped.
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof PhotowritesFeedAdapter.PhotowriteViewHolder) {
                holder.itemView.findViewById(R.id.photowrite_small_image).performClick();
            }
        }
    }

    @Test
    public void selectedPhotosBecomeAPublishedTrekWithItsTitleTextAndPrivacy() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        String web = Seeds.login(server, "ann@example.org", password);
        Seeds.upload(server, web, "Dunes", 56.95, 24.1, 0, true);
        Seeds.upload(server, web, "Pier", 56.96, 24.2, 0, true);
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);

        UiNavigator.showSelectPhotowrites(null, "mode_create_phototrek", new Phototrek());
        // The selection screen loads both photos asynchronously; picking starts only once both
        // titles are shown.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhotowritesFeedFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 2);
        pickAll(StartedApp.shown(feed).getView());
        StartedApp.shown(feed).getView().findViewById(R.id.link).performClick();
        ScreenTestKit.shown(feed, CreatePhototrekFragment.class);
        // A tapped photo of the trek shows as selected.
        RecyclerView photos = feed.findViewById(R.id.ptrek_photowrites_feed);
        // Child 1 of the trek's list is its second photo; the overlay at adapter position 1 must
        // become visible.
        photos.getChildAt(1).findViewById(R.id.photowrite_small_image).performClick();
        ScreenTestKit.settle();
        assertEquals(View.VISIBLE, photos.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.selected_overlay).getVisibility());

        // Publishing with an empty caption shows the required-caption message instead of
        // publishing.
        feed.findViewById(R.id.publish).performClick();
        ScreenTestKit.settle();
        assertEquals(feed.getString(R.string.addptrek_ntf_caption_required), ShownDialogs.message(feed));

        EditText caption = feed.findViewById(R.id.et_caption);
        caption.getText().append("Seaside");
        // The counter shows the characters left: the 7 of Seaside leave 93 of 100.
        assertEquals("93", ((TextView) feed.findViewById(R.id.tv_caption_counter)).getText().toString());
        ((EditText) feed.findViewById(R.id.description)).setText("Two days by the sea");
        feed.findViewById(R.id.phototrek_mode_label).performClick();
        ScreenTestKit.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Row 1 of the privacy choice shows as Only for me and reaches the server as open false.
        assertEquals("Only for me", ((TextView) feed.findViewById(R.id.phototrek_mode_label)).getText().toString());

        feed.findViewById(R.id.publish).performClick();
        ScreenTestKit.shown(feed, PhototrekPagerFragment.class);
        assertEquals(feed.getString(R.string.addptrek_ntf_ptrek_published), ShownDialogs.message(feed));
        // This is the only trek created, so it is entry 0 of the feed; it holds both picked
        // photos.
        JSONArray treks = Seeds.call(server, "trek/feed", "token", web, "user_id", UserProfileManager.getCurrentUser().getId()).getJSONArray("data");
        JSONObject trek = treks.getJSONObject(0);
        assertEquals("Seaside", trek.getString("name"));
        assertEquals("Two days by the sea", trek.getString("description"));
        assertEquals(2, trek.getInt("count"));
        assertFalse(trek.getBoolean("open"));
    }

    @Test
    public void theEditorOfATrekWithALongerTitleCutsItToTheCaptionLimit() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        String web = Seeds.login(server, "ann@example.org", password);
        // A 120-character title of the letter a, made by replacing every null character of a fresh
        // char array.
        String name = new String(new char[120]).replace('\0', 'a');
        Phototrek trek = new Phototrek();
        // The trek is saved on the server first, so the one handed to the editor has a real id and
        // title.
        trek.setId(Seeds.call(server, "trek/save", "token", web, "name", name, "publish", "1").getJSONObject("data").getString("id"));
        trek.setTitle(name);
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);

        UiNavigator.showCreatePhototrek(null, trek);
        ScreenTestKit.shown(feed, CreatePhototrekFragment.class);
        // The editor keeps 100 of the 120 characters, so the counter reads 0.
        assertEquals(100, ((EditText) feed.findViewById(R.id.et_caption)).getText().length());
        assertEquals("0", ((TextView) feed.findViewById(R.id.tv_caption_counter)).getText().toString());
    }
}
