/*
 * Shows its drawable centre-cropped to the view's aspect ratio, using a matrix that maps a centred
 * part of the image onto the padded content area. The view takes whatever size its parent offers.
 * Both rectangles are computed only on the first size change and reused afterwards, so a drawable
 * set or a size change after that does not change which part of the image is shown.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CroppedLoginBackgroundImage extends ImageView {
    RectF sourceRect;
    RectF targetRect;

    public CroppedLoginBackgroundImage(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Matrix scale type is needed for setImageMatrix to take effect.
        setScaleType(ScaleType.MATRIX);
    }
    
    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Spec sizes are used as given, whatever the mode or the drawable size.
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Matrix matrix = getImageMatrix();

        // Initialize once
        if (sourceRect == null || targetRect == null) {
            // The content area is the measured size minus padding.
            int width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            int height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();

            Drawable drawable = getDrawable();
            // Real image size
            int textureWidth = drawable == null ? 0 : drawable.getIntrinsicWidth();
            int textureHeight = drawable == null ? 0 : drawable.getIntrinsicHeight();

            // Height to width ratio of the view
            float viewAspectRatio = (float) height / width;

            float left;
            float top;
            float right;
            float bottom;

            // For a 1000x1000 image in a 500x1000 view, the view ratio is 2.0 and the image ratio
            // is 1.0, so the else branch runs: left = (1000 - 500) / 2 = 250 and right = 750. A
            // 500x1000 strip is kept and drawn at scale 1.
            if ((float) textureHeight / textureWidth > viewAspectRatio) {
                // Crop image top and bottom to fit aspect ratio
                right = textureWidth;
                top = (textureHeight - textureWidth * viewAspectRatio) / 2.0f;
                bottom = textureHeight - top;
                left = 0;
            } else {
                // Crop image left and right to fit aspect ratio
                left = (textureWidth - textureHeight / viewAspectRatio) / 2.0f;
                right = textureWidth - left;
                bottom = textureHeight;
                top = 0;
            }

            sourceRect = new RectF(left, top, right, bottom);

            targetRect = new RectF(0, 0, width, height);
        }

        // The source and target have the same aspect ratio, so FILL scales evenly without
        // distortion.
        matrix.setRectToRect(sourceRect, targetRect, Matrix.ScaleToFit.FILL);

        setImageMatrix(matrix);
    }
}
