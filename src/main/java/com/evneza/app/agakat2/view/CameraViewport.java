/*
 * Turns touches on a square overlay into tap and pinch callbacks and draws a focus ring. Each
 * touch event goes to a GestureDetector and a ScaleGestureDetector. The detector that recognises
 * its gesture first sends a copied cancel event to the other, so one touch sequence does not
 * report both a tap and a pinch. setFocusRadius sets the ring sizes and the animator ranges, and
 * setFocusPoint shows the ring at baseRadius. The public shrink and expand animators, started from
 * outside, change currentRadius and hide the ring when they end.
 */
package com.evneza.app.agakat2.view;

import android.animation.Animator;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.evneza.app.dsglib.Utils;

public class CameraViewport extends View {
	public interface OnTapListener {
		public void onTap(PointF point);
	}

	public interface OnScaleListener {
		public void onScale(float scaleFactor);
	}

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private float focusRadius;
	private PointF focusPoint = new PointF();
	/**
	 * onDraw draws the ring only while this is true.
	 */
	public boolean focused;
	private final RectF focusBounds = new RectF();
	public float baseRadius;    //  Radius used for focus ring when its animation starts
	public float currentRadius;    //  last radius value given by animators

	private GestureDetector gestureDetector;
	private ScaleGestureDetector scaleDetector;
	/**
	 * The event now being dispatched; the gesture listeners copy it to build their cancel events.
	 */
	private MotionEvent lastEvent;

	private OnTapListener tapListener;
	private OnScaleListener scaleListener;

	private final TapGestureDetectorListener tapGestureListener = new TapGestureDetectorListener();
	private final ScaleGestureDetectorListener scaleGestureListener = new ScaleGestureDetectorListener();

	public final ValueAnimator shrinkAnimator = new ValueAnimator();
	public final ValueAnimator expandAnimator = new ValueAnimator();
	private final FocusAnimationListener focusAnimationListener = new FocusAnimationListener();

	/**
	 * An overshoot interpolator makes the radius pass its target briefly before settling.
	 */
	private final TimeInterpolator interpolator = new OvershootInterpolator();

	public CameraViewport(Context context) {
		super(context);

		init();
	}

	public CameraViewport(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();
	}

	public CameraViewport(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		init();
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public CameraViewport(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);

		init();
	}

	private void init() {
		// This 50dp default lasts only until setFocusRadius. baseRadius stays 0 until then, so
		// setFocusPoint called earlier gives a ring of radius 0.
		currentRadius = Utils.dpToPx(50);
		paint.setColor(getContext().getResources().getColor(android.R.color.white));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(Utils.dpToPx(1));

		gestureDetector = new GestureDetector(getContext(), tapGestureListener);
		scaleDetector = new ScaleGestureDetector(getContext(), scaleGestureListener);

		// With long press off, holding a finger down does not produce a long-press gesture.
		gestureDetector.setIsLongpressEnabled(false);

		// One listener serves both animators: updates change the radius, and the end callback
		// hides the ring.
		shrinkAnimator.addUpdateListener(focusAnimationListener);
		shrinkAnimator.addListener(focusAnimationListener);

		expandAnimator.addUpdateListener(focusAnimationListener);
		expandAnimator.addListener(focusAnimationListener);

		shrinkAnimator.setDuration(300);
		expandAnimator.setDuration(300);

		shrinkAnimator.setInterpolator(interpolator);
		expandAnimator.setInterpolator(interpolator);
	}

	public void setFocusRadius(float focusRadius) {
		this.focusRadius = focusRadius;
		// For focusRadius 100px, baseRadius is about 70.7. Shrink then runs 70.7→50 and expand
		// runs 70.7→100. These ranges are fixed here and only change on the next call.
		baseRadius = (float) (this.focusRadius / Math.sqrt(2));
		currentRadius = baseRadius;

		shrinkAnimator.setFloatValues(currentRadius, this.focusRadius / 2);
		expandAnimator.setFloatValues(currentRadius, this.focusRadius);
	}

