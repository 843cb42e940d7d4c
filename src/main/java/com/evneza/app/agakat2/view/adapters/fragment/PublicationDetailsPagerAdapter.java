/*
 * Pages PublicationDetailsFragment screens either over a feed, one page per item, or for a single
 * photowrite as one page. In feed mode getItem asks the feed for its next page as the user nears
 * the end, and the "data_loading_event" notification from that feed triggers notifyDataSetChanged
 * so getCount picks up the new size. Fragments are kept per position through weak references and
 * rebuilt once they have been collected.
 */
package com.evneza.app.agakat2.view.adapters.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.PublicationDetailsFragment;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

import java.lang.ref.WeakReference;

public class PublicationDetailsPagerAdapter extends FragmentStatePagerAdapter implements NotificationListener {

    // container for cached fragments, access outside FragmentStatePagerAdapter
    private final SparseArray<WeakReference<PublicationDetailsFragment>> fragmentCache = new SparseArray<>();

    /**
     * Each constructor sets exactly one of these and leaves the other null; feed == null selects
     * single-item mode.
     */
    private final PhotowriteFeed feed;
    private final Photowrite photowrite;


    public PublicationDetailsPagerAdapter(FragmentManager fm, PhotowriteFeed feed) {
        super(fm);

        this.feed = feed;
        this.photowrite = null;

        // Only the feed constructor subscribes, so onNotification runs only in feed mode.
        NotificationCenter.addObserver(this, "data_loading_event", this.feed);

    }

    public PublicationDetailsPagerAdapter(FragmentManager fm, Photowrite photowrite) {
        super(fm);

        this.feed = null;
        this.photowrite = photowrite;

    }


    @Override
    public final Fragment getItem(int position) {
        if (feed == null) {
            // without a feed only the single photowrite is shown
            position = 0;

        } else {
            // load next page if necessary
            if (position > getCount() - 5 && !feed.isRequestRunning() && !feed.isLimitReached()) {
                // Example: with 20 items, positions 16 to 19 trigger this when no request is
                // running and the limit is not reached.
                feed.loadNextPage();
            }
        }

        // create the fragment and cache it if it is not cached yet
        WeakReference<PublicationDetailsFragment> reference = fragmentCache.get(position);
        if (reference == null || reference.get() == null) {
            reference = new WeakReference<>(PublicationDetailsFragment.newInstance(
                    feed == null ? photowrite : feed.itemAt(position))
            );
            // Stored weakly, so the cache does not keep fragments alive.
            fragmentCache.put(position, reference);
        }

        return reference.get();
    }


    @Override
    public final int getCount() {
        return feed == null ? 1 : feed.size();
    }


    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        Fragment fragment = (Fragment) object;
        if (fragment != null) {
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    public final void onNotification(Notification notification) {
        // Other loading states are ignored; only a completed load refreshes the pages.
        if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
            notifyDataSetChanged();
        }
    }
}
