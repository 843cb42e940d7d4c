/*
 * Checks that each named users list asks the server for its own set of people, and that lists page
 * by offset. The test signs up three other accounts and logs the app in as a fourth. It then seeds
 * followers, a subscription, a blacklist, likes, favourites, a trek with invited accounts, a
 * comment and a place. Each list is reloaded through DataStore.getUsersFeedByGroup with an object
 * id and a group name, and its ids are compared with the accounts the seeding tied to that object.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UsersFeedTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Reloads, waits until the request ends and returns the authors' ids in feed order, which most
     * assertions depend on.
     */
    private static List<String> ids(BaseUsersFeed feed) throws InterruptedException {
        feed.reload();
        StartedApp.waitFor(() -> !feed.isRequestRunning());
        List<String> ids = new ArrayList<>();
        for (Author author : feed) ids.add(author.getId());
        return ids;
    }

    /**
     * The group name selects the list. The id is the object the list is about: empty for lists
     * about the current account or everyone, or the query text for searches.
     */
    private static List<String> list(String id, String group) throws InterruptedException {
        return ids(DataStore.getUsersFeedByGroup(id, group));
    }

    @Test
    public void eachUsersListAsksForItsOwnPeopleAndPagesByOffset() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        Seed carl = Seed.signUp(server, "carl@example.org");
        Seed dave = Seed.signUp(server, "dave@example.org");
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);

        List<String> followers = new ArrayList<>();
        // 21 followers makes one more than the first page of 20. Inserting each at index 0 keeps
        // the list newest first, so the last follower to subscribe ends at index 0.
        for (int i = 0; i < 21; i++) {
            Seed follower = Seed.signUp(server, "follower" + i + "@example.org");
            follower.call("user/subscribe", "user_id=" + ann.id);
            followers.add(0, follower.id);
        }
        BaseUsersFeed subscribers = DataStore.getUsersFeedByGroup(ann.id, "user_subscribers");
        // The first reload gives the 20 newest followers.
        assertEquals(followers.subList(0, 20), ids(subscribers));
        // The next page appends the earliest follower at index 20 and keeps the first page, so the
        // size becomes 21.
        subscribers.loadNextPage();
        StartedApp.waitFor(() -> !subscribers.isRequestRunning());
        assertEquals(21, subscribers.size());
        assertEquals(followers.get(20), subscribers.get(20).getId());

        ann.call("user/subscribe", "user_id=" + dave.id);
        ann.call("user/blacklist", "user_id=" + carl.id);
        String photo = bob.photo("title=harbour&location=55.75,37.62");
        // carl's photo lies 0.0001° from bob's, so both fall inside the place's radius and the
        // location search below.
        carl.photo("title=pier&location=55.7501,37.6201");
        carl.call("photo/like", "id=" + photo + "&value=1");
        dave.call("photo/like", "id=" + photo + "&value=1");
        dave.call("photo/favorite", "id=" + photo + "&value=1");
        // Both dave and carl are allowed on the trek but only dave accepts, which separates the
        // coauthors list from the participants list below.
        String trek = bob.call("trek/save", "name=Coast&publish=1&allowed[]=" + dave.id + "&allowed[]=" + carl.id).getJSONObject("data").getString("id");
        dave.call("trek/accept", "id=" + trek + "&value=1");
        carl.call("trek/like", "id=" + trek + "&value=1");
        dave.call("trek/favorite", "id=" + trek + "&value=1");
        String comment = ann.call("comment/create", "object_type=photowrite&object_id=" + photo + "&text=nice").getJSONObject("data").getString("id");
        bob.call("comment/like", "id=" + comment + "&value=1");
        String place = bob.call("place/save", "name=Pier&location=55.75,37.62&radius=100").getJSONObject("data").getString("id");

        // With an empty id this list holds only dave, the one account ann subscribed to.
        assertEquals(Arrays.asList(dave.id), list("", "user_photowriters"));
        assertEquals(Arrays.asList(carl.id), ids(DataStore.getBlacklistFeed()));
        assertEquals(ann.id, list("", "user_list_type_popular_photowriters").get(0));
        // dave comes before carl though carl liked first, so likers are listed newest first.
        assertEquals(Arrays.asList(dave.id, carl.id), list(photo, "user_list_type_photowrite_likers"));
        assertEquals(Arrays.asList(dave.id), list(photo, "user_list_type_photowrite_favoriters"));
        assertEquals(Arrays.asList(carl.id), list(trek, "user_list_type_trek_likers"));
        assertEquals(Arrays.asList(dave.id), list(trek, "user_list_type_trek_favoriters"));
        assertEquals(Arrays.asList(bob.id), list(comment, "user_list_type_comment_likers"));
        assertEquals(Arrays.asList(dave.id), list(trek, "user_list_type_phototrek_coauthors"));
        // carl, who uploaded later, comes before bob.
        assertEquals(Arrays.asList(carl.id, bob.id), list(place, "user_list_place_visitors"));
        assertEquals(Arrays.asList(carl.id), list("carl", "user_search_feed"));
        // The id packs latitude;longitude=radius. The order of results is not asserted, so the ids
        // are sorted before comparing.
        List<String> near = list("55.75;37.62=1000", "user_location_search_feed");
        Collections.sort(near);
        assertEquals(Arrays.asList(bob.id, carl.id), near);

        // The cast requires the participants group to yield an InvitedUsersFeed, which also
        // records who accepted.
        InvitedUsersFeed invited = (InvitedUsersFeed) DataStore.getUsersFeedByGroup(trek, "user_phototrek_participants");
        assertEquals(Arrays.asList(dave.id, carl.id), ids(invited));
        // Compared as a set, so the order within acceptedUserIds does not matter.
        assertEquals(Collections.singleton(dave.id), new java.util.HashSet<>(invited.acceptedUserIds));
    }
}
