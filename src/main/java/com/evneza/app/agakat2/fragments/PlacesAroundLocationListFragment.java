/*
 * Shows a fixed list of places in a vertical RecyclerView. newInstance puts the type string and
 * the places into the arguments. onCreate reads the places back, and onCreateView hands them to a
 * renderer adapter whose single renderer gets the type string.
 */
package com.evneza.app.agakat2.fragments;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.GooglePlace;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Adapter;
import com.evneza.app.agakat2.view.viewRenderers.GooglePlaceViewRenderer;

import java.util.ArrayList;
import java.util.List;

public class PlacesAroundLocationListFragment extends AgakatBaseFragment {

    public static PlacesAroundLocationListFragment newInstance(String type, ArrayList<GooglePlace> places) {
        PlacesAroundLocationListFragment fragment = new PlacesAroundLocationListFragment();
        fragment.resetArguments();
        fragment.getArguments().putString("places_type_key", type);
        // putParcelableArrayList needs an ArrayList, so the input is copied, and later changes to
        // the caller's list do not reach the arguments. A null list throws here.
        fragment.getArguments().putParcelableArrayList("places_key", new ArrayList<>(places));
        return fragment;
    }

    RecyclerView placesList;
    private List<GooglePlace> places;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list is read in onCreate, before onCreateView passes it to the adapter.
        places = getArguments().getParcelableArrayList("places_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_places_around_list, container, false);
        ButterKnife.bind(this, view);

        placesList.setLayoutManager(new LinearLayoutManager(getContext()));
        final Adapter adapter = new Adapter();
        adapter.setItems(places);
        // The renderer is registered under key 1 and takes the type string from the arguments.
        adapter.registerRenderer(1, new GooglePlaceViewRenderer(getArguments().getString("places_type_key")));
        placesList.setAdapter(adapter);

        return view;
    }
}
