/*
 * Checks the cards AroundMe builds around a published place. The place's photowrite feed is loaded
 * first, so that its place object exists. AroundMe then reloads, and the test waits until all six
 * cards are visible in a fixed order, each filled from the server. Changing the radius must save
 * it to the server's filter and rebuild the same cards. Two helpers read the visible card types
 * and the saved radius.
 */
package com.evneza.app.agakat2.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemMap;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemWiki;
import com.evneza.app.agakat2.data.model.aroundMe.PublicationsFeed;
import com.evneza.app.agakat2.data.model.aroundMe.UsersFeedItem;
import com.evneza.app.agakat2.data.model.aroundMe.WeatherAndGeoData;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;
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
public class AroundMeTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Card types are compared by simple class name, so the assertions can state the expected order
     * as plain strings.
     */
    private static List<String> cards(AroundMe around) {
        List<String> cards = new ArrayList<>();
        for (Model card : around.getVisibleItems()) cards.add(card.getClass().getSimpleName());
        return cards;
    }

    /**
     * Reads the radius saved in the server's filter with id -2, where setRadius is expected to
     * store it. Checked exceptions are wrapped, so the helper can be called inside a waitFor
     * lambda.
     */
    private static int radius(Seed ann) {
        try {
            return ann.call("filter/get", "id=-2").getJSONObject("data").getInt("radius");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void aroundAPlaceFillsItsCardsFromTheServerAndARadiusChangeIsSaved() throws Exception {
        server = StartedApp.startServer();
        Seed bob = Seed.signUp(server, "bob@example.org");
        String pier = bob.call("place/save", "name=Pier&location=55.75,37.62&radius=500").getJSONObject("data").getString("id");
        bob.call("place/publish", "id=" + pier);
        // This photo is far from the place, so it must not count among the place's photos.
        bob.photo("title=far&location=10,10");
        // The loop appends i to the longitude, giving 37.621, 37.622 and 37.623. These are about
        // 63, 125 and 188 m east of the place, all inside its 500 m radius.
        for (int i = 1; i <= 3; i++) bob.photo("title=p" + i + "&location=55.75,37.62" + i);
        StartedApp.loggedIn(server, "ann@example.org");
        Seed ann = Seed.app(server);
        PlacePhotowriteFeed place = DataStore.getPlacePhotowriteFeed(pier);
        place.reload();
        // AroundMe is built from place.place, which is only filled once this load has finished.
        StartedApp.waitFor(() -> !place.isRequestRunning());

        AroundMe around = DataStore.getAroundMeFor(place.place);
        around.reload();
        List<String> all = Arrays.asList("AroundMeItemMap", "WeatherAndGeoData", "AroundMeItemWiki", "UsersFeedItem",
                "PublicationsFeed", "GooglePlacesCategories");
        // The cards arrive separately, so the test waits for the whole list in order before it
        // inspects any card.
        StartedApp.waitFor(() -> cards(around).equals(all));
        assertEquals(all, cards(around));
        List<Model> cards = around.getVisibleItems();
        // 3 photos, not 4: the photo at 10,10 lies outside the radius.
        assertEquals(3, ((AroundMeItemMap) cards.get(0)).getPhotos().size());
        WeatherAndGeoData weather = (WeatherAndGeoData) cards.get(1);
        assertTrue(weather.hasWeather());
        assertEquals("Pier", weather.getGeoCode());
        assertEquals("Pier: 3 photowrites, by bob", ((AroundMeItemWiki) cards.get(2)).getWiki().getDescription());
        assertEquals(bob.id, ((UsersFeedItem) cards.get(3)).getFeed().get(0).getId());
        assertEquals(3, ((PublicationsFeed) cards.get(4)).getFeed().size());

        around.setRadius(100000);
        StartedApp.waitFor(() -> radius(ann) == 100000);
        // After the radius change the cards are rebuilt, so the test waits for all six again and
        // for the publications card to hold its 3 items.
        StartedApp.waitFor(() -> cards(around).equals(all) && ((PublicationsFeed) around.getVisibleItems().get(4)).getFeed().size() == 3);
        assertEquals(100000, DataStore.getAroundMeFilter().getRadius());
    }
}
