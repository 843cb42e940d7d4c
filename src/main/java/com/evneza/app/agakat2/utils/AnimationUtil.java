/*
 * Runs a sliding loading bar across a FrameLayout. A bar view is found by its fixed id or created
 * once, then given a LoadingAlphaAnimation from half its width off the left edge to the frame's
 * width minus half its width. If the frame has no measured width yet, the animation waits for a
 * layout pass that gives it one.
 */
package com.evneza.app.agakat2.utils;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.view.LoadingAlphaAnimation;
import com.evneza.app.dsglib.Utils;

public class AnimationUtil {
    public static void showLoading(final FrameLayout view) {
        // Looking the bar up by id lets repeated calls reuse the same view instead of stacking new
        // ones.
        View bar = view.findViewById(1010203912);
        if(bar == null) {
            Context context = view.getContext();
            bar = new View(context);
            bar.setLayoutParams(new FrameLayout.LayoutParams(Utils.dpToPx(162.67f), FrameLayout.LayoutParams.MATCH_PARENT));
            context.getResources().getDrawable(R.drawable.loading_bar);
            bar.setBackgroundResource(R.drawable.loading_bar);
            bar.setId(1010203912);
            view.addView(bar);
        }

        final View target = bar;
        int width = view.getMeasuredWidth();
        if(width == 0) {
            view.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if(v.getMeasuredWidth() > 0) {
                        target.clearAnimation();
                        target.startAnimation(new LoadingAlphaAnimation(-target.getMeasuredWidth() / 2, v.getMeasuredWidth() - target.getMeasuredWidth() / 2));
                        // Removed once it has started the animation, so later layouts do not
                        // restart it.
                        v.removeOnLayoutChangeListener(this);
                    }
                }
            });
        } else {
            target.clearAnimation();
            // Example: a 1080 px frame and a 488 px bar (162.67 dp at a density of 3) give a sweep
            // from -244 to 836.
            LoadingAlphaAnimation animation = new LoadingAlphaAnimation(-target.getMeasuredWidth()/2, width-target.getMeasuredWidth()/2);
            if(Build.VERSION.SDK_INT >= 16) {
                target.setHasTransientState(true);
            }
            target.startAnimation(animation);
        }
    }
}
