/*
 * Movement method that follows one TouchableSpan per touch gesture: ACTION_DOWN finds and
 * highlights the span under the finger, a move off that span drops it, and the closing event
 * either forwards to LinkMovementMethod, which fires the span's click, or calls an optional
 * view-level listener for taps outside any span. pressedSpan and pressTime carry the gesture state
 * between events and are reset when it ends. Every event is reported as consumed.
 */
package com.evneza.app.agakat2.view.spans;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.TextView;

public class LinkTouchMovementMethod extends LinkMovementMethod {
    private TouchableSpan pressedSpan;
    private long pressTime = 0;

    private View.OnClickListener clickListener;

    public LinkTouchMovementMethod() {
    }

    public LinkTouchMovementMethod(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public boolean onTouchEvent(final TextView textView, Spannable spannable, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findTouchedSpan(textView, spannable, event);
            pressTime = System.currentTimeMillis();
            if (pressedSpan != null) {
                pressedSpan.setHighlighted(true);
                // Selecting the span's range marks it while pressed; each path that drops the span
                // removes the selection again.
                Selection.setSelection(spannable,
                        spannable.getSpanStart(pressedSpan),
                        spannable.getSpanEnd(pressedSpan));
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            TouchableSpan touchedSpan = findTouchedSpan(textView, spannable, event);
            if (pressedSpan != null && !pressedSpan.equals(touchedSpan)) {
                pressedSpan.setHighlighted(false);
                pressedSpan = null;
                Selection.removeSelection(spannable);
            }
        } else {
            // Any other action ends the gesture. pressTime is 0 when no ACTION_DOWN was seen,
            // which never counts as long; e.g. with a 500 ms timeout a 600 ms hold is long and
            // fires no click.
            boolean longClick = pressTime != 0 && System.currentTimeMillis() - pressTime > ViewConfiguration
                    .getLongPressTimeout();
            if (pressedSpan != null) {
                pressedSpan.setHighlighted(false);
                if (!longClick) {
                    super.onTouchEvent(textView, spannable, event);
                }
            } else {
                // Only a short ACTION_UP outside any span reaches clickListener; ACTION_CANCEL
                // ends the gesture without a click.
                if (!longClick && clickListener != null && event.getAction() == MotionEvent.ACTION_UP) {
                    clickListener.onClick(textView);
                }
            }
            pressedSpan = null;
            pressTime = 0;
            Selection.removeSelection(spannable);
        }
        return true;
    }

    private static TouchableSpan findTouchedSpan(TextView textView, Spannable spannable, MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();

        // Touch coordinates are relative to the view, so padding is removed and scroll added to
        // reach layout coordinates; e.g. x 120 with 20 px total left padding and no scroll becomes
        // 100.
        x -= textView.getTotalPaddingLeft();
        y -= textView.getTotalPaddingTop();

        x += textView.getScrollX();
        y += textView.getScrollY();

        Layout layout = textView.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        // When several TouchableSpans cover the offset the first one returned wins; when none does
        // the result is null.
        TouchableSpan[] link = spannable.getSpans(off, off, TouchableSpan.class);
        TouchableSpan touchedSpan = null;
        if (link.length > 0) {
            touchedSpan = link[0];
        }
        return touchedSpan;
    }
}
