/*
 * Checks the search filter on a user's own trek list end to end: a started test server holds two
 * published treks of Ann's, the app shows her trek pager, and the SearchView in the options menu
 * drives the list. Setup runs in a fixed order: the server starts before sign-up, and Ann's app
 * login and her server token both come from the same password. Each phase waits on the
 * RecyclerView's adapter or on shown text, because the list reloads asynchronously after every
 * query.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.Device;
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
public class TrekFilterTest {

    /**
     * Set by the test itself and stopped after it, so each test gets its own server.
     */
    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void typingFiltersTheTrekListAndTheNotFoundLineClearsTheFilter() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String password = StartedApp.signUp(server, "ann@example.org");
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        // A server-side token for Ann, used only to seed data by direct API calls; the app session
        // from the line above is separate.
        String ann = Seeds.login(server, "ann@example.org", password);
        Seeds.call(server, "trek/save", "token", ann, "name", "My walk", "publish", "1");
        Seeds.call(server, "trek/save", "token", ann, "name", "Sea trip", "publish", "1");

        UiNavigator.showUserPhototreks(UserProfileManager.getCurrentUser(), null);
        // Waits for both the right fragment and a loaded row, since the fragment can be shown
        // before its data arrives.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof OwnPhototreksPagerFragment
                && Seeds.text(StartedApp.shown(feed).getView(), "Sea trip") != null);
        View list = StartedApp.shown(feed).getView();
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recycler_view);
        // The search view belongs to the activity's options menu, not to the fragment's layout, so
        // it is reached through the Robolectric shadow of the activity.
        SearchView search = (SearchView) shadowOf(feed).getOptionsMenu().findItem(R.id.menu_item_search_search).getActionView();

        // A filter keeps the matching treks, with a line under them that clears it.
        search.setQuery("sea", false);
        // The count of 2 here is the one matching trek plus the Not found row, not both treks.
        StartedApp.waitFor(() -> rows.getAdapter().getItemCount() == 2);
        assertNotNull(Seeds.text(list, "Sea trip"));
        // Scrolling to position 1 binds the row below the match, so its text can be found.
        rows.scrollToPosition(1);
        StartedApp.waitFor(() -> Seeds.text(list, "Not found") != null);
        Seeds.text(list, "Not found").performClick();
        // The count is 2 again after the clear, but now it is both treks with no Not found row, so
        // both conditions are needed to tell the two states apart.
        StartedApp.waitFor(() -> rows.getAdapter().getItemCount() == 2 && Seeds.text(list, "Not found") == null);
        rows.scrollToPosition(1);
        StartedApp.waitFor(() -> Seeds.text(list, "My walk") != null);
        assertNotNull(Seeds.text(list, "My walk"));
        assertNull(Seeds.text(list, "Not found"));

        // A filter that matches nothing leaves the stub in place of the list.
        search.setQuery("mountains", false);
        // A query with no match is detected by the background_info stub turning visible, not by an
        // item count.
        StartedApp.waitFor(() -> list.findViewById(R.id.background_info).getVisibility() == View.VISIBLE);
        assertNull(Seeds.text(list, "Sea trip"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.background_info).getVisibility());
    }
}
