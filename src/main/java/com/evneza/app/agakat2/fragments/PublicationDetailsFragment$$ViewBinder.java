/*
 * Binds the views of a PublicationDetailsFragment from an inflated layout. bind casts the target,
 * looks up four required views by resource id through the Finder and assigns them to the
 * fragment's package-visible fields. It then returns an InnerUnbinder that holds the fragment.
 * Each lookup passes a field description for the Finder to use when a required view is missing.
 */
package com.evneza.app.agakat2.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.view.AgakatCommentInputField;
import com.evneza.app.agakat2.widget.BackgroundInfoView;

public class PublicationDetailsFragment$$ViewBinder<T extends PublicationDetailsFragment> implements ViewBinder {
    @Override
    public final Unbinder bind(final Finder finder, final Object target, Object source) {
        T t = (T) target;
        InnerUnbinder unbinder = new InnerUnbinder<>(t);
        t.backgroundInfo = (BackgroundInfoView) finder.findRequiredView(source, R.id.background_info, "field 'backgroundInfo'");
        t.swipeRefreshView = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_refresh, "field 'swipeRefreshView'");
        // The list is resolved with an id from the support preference library's R class, not the
        // app's R, so the layout's RecyclerView must carry that id.
        t.list = (RecyclerView) finder.findRequiredView(source, android.support.v7.preference.R.id.list, "field 'list'");
        t.commentInput = (AgakatCommentInputField) finder.findRequiredView(source, R.id.comment_input, "field 'commentInput'");
        return unbinder;
    }

    protected static class InnerUnbinder<T extends PublicationDetailsFragment> implements Unbinder {


        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public final void unbind() {
        }
    }

}
