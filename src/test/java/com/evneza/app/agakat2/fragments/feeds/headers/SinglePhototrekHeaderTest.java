/*
 * Opens a published, open trek with three photos, two of Bob's and one that Carl added, and checks
 * its header, the update strip, likes, the participants row and the comments link. The trek is
 * built through the server API before Ann logs in, so the screen loads it fresh. The steps run in
 * a fixed order, because going back must return to the trek pager before its comments button can
 * be clicked. A private helper walks the view tree to find the update strip by its class.
 */
package com.evneza.app.agakat2.fragments.feeds.headers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.PhototrekCommentsFeedFragment;
import com.evneza.app.agakat2.fragments.PhototrekPagerFragment;
import com.evneza.app.agakat2.fragments.feeds.Seeds;
import com.evneza.app.agakat2.fragments.feeds.UsersFeedFragment;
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
public class SinglePhototrekHeaderTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aTrekOpensWithItsHeaderPhotosAndUpdateStripAndItsLikeReachesTheServer() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        String bob = StartedApp.token(server, "bob@example.org");
        String first = Seeds.upload(server, bob, "Dunes", 56.95, 24.1, 0, true);
        String second = Seeds.upload(server, bob, "Pier", 56.96, 24.2, 0, true);
        // open=1 is what lets Carl add a photo below; the photos value is the two upload ids
        // joined by a comma.
        String trek = Seeds.call(server, "trek/save", "token", bob, "name", "Baltic coast", "description", "Three days on the shore",
                "publish", "1", "open", "1", "photos", first + "," + second).getJSONObject("data").getString("id");
        // Carl adds a photo of his to the open trek, and so takes part in it.
        String carl = StartedApp.token(server, "carl@example.org");
        Seeds.call(server, "trek/add_photos", "token", carl, "id", trek, "photos", Seeds.upload(server, carl, "Lighthouse", 57.0, 24.3, 0, true));

        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        UiNavigator.showPhototrekDetailsById(trek, null);
        // Three titles: Bob's two photos plus Carl's one.
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekPagerFragment
                && Seeds.titles(StartedApp.shown(feed).getView()).size() == 3);
        View details = StartedApp.shown(feed).getView();
        assertNotNull(Seeds.text(details, "Baltic coast"));
        assertNotNull(Seeds.text(details, "Three days on the shore"));
        TextView strip = (TextView) find(details, UpdatePhototrekFragmentHeader.class);
        // Only the prefix is checked, and the actual text is passed as the failure message, so a
        // mismatch shows what was rendered.
        assertTrue(strip.getText().toString(), strip.getText().toString().startsWith("updated today"));

        TextView likes = (TextView) details.findViewById(R.id.phototrek_likes);
        likes.performClick();
        // The like request is asynchronous, so the server is polled until trek/get reports one
        // like; the label is then expected to show the same count.
        Seeds.waitFor(() -> Seeds.call(server, "trek/get", "id", trek).getJSONObject("data").getInt("likes") == 1);
        assertEquals(1, Seeds.call(server, "trek/get", "id", trek).getJSONObject("data").getInt("likes"));
        assertEquals("1", likes.getText().toString());

        // The participants row leads to the list of coauthors.
        StartedApp.waitFor(() -> details.findViewById(R.id.users_container).getVisibility() == View.VISIBLE);
        details.findViewById(R.id.show_more_button).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof UsersFeedFragment
                && Seeds.text(StartedApp.shown(feed).getView(), "carl") != null);
        assertNotNull(Seeds.text(StartedApp.shown(feed).getView(), "carl"));
        // Going back must land on the trek pager again, with its comments button present, before
        // that button is clicked.
        feed.onBackPressed();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekPagerFragment
                && StartedApp.shown(feed).getView().findViewById(R.id.phototrek_comments) != null);

        // The button is looked up on the fragment shown after going back, not on the details view
        // saved earlier.
        StartedApp.shown(feed).getView().findViewById(R.id.phototrek_comments).performClick();
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof PhototrekCommentsFeedFragment);
        assertTrue(StartedApp.shown(feed) instanceof PhototrekCommentsFeedFragment);
    }

    /**
     * Depth-first search for the first view that is an instance of type, starting with the root
     * itself; each child's whole subtree is searched before the next child, so the first match in
     * layout order wins, and null comes back when nothing matches.
     */
    private static View find(View root, Class<?> type) {
        if (type.isInstance(root)) return root;
        if (root instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) root).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
