/*
 * Notification feed of sharing events parsed by the generic FeedReceiver. performRequest marks
 * each item's wrapped event as not new, then reports every loaded item as changed.
 */
package com.evneza.app.agakat2.data.notifications;

import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.model.v3.SharingEventInfo;

public class SharingFeed extends BaseNotificationsFeed<SharingEventInfo> {

    public SharingFeed() {
        super(376832);

        receiver = new BaseFeed.FeedReceiver(SharingEventInfo.class);
    }

    @Override
    public final void performRequest() {
        for (SharingEventInfo item : this) {
            item.getEvent().setNew(false);
        }

        notifyChange(2, 0, size());
    }

}