	public float getFocusRadius() {
		return focusRadius;
	}

	private void updateRingBounds() {
		// A square centred on the focus point with side 2*currentRadius, which drawArc turns into
		// a circle.
		focusBounds.left = focusPoint.x - currentRadius;
		focusBounds.top = focusPoint.y - currentRadius;
		focusBounds.right = focusBounds.left + currentRadius * 2;
		focusBounds.bottom = focusBounds.top + currentRadius * 2;

		invalidate();
	}

	public void setFocusPoint(PointF focusPoint) {
		// Cancelling a running animator also calls its end callback, which sets focused to false.
		// The animators are cancelled first so that focused can be set to true afterwards.
		shrinkAnimator.cancel();
		expandAnimator.cancel();

		this.focusPoint = focusPoint;
		focused = true;
		currentRadius = baseRadius;
		updateRingBounds();
	}

	private void hideFocusRing() {
		focused = false;

		invalidate();
	}

	public final void cancelFocus() {
		shrinkAnimator.cancel();
		expandAnimator.cancel();
		hideFocusRing();
	}

	public void setOnTapListener(OnTapListener onTapListener) {
		tapListener = onTapListener;
	}

	public void setOnScaleListener(OnScaleListener onScaleListener) {
		scaleListener = onScaleListener;
	}

	@Override
	protected void onMeasure(int width, int height) {
		super.onMeasure(width, height);

		setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (focused) {
			canvas.drawArc(focusBounds, 0.0f, 360.0f, false, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		lastEvent = event;

		boolean tapResult = gestureDetector.onTouchEvent(event);
		boolean scaleResult = scaleDetector.onTouchEvent(event);

		// The event counts as consumed if either detector handles it.
		return tapResult || scaleResult;
	}

	private class TapGestureDetectorListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			if (tapListener == null) {
				return false;
			}

			// A copy of the current event with action CANCEL resets any half-started pinch before
			// the tap is reported.
			MotionEvent cancelEvent = MotionEvent.obtain(lastEvent);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);

			scaleDetector.onTouchEvent(cancelEvent);
			// The point is in this view's coordinates.
			tapListener.onTap(new PointF(event.getX(), event.getY()));

			return true;
		}
	}

	private class ScaleGestureDetectorListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScaleBegin(ScaleGestureDetector detector) {
			if (scaleListener == null) {
				// Returning false tells the ScaleGestureDetector to stop recognising this pinch.
				return false;
			}

			MotionEvent cancelEvent = MotionEvent.obtain(lastEvent);
			cancelEvent.setAction(MotionEvent.ACTION_CANCEL);

			// The tap detector is cancelled so that lifting the fingers after a pinch does not
			// count as a tap.
			gestureDetector.onTouchEvent(cancelEvent);
			// The first factor is reported as soon as the pinch starts, then once for each
			// movement in onScale.
			scaleListener.onScale(detector.getScaleFactor());

			return true;
		}

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (scaleListener == null) {
				return false;
			}

			// Returning true marks the event as handled, so each factor is relative to the
			// previous event rather than building up.
			scaleListener.onScale(detector.getScaleFactor());

			return true;
		}
	}

	private class FocusAnimationListener implements Animator.AnimatorListener, ValueAnimator.AnimatorUpdateListener {
		@Override
		public void onAnimationUpdate(ValueAnimator valueAnimator) {
			currentRadius = (Float) valueAnimator.getAnimatedValue();
			updateRingBounds();
			invalidate();
		}

		@Override
		public void onAnimationStart(Animator animator) {

		}

		@Override
		public void onAnimationEnd(Animator animator) {
			// Also runs after cancel. It hides the ring and puts the radius back to the base
			// value.
			hideFocusRing();
			currentRadius = baseRadius;
		}

		@Override
		public void onAnimationCancel(Animator animator) {

		}

		@Override
		public void onAnimationRepeat(Animator animator) {

		}
	}
}
