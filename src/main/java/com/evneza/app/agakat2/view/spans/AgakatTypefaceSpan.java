/*
 * A span that sets one Typeface on the paint both when text is measured and when it is drawn, so
 * measured widths match the drawn glyphs.
 */
package com.evneza.app.agakat2.view.spans;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Draws and measures the spanned text in the given typeface, e.g. an author's name in regular
 * inside a light notice.
 */
public class AgakatTypefaceSpan extends MetricAffectingSpan {
    /**
     * Only the typeface changes. The paint's size and color are left as other spans set them.
     */
    private final Typeface typeface;

    public AgakatTypefaceSpan(Typeface typeface) {
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        paint.setTypeface(typeface);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        paint.setTypeface(typeface);
    }
}
