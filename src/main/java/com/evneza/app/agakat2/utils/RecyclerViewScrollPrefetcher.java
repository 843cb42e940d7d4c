/*
 * Asks a BaseFeed for its next page when the user stops scrolling at the end of a RecyclerView.
 */
package com.evneza.app.agakat2.utils;

import android.support.v7.widget.RecyclerView;

import com.evneza.app.agakat2.data.BaseFeed;

public class RecyclerViewScrollPrefetcher extends RecyclerView.OnScrollListener {

    public BaseFeed feed;

    public RecyclerViewScrollPrefetcher(BaseFeed feed) {
        this.feed = feed;
    }

    @Override
    public final void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        // load the next page once scrolling stops at the bottom of the list
        if (newState == RecyclerView.SCROLL_STATE_IDLE &&
                !feed.isLimitReached() &&
                !recyclerView.canScrollVertically(1)) {
            // canScrollVertically(1) is false once no content lies below, and isLimitReached stops
            // requests after the last page.
            this.feed.loadNextPage();
        }
        super.onScrollStateChanged(recyclerView, newState);
    }
}
