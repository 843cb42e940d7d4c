/*
 * ImageView that center-crops its image over a placeholder background and takes its height from
 * its width divided by a proportion, read from XML or set later.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.evneza.app.agakat2.R;

public class PhotowriteImageView extends ImageView {
    private float proportion = 1.0f;

    public PhotowriteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PhotowriteImageView, 0, 0);
        try {
            // Clamped to at least 1, so the view is never taller than it is wide.
            proportion = Math.max(1.0f, a.getFloat(R.styleable.PhotowriteImageView_proportion, 1.0f));
        } finally {
            a.recycle();
        }
        setBackgroundResource(R.color.photowrite_placeholder);
        setScaleType(ScaleType.CENTER_CROP);
    }

    public void setProportion(float proportion) {
        this.proportion = Math.max(1.0f, proportion);
        invalidate();
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        // The height spec is ignored: width 1080 with proportion 1.5 gives height 720.
        setMeasuredDimension(width, Math.round(width / proportion));
    }
}
