/*
 * Notification feed of phototrek events parsed by the generic FeedReceiver. performRequest zeroes
 * each loaded item's new-event count, then reports all items as changed.
 */
package com.evneza.app.agakat2.data.notifications;

import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.model.v3.PhototrekEventInfo;

public class PhototreksFeed extends BaseNotificationsFeed<PhototrekEventInfo> {

    public PhototreksFeed() {
        super(4256);

        receiver = new BaseFeed.FeedReceiver(PhototrekEventInfo.class);
    }

    @Override
    public final void performRequest() {
        for (PhototrekEventInfo t : this) {
            t.setNewEvents(0);
        }

        notifyChange(2, 0, size());
    }

}
