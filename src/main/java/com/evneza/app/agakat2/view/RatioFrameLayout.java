/*
 * Measures twice: once normally to learn its width, then again with that width divided by ratio
 * forced as an exact height.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evneza.app.agakat2.R;

/**
 * A {@link android.widget.FrameLayout} whose height follows its width and the given ratio.
 */
public class RatioFrameLayout extends FrameLayout {
    private float ratio = 1.0f;

    public RatioFrameLayout(Context context) {
        this(context, null);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        final TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.RatioFrameLayout, 0, 0);
        try {
            // The XML value is taken as is, while setRatio clamps to at least 1.
            ratio = a.getFloat(R.styleable.RatioFrameLayout_ratio, 1f);
        } finally {
            a.recycle();
        }
    }

    public void setRatio(float ratio) {
        this.ratio = Math.max(1, ratio);
        invalidate();
        // requestLayout makes the new ratio take effect in the next measure pass.
        requestLayout();
    }

    public float getRatio() {
        return ratio;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The first pass yields the width; the second remeasures children with the exact height,
        // so width 600 and ratio 2 give height 300.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(Math.round(getMeasuredWidth() / ratio), MeasureSpec.EXACTLY)
        );
    }
}
