/*
 * Binds the views of the base map layout into the package-private fields of a BaseMapFragment and
 * returns an unbinder that clears them again. bind first asks the overridable createInnerUnbinder
 * hook for the unbinder, then looks up each required view by id in the source. The unbinder keeps
 * the target until unbind nulls the six fields and drops its own reference, so calling unbind
 * twice throws. Subclass binders extend both the binder and its unbinder to add their own views.
 */
package com.evneza.app.agakat2.fragments.map;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.google.android.gms.maps.MapView;

public class BaseMapFragment$$ViewBinder<T extends BaseMapFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created through the hook before any lookup, so a subclass binder
        // receives its own unbinder type back from this method.
        InnerUnbinder<T> unbinder = createInnerUnbinder(target);
        // Only the fields narrower than View, mMapView and mCoordinates, go through castView,
        // which checks the found view's type; the plain View fields take the lookup result
        // directly.
        target.mMapView = (MapView) finder.castView((View) finder.findRequiredView(source, R.id.base_map, "field 'mMapView'"), R.id.base_map, "field 'mMapView'");
        target.mCoordinatesBlock = (View) finder.findRequiredView(source, R.id.coordinates_block, "field 'mCoordinatesBlock'");
        target.mCoordinatesBlockAccurate = (View) finder.findRequiredView(source, R.id.coordinates_accurate, "field 'mCoordinatesBlockAccurate'");
        target.mCoordinatesBlockNotAccurate = (View) finder.findRequiredView(source, R.id.coordinates_not_accurate, "field 'mCoordinatesBlockNotAccurate'");
        target.mCoordinates = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.coordinates, "field 'mCoordinates'"), R.id.coordinates, "field 'mCoordinates'");
        target.mMapModeButton = (View) finder.findRequiredView(source, R.id.map_mode_button, "field 'mMapModeButton'");
        return unbinder;
    }

    /**
     * Hook for subclass binders. IAmHereMapFragment$$ViewBinder overrides it and relies on super.bind
     * returning what this method creates.
     */
    protected InnerUnbinder<T> createInnerUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    protected static class InnerUnbinder<T extends BaseMapFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // After a first unbind the target is null, so this guard turns a repeated call into an
            // IllegalStateException instead of a null dereference.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.mMapView = null;
            target.mCoordinatesBlock = null;
            target.mCoordinatesBlockAccurate = null;
            target.mCoordinatesBlockNotAccurate = null;
            target.mCoordinates = null;
            target.mMapModeButton = null;
            target = null;
        }
    }
}
