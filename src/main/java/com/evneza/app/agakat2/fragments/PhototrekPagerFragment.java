/*
 * Pager for one phototrek with two tabs: its photowrites feed and its map. newInstance puts the
 * phototrek and the default page into the arguments, and onAdapterCreated reads the phototrek back
 * to build both child fragments and add them to the adapter.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.map.PhototrekMapFragment;
import com.evneza.app.agakat2.utils.menus.PhototrekSortMenuCaller;

public class PhototrekPagerFragment extends AgakatBasePagerFragment {
    // Indexes of tabs
    public static int PHOTOWRITES_PAGE = 0;
    public static int MAP_PAGE = 1;

    /**
     * Both values go into the arguments bundle, so they stay available when the fragment is
     * recreated.
     */
    public static PhototrekPagerFragment newInstance(Phototrek phototrek, int defaultPage) {
        PhototrekPagerFragment phototrekPagerFragment;
        phototrekPagerFragment = new PhototrekPagerFragment();
        phototrekPagerFragment.getArguments().putInt("default_page", defaultPage);
        phototrekPagerFragment.getArguments().putParcelable("phototrek_key", phototrek);
        return phototrekPagerFragment;
    }

    @Override
    public final void onAdapterCreated(FragmentPagerAdapter adapter) {
        super.onAdapterCreated(adapter);
        // Get phototrek object
        Phototrek phototrek = getArguments().getParcelable("phototrek_key");

        // Create fragment for list
        PhotowritesFeedFragment phototrekFeedFragment = PhotowritesFeedFragment.newInstance(phototrek.getId(), "single_phototrek_feed");
        phototrekFeedFragment.setTitle(getString(R.string.photowrites_tab_title).toUpperCase());
        phototrekFeedFragment.addMenuCaller(new PhototrekSortMenuCaller(phototrek));
        phototrekFeedFragment.setListHeader("single_trek_header", phototrek);
        phototrekFeedFragment.setFragmentHeader("phototrek_update_header", phototrek);
        phototrekFeedFragment.saveBackgroundStub("no_photowrites_in_trek");
        // Add it to pager
        adapter.addFragment(phototrekFeedFragment, 0);

        PhototrekMapFragment mapFragment = PhototrekMapFragment.newInstance(phototrek);
        mapFragment.setTitle(getString(R.string.photomap_tab_title).toUpperCase());
        // The map tab shows no floating action button.
        mapFragment.setFabHidden(true);
        // Add it to pager
        adapter.addFragment(mapFragment, 0);
    }
}
