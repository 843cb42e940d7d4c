/*
 * Adds two favorites pages to the pager once its adapter exists: a photowrites feed and a
 * phototreks feed, each with its own feed key, an upper-cased title, a filter menu, an empty-state
 * key and a screen name.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.fragments.feeds.PhototreksFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.menus.FeedModeCaller;
import com.evneza.app.agakat2.utils.menus.FilterMenuCaller;

/**
 * A pager fragment showing the favorite photowrites and phototreks feeds.
 */
public class FavoritesPagerFragment extends AgakatBasePagerFragment {

    public static FavoritesPagerFragment newInstance() {
        return new FavoritesPagerFragment();
    }

    @Override
    protected final void onAdapterCreated(FragmentPagerAdapter adapter) {
        // The base setup runs before the pages are added.
        super.onAdapterCreated(adapter);

        // Only the photowrites page gets a feed-mode menu and a feed_mode argument.
        PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance("favorites_photowrites_feed");
        fragment.setTitle(getString(R.string.photowrites).toUpperCase());
        fragment.addMenuCaller(new FilterMenuCaller(R.string.menu_all_feed));
        fragment.addMenuCaller(new FeedModeCaller());
        fragment.saveBackgroundStub("no_favorite_photowrites");
        fragment.getArguments().putInt("feed_mode", 0);
        fragment.setScreenName("Избранное. Фоторайты");
        adapter.addFragment(fragment, 0);

        // The treks page sets its no-favorites key through setEmptyMessageKey, where the
        // photowrites page uses saveBackgroundStub.
        PhototreksFeedFragment treksFragment = PhototreksFeedFragment.newInstance("favorites_phototreks_feed");
        treksFragment.setTitle(getString(R.string.phototreks).toUpperCase());
        treksFragment.addMenuCaller(new FilterMenuCaller(R.string.menu_all_feed));
        treksFragment.setEmptyMessageKey("no_favorite_treks");
        treksFragment.setScreenName("Избранное. Фототреки");
        adapter.addFragment(treksFragment, 0);
    }
}
