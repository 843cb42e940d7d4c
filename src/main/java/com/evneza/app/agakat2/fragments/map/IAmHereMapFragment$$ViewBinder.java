/*
 * Extends the base binder so an IAmHereMapFragment also gets its lock-camera button bound. It
 * overrides the unbinder hook so the base bind builds this class's unbinder, then adds its one
 * lookup; unbinding clears the base fields first and then the button.
 */
package com.evneza.app.agakat2.fragments.map;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import com.evneza.app.agakat2.R;

public class IAmHereMapFragment$$ViewBinder<T extends IAmHereMapFragment> extends BaseMapFragment$$ViewBinder<T> {
    @Override
    protected InnerUnbinder<T> createInnerUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    @Override
    public Unbinder bind(Finder finder, T target, Object source) {
        // The cast holds because super.bind takes its unbinder from createInnerUnbinder, which is
        // overridden above to return this class's type.
        InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
        // The field is an ImageView, so castView checks the found view's type before the
        // assignment.
        target.mLockCameraOnMarkerButton = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.lock_camera_button, "field 'mLockCameraOnMarkerButton'"), R.id.lock_camera_button, "field 'mLockCameraOnMarkerButton'");
        return unbinder;
    }

    protected static class InnerUnbinder<T extends IAmHereMapFragment> extends BaseMapFragment$$ViewBinder.InnerUnbinder<T> {
        private T target;

        protected InnerUnbinder(T target) {
            super(target);
            this.target = target;
        }

        @Override
        public void unbind() {
            // The base unbind runs first, so a second call throws from its guard before this
            // class's null target is touched.
            super.unbind();
            target.mLockCameraOnMarkerButton = null;
            target = null;
        }
    }
}
