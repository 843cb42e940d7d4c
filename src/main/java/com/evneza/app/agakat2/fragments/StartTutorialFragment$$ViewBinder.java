/*
 * Binds the views of a tutorial layout onto the fields of a StartTutorialFragment through a Butter
 * Knife Finder: the pager, the start button, the indicator container and six indicator views
 * gathered into one list. The returned unbinder holds only its own reference to the target and
 * never touches the fragment's fields.
 */
package com.evneza.app.agakat2.fragments;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

@SuppressWarnings("unchecked")
public class StartTutorialFragment$$ViewBinder<T extends StartTutorialFragment> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, T target, Object source) {
        T target1 = target;
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target1);
        View view;
        // findRequiredView throws when the id is absent from source, so each of these views must
        // exist in the layout; castView also checks that the found view is a ViewPager.
        view = (View) finder.findRequiredView(source, R.id.tutorial_pager, "field 'mViewPager'");
        target1.viewPager = (ViewPager) finder.castView(view, R.id.tutorial_pager, "field 'mViewPager'");
        view = (View) finder.findRequiredView(source, R.id.tutorial_start, "field 'mStartButton'");
        target1.startButton = view;
        view = (View) finder.findRequiredView(source, R.id.tutorial_indicators, "field 'mIndicatorsContainer'");
        target1.indicatorsContainer = view;
        // The six indicators are listed in id order 1 to 6, and this order matters because the
        // fragment reads the list by pager position.
        target1.pageIndicators = Utils.listOf(new View[]{(View) finder.findRequiredView(source, R.id.tutorial_indicator_1, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, R.id.tutorial_indicator_2, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, R.id.tutorial_indicator_3, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, R.id.tutorial_indicator_4, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, R.id.tutorial_indicator_5, "field 'mPageIndicators'"),
                (View) finder.findRequiredView(source, R.id.tutorial_indicator_6, "field 'mPageIndicators'")});
        return unbinder;
    }

    protected static class InnerUnbinder<T extends StartTutorialFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        /**
         * Unbinding only drops this object's reference and leaves the fragment's view fields set;
         * a second call throws IllegalStateException.
         */
        @Override public final void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target = null;
        }
    }
}
