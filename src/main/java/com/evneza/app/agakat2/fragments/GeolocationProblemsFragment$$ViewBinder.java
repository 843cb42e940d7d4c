package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.yalantis.ucrop.R;

/**
 * Fills the fragment's three package-private text views from the source view. The title and button
 * ids come from other libraries' R classes, and the description id is a literal.
 */
public class GeolocationProblemsFragment$$ViewBinder<T extends GeolocationProblemsFragment>
        implements ViewBinder {

    @Override
    public final Unbinder a(final Finder finder, Object target, Object source) {
        final GeolocationProblemsFragment fragment = (GeolocationProblemsFragment) target;
        final InnerUnbinder innerUnbinder = new InnerUnbinder(fragment);
        fragment.titleView = (TextView) Finder.a((View) finder.a(source, R.id.title, "field 'title'"));
        fragment.descriptionView = (TextView) Finder.a((View) finder.a(source, 2131755282, "field 'description'"));
        fragment.buttonView = (TextView) Finder.a((View) finder.a(source, com.facebook.R.id.button, "field 'button'"));
        return innerUnbinder;
    }

    /**
     * Holds the bound fragment only; it clears no fields.
     */
    protected static class InnerUnbinder<T extends GeolocationProblemsFragment>
            implements Unbinder {

        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }
    }

}
