/*
 * Endlessly repeating one-second animation that slides a view horizontally from startTranslation
 * to endTranslation while fading it in and back out.
 */
package com.evneza.app.agakat2.view;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/*
 * Moves horizontally from the start to the end translation while fading in and out.
 */
public class LoadingAlphaAnimation extends Animation {

    private final float startTranslation;
    private final float endTranslation;

    public LoadingAlphaAnimation(float startTranslation, float endTranslation) {
        this.startTranslation = startTranslation;
        this.endTranslation = endTranslation;
        setDuration(1000);
        setRepeatCount(INFINITE);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float startTranslation = this.startTranslation;
        float alpha;

        if (this.startTranslation != endTranslation) {
            // Linear position: going from 0 to 100, interpolatedTime 0.5 gives 50.
            startTranslation += (endTranslation - this.startTranslation) * interpolatedTime;
        }

        // Alpha rises from 0 to 1 over the first 30% of the cycle, holds at 1, then falls back to
        // 0 over the last 30%; at 0.15 and at 0.85 it is 0.5.
        if (interpolatedTime < 0.3f) {
            alpha = 1.0f * interpolatedTime / 0.3f;
        } else if (interpolatedTime > 0.7f) {
            alpha = 1.0f * (1f - interpolatedTime) / 0.3f;
        } else {
            alpha = 1.0f;
        }

        t.getMatrix().setTranslate(startTranslation, 0);
        t.setAlpha(alpha + 0);
    }

}
