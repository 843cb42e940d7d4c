/*
 * Binds three extra views of the place-on-map screen onto the fragment after the base map binder
 * has bound its own, and clears them again when unbound. bind casts the unbinder returned by the
 * superclass to this file's InnerUnbinder, so it expects that object to come from the
 * createInnerUnbinder override here. That unbinder's unbind runs the base cleanup first, then
 * nulls the three view fields and drops its own reference to the fragment.
 */
package com.evneza.app.agakat2.fragments.map;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import com.evneza.app.agakat2.R;

public class PlaceOnMapFragment$$ViewBinder<T extends PlaceOnMapFragment> extends BaseMapFragment$$ViewBinder<T> {
    @Override
    protected BaseMapFragment$$ViewBinder.InnerUnbinder<T> createInnerUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }
    
    @Override
    public Unbinder bind(final Finder finder, T target, Object source) {
        InnerUnbinder unbinder = (InnerUnbinder) super.bind(finder, target, source);
        
        target.routeToPlaceView = (View) finder.findRequiredView(source, R.id.place_route, "field 'mRouteToPlace'");
        target.newPhotosShownBlock = (View) finder.findRequiredView(source, R.id.new_photos_block, "field 'mNewPhotosShownBlock'");
        target.showAllPhotosText = (View) finder.findRequiredView(source, R.id.show_all_photos, "field 'mShowAllPhotosText'");
        
        return unbinder;
    }

      protected static class InnerUnbinder<T extends PlaceOnMapFragment>
                      extends BaseMapFragment$$ViewBinder.InnerUnbinder<T> {
        private T target;

        protected InnerUnbinder(T target) {
          super(target);
          this.target = target;
        }

        @Override
        public void unbind() {
          // Base fields are cleared before this subclass's three views, and the target reference
          // is dropped last because the lines before it still need it.
          super.unbind();
          target.routeToPlaceView = null;
          target.newPhotosShownBlock = null;
          target.showAllPhotosText = null;
          target = null;
        }
    }
}
