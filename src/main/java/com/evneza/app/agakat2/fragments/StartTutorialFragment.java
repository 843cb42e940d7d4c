/*
 * Shows a six-page swipeable tutorial whose page indicators cross-fade as the user scrolls. As the
 * pager moves from the fifth page to the sixth, the indicator row fades out and the start button
 * fades in, and the button can be tapped only while the last page is selected. The inflated root
 * view and its bindings are kept in a field and handed back on later onCreateView calls instead of
 * being inflated again. Its pages come from ViewAdapter, which builds all of them up front, and
 * its views are wired by the matching ViewBinder.
 */
package com.evneza.app.agakat2.fragments;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.dsglib.Utils;

import java.util.ArrayList;
import java.util.List;

public class StartTutorialFragment extends AgakatBaseFragment {

    /**
     * Gap between pager pages, passed to setPageMargin and computed once when the class loads.
     */
    private static final int PAGE_MARGIN = Utils.dpToPx(12.67f);

    ViewPager viewPager;

    View startButton;

    View indicatorsContainer;

    /**
     * The binder replaces this list with the six bound indicators; index i belongs to pager page
     * i.
     */
    List<View> pageIndicators = new ArrayList(6);

    /**
     * Cached hierarchy that is returned on later calls to onCreateView.
     */
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView;
        // When removeFromParent returns true, or when a view is already cached, the cached view is
        // returned unchanged; inflation and setup run only on the first call.
        if (!AgakatUtils.removeFromParent(this.rootView)) {
            if (this.rootView == null) {
                rootView = inflater.inflate(R.layout.fragment_tutorial, container, false);
                this.rootView = rootView;
                // Binding must come before any use of viewPager, startButton or the indicators,
                // which stay unset until then.
                ButterKnife.bind(this, rootView);

                ViewAdapter pageAdapter = new ViewAdapter(inflater);
                viewPager.setAdapter(pageAdapter);
                viewPager.setPageMargin(PAGE_MARGIN);

                // Starting state for the first page: indicators fully shown, start button
                // invisible and disabled.
                indicatorsContainer.setAlpha(1.0f);
                startButton.setAlpha(0f);
                startButton.setEnabled(false);
                viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    final float maxAlpha = 1.0f;
                    final float midAlpha = 0.5f;

                    final float fullAlpha = 1.0f;
                    final float minAlpha = 0.0f;

                    // Scroll progress: cross-fades the page indicators and, towards the last page,
                    // swaps the indicators for the start button
                    @Override
                    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                        View curIndicator = pageIndicators.get(position);
                        View nextIndicator;
                        // The last position has no following indicator, so only the current one is
                        // faded there.
                        if (pageIndicators.size() > position + 1)
                            nextIndicator = pageIndicators.get(position + 1);
                        else
                            nextIndicator = null;

                        // The alpha runs from 1.0 at offset 0 to 0.5 at offset 1; at offset 0.5 it
                        // is 0.75. The next indicator gets 1.5 minus this value, so the two alphas
                        // always add up to 1.5, and both are 0.75 halfway.
                        float alpha = midAlpha + (maxAlpha - midAlpha) * (1f - positionOffset);

                        curIndicator.setAlpha(alpha);
                        if (nextIndicator != null)
                            nextIndicator.setAlpha(maxAlpha - alpha + midAlpha);

                        // Applies only while scrolling from position 4 toward the last page (index
                        // 5 of 6). With offset 0.25, the container gets 0.75 and the button 0.25.
                        if (position + 1 == pageIndicators.size() - 1) {
                            float moveAlpha = minAlpha + (fullAlpha - minAlpha) * (1f - positionOffset);
                            indicatorsContainer.setAlpha(moveAlpha);
                            startButton.setAlpha(fullAlpha - moveAlpha);
                        }
                    }

                    // Page selected: the start button is only usable on the last page
                    @Override
                    public final void onPageSelected(int position) {
                        // With six pages the button is enabled only at position 5, so a button
                        // that has faded in partway cannot be tapped.
                        startButton.setEnabled(position == viewPager.getAdapter().getCount() - 1);
                    }

                    @Override
                    public final void onPageScrollStateChanged(int state) {

                    }
                });

                startButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiNavigator.showHomeScreen(this);
                    }
                });

                // Sets the starting alphas, full for the current item and half for the rest, which
                // matches what onPageScrolled gives at offset 0.
                for (int i = 0, len = pageIndicators.size(); i < len; i++) {
                    pageIndicators.get(i).setAlpha(i == viewPager.getCurrentItem() ? 1.0f : 0.5f);
                }
            } else {
                rootView = this.rootView;
            }
        } else
            rootView = this.rootView;

        return rootView;
    }

    /**
     * Inflates all six pages once and keeps them in pages; instantiateItem attaches the stored
     * view and destroyItem detaches it, so a page is reused and never inflated again.
     */
    private static class ViewAdapter extends PagerAdapter {

        ArrayList<View> pages = new ArrayList<>();

        ViewAdapter(LayoutInflater inflater) {
            // Inflated with no parent because the pager attaches each page itself in
            // instantiateItem.
            View page = inflater.inflate(R.layout.tutorial_page, null);
            ((TextView) page.findViewById(R.id.tutorial_page_title)).setText(R.string.tutorial_page_1_title);
            ((ImageView) page.findViewById(R.id.tutorial_page_icon)).setImageResource(R.drawable.tutorial_page_1_icon);
            TextView page1Text = (TextView) page.findViewById(R.id.tutorial_page_text);
            page1Text.setText(R.string.tutorial_page_1_text);
            // Only the first page sets its text size here; the other pages keep the size from the
            // layout.
            page1Text.setTextSize(16f);
            pages.add(page);

            page = inflater.inflate(R.layout.tutorial_page, null);
            ((TextView) page.findViewById(R.id.tutorial_page_title)).setText(R.string.tutorial_page_2_title);
            ((ImageView) page.findViewById(R.id.tutorial_page_icon)).setImageResource(R.drawable.tutorial_page_2_icon);
            ((TextView) page.findViewById(R.id.tutorial_page_text)).setText(R.string.tutorial_page_2_text);
            pages.add(page);

            page = inflater.inflate(R.layout.tutorial_page, null);
            ((TextView) page.findViewById(R.id.tutorial_page_title)).setText(R.string.tutorial_page_3_title);
            ((ImageView) page.findViewById(R.id.tutorial_page_icon)).setImageResource(R.drawable.tutorial_page_3_icon);
            ((TextView) page.findViewById(R.id.tutorial_page_text)).setText(R.string.tutorial_page_3_text);
            pages.add(page);

            page = inflater.inflate(R.layout.tutorial_page, null);
            ((TextView) page.findViewById(R.id.tutorial_page_title)).setText(R.string.tutorial_page_4_title);
            ((ImageView) page.findViewById(R.id.tutorial_page_icon)).setImageResource(R.drawable.tutorial_page_4_icon);
            ((TextView) page.findViewById(R.id.tutorial_page_text)).setText(R.string.tutorial_page_4_text);
            pages.add(page);

            page = inflater.inflate(R.layout.tutorial_page, null);
            ((TextView) page.findViewById(R.id.tutorial_page_title)).setText(R.string.tutorial_page_5_title);
            ((ImageView) page.findViewById(R.id.tutorial_page_icon)).setImageResource(R.drawable.tutorial_page_5_icon);
            ((TextView) page.findViewById(R.id.tutorial_page_text)).setText(R.string.tutorial_page_5_text);
            pages.add(page);

            page = inflater.inflate(R.layout.tutorial_page, null);
            ((TextView) page.findViewById(R.id.tutorial_page_title)).setText(R.string.tutorial_page_6_title);
            ((ImageView) page.findViewById(R.id.tutorial_page_icon)).setImageResource(R.drawable.tutorial_page_6_icon);
            ((TextView) page.findViewById(R.id.tutorial_page_text)).setText(R.string.tutorial_page_6_text);
            pages.add(page);
        }

        @Override
        public final int getCount() {
            // The page count must not exceed the size of pageIndicators, because onPageScrolled
            // reads that list by pager position.
            return pages.size();
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            container.addView(page);
            return page;
        }

        @Override
        public final boolean isViewFromObject(View view, Object object) {
            // Identity works here because each page object is the page view itself.
            return view.equals(object);
        }

        // Detaches a page that is no longer needed by the pager
        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
