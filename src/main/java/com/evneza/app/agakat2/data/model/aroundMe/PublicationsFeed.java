/*
 * Represents a block of publications drawn from a named feed, optionally tied to an author and to
 * one publication to leave out. The feed itself is not stored; getFeed looks it up in DataStore by
 * name and group on every call. The smaller constructors all pass nulls to the four-argument one.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Photowrite;

public class PublicationsFeed extends AroundMeListItem {
    public static final int MAX_DISPLAY_COUNT = 9;
    private Author author;
    private String feedName;
    private String feedGroup;
    private Photowrite excludePhotowrite;

    public PublicationsFeed() {
        this(null, null);
    }

    public PublicationsFeed(String feedName, String feedGroup) {
        this(null, feedName, feedGroup, null);
    }

    public PublicationsFeed(String feedName, String feedGroup, Photowrite excludePhotowrite) {
        this(null, feedName, feedGroup, excludePhotowrite);
    }

    public PublicationsFeed(Author author, String feedName, String feedGroup) {
        this(author, feedName, feedGroup, null);
    }

    public PublicationsFeed(Author author, String feedName, String feedGroup,
                            Photowrite excludePhotowrite) {
        // list item type
        super(5);

        this.author = author;
        this.feedName = feedName;
        this.feedGroup = feedGroup;
        this.excludePhotowrite = excludePhotowrite;

        // Loaded is decided once here: without a feed name the store is not queried and the item
        // is unloaded; otherwise it is loaded when the looked-up feed is non-empty.
        if (this.feedName != null) {
            setLoaded(!getFeed().isEmpty());
        } else {
            setLoaded(false);
        }
    }

    public PhotowriteFeed getFeed() {
        return DataStore.getPhotowritesFeedByName(feedName, feedGroup);
    }

    public Author getAuthor() {
        return author;
    }

    public Photowrite getExcludePhotowrite() {
        return excludePhotowrite;
    }
}
