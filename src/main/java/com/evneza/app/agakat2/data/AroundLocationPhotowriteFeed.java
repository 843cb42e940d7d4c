/*
 * Finds photowrites near a point, identified by a string key of the form "lat;lon=radius".
 * formatLocationKey builds that key. parseLocation and parseRadius read it back for the Requester,
 * which asks WebServiceManager.searchPhotosNearby for a radius, location, offset and count.
 * Receiver takes the server's total count and unwraps each SearchItem's scheme into a Photowrite
 * list for the feed.
 */
package com.evneza.app.agakat2.data;

import android.location.Location;
import android.support.annotation.NonNull;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.SearchFeedData;
import com.evneza.app.agakat2.data.model.v3.SearchItem;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

public class AroundLocationPhotowriteFeed extends PhotowriteFeed {

    public AroundLocationPhotowriteFeed(String locationKey) {
        super("around_location_feed", locationKey);

        requester = new Requester(parseLocation(locationKey), parseRadius(locationKey));
        receiver  = new Receiver();
    }

    /**
     * Example: latitude 55.75, longitude 37.62 and radius 500 give "55.75;37.62=500".
     */
    public static String formatLocationKey(Location location, int radius) {
        return "" + location.getLatitude() + ";" + location.getLongitude() + "=" + radius;
    }

    /**
     * Any parse error is swallowed; a key without both numbers leaves latitude and longitude at 0.
     * Example: "55.75;37.62=500" splits on "=" into "55.75;37.62", then on ";" into 55.75 and
     * 37.62.
     */
    @NonNull
    public static Location parseLocation(String key) {
        Location l = new Location("");

        try {
            String latlon = key.split("=")[0];

            String P[] = latlon.split(";");

            l.setLatitude(Float.parseFloat(P[0]));
            l.setLongitude(Float.parseFloat(P[1]));
        } catch (Exception e) { }

        return l;
    }

    /**
     * Falls back to 16000 when the key has no "=" part or the part is not an integer; for example
     * "55.75;37.62" has no index 1 after the split, so 16000 is returned.
     */
    private static int parseRadius(String key) {
        int radius = 16000;
        try {
            radius = Integer.parseInt(key.split("=")[1]);
        } catch (Exception e) { }
        return radius;
    }

    private class Receiver extends AbstractFeedReceiver<SearchFeedData> {
        Receiver() {
            super(SearchFeedData.class);
        }

        @Override
        protected final int countItems(SearchFeedData data) {
            return data.getTotalCount();
        }

        @Override
        protected final List parseItems(SearchFeedData data) {
            SearchFeedData feedData = data;
            ArrayList<Photowrite>  entities = new ArrayList(feedData.getData().size());

            for (SearchItem item : feedData.getData()) {
                // Every search result's scheme must be a Photowrite; any other type throws
                // ClassCastException here.
                entities.add((Photowrite) item.getScheme());
            }

            return entities;
        }

    }

    private static class Requester extends FeedRequester {
        private Location location;
        private int      radius;

        Requester(Location a_location, int a_radius) {
            location = a_location;
            radius   = a_radius;
        }

        @Override
        public final Request createRequest(DataRange range, AbstractFeedReceiver receiver) {
            // Unlike a plain offset request, both range.offset and range.count are sent, so the
            // page size comes from the range.
            return WebServiceManager.searchPhotosNearby(radius, location, range.offset, range.count, receiver);
        }
    }
}
