/*
 * Checks three kinds of lookup in the data store: authors loaded with or without the cache, photo
 * posts found by id after a feed has loaded them, and a subscribers list filtered locally by name.
 * One mock server per test is started, seeded with users and posts, and then ann is logged into
 * the app. The helpers turn the store's callbacks and feeds into plain values for the asserts.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class LookupsAndFiltersTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Wraps the callback-based loadAuthor into a blocking call by polling until the callback has
     * stored a non-null author.
     */
    private static Author load(String id, boolean allowCached) throws InterruptedException {
        // One-slot array, since a lambda cannot assign a local variable.
        Author[] loaded = new Author[1];
        DataStore.loadAuthor(id, allowCached, (author, error) -> loaded[0] = author);
        StartedApp.waitFor(() -> loaded[0] != null);
        return loaded[0];
    }

    private static List<String> names(BaseUsersFeed feed) {
        List<String> names = new ArrayList<>();
        for (Author author : feed) names.add(author.getName());
        return names;
    }

    @Test
    public void authorsAndPhotosAreFoundInTheStoreAndListsFilterLocally() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        String photo = bob.photo("title=harbour");
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        for (String name : new String[]{"johanna", "carl", "annette"}) Seed.signUp(server, name + "@example.org").call("user/subscribe", "user_id=" + ann.id);

        Author fetched = load(bob.id, true);
        assertEquals("bob", fetched.getName());
        // With the cache allowed, a second load returns the very same instance.
        assertSame(fetched, load(bob.id, true));
        // Forbidding the cache yields a new object for the same user.
        assertNotSame(fetched, load(bob.id, false));
        // The logged-in user resolves to the profile manager's own object even when the cache is
        // forbidden.
        assertSame(UserProfileManager.getCurrentUser(), load(ann.id, false));

        PhotowriteFeed bobs = DataStore.getUserPhotowritesFeed(bob.id);
        bobs.reload();
        StartedApp.waitFor(() -> !bobs.isRequestRunning());
        assertEquals("harbour", DataStore.findPhotowrite(photo).getTitle());
        // An id the store has not seen gives a post with an empty title and that id, not null.
        assertEquals("", DataStore.findPhotowrite("404").getTitle());
        assertEquals("404", DataStore.findPhotowrite("404").getId());

        BaseUsersFeed followers = DataStore.getSubscribersFeed(ann.id);
        followers.reload();
        StartedApp.waitFor(() -> !followers.isRequestRunning());
        // The match ignores case: "ANN" keeps annette and johanna and drops carl.
        followers.applyFilter("ANN", null);
        StartedApp.waitFor(() -> followers.size() == 2);
        assertEquals(Arrays.asList("annette", "johanna"), names(followers));
        // A change while filtering is filtered too.
        Author hanna = new Author();
        hanna.setId("99");
        hanna.setName("hanna");
        // Added after the filter was applied, so it must pass the same filter to appear, and it
        // goes to the front.
        followers.addItem(hanna);
        StartedApp.waitFor(() -> followers.size() == 3);
        assertEquals(Arrays.asList("hanna", "annette", "johanna"), names(followers));
        // Clearing restores all four names, with the added one still first.
        followers.clearFilter();
        StartedApp.waitFor(() -> followers.size() == 4);
        assertEquals(Arrays.asList("hanna", "annette", "carl", "johanna"), names(followers));
    }
}
