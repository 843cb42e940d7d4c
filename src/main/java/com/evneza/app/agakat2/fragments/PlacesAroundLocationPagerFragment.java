/*
 * A two-tab pager that shows the same places as a list and as a map. newInstance writes every
 * input into the arguments under string keys. onAdapterCreated reads them back to build a
 * PlacesAroundLocationListFragment and a PlacesAroundLocationMapFragment. The title also serves as
 * the places type for the list fragment.
 */
package com.evneza.app.agakat2.fragments;

import android.location.Location;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.GooglePlace;
import com.evneza.app.agakat2.data.model.v3.Photowrite;

import java.util.ArrayList;
import java.util.List;

public class PlacesAroundLocationPagerFragment extends AgakatBasePagerFragment {
    /**
     * places must be non-null because it is copied. photowrite may be null, and storing it only
     * when present is what later selects the map factory.
     */
    public static PlacesAroundLocationPagerFragment newInstance(String title, int color, Photowrite photowrite, Location location,
            boolean currentUserLocation, List<GooglePlace> places) {
        PlacesAroundLocationPagerFragment fragment = new PlacesAroundLocationPagerFragment();
        fragment.resetArguments();
        fragment.setTitle(title);

        fragment.getArguments().putParcelableArrayList("places_key", new ArrayList<>(places));
        fragment.getArguments().putInt("category_color_key", color);

        if (photowrite != null) {
            fragment.getArguments().putParcelable("publication_key", photowrite);
        }

        fragment.getArguments().putParcelable("location_key", location);
        fragment.getArguments().putBoolean("is_current_user_location_key", currentUserLocation);

        // The title is stored a second time as the places type, which becomes the list fragment's
        // type argument.
        fragment.getArguments().putString("places_type_key", title);

        return fragment;
    }

    @Override
    public final void onAdapterCreated(FragmentPagerAdapter adapter) {
        super.onAdapterCreated(adapter);

        // The list fragment and the map fragment receive the same list. The map factory copies it
        // into its own bundle.
        ArrayList<GooglePlace> places = getArguments().getParcelableArrayList("places_key");

        AgakatBaseFragment listFragment = PlacesAroundLocationListFragment
                .newInstance(getArguments().getString("places_type_key"), places);
        listFragment.setTitle(getString(R.string.list));
        adapter.addFragment(listFragment, 0);

        // The mere presence of the publication key decides the mode. With a publication, the
        // location and current-user flag stored in the arguments are not used.
        AgakatBaseFragment mapFragment = getArguments().containsKey("publication_key")
                ? PlacesAroundLocationMapFragment.newInstanceForPublication((Photowrite) getArguments().getParcelable("publication_key"),
                getArguments().getInt("category_color_key"), places)
                : PlacesAroundLocationMapFragment.newInstanceForLocation((Location) getArguments().getParcelable("location_key"),
                getArguments().getBoolean("is_current_user_location_key"), getArguments()
                .getInt("category_color_key"), places);
        mapFragment.setTitle(getString(R.string.map));
        adapter.addFragment(mapFragment, 0);

    }
}
