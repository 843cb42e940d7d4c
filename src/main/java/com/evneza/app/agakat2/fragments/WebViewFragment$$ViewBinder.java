/*
 * Binds the WebView and the progress bar of the web layout onto a WebViewFragment's fields through
 * a Butter Knife Finder and returns an unbinder that only clears its own reference.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

@SuppressWarnings("unchecked")
public class WebViewFragment$$ViewBinder<T extends WebViewFragment> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, T target, Object source) {
        T target1 = target;
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target1);
        View view;
        // findRequiredView throws when the id is missing from source, and castView checks the
        // view's type, so binding fails early if the layout does not match.
        view = (View) finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
        target1.webView = (WebView) finder.castView(view, R.id.web_view, "field 'mWebView'");
        view = (View) finder.findRequiredView(source, R.id.web_progress, "field 'mLoadingIndicator'");
        target1.progressBar = (ProgressBar) finder.castView(view, R.id.web_progress, "field 'mLoadingIndicator'");
        return unbinder;
    }

    protected static class InnerUnbinder<T extends WebViewFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        /**
         * Leaves the fragment's fields set; calling unbind twice throws IllegalStateException.
         */
        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target = null;
        }
    }
}
