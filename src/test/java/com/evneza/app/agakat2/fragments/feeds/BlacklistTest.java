/*
 * Runs under Robolectric. Ann blacklists Bob through the server, then opens the blacklist screen,
 * which must list him, and presses the button on his row. A confirmation dialog must follow, and
 * the server must report an empty blacklist.
 */
package com.evneza.app.agakat2.fragments.feeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class BlacklistTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theBlacklistListsBlockedUsersAndUnblocksOneFromHisRow() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        String bobId = Seeds.call(server, "user/home", "token", bob).getJSONObject("auth_user_info").getString("id");
        // Ann signs up and logs in through the UI. A separate server login gives the token used
        // for the direct calls below.
        String password = StartedApp.signUp(server, "ann@example.org");
        FeedActivity feed = StartedApp.login(StartedApp.openFeed(), "ann@example.org", password);
        String ann = Seeds.login(server, "ann@example.org", password);
        // Bob is blacklisted on the server before the screen opens, so the list has to load him
        // from there.
        Seeds.call(server, "user/blacklist", "token", ann, "user_id", bobId);

        UiNavigator.showBlackList(null);
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof UsersFeedFragment
                && Seeds.text(StartedApp.shown(feed).getView(), "bob") != null);
        View row = Seeds.text(StartedApp.shown(feed).getView(), "bob");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        row.findViewById(R.id.user_follow).performClick();

        // Seeds.dialog answers whether a dialog with this text is shown, so the same call serves
        // both the wait and the assertion.
        StartedApp.waitFor(() -> Seeds.dialog(feed, "bob is removed from your blacklist"));
        assertTrue(Seeds.dialog(feed, "bob is removed from your blacklist"));
        assertEquals(0, Seeds.call(server, "user/blacklisted", "token", ann).getInt("count"));
    }
}
