package com.evneza.app.agakat2.data;

import com.evneza.app.agakat2.data.model.v3.Photowrite;

/**
 * When run, it removes the photowrite from the feed. Both are fixed at construction.
 */
public class CachedPhotowriteFeed$2 implements Runnable {

    final CachedPhotowriteFeed feed;
    final Photowrite photowrite;

    public CachedPhotowriteFeed$2(CachedPhotowriteFeed feed, Photowrite photowrite) {
        this.feed = feed;
        this.photowrite = photowrite;
    }

    @Override
    public void run() {
        this.feed.remove(this.photowrite);
    }
}
