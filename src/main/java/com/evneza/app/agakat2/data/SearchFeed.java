/*
 * Pages through web-service search results for one query and result type, 20 items per page.
 * SearchRequester turns each requested range into a search call that uses the last known device
 * location. SearchReceiver reads the total count and the items from each response and keeps the
 * first advertisements and speller value it meets. A reverse range clears speller, so the next
 * response can set it again.
 */
package com.evneza.app.agakat2.data;

import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.Advertisement;
import com.evneza.app.agakat2.data.model.v3.SearchFeedData;
import com.evneza.app.agakat2.data.model.v3.SearchItem;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchFeed extends BaseFeed<SearchItem> {
    final String query;
    public final String type;
    public String speller;
    List<Advertisement> advertisements = new ArrayList<>();

    /**
     * Maps the type names to the codes 1 to 5, for example "user" to 3.
     */
    private static Map<String, Integer> typeCodes = new ArrayMap<>();


    static {
        typeCodes.put("photo", 1);
        typeCodes.put("phototrek", 2);
        typeCodes.put("user", 3);
        typeCodes.put("place", 4);
        typeCodes.put("place_user", 5);
    }

    SearchFeed(String query, String type) {
        super(20, SearchItem.class);
        this.query = query;
        this.type = type;
        requester = new SearchRequester();
        receiver = new SearchReceiver();
    }

    /**
     * Returns the mapped code, or -1 for a type that is not in the map.
     */
    public static int typeCode(String type) {
        return typeCodes.containsKey(type) ? typeCodes.get(type) : -1;
    }

    private class SearchRequester extends FeedRequester {

        @Override
        public final Request createRequest(DataRange range, AbstractFeedReceiver successListener) {
            // A reverse range starts over, so speller is cleared and the next parsed response
            // supplies a fresh value.
            if (range.reverse) speller = null;
            return WebServiceManager.search(
                    query,
                    type,
                    GeoLocationHandler.getLastLocation(),
                    0,
                    null,
                    range.count,
                    range.offset,
                    successListener);
        }
    }

    private class SearchReceiver extends AbstractFeedReceiver<SearchFeedData> {
        SearchReceiver() {
            super(SearchFeedData.class);
        }

        @Override
        protected final int countItems(SearchFeedData response) {
            return response.getTotalCount();
        }

        @Override
        protected final List parseItems(SearchFeedData response) {
            SearchFeedData searchFeedData = response;

            // Advertisements are taken only while the list is still empty, so the first response
            // that carries some keeps them across later pages.
            if (advertisements.isEmpty())
                advertisements = searchFeedData.getAdvertisement();

            if (speller == null)
                speller = searchFeedData.getSpeller();

            return searchFeedData.getData();
        }
    }
}
