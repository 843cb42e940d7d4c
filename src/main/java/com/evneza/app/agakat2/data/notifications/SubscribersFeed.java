/*
 * Notification feed of individual author events rather than grouped ones. PhotowritersReceiver
 * takes the events list from an AuthorEventGroup response as the items and its summary's total
 * event count as the count. performRequest clears the new flag on every loaded event, then calls
 * notifyChange from 0 to the current size.
 */
package com.evneza.app.agakat2.data.notifications;

import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.model.v3.AuthorEventGroup;
import com.evneza.app.agakat2.data.model.v3.NotifyAuthorEvent;

import java.util.List;

public class SubscribersFeed extends BaseNotificationsFeed<NotifyAuthorEvent> {

    public SubscribersFeed() {
        super(16);

        receiver = new PhotowritersReceiver();
    }

    @Override
    public final void performRequest() {
        for (NotifyAuthorEvent event : this) {
            event.setNew(false);
        }

        notifyChange(2, 0, size());
    }

    /**
     * Unwraps the group response directly, without the generic wrapper type the comment and like
     * feeds use.
     */
    private class PhotowritersReceiver extends BaseFeed<NotifyAuthorEvent>.AbstractFeedReceiver<AuthorEventGroup> {

        public PhotowritersReceiver() {
            super(AuthorEventGroup.class);
        }

        @Override
        protected final List parseItems(AuthorEventGroup response) {
            return response.getEvents();
        }

        @Override
        protected final int countItems(AuthorEventGroup response) {
            // The count is the summary's total, not the number of events in this page.
            return response.getSummary().getTotalEvents();
        }

    }

}
