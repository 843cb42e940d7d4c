/*
 * Notification feed of comment events grouped per photo item. CommentsReceiver reads a generic
 * wrapper response, taking its list of photowrite groups as the items and the summary's total
 * event count as the count. performRequest clears the new markers on every loaded group and event.
 * It then calls notifyChange over the whole loaded range.
 */
package com.evneza.app.agakat2.data.notifications;

import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.model.v3.NotifyCommentEvent;
import com.evneza.app.agakat2.data.model.v3.PhotoItemEventGroup;
import com.evneza.app.agakat2.data.model.v3.PhotowriteNotificationGroup;
import com.evneza.app.agakat2.utils.net.PacketReader;

import java.util.List;

public class CommentsFeed extends BaseNotificationsFeed<PhotoItemEventGroup<NotifyCommentEvent>> {

    public CommentsFeed() {
        super(258);

        receiver = new CommentsReceiver();
    }

    @Override
    public final void performRequest() {
        for (PhotoItemEventGroup<NotifyCommentEvent> item : this) {
            item.setNewEvents(0);
            for (NotifyCommentEvent event : item.getEvents()) {
                event.setNew(false);
            }
        }

        // Range runs from 0 to the current size and covers every loaded group; for example, 15
        // loaded groups give 0 and 15.
        notifyChange(2, 0, size());
    }

    private class CommentsReceiver
            extends BaseFeed<PhotoItemEventGroup<NotifyCommentEvent>>.AbstractFeedReceiver<PhotowriteNotificationGroup<NotifyCommentEvent>> {

        public CommentsReceiver() {
            // The wrapper type is built with NotifyCommentEvent as its parameter so the events
            // inside each group bind to that class.
            super(PacketReader.wrapperJavaType(PhotowriteNotificationGroup.class, NotifyCommentEvent.class));
        }

        @Override
        protected final List parseItems(PhotowriteNotificationGroup<NotifyCommentEvent> response) {
            return ((PhotowriteNotificationGroup) response).getPhotowrites();
        }

        @Override
        protected final int countItems(PhotowriteNotificationGroup<NotifyCommentEvent> response) {
            // The count is the summary's total events, not the length of the parsed list.
            return ((PhotowriteNotificationGroup) response).getSummary().getTotalEvents();
        }

    }

}
