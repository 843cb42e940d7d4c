/*
 * Detects the soft keyboard appearing and disappearing by watching layout passes of a
 * FeedActivity's content view, and broadcasts "keyboard_show" or "keyboard_hide" through
 * NotificationCenter. The inner listener and the observer share keyboardVisible, so each
 * notification is posted only on a change of state, not on every layout pass.
 */
package com.evneza.app.agakat2.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.NotificationCenter;

public class SoftInputObserver {

    private class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

        private final Rect visibleFrame = new Rect();
        private final View rootView;

        public GlobalLayoutListener(View rootView) {
            this.rootView = rootView;
        }

        @Override
        public void onGlobalLayout() {
            this.rootView.getWindowVisibleDisplayFrame(this.visibleFrame);
            // a large gap between screen and visible frame means the keyboard is shown
            if (Utils.getScreenHeight() - this.visibleFrame.height() - Utils.getStatusBarHeight() > 144) {
                // With a screen of 1920 and a status bar of 72, a visible frame of 1000 leaves a
                // gap of 848, above 144, so the keyboard counts as shown. A frame of 1848 leaves a
                // gap of 0.
                if (!SoftInputObserver.this.keyboardVisible) {
                    SoftInputObserver.this.keyboardVisible = true;
                    NotificationCenter.postNotification("keyboard_show", null, this);
                }
                return;
            }
            // Reached only when the gap is 144 or less; hide is posted once, on the
            // shown-to-hidden change.
            if (SoftInputObserver.this.keyboardVisible) {
                SoftInputObserver.this.keyboardVisible = false;
                NotificationCenter.postNotification("keyboard_hide", null, this);
            }
        }
    }

    private boolean keyboardVisible;
    private FeedActivity activity;

    public SoftInputObserver(FeedActivity form) {
        if (form == null) {
            throw new AssertionError("Cannot create SoftInputObserver for null Activity");
        }
        this.activity = form;
        // Observes the first child of the activity's content frame, so the content view must
        // already be set when this runs.
        View rootView = ((ViewGroup) this.activity.findViewById(android.R.id.content)).getChildAt(0);
        ViewTreeObserver treeObserver = rootView.getViewTreeObserver();
        if (treeObserver != null) {
            treeObserver.addOnGlobalLayoutListener(new SoftInputObserver.GlobalLayoutListener(rootView));
            this.keyboardVisible = false;
            return;
        }
        throw new AssertionError("Failed to get ViewTreeObserver from rootView");
    }
}
