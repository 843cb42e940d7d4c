/*
 * Every touch on the view goes to a GestureDetector. A detected double tap calls the subclass's
 * onDoubleTapped; a confirmed single tap is replayed as a click on the view touched last.
 */
package com.evneza.app.agakat2.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch listener that reports a double tap through onDoubleTapped. A single tap still clicks the
 * touched view, once it is clear that no second tap follows.
 */
public abstract class DoubleTapListener implements View.OnTouchListener {

    private final GestureDetector detector;
    private View touchedView;

    public DoubleTapListener(Context context) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning true here is required: otherwise the detector reports the down event
                // as unhandled, onTouch returns false, and the view gets no more events of that
                // gesture, so no tap would ever be detected.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (touchedView != null) {
                    touchedView.performClick();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onDoubleTapped();
                return true;
            }
        });
    }

    public abstract void onDoubleTapped();

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The view is kept so that the single-tap confirmation, which comes later, knows which
        // view to click; with one listener on several views, the view touched last is clicked.
        touchedView = v;
        return detector.onTouchEvent(event);
    }
}
