/*
 * Base for notification feeds. Each subclass passes a numeric feed type, and the shared
 * NoticesRequester turns a requested data range into a notifications web call for that type.
 */
package com.evneza.app.agakat2.data.notifications;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataRange;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

public abstract class BaseNotificationsFeed<T> extends BaseFeed<T> {

    /**
     * Page size for each request; values above 20 are cut to 20 by Math.min in createRequest.
     */
    public int pageSize2 = 20;
    final int feedType;

    public BaseNotificationsFeed(int feedType) {
        super(10, null);

        this.feedType = feedType;

        // All notification feeds share this requester, and each subclass installs its own
        // receiver.
        requester = new NoticesRequester();
    }

    public abstract void performRequest();

    class NoticesRequester extends BaseFeed.FeedRequester {

        @Override
        public final Request createRequest(DataRange dataRange, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getNotifications(feedType, dataRange.count, dataRange.offset, Math.min(pageSize2, 20), receiver);
        }

    }

}
