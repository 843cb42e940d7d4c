package com.evneza.app.agakat2.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

/**
 * Fills the fragment's package-private view fields from the inflated layout.
 */
@SuppressWarnings("unchecked")
public class StartTutorialFragment$$ViewBinder<T extends StartTutorialFragment> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, T target, Object source) {
        T target1 = target;
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target1);
        View view;
        view = (View) finder.findRequiredView(source, 2131755610, "field 'mViewPager'");
        target1.viewPager = (ViewPager) finder.castView(view, 2131755610, "field 'mViewPager'");
        view = (View) finder.findRequiredView(source, 2131755744, "field 'mStartButton'");
        target1.startButton = view;
        view = (View) finder.findRequiredView(source, 2131755737, "field 'mIndicatorsContainer'");
        target1.indicatorsContainer = view;
        // Six indicator views in page order. The scroll listener reads this list by page position,
        // so the order must match the pages.
        target1.pageIndicators = Utils.listOf(new View[]{(View) finder.findRequiredView(source, 2131755738, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, 2131755739, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, 2131755740, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, 2131755741, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, 2131755742, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, 2131755743, "field 'mPageIndicators'")});
        return unbinder;
    }

    protected static class InnerUnbinder<T extends StartTutorialFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target = null;
        }
    }
}
