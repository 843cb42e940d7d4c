/*
 * Clickable span that, when tapped, highlights its text for 200 ms and then passes the text it
 * covers to an optional listener. The highlighted flag comes from TouchableSpan, whose drawing
 * reads it, so each change of the flag is followed by invalidating the widget.
 */
package com.evneza.app.agakat2.view.spans;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Spanned;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.dsglib.Log;

public class AgakatSpecialSpan extends TouchableSpan {

    private final OnClickListener listener;
    private boolean suppressClick;

    public AgakatSpecialSpan(Context context, boolean underlined, OnClickListener listener) {
        super(context, underlined);
        this.listener = listener;
        this.suppressClick = false;
    }

    public AgakatSpecialSpan(Context context, OnClickListener listener) {
        this(context, false, listener);
    }

    @Override
    public void onClick(final View widget) {
        // A set suppressClick swallows exactly one click and is cleared by that click.
        if (suppressClick) {
            suppressClick = false;
            return;
        }
        Log.debug("URLSpan", "onClick(), mHighlighted is set to true");
        // The widget must be a TextView whose text is Spanned; the span bounds are read now,
        // before the timer, so the listener gets the range the span covered at tap time.
        final Spanned spanned = (Spanned) ((TextView) widget).getText();
        final int start = spanned.getSpanStart(this);
        final int end = spanned.getSpanEnd(this);
        highlighted = true;
        widget.invalidate();

        // keep the highlight visible briefly before handing the text to the listener
        new CountDownTimer(200, 20) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                highlighted = false;
                widget.invalidate();

                // With a null listener the tap still shows the highlight flash but nothing else
                // happens.
                if (listener != null) {
                    listener.onTextClick(spanned.subSequence(start, end));
                }

            }
        }.start();
    }

    public interface OnClickListener {
        void onTextClick(CharSequence text);
    }
}
