package com.evneza.app.agakat2.fragments.map;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.google.android.gms.maps.MapView;

/**
 * Assigns each view field of target by resource id, found in source. The quoted text names the
 * field being looked up.
 */
public class BaseMapFragment$$ViewBinder<T extends BaseMapFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = createInnerUnbinder(target);
        target.mMapView = (MapView) finder.castView((View) finder.findRequiredView(source, 2131755530, "field 'mMapView'"), 2131755530, "field 'mMapView'");
        target.mCoordinatesBlock = (View) finder.findRequiredView(source, 2131755531, "field 'mCoordinatesBlock'");
        target.mCoordinatesBlockAccurate = (View) finder.findRequiredView(source, 2131755532, "field 'mCoordinatesBlockAccurate'");
        target.mCoordinatesBlockNotAccurate = (View) finder.findRequiredView(source, 2131755534, "field 'mCoordinatesBlockNotAccurate'");
        target.mCoordinates = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755533, "field 'mCoordinates'"), 2131755533, "field 'mCoordinates'");
        target.mMapModeButton = (View) finder.findRequiredView(source, 2131755537, "field 'mMapModeButton'");
        return unbinder;
    }

    /**
     * Hook for subclass binders. IAmHereMapFragment$$ViewBinder overrides it and relies on super.bind
     * returning what this method creates.
     */
    protected InnerUnbinder<T> createInnerUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    /**
     * Keeps only a reference to the bound target.
     */
    protected static class InnerUnbinder<T extends BaseMapFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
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
