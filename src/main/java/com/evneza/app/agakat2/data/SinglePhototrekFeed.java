/*
 * Loads the photowrites of one phototrek, fetched with a feed key plus the autoLoad and ascending
 * flags. PhototrekFeedRequester keeps a server cursor of timestamp and next offset, which
 * SinglePhototrekReceiver stores from each response, so forward pages continue where the last one
 * ended. A reverse range resets the cursor to zero and uses the range's own offset. The receiver
 * also keeps the phototrek and attaches it to every returned photowrite, and changing either flag
 * kills and reloads the feed.
 */
package com.evneza.app.agakat2.data;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.SinglePhototrekFeedData;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

import java.util.List;

public class SinglePhototrekFeed extends PhotowriteFeed {
    private final String feedKey;
    /**
     * Passed unchanged into every phototrek request.
     */
    public boolean autoLoad = true;
    /**
     * Sort order of the photowrites, oldest first when true.
     */
    public boolean ascending = false;
    public Phototrek phototrek;

    public SinglePhototrekFeed(String id, String feedKey) {
        super("single_phototrek_feed", id);
        this.feedKey = feedKey;
        requester = new PhototrekFeedRequester(id);
        receiver = new SinglePhototrekReceiver();
    }

    /**
     * Does nothing when the value is unchanged, so no reload is triggered.
     */
    public final void setAutoLoad(boolean autoLoad) {
        if (this.autoLoad != autoLoad) {
            this.autoLoad = autoLoad;
            killAndReload();
        }
    }

    /**
     * Like setAutoLoad, a real change kills and reloads the feed in the new order.
     */
    public final void setAscending(boolean ascending) {
        if (this.ascending != ascending) {
            this.ascending = ascending;
            killAndReload();
        }
    }

    private class SinglePhototrekReceiver extends AbstractFeedReceiver<SinglePhototrekFeedData> {
        public SinglePhototrekReceiver() {
            super(SinglePhototrekFeedData.class);
        }

        @Override
        protected final int countItems(SinglePhototrekFeedData response) {
            // The total is the phototrek's own count, not the size of the page.
            return response.getPhototrek().getCount();
        }

        @Override
        protected final List parseItems(SinglePhototrekFeedData response) {
            SinglePhototrekFeedData data = response;
            phototrek = data.getPhototrek();
            List<Photowrite> items = data.getPhotowrites().getData();
            // Each photowrite gets the phototrek attached, so its albums include this trek.
            for (Photowrite photowrite : items)
                photowrite.addPhototrek(data.getPhototrek());
            return items;
        }

        @Override
        public final boolean parseBody(SinglePhototrekFeedData response, byte[] serverTimestamp) {
            SinglePhototrekFeedData data = response;
            // The cursor is stored before super.parseBody, so any request that follows already
            // uses it.
            if (requester instanceof PhototrekFeedRequester) {
                ((PhototrekFeedRequester) requester).timestamp =
                        data.getPhotowrites().getTimestamp();
                ((PhototrekFeedRequester) requester).nextOffset =
                        data.getPhotowrites().getNextOffset();
            }
            return super.parseBody(data, serverTimestamp);
        }


    }

    private class PhototrekFeedRequester extends FeedRequester {
        private final String phototrekId;
        public int timestamp = 0;
        public int nextOffset = 0;

        public PhototrekFeedRequester(String phototrekId) {
            this.phototrekId = phototrekId;
        }

        @Override
        public final Request createRequest(DataRange range, AbstractFeedReceiver successListener) {
            // Example: a reverse range at offset 0 resets the cursor and requests offset 0. A
            // later forward range at offset 20 uses the nextOffset from the last response instead
            // of 20.
            int startOffset = range.offset;
            if (range.reverse) {
                timestamp = 0;
                nextOffset = 0;
            } else
                startOffset = nextOffset;
            return WebServiceManager.getPhototrekFeed(phototrekId, feedKey, autoLoad, ascending, timestamp, range.count, startOffset, successListener);
        }
    }
}
