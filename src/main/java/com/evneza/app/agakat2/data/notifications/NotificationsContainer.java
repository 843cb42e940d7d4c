/*
 * Groups one instance of each notification feed so they can be reached from one place. Likes and
 * favorites share the LikesFavoritesFeed class and differ only in their feed type codes. Every
 * feed is created when the container is constructed.
 */
package com.evneza.app.agakat2.data.notifications;

import com.evneza.app.agakat2.data.model.v3.NotifySummary;

public class NotificationsContainer {

    private NotifySummary summary = new NotifySummary();

    public final LikesFavoritesFeed likesFeed = new LikesFavoritesFeed(2564);
    public final LikesFavoritesFeed favoritesFeed = new LikesFavoritesFeed(1032);
    public final CommentsFeed commentsFeed = new CommentsFeed();
    public final PhototreksFeed phototreksFeed = new PhototreksFeed();
    public final SubscribersFeed subscribersFeed = new SubscribersFeed();
    public final SharingFeed sharingFeed = new SharingFeed();

    public NotificationsContainer() {
    }

}
