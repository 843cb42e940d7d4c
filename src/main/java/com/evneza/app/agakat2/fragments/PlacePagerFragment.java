/*
 * Pager screen for one place. newInstance stores the place id and the default page in the
 * arguments. When the adapter is created, the place's feed is looked up and two tabs are added: a
 * photowrite feed configured for that place and a map of the place. Both tabs receive the place's
 * current new-photo count, and then the count is reset to zero on the place.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PlacePhotowriteFeed;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.map.PlaceOnMapFragment;

public class PlacePagerFragment extends AgakatBasePagerFragment {

    public static PlacePagerFragment newInstance(String placeId, int defaultPage) {
        PlacePagerFragment fragment = new PlacePagerFragment();
        fragment.getArguments().putString("place_key", placeId);
        fragment.getArguments().putInt("default_page", defaultPage);
        return fragment;
    }

    @Override
    public final void onAdapterCreated(FragmentPagerAdapter adapter) {
        super.onAdapterCreated(adapter);

        // The place must already be present in DataStore, because its place object supplies the
        // id, the counts and the map data.
        PlacePhotowriteFeed placeFeed = DataStore.getPlacePhotowriteFeed(getArguments().getString("place_key"));

        PhotowritesFeedFragment photowritesFragment = PhotowritesFeedFragment.newInstance(placeFeed.place.getId(), "place_feed");
        photowritesFragment.setTitle(getString(R.string.photowrites_title).toUpperCase());
        photowritesFragment.getArguments().putInt("feed_limit", 4);
        // The count is read here and again for the map tab, before it is cleared at the end of
        // this method.
        photowritesFragment.getArguments().putInt("new_items_count", placeFeed.place.getCount().getNewPhotos());
        photowritesFragment.saveBackgroundStub("empty_place_feed");
        photowritesFragment.setScreenName("Лента места");
        adapter.addFragment(photowritesFragment, 0);

        PlaceOnMapFragment placeOnMapFragment = PlaceOnMapFragment.newInstance(placeFeed.place, placeFeed.place.getCount().getNewPhotos());
        placeOnMapFragment.setTitle(getString(R.string.map_place_title).toUpperCase());
        placeOnMapFragment.setFabHidden(true);
        adapter.addFragment(placeOnMapFragment, 0);

        // Clearing happens only after both tabs have copied the count, so each tab still shows the
        // old number while the place itself then reports none.
        placeFeed.place.getCount().setNewPhotos(0);
    }

}
