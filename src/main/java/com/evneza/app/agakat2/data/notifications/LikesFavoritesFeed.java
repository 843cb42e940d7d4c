/*
 * Notification feed of author events grouped per photo item. The container uses it for both likes
 * and favorites by passing different feed type codes. LikesFavoritesReceiver takes the photowrite
 * groups from a generic wrapper response as the items and the summary's total event count as the
 * count. performRequest clears every loaded group's new-event count and each event's new flag. It
 * then calls notifyChange across all loaded items.
 */
package com.evneza.app.agakat2.data.notifications;

import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.model.v3.NotifyAuthorEvent;
import com.evneza.app.agakat2.data.model.v3.PhotoItemEventGroup;
import com.evneza.app.agakat2.data.model.v3.PhotowriteNotificationGroup;
import com.evneza.app.agakat2.utils.net.PacketReader;

import java.util.List;

public class LikesFavoritesFeed extends BaseNotificationsFeed<PhotoItemEventGroup<NotifyAuthorEvent>> {

    public LikesFavoritesFeed(int feedType) {
        super(feedType);

        // The receiver is set after the base constructor, which has already installed the shared
        // requester.
        receiver = new LikesFavoritesReceiver();
    }

    @Override
    public final void performRequest() {
        for (PhotoItemEventGroup<NotifyAuthorEvent> item : this) {
            item.setNewEvents(0);
            for (NotifyAuthorEvent event : item.getEvents()) {
                event.setNew(false);
            }
        }

        // Range runs from 0 to the current size, so every loaded group is reported.
        notifyChange(2, 0, size());
    }

    private class LikesFavoritesReceiver
            extends BaseFeed<PhotoItemEventGroup<NotifyAuthorEvent>>.AbstractFeedReceiver<PhotowriteNotificationGroup<NotifyAuthorEvent>> {

        public LikesFavoritesReceiver() {
            // NotifyAuthorEvent is given as the wrapper's type parameter so events inside each
            // group bind to that class.
            super(PacketReader.wrapperJavaType(PhotowriteNotificationGroup.class, NotifyAuthorEvent.class));
        }

        @Override
        protected final List parseItems(PhotowriteNotificationGroup<NotifyAuthorEvent> response) {
            return ((PhotowriteNotificationGroup) response).getPhotowrites();
        }

        @Override
        protected final int countItems(PhotowriteNotificationGroup<NotifyAuthorEvent> response) {
            // The count is the summary's total events, not the size of the returned group list.
            return ((PhotowriteNotificationGroup) response).getSummary().getTotalEvents();
        }

    }

}
