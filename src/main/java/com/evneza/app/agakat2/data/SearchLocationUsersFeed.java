/*
 * Loads the users near a location within a radius, keyed by a string of the form "lat;lon=radius"
 * that formatSearchKey builds. The public constructor parses the key into a location and a radius,
 * falling back on parse failure to an unset location and the around-me filter radius. The
 * requester then pages searchUsersNearby with those values. Each response item's scheme is cast to
 * Author. isValidLocationQuery checks a key's shape and ranges without building a feed.
 */
package com.evneza.app.agakat2.data;

import android.location.Location;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.SearchFeedData;
import com.evneza.app.agakat2.data.model.v3.SearchItem;
import com.evneza.app.agakat2.utils.ListUtils;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

import java.util.List;

public class SearchLocationUsersFeed extends BaseUsersFeed {

    final Location location;
    final int radius;

    public SearchLocationUsersFeed(String locationAndSubscribeFlag) {
        this(parseLocation(locationAndSubscribeFlag), parseRadius(locationAndSubscribeFlag));
    }

    private SearchLocationUsersFeed(Location location, int radius) {
        this.location = location;
        this.radius = radius;
        requester = new FeedRequester() {
            @Override
            public final Request createRequest(DataRange range, AbstractFeedReceiver successListener) {
                return WebServiceManager.searchUsersNearby(SearchLocationUsersFeed.this.location,
                        SearchLocationUsersFeed.this.radius, range.offset, range.count, successListener);
            }
        };
        receiver = new AbstractFeedReceiver<SearchFeedData>(SearchFeedData.class) {

            @Override
            protected final List<Author> parseItems(SearchFeedData response) {
                List<SearchItem> searchItems = response.getData();
                return ListUtils.mapList(searchItems, new ListUtils.ListMapper() {
                    @Override
                    public final Object map(Object source) {
                        // Every item's scheme must be an Author; any other type makes this cast
                        // throw ClassCastException.
                        return ((Author) ((SearchItem) source).getScheme());
                    }
                });
            }

            @Override
            protected final int countItems(SearchFeedData response) {
                return response.getTotalCount();
            }
        };
    }

    /**
     * Example: latitude 55.75, longitude 37.62 and radius 500 give "55.75;37.62=500". A null
     * location gives just "500", which isValidLocationQuery rejects and which the parsers turn
     * into an unset location and the filter radius.
     */
    public static String formatSearchKey(Location location, int radius) {
        return  location == null ? String.valueOf(radius) :
                location.getLatitude() + ";" + location.getLongitude() + "=" + radius;
    }

    /**
     * True only for exactly one "=", at least 3 characters before it and a positive base-10
     * integer after it, with the left part split by ";" into a latitude within ±90 and a longitude
     * within ±180. For example, "55.75;37.62=0" and "91;0=5" both give false.
     */
    public static boolean isValidLocationQuery(String query) {
        if (query != null) {
            String [] parts = query.split("=");
            if (parts.length == 2 && parts[0].length() >= 3 && parts[1].length() > 0) {
                try {
                    if (Integer.parseInt(parts[1], 10) <= 0) return false;
                }
                catch (NumberFormatException ignore) {
                    return false;
                }
                parts = parts[0].split(";");
                if (parts.length == 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                    try {
                        double latitude = Double.parseDouble(parts[0]);
                        double longitude = Double.parseDouble(parts[1]);
                        if (latitude > 90 || latitude < -90 || longitude > 180 || longitude < -180) return false;
                        return true;
                    }
                    catch (NumberFormatException ignore) { }
                }
            }
        }
        return false;
    }

    /**
     * No range check is made here. Any exception, such as a null argument or a missing ";" part,
     * yields a new Location with no coordinates set, and anything after the first "=" is ignored.
     */
    public static Location parseLocation(String locationAndSubscribeFlag) {
        Location location;
        try {
            String[] parts = locationAndSubscribeFlag.split("=");

            parts = parts[0].split(";");

            location = new Location("");
            location.setLatitude(Double.parseDouble(parts[0]));
            location.setLongitude(Double.parseDouble(parts[1]));
        }
        catch (Exception e) {
            location = new Location(""); // empty location
        }
        return location;
    }

    @SuppressWarnings("ConstantConditions")
    private static int parseRadius(String locationAndSubscribeFlag) {
        try {
            String[] parts = locationAndSubscribeFlag.split("=");

            int radius = Integer.parseInt(parts[1], 10);
            if (radius > 0)
                return radius;
        }
        catch (Exception ignore) { }

        return DataStore.getAroundMeFilter().getRadius();
    }
}
