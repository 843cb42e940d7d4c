/*
 * Loads an author's places page by page under a filter. PlaceRequester asks
 * WebServiceManager.getPlacesFeed for the author id, filter, sort key "new" and the page offset.
 * PlaceReceiver stores every returned place in DataStore and sets itemCount to the server's total.
 * It then attaches each preview's author to its nested place before the items reach the feed.
 * addLast and remove keep itemCount in step with local changes after a page arrives.
 */
package com.evneza.app.agakat2.data;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.PlacePreview;
import com.evneza.app.agakat2.data.model.v3.ResponseEntityList;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

import java.util.ArrayList;
import java.util.List;

public class AgakatLocationsFeed extends FilterableFeed<PlacePreview> {

    private static class PlaceRequester extends FeedRequester {
        private final String authorId;
        private final String filter;

        PlaceRequester(String authorId, String filter) {
            this.authorId = authorId;
            this.filter = filter;
        }

        @Override
        public final Request createRequest(DataRange range, AbstractFeedReceiver receiver) {
            return WebServiceManager.getPlacesFeed(this.authorId, this.filter, "new", range.offset, receiver);
        }
    }

    private class PlaceReceiver extends BaseFeed<PlacePreview>.FeedReceiver {
        final Author       author;

        @Override
        public final boolean parseBody(ResponseEntityList<PlacePreview> response, byte[] rawData) {
            ResponseEntityList entityList = (ResponseEntityList) response;
            // The server's total replaces any local count, discarding adjustments made by addLast
            // or remove since the last page.
            AgakatLocationsFeed.this.itemCount = entityList.getCount();

            // Cache every received place
            for (PlacePreview place : (ArrayList<PlacePreview>) entityList.getData()) {
                // Places are stored before super.parseBody runs, so they are already in
                // DataStore when the items reach the feed.
                DataStore.updatePlace(place.getPlace());
            }

            return super.parseBody(entityList, rawData);
        }

        @Override
        protected final List<PlacePreview> parseItems(ResponseEntityList<PlacePreview> entityList) {
            List<PlacePreview> list = super.parseItems(entityList);

            for (PlacePreview place : list) {
                // Copies each preview's author onto its nested place, so code holding only the
                // place can reach who created it.
                place.getPlace().setAuthor(place.getAuthor());
            }

            return list;
        }

        PlaceReceiver(Author author) {
            super(PlacePreview.class);

            this.author = author;
        }
    }

    public static final String TAG = AgakatLocationsFeed.class.getSimpleName();

    public final ArrayList<String> placeIds = new ArrayList();

    @Override
    public void addLast(PlacePreview item) {
        super.addLast(item);

        // Each local addition raises the count by one, so a new place shows up without waiting for
        // the server total.
        itemCount++;
    }

    private int itemCount;

    public Author author;

    AgakatLocationsFeed(Author user, String filter) {
        super(5, PlacePreview.class);

        this.author   = user;
        this.receiver = new PlaceReceiver(this.author);

        // The author must be non-null, since its id is read here to build the request.
        this.requester = new PlaceRequester(this.author.getId(), filter);
    }

    @Override
    public boolean remove(Object object) {
        // A null argument returns false and leaves itemCount untouched.
        if (object == null) {
            return false;
        }

        this.itemCount -= 1;

        return super.remove(object);
    }

}
