/*
 * Looks up three required views in the source by resource id, casts each to TextView and stores it
 * in the fragment's title, description and button fields. It then returns an unbinder that nulls
 * those same fields, so bind and unbind are meant to run in that order, once each.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

/**
 * Fills the fragment's three package-private text views from the source view. The description id
 * is a literal.
 */
public class GeolocationProblemsFragment$$ViewBinder<T extends GeolocationProblemsFragment>
        implements ViewBinder {

    @Override
    public final Unbinder bind(final Finder finder, Object target, Object source) {
        final GeolocationProblemsFragment fragment = (GeolocationProblemsFragment) target;
        // The unbinder is created before any lookup but is returned only after all three views are
        // found, because Butter Knife's findRequiredView throws for a missing id.
        final InnerUnbinder innerUnbinder = new InnerUnbinder(fragment);
        fragment.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.title, "field 'title'"), R.id.title, "field 'title'");
        fragment.descriptionView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'description'"), R.id.description, "field 'description'");
        fragment.buttonView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.button, "field 'button'"), R.id.button, "field 'button'");
        return innerUnbinder;
    }

    /**
     * Holds the bound fragment and clears its views on unbind.
     */
    protected static class InnerUnbinder<T extends GeolocationProblemsFragment>
            implements Unbinder {

        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // A second unbind call finds target already null and throws, so each unbinder can
            // clear its bindings only once.
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.titleView = null;
            target.descriptionView = null;
            target.buttonView = null;
            // Dropping the reference is what marks the bindings as cleared for the check above.
            target = null;
        }
    }

}
