/*
 * Binds the map fragment's views and wires the map-mode button to a two-choice dialog. It looks up
 * the map view and the button in the inflated root, stores the map view on the fragment and keeps
 * the button on the returned unbinder. On click the code waits for the map, preselects the entry
 * for its current type, and on a choice saves the new default and applies it to the map. Unbinding
 * clears both references and the button's listener.
 */
package com.evneza.app.agakat2.fragments;

import android.content.DialogInterface;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.DialogUtils;
import com.evneza.app.agakat2.utils.MapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;

public class PlacesAroundLocationMapFragment$$ViewBinder<T extends PlacesAroundLocationMapFragment> implements ViewBinder<T> {

    /**
     * The fragment has no field for the button, so the unbinder keeps it in order to detach the
     * click listener later.
     */
    protected static class InnerUnbinder<T extends PlacesAroundLocationMapFragment> implements Unbinder {
        View mapModeButton;

        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A null target marks bindings that were already cleared, so a second unbind call
            // throws instead of failing on null fields.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");

            target.mapView = null;
            mapModeButton.setOnClickListener(null);
            mapModeButton = null;

            target = null;
        }
    }

    @Override
    public Unbinder bind(final Finder finder, T target, Object source) {
        final InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
        // The view must exist in the root. The description string names the binding in the error
        // Butter Knife raises when the view is absent.
        target.mapView = (MapView) finder.findRequiredView(source, R.id.view_map, "field 'mapView'");

        unbinder.mapModeButton = (View) finder.findRequiredView(source, R.id.btn_map_mode, "method 'showChooseMapModeDialog'");
        ((View) unbinder.mapModeButton).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.mapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public void onMapReady(GoogleMap googleMap) {
                        // The preselected index follows the same order as the handler below:
                        // satellite is index 0, and every other type (normal, hybrid, terrain)
                        // shows as index 1.
                        DialogUtils.showChoiceDialog(target.getContext(), R.array.map_modes, googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0 : 1,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Index 0 means satellite and any other index means
                                        // normal, so the entries in R.array.map_modes must keep
                                        // that order.
                                        int mode = which == 0 ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
                                        // The choice is saved first so that the fragment's
                                        // onViewCreated, which reads MapUtils.getDefaultMapMode,
                                        // shows the same type when the map is next built.
                                        MapUtils.setDefaultMapMode(target.getContext(), mode);
                                        // The map is requested again rather than reusing the outer
                                        // callback's instance, and the chosen type is applied once
                                        // it is ready.
                                        target.mapView.getMapAsync(new OnMapReadyCallback() {
                                            @Override
                                            public void onMapReady(GoogleMap googleMap) {
                                                googleMap.setMapType(mode);
                                            }
                                        });
                                    }
                                }).show();
                    }
                });
            }
        });

        return unbinder;
    }
}
