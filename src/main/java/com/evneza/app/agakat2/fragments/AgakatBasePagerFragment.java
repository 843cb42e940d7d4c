/*
 * Shows a ViewPager of child screens with a tab row, built once and reused when the view is
 * requested again. The adapter keeps the page fragments and their tab icons in two lists that
 * share indexes. The page currently shown is saved in the arguments under "default_page" on pause
 * and on state save, and it is restored on resume. Selecting a page logs its screen name, applies
 * its FAB flag to the host FeedActivity's FAB menu, and turns video playback on only for the
 * selected feed page. The FAB flag reported for the pager follows nested pagers down to the
 * deepest one.
 */
package com.evneza.app.agakat2.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.view.FabMenu;
import com.evneza.app.agakat2.view.TabLayout;

import java.util.ArrayList;

public abstract class AgakatBasePagerFragment extends AgakatBaseFragment implements ViewPager.OnPageChangeListener {
    /**
     * Set by the dependency injector in onCreate; it must be set before onCreateView or
     * onPageSelected use it.
     */
    Analytics analytics;
    protected View rootView;
    protected View tabContainerView;
    protected ViewPager viewPager;
    protected TabLayout tabLayout;
    public FragmentPagerAdapter pagerAdapter;

    /**
     * Arguments exist from construction on, so the base-class setters can be called straight after
     * the constructor.
     */
    protected AgakatBasePagerFragment() {
        super();
        resetArguments();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Analytics is injected here and used in onCreateView and onPageSelected.
        AgakatApp.getComponent().inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is built only when removeFromParent returns false and rootView is still null;
        // otherwise the existing rootView is returned as it is, and only the current page's screen
        // name is logged.
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pager, container, false);

            tabLayout = (TabLayout) rootView.findViewById(R.id.tab_layout);
            // The toolbar color value is a color resource id and is used directly as the tab row's
            // background resource.
            tabLayout.setBackgroundResource(getToolbarColor());

            tabContainerView = rootView.findViewById(R.id.tab_container);
            viewPager = (ViewPager) rootView.findViewById(R.id.view_pager);

            // The adapter is created only once per fragment, and onAdapterCreated is the hook
            // where subclasses add their pages, so pages are not added again when the view is
            // rebuilt.
            if (pagerAdapter == null) {
                pagerAdapter = createPagerAdapter();
                onAdapterCreated(pagerAdapter);
            }

            viewPager.setAdapter(pagerAdapter);

