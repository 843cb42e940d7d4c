/*
 * Draws a ring of radial tick marks, one for each of maxProgress segments, between innerRadius and
 * outerRadius, starting at the top and running clockwise. Segments below the progress value use
 * progressColor and the rest use progressBackgroundColor. Sizes and colours come from XML
 * attributes, with dp defaults turned into pixels. Every setter stores its value and calls
 * invalidate, so onDraw repaints the ring.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.dsglib.Utils;

public class CameraProgressView extends View {
	private Paint paint;
	private int maxProgress = 0;
	private float progress = 0.0f;
	private int progressColor = 0;
	private int progressBackgroundColor = 0;

	private int outerRadius;
	private int innerRadius;
	private int strokeWidth;

	public CameraProgressView(Context context) {
		this(context, null);
	}

	public CameraProgressView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CameraProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CameraProgressView, 0, 0);

		try {
			progressColor = a.getColor(R.styleable.CameraProgressView_progressColor, Color.BLACK);
			progressBackgroundColor = a.getColor(R.styleable.CameraProgressView_progressBackgroundColor, Color.WHITE);

			// The segmentsNumber attribute sets the segment count, 10 by default.
			maxProgress = a.getInt(R.styleable.CameraProgressView_segmentsNumber, 10);

			outerRadius = a.getDimensionPixelSize(R.styleable.CameraProgressView_outerRadius, Utils.dpToPx(42.67f));
			innerRadius = a.getDimensionPixelSize(R.styleable.CameraProgressView_innerRadius, Utils.dpToPx(34));
			strokeWidth = a.getDimensionPixelSize(R.styleable.CameraProgressView_strokeWidth, Utils.dpToPx(1.33f));
		} finally {
			a.recycle();
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeWidth(strokeWidth);
		// Round caps give each tick rounded ends.
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setMax(int max) {
		// A negative count becomes 0, which makes the draw loop run zero times and draw nothing.
		if (max < 0) {
			max = 0;
		}

		maxProgress = max;

		invalidate();
	}

	public void setProgress(float progress) {
		// Kept within 0..100; onDraw compares it with the fraction i/maxProgress.
		if (progress < 0) {
			progress = 0;
		} else if (progress > 100) {
			progress = 100;
		}

		this.progress = progress;

		invalidate();
	}

	public void setProgressColorRes(int color) {
		setProgressColor(getResources().getColor(color));
	}

	public void setProgressColor(int color) {
		progressColor = color;

		invalidate();
	}

	public void setProgressBackgroundColorRes(int colorRes) {
		setProgressBackgroundColor(getResources().getColor(colorRes));
	}

	public void setProgressBackgroundColor(int color) {
		progressBackgroundColor = color;

		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measure specs are ignored; the view is always a square with side 2*outerRadius.
		setMeasuredDimension(outerRadius * 2, outerRadius * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// One radius is used for both centre coordinates, which relies on the square size set in
		// onMeasure.
		float radius = getWidth() / 2.0f;

		for (int i = 0; i < maxProgress; i++) {
			// Segment 0 has angle -π: sin is 0 and cos is -1, so its line points straight up.
			// Lower angles move clockwise; at i = maxProgress/4 the angle is -3π/2 and the line
			// points right.
			double startAngle = -2 * Math.PI * ((float)i / (float)maxProgress) - Math.PI;

			float sinA = (float)Math.sin(startAngle);
			float cosA = (float)Math.cos(startAngle);

			// Each end is moved inward by strokeWidth from its radius, so the rounded caps stay
			// inside the ring.
			float xInner = radius + sinA * (innerRadius + strokeWidth);
			float yInner = radius + cosA * (innerRadius + strokeWidth);
			float xOuter = radius + sinA * (outerRadius - strokeWidth);
			float yOuter = radius + cosA * (outerRadius - strokeWidth);

			// With 10 segments and progress 0.35, segments 0–3 (0.0–0.3) get progressColor, and
			// segment 4 (0.4) onward gets the background colour.
			int color = (float)i / (float)maxProgress >= progress ? progressBackgroundColor : progressColor;
			paint.setColor(color);

			canvas.drawLine(xInner, yInner, xOuter, yOuter, paint);
		}
	}
}
