/*
 * Wires PhotowritePublicationFragment's views from an inflated layout. bind looks up each required
 * view by id and stores it in the target's field. For the preview, publish and archive views it
 * also installs a debounced click listener that calls the matching target method. The returned
 * InnerUnbinder keeps those three clicked views and the target, and unbind only drops the target
 * reference.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

public class PhotowritePublicationFragment$$ViewBinder<T extends PhotowritePublicationFragment> implements ViewBinder<T> {
    @Override
    public Unbinder bind(final Finder finder, final T target, Object source) {
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
        View view;
        // The description string names both the field and the click method, so a missing view is
        // reported in terms of what the fragment expected.
        view = finder.findRequiredView(source, R.id.preview, "field 'preview' and method 'previewPhotowrite'");
        target.preview = (ImageView) finder.castView(view, R.id.preview, "field 'preview' and method 'previewPhotowrite'");
        // Only views that received a click listener are recorded in the unbinder; the video and
        // loading indicators below are stored on the target alone.
        unbinder.previewView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.previewPhotowrite();
            }
        });
        // Plain field bindings with no handler, used by updateViews to show or hide state.
        view = finder.findRequiredView(source, R.id.video_indicator, "field 'videoIcon'");
        target.videoIcon = view;
        view = finder.findRequiredView(source, R.id.loading_indicator, "field 'loadingIndicator'");
        target.loadingIndicator = view;
        view = finder.findRequiredView(source, R.id.publish_button, "field 'publishButton' and method 'publish'");
        target.publishButton = view;
        unbinder.publishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.publish();
            }
        });
        view = finder.findRequiredView(source, R.id.archive_button, "field 'archiveButton' and method 'archive'");
        target.archiveButton = view;
        unbinder.archiveView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public final void doClick(View v) {
                target.archive();
            }
        });
        return unbinder;
    }

    /**
     * Holds the target until unbind; the view fields are package-visible so bind can fill them
     * directly.
     */
    protected static class InnerUnbinder<T extends PhotowritePublicationFragment> implements Unbinder {
        private T target;

        View previewView;
        View archiveView;
        View publishView;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        /**
         * A second call finds target already null and throws, so each binding can be released
         * exactly once.
         */
        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target = null;
        }

    }
}