            tabLayout.setOnTabSelectedListener(new com.evneza.app.agakat2.view.TabLayout.OnTabSelectedListener() {
                @Override
                public void onTabSelected(int position) {
                    viewPager.setCurrentItem(position, true);
                }
            });
            // Both the tab row and this fragment listen for page changes, so swiping moves the tab
            // selection and runs onPageSelected.
            viewPager.addOnPageChangeListener(tabLayout);
            viewPager.addOnPageChangeListener(this);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
            // Runs after setAdapter, so the tabs are built from pages that are already in the
            // adapter.
            refreshTabs();
        } else {
            if (pagerAdapter != null && pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof AgakatBaseFragment) {
                analytics.logScreen(((AgakatBaseFragment) pagerAdapter.getItem(viewPager.getCurrentItem())).getScreenName());
            } else {
                analytics.logScreen("UNKNOWN");
            }
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The tab container is shown only with the default toolbar color
        tabContainerView.setVisibility(getToolbarColor() == R.color.toolbar_color ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();

        tabLayout.updateBadges();
        // Out-of-range values are ignored; with 3 pages a stored 5 fails page < 3, and the pager
        // stays where it is.
        int page = getArguments().getInt("default_page", 0);
        if (page >= 0 && page < viewPager.getAdapter().getCount()) {
            // If the pager already shows that page, onPageSelected runs directly so the screen log and FAB
            // state are refreshed for it.
            if (viewPager.getCurrentItem() == page) {
                onPageSelected(page);
            }
            // When the pager is already on that page, setCurrentItem does not invoke
            // onPageSelected, which is why the call above is made.
            viewPager.setCurrentItem(page);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (viewPager != null) {
            // Saved into the arguments rather than into outState, so the page also survives a
            // pause without a saved state.
            getArguments().putInt("default_page", viewPager.getCurrentItem());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (viewPager != null) {
            getArguments().putInt("default_page", viewPager.getCurrentItem());
        }
    }

    protected final void setCurrentPage(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    protected final void refreshTabs() {
        tabLayout.setAdapter(pagerAdapter);
        tabLayout.setSelectedTab(viewPager.getCurrentItem());
    }

    protected final int getCurrentPage() {
        return viewPager == null ? 0 : viewPager.getCurrentItem();
    }

    /**
     * Subclasses may return their own adapter; it is built with the child fragment manager, so the
     * pages are children of this fragment.
     */
    protected FragmentPagerAdapter createPagerAdapter() {
        return new FragmentPagerAdapter(getContext(), getChildFragmentManager());
    }

    protected void onAdapterCreated(FragmentPagerAdapter adapter) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        if (pagerAdapter != null) {
            if (pagerAdapter.getItem(position) instanceof AgakatBaseFragment) {
                AgakatBaseFragment page = (AgakatBaseFragment) pagerAdapter.getItem(position);
                analytics.logScreen(page.getScreenName());
                // The host activity must be a FeedActivity; any other host throws a
                // ClassCastException here.
                FabMenu fab = ((FeedActivity) getActivity()).fabMenu;
                if (page.isFabHidden()) {
                    fab.hideMainButton(true);
                    fab.mainButtonHidden = true;
                } else {
                    fab.hideMainButton(false);
                    fab.mainButtonHidden = false;
                }
            } else {
                analytics.logScreen("UNKNOWN");
            }
            // With 3 pages and position 2, previousPage is page 1 and nextPage is null, because 2
            // < 2 is false; at position 0, previousPage is null.
            Fragment previousPage = position > 0 ? pagerAdapter.getItem(position - 1) : null;
            Fragment selectedPage = pagerAdapter.getItem(position);
            Fragment nextPage = position < pagerAdapter.fragments.size() - 1 ? pagerAdapter.getItem(position + 1) : null;

            // Neighbouring pages are deactivated, the selected one activated
            if (previousPage instanceof PhotowritesFeedFragment) {
                ((PhotowritesFeedFragment) previousPage).setVideosVisible(false);
            }
            if (nextPage instanceof PhotowritesFeedFragment) {
                ((PhotowritesFeedFragment) nextPage).setVideosVisible(false);
            }

            if (selectedPage instanceof PhotowritesFeedFragment) {
                ((PhotowritesFeedFragment) selectedPage).setVideosVisible(true);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Adds tab icons and badge counts for TabLayout to the state pager adapter.
     */
    public static class FragmentPagerAdapter extends FragmentStatePagerAdapter implements TabLayout.PagerAdapter {
        public final ArrayList<AgakatBaseFragment> fragments = new ArrayList<>();
        /**
         * Holds the icon resource passed to addFragment, at the same index as the fragment in
         * fragments.
         */
        private final ArrayList<Integer> fragmentIds = new ArrayList<>();
        Context context;

        public FragmentPagerAdapter(Context context, FragmentManager fragmentManager) {
            super(fragmentManager);
            this.context = context;
        }

        public final void addFragment(AgakatBaseFragment fragment, int iconRes) {
            fragments.add(fragment);
            fragmentIds.add(iconRes);
            notifyDataSetChanged();
        }

        /**
         * The position must already exist; fragments.set throws for an index outside the list.
         */
        public final void setFragment(int position, AgakatBaseFragment fragment) {
            // The page at position is replaced and keeps its icon.
            fragments.set(position, fragment);
            notifyDataSetChanged();
        }

        @Override
        public final Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public final int getCount() {
            return fragments.size();
        }

        @Override
        public final int getItemPosition(Object object) {
            // POSITION_NONE for removed fragments, POSITION_UNCHANGED otherwise
            return fragments.indexOf(object) == -1 ? -2 : -1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragments.get(position).getTitle();
        }

        @Override
        public int getBadgeCount(int position) {
            // Badges are always 0 here; subclasses override this to show counts.
            return 0;
        }

        @Override
        public final int getIconResource(int position) {
            return fragmentIds.get(position);
        }

        @Override
        public final void setPrimaryItem(ViewGroup container, int position, Object object) {
            super.setPrimaryItem(container, position, object);
            Fragment fragment = (Fragment) object;
            // The current page is marked as shown to the user and allowed to show its options
            // menu.
            fragment.setMenuVisibility(true);
            fragment.setUserVisibleHint(true);
        }
    }

    // Follows nested pager fragments down to the innermost current page
    @Override
    public final boolean isFabHidden() {
        // With an outer pager whose current page is an inner pager showing a feed, the loop stops
        // at the inner pager and returns the inner pager's own fabHidden field.
        AgakatBasePagerFragment parent = this;
        // The walk also stops when a pager has no adapter or view yet, or when its current index
        // is not below its page count.
        while (parent.pagerAdapter != null
                && parent.viewPager != null
                && parent.pagerAdapter.fragments.size() > parent.viewPager.getCurrentItem()) {

            Fragment child = parent.pagerAdapter.getItem(parent.viewPager.getCurrentItem());
            if (!(child instanceof AgakatBasePagerFragment)) {
                break;
            }

            parent = (AgakatBasePagerFragment) child;
        }

        return parent.fabHidden;
    }
}
