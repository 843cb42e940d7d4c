/*
 * Base for clickable spans drawn in the link color, with a translucent accent background while
 * highlighted and an underline only when requested. setHighlighted changes only the flag, so the
 * change appears on the next redraw of the text.
 */
package com.evneza.app.agakat2.view.spans;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

import com.evneza.app.agakat2.R;

public abstract class TouchableSpan extends ClickableSpan {
    Context context;
    private final boolean underlined;
    protected boolean highlighted;
    TextPaint paint;

    /**
     * underlined is a boxed Boolean, so passing null fails when it is unboxed into the boolean
     * field.
     */
    public TouchableSpan(Context context, Boolean underlined) {
        this.context = context;
        highlighted = false;
        this.underlined = underlined;
    }

    public final void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

    /**
     * Draws the text in the link color, adds a background while highlighted
     * and underlines it only if requested.
     */
    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        paint = ds;
        paint.setColor(ds.linkColor);
        if (highlighted) {
            final int highlight = context.getResources().getColor(R.color.colorAccent_16_transparent);
            ds.bgColor = highlight;
        }
        ds.setUnderlineText(underlined);
    }
}
