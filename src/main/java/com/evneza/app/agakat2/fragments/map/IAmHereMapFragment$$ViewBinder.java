package com.evneza.app.agakat2.fragments.map;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

/**
 * Binds the base fields first through super, then the lock button.
 */
public class IAmHereMapFragment$$ViewBinder<T extends IAmHereMapFragment> extends BaseMapFragment$$ViewBinder<T> {
    @Override
    protected InnerUnbinder<T> createInnerUnbinder(T target) {
        return new InnerUnbinder<>(target);
    }

    @Override
    public Unbinder a(Finder finder, T target, Object source) {
        // The cast holds because super.a takes its unbinder from createInnerUnbinder, which is
        // overridden above to return this class's type.
        InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.a(finder, target, source);
        target.mLockCameraOnMarkerButton = (ImageView) Finder.a((View) finder.a(source, 2131755541, "field 'mLockCameraOnMarkerButton'"));
        return unbinder;
    }

    protected static class InnerUnbinder<T extends IAmHereMapFragment> extends BaseMapFragment$$ViewBinder.InnerUnbinder<T> {
        protected InnerUnbinder(T target) {
            super(target);
        }
    }
}
