/*
 * A TextView that sets end truncation in its XML constructor, so text past the line limit ends in
 * an ellipsis.
 */
package com.evneza.app.agakat2.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that cuts a text longer than its maxLines at the end with an ellipsis, spans and
 * links kept.
 */
public class EllipsizingTextView extends TextView {

    public EllipsizingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
