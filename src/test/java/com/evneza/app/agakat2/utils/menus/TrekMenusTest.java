package com.evneza.app.agakat2.utils.menus;

import static com.evneza.app.agakat2.utils.Shown.confirm;
import static com.evneza.app.agakat2.utils.Shown.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.SinglePhototrekFeed;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.CreatePhototrekFragment;
import com.evneza.app.agakat2.fragments.PhototrekPagerFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.Seed;
import com.evneza.app.server.AgakatServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The menus of a phototrek: sorting and adding photowrites to one's own, subscribing to the
 * comments of another's, deleting one's own from its editor.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrekMenusTest {

    private static PhototrekPagerFragment trekShown(FeedActivity feed, String id) throws InterruptedException {
        UiNavigator.showPhototrekDetailsById(id, null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekPagerFragment);
        return (PhototrekPagerFragment) StartedApp.shown(feed);
    }

    @Test
    public void trekMenusSortAddSubscribeAndDelete() throws Exception {
        AgakatServer server = StartedApp.startServer();
        Device.locationOn();
        String bob = Seed.account(server, "bob@example.org");
        String hike = Seed.field(StartedApp.call(server, "trek/save", "token=" + bob + "&name=Hike&publish=1&open=1&photos="
                + Seed.photo(server, bob, 55.7, 37.5, "Hill"), null), "id");
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        String ann = Device.token();
        String walk = Seed.field(StartedApp.call(server, "trek/save", "token=" + ann + "&name=Walk&publish=1&photos="
                + Seed.photo(server, ann, 55.75, 37.62, "Bridge") + "," + Seed.photo(server, ann, 55.76, 37.63, "Park"), null), "id");
        UserProfileManager.refreshProfile();

        trekShown(feed, walk);
        // Deleting is the editor's (below); the trek screen's menu leaves it out.
        Menu own = ((Toolbar) feed.findViewById(2131755362)).getMenu();
        assertNull(own.findItem(R.id.menu_phototreks_remove_phototrek));
        // Sorting is offered once, by the photowrites tab.
        int sorts = 0;
        for (int i = 0; i < own.size(); i++) if (own.getItem(i).getItemId() == R.id.menu_sortby && own.getItem(i).isVisible()) sorts++;
        assertEquals(1, sorts);
        shadowOf(feed).clickMenuItem(R.id.menu_sortby);
        AlertDialog sort = (AlertDialog) ShadowDialog.getLatestDialog();
        // Laid out as the device does before the dialog reports itself shown.
        Seed.layOut(sort.getWindow().getDecorView());
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, sort.getListView().getChildAt(1).findViewById(R.id.radioButtonSelected).getVisibility());
        sort.getListView().performItemClick(null, 0, 0);
        assertTrue(DataStore.getSinglePhototrekFeed(walk).ascending);
        // The trek's photowrites come again, oldest first.
        SinglePhototrekFeed walkFeed = DataStore.getSinglePhototrekFeed(walk);
        StartedApp.waitFor(() -> !walkFeed.isRequestRunning() && walkFeed.size() == 2);
        assertEquals("Bridge", walkFeed.get(0).getDescription());
        assertFalse(sort.isShowing());

        shadowOf(feed).clickMenuItem(R.id.menu_phototreks_add_photowrite);
        StartedApp.waitFor(() -> !(StartedApp.shown(feed) instanceof PhototrekPagerFragment));
        // The user's photowrites not yet in the trek, to pick from.
        assertEquals(walk, StartedApp.shown(feed).getArguments().getString("datasource"));
        assertEquals("own_photowrites_except_phototrek", StartedApp.shown(feed).getArguments().getString("special_group"));

        // Another's open trek: its comments can be followed.
        trekShown(feed, hike);
        // The item as the toolbar shows it, titled by the current subscription.
        Menu menu = ((Toolbar) feed.findViewById(2131755362)).getMenu();
        assertEquals(feed.getString(R.string.menu_item_subscribe), menu.findItem(R.id.menu_toggle_subscription).getTitle());
        menu.performIdentifierAction(R.id.menu_toggle_subscription, 0);
        StartedApp.waitFor(() -> Seed.says(server, "trek/get", "token=" + ann + "&id=" + hike, "\"subscribed_to_comments\":true"));
        assertTrue(Seed.says(server, "trek/get", "token=" + ann + "&id=" + hike, "\"subscribed_to_comments\":true"));
        StartedApp.waitFor(() -> feed.getString(R.string.menu_item_unsubscribe).equals(menu.findItem(R.id.menu_toggle_subscription).getTitle()));
        assertEquals(feed.getString(R.string.menu_item_unsubscribe), menu.findItem(R.id.menu_toggle_subscription).getTitle());

        // One's own trek is deleted from its editor.
        Phototrek mine = new Phototrek();
        mine.setId(walk);
        UiNavigator.showCreatePhototrek(this, mine);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof CreatePhototrekFragment);
        shadowOf(feed).clickMenuItem(R.id.menu_phototreks_remove_phototrek);
        confirm(dialog(feed, "NotifyUser", null));
        StartedApp.waitFor(() -> Seed.says(server, "trek/get", "token=" + ann + "&id=" + walk, "\"code\":404"));
        assertTrue(Seed.says(server, "trek/get", "token=" + ann + "&id=" + walk, "\"code\":404"));
        server.stop();
    }
}
