/*
 * Horizontally scrolling tab strip whose tabs setAdapter builds from its own PagerAdapter
 * interface, each tab showing an uppercase title or an icon plus a badge counter. Selecting a tab,
 * by click or through onPageSelected when the strip is registered on a ViewPager, marks it
 * selected, bolds its label, scrolls it to the center and calls the OnTabSelectedListener.
 * setAdapter has to run before updateBadges, which reads counts from the adapter.
 */
package com.evneza.app.agakat2.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.dsglib.Utils;

public class TabLayout extends HorizontalScrollView implements ViewPager.OnPageChangeListener {
    private LinearLayout tabContainer;
    private PagerAdapter adapter;
    private OnTabSelectedListener tabSelectedListener;
    /**
     * Gap between a text label and its badge.
     */
    private final int textMargin = Math.round(Utils.dpToPx(3.33f));
    /**
     * The negative margin pulls the badge left so it overlaps the icon by 24dp.
     */
    private final int iconMargin = Math.round(Utils.dpToPx(-24f));

    public TabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Lets the container fill the viewport width, so tabs weighted 1 share it equally when
        // they fit.
        setFillViewport(true);
        tabContainer = new LinearLayout(context);
        tabContainer.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        tabContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabContainer);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TabLayout(Context context) {
        this(context, null);
    }

    public void setSelectedTab(int position) {
        // Positions outside the built tabs are ignored, and no listener is notified.
        if (position >= 0 && position < tabContainer.getChildCount()) {
            for (int i = 0, s = tabContainer.getChildCount(); i < s; ++i) {
                boolean isSelected = i == position;
                tabContainer.getChildAt(i).setSelected(isSelected);
                FontsManager.INSTANCE.applyTypeface(
                        FontsManager.INSTANCE.getTypeface(isSelected ? "roboto_bold" : "roboto_regular"),
                        tabContainer.getChildAt(i).findViewById(android.R.id.text1)
                );
            }
            // Centers the tab: left 400, width 200 and a 360-wide strip scroll to 320.
            smoothScrollTo(tabContainer.getChildAt(position).getLeft()
                    + tabContainer.getChildAt(position).getWidth() / 2 - getWidth() / 2, 0);
            // Fires on every valid call, including repeats of the current tab and page-driven
            // changes; this method does not move any ViewPager itself.
            if (tabSelectedListener != null) {
                tabSelectedListener.onTabSelected(position);
            }
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        if (this.tabContainer != null) {
            this.tabContainer.removeAllViews();
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < this.adapter.getCount(); ++i) {
            final int position = i;
            LinearLayout container = tabContainer;
            View v;
            if (this.adapter != null && i >= 0 && i < this.adapter.getCount()) {
                v = inflater.inflate(R.layout.component_tab_layout, tabContainer, false);

                TextView labelView = (TextView) v.findViewById(android.R.id.text1);
                ImageView iconView = (ImageView) v.findViewById(android.R.id.icon);
                int iconResourceId = adapter.getIconResource(i);
                // An icon resource of 0 means a text tab, so the uppercase title shows and the
                // icon is hidden; otherwise the label is emptied and hidden.
                labelView.setText(iconResourceId == 0 ? String.valueOf(adapter.getPageTitle(i)).toUpperCase() : "");
                iconView.setImageResource(iconResourceId);
                labelView.setVisibility(iconResourceId == 0 ? VISIBLE : GONE);
                iconView.setVisibility(iconResourceId == 0 ? GONE : VISIBLE);
                TextView badgeCounter = (TextView) v.findViewById(android.R.id.text2);
                badgeCounter.setText(String.valueOf(adapter.getBadgeCount(i)));
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) badgeCounter.getLayoutParams();
                lp.leftMargin = iconResourceId == 0 ? textMargin : iconMargin;
                // The badge sits right of whichever view is shown, with the margin chosen to
                // match.
                lp.addRule(RelativeLayout.RIGHT_OF, iconResourceId == 0 ? labelView.getId() : iconView.getId());

                // Weight 1 with wrap-content width shares any spare strip width among the tabs.
                v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, 1f));
                v.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        setSelectedTab(position);
                    }
                });
                FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), labelView);
                FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), badgeCounter);
            } else {
                v = null;
            }
            container.addView(v);
        }
        // Replaces the raw counts set above with formatted text and hides empty badges.
        updateBadges();
    }

    public final void updateBadges() {
        for (int i = 0, s = tabContainer.getChildCount(); i < s; ++i) {
            TextView badgeCounter = (TextView) tabContainer.getChildAt(i).findViewById(android.R.id.text2);
            if (badgeCounter != null) {
                int badgeCount = adapter.getBadgeCount(i);
                // INVISIBLE rather than GONE keeps the badge's space, so tab widths do not change
                // when a count drops to 0 or below.
                badgeCounter.setVisibility(badgeCount > 0 ? VISIBLE : INVISIBLE);
                badgeCounter.setText(AgakatUtils.formatCount(badgeCount, 99, false));
            }
        }
        // Badge text width may change, so a new layout pass is requested.
        requestLayout();
    }

    public void setOnTabSelectedListener(OnTabSelectedListener tabSelectedListener) {
        this.tabSelectedListener = tabSelectedListener;
    }

    @Override
    public final void onPageScrolled(int i, float v, int pixels) {

    }

    @Override
    public final void onPageSelected(int i) {
        // Lets a ViewPager that registers this strip keep the selected tab in step with the page.
        setSelectedTab(i);
    }

    @Override
    public final void onPageScrollStateChanged(int i) {

    }

    public static interface PagerAdapter {
        CharSequence getPageTitle(int position);
        int getCount();
        /**
         * Returns 0 for a text tab.
         */
        int getIconResource(int position);
        int getBadgeCount(int position);
    }

    public interface OnTabSelectedListener {
        void onTabSelected(int position);
    }
}
