/*
 * Hosts the main pager with four tabs: around me, newest photowrites, a tab holding either the
 * followed writers' feed or popular users, and phototreks. Which fragment fills tab 2 depends on
 * whether the current user follows anyone, and refreshFeeds swaps it when that changes. reset
 * scrolls to tab 2 when followed writers have new photos and to tab 0 otherwise, waits until the
 * pager settles there, and then refreshes the tabs; resetPending marks that wait. Tabs are
 * refreshed on resume and on user-profile notifications, which are observed only while resumed.
 */
package com.evneza.app.agakat2.fragments;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.feeds.PhototreksFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.PopularUsersFragment;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class MainScreenFragment extends AgakatBasePagerFragment implements ViewPager.OnPageChangeListener, FeedActivity.Resettable, NotificationListener {

    /**
     * True from the moment reset starts a scroll until the pager settles on the target tab.
     * canReset reports true meanwhile, which keeps reset from starting a second scroll.
     */
    private boolean resetPending = false;

    public static MainScreenFragment newInstance(final int page) {
        final MainScreenFragment menuPagerTabsFragment = new MainScreenFragment();
        menuPagerTabsFragment.getArguments().putInt("page_key", page);
        return menuPagerTabsFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start page is applied once and then removed, so later resumes keep the tab the user
        // was on.
        if (getArguments().containsKey("page_key")) {
            setCurrentPage(getArguments().getInt("page_key", 0));
            getArguments().remove("page_key");
        }
        // The toolbar title is set for the current tab on every resume, not only when the page
        // changes.
        updateToolbarTitle(viewPager.getCurrentItem());
        refreshTabs();
        // Registered on resume and removed on pause, so profile updates are handled only while the
        // screen is in the foreground.
        NotificationCenter.addObserver(this, "ntf_user_profile_updated");
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.removeObserver(this, "ntf_user_profile_updated");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any remaining registration of this observer when the fragment is destroyed.
        NotificationCenter.removeObserver(this);
    }

    @Override
    public final void onNotification(final Notification notification) {
        if ("ntf_user_profile_updated".equals(notification.name)) {
            refreshTabs();
        }
    }

    @Override
    protected final FragmentPagerAdapter createPagerAdapter() {
        return new FragmentPagerAdapter(getContext(), getChildFragmentManager()) {
            @Override
            public final int getBadgeCount(final int position) {
                // Only tab 2 can show a badge, and only while it holds the followed writers' feed;
                // 5 new photowriter notices show 5, and no user shows 0.
                if (position == 2 && getItem(2) instanceof PhotowritesFeedFragment) {
                    final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
                    return currentUser == null ? 0 : currentUser.getNotices().photowriters;
                }
                return 0;
            }
        };
    }

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    @Override
    protected final void onAdapterCreated(final FragmentPagerAdapter fragmentPagerAdapter) {
        // Tabs are added in a fixed order: 0 around me, 1 new, 2 writers or popular, 3 phototreks.
        // reset, getBadgeCount and refreshFeeds all refer to these indices.
        final AroundMeFragment pageIcon = AroundMeFragment.newInstance();
        pageIcon.setTitle(this.getString(R.string.tab_around_me));
        fragmentPagerAdapter.addFragment(pageIcon, R.drawable.tab_icon_around);
        final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
        final PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance("all", "last_photos");
        fragment.setTitle(this.getString(R.string.tab_new));
        fragment.saveBackgroundStub("no_photos");
        // Users who have not confirmed their email get a confirmation header on the newest feed.
        if (currentUser != null && !currentUser.isEmailConfirmed()) {
            fragment.setListHeader("email_confirm_header", (Phototrek) null);
        }
        fragment.setScreenName("Главный экран. Категория");
        fragmentPagerAdapter.addFragment(fragment, R.drawable.tab_icon_new);
        // Tab 2 shows the followed writers' feed only when the user follows at least one writer;
        // otherwise, and when there is no user, it shows popular users.
        if (currentUser != null && currentUser.getCounter().getFollowing() > 0) {
            fragmentPagerAdapter.addFragment(this.createPhotowritesFragment(), R.drawable.tab_icon_photowriters);
        }
        else {
            fragmentPagerAdapter.addFragment(this.createPopularUsersFragment(), R.drawable.tab_icon_photowriters);
        }
        final PhototreksFeedFragment fragment2 = PhototreksFeedFragment.newInstance("all_phototreks_feed");
        fragment2.setTitle(this.getString(R.string.tab_phototreks));
        fragment2.setScreenName("Главный экран. Фототреки");
        fragment2.setEmptyMessageKey("empty_photowriters_list");
        fragmentPagerAdapter.addFragment(fragment2, R.drawable.tab_icon_phototreks);
    }

    private PopularUsersFragment createPopularUsersFragment() {
        // Both feeds are cleared before the new fragment is made, so it starts without earlier
        // results.
        DataStore.getUsersSearchFeed().clear();
        DataStore.getPopularPhotowritersFeed().clear();
        final PopularUsersFragment instance = PopularUsersFragment.newInstance();
        instance.setTitle(this.getString(R.string.tab_popular));
        instance.setScreenName("У моих фоторайтеров");
        return instance;
    }

    private PhotowritesFeedFragment createPhotowritesFragment() {
        DataStore.getPhotowritersFeed().clear();
        // The feed is cleared first, the photowriter notice count is passed as "new_items_count",
        // and the feed reloads at once only when that count is above zero.
        final PhotowritesFeedFragment instanceWithId = PhotowritesFeedFragment.newInstance("photowriters_feed", 44444);
        instanceWithId.setTitle(this.getString(R.string.tab_photowriters));
        instanceWithId.saveBackgroundStub("no_photos_from_your_writers");
        final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
        int photowriters;
        if (currentUser == null) {
            photowriters = 0;
        }
        else {
            photowriters = currentUser.getNotices().photowriters;
        }
        instanceWithId.getArguments().putInt("new_items_count", photowriters);
        if (photowriters > 0) {
            DataStore.getPhotowritersFeed().reload();
        }
        instanceWithId.setScreenName("У моих фоторайтеров");
        return instanceWithId;
    }

    @Override
    public final void onPageScrolled(final int n, final float n2, final int n3) {
    }

    @Override
    public final void onPageSelected(final int n) {
        super.onPageSelected(n);
        this.updateToolbarTitle(n);
    }

    private void updateToolbarTitle(final int index) {
        final String name = String.valueOf(this.pagerAdapter.getPageTitle(index));
        // The title is set only while the fragment is attached, since the toolbar is found through
        // getActivity.
        if (this.isAdded()) {
            final Toolbar toolbar = (Toolbar)this.getActivity().findViewById(R.id.toolbar);
            if (toolbar != null) {
                ((TextView)toolbar.findViewById(R.id.activity_main_tab_title)).setText(name);
            }
        }
    }

    @Override
    public final void onPageScrollStateChanged(final int n) {
    }

    @Override
    public final void reset() {
        // Proceeds only when canReset reports false and both pager and adapter exist; while a
        // reset is pending canReset is true, so a repeated call does nothing.
        if (!this.canReset() && this.viewPager != null && this.pagerAdapter != null) {
            final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
            // New photos from followed writers make tab 2 the target; otherwise tab 0 is the
            // target.
            if (currentUser != null && currentUser.getNotices().photowriters > 0) {
                if (this.viewPager.getCurrentItem() == 2) {
                    this.refreshFeeds();
                }
                else {
                    this.resetPending = true;
                    // refresh once the pager has settled on the target page
                    this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public final void onPageScrolled(final int n, final float n2, final int n3) {
                            // Position 2 with an offset of 0 means the pager rests exactly on tab
                            // 2 rather than passing over it mid-scroll; the listener removes
                            // itself so the refresh runs only once.
                            if (n == 2 && n2 == 0.0f) {
                                MainScreenFragment.this.resetPending = false;
                                MainScreenFragment.this.viewPager.removeOnPageChangeListener(this);
                                MainScreenFragment.this.refreshFeeds();
                            }
                        }

                        @Override
                        public final void onPageSelected(final int n) {
                        }

                        @Override
                        public final void onPageScrollStateChanged(final int n) {
                        }
                    });
                    // The listener is added before the smooth scroll starts, so the settling
                    // callback cannot be missed.
                    this.viewPager.setCurrentItem(2, true);
                }
            }
            else if (this.viewPager.getCurrentItem() == 0) {
                this.refreshFeeds();
            }
            else {
                // The same wait as for tab 2, but targeting tab 0; when tab 0 is already shown,
                // the feeds were refreshed directly above, without a scroll.
                this.resetPending = true;
                this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public final void onPageScrolled(final int n, final float n2, final int n3) {
                        if (n == 0 && n2 == 0.0f) {
                            MainScreenFragment.this.resetPending = false;
                            MainScreenFragment.this.viewPager.removeOnPageChangeListener(this);
                            MainScreenFragment.this.refreshFeeds();
                        }
                    }

                    @Override
                    public final void onPageSelected(final int n) {
                    }

                    @Override
                    public final void onPageScrollStateChanged(final int n) {
                    }
                });
                this.viewPager.setCurrentItem(0, true);
            }
        }
    }

    @Override
    public final boolean canReset() {
        // A pending reset counts as resettable. Otherwise the answer comes from tab 0 if that tab
        // is resettable, and is false when the pager or adapter is missing.
        if (this.resetPending) {
            return true;
        }
        if (this.pagerAdapter == null || this.viewPager == null) {
            return false;
        }
        final Fragment fragment = this.pagerAdapter.getItem(0);
        if (fragment instanceof FeedActivity.Resettable) {
            return ((FeedActivity.Resettable)fragment).canReset();
        }
        return false;
    }

    private void refreshFeeds() {
        // Nothing can be refreshed before the adapter exists.
        if (this.pagerAdapter == null) {
            return;
        }
        for (int i = 0, count = this.pagerAdapter.fragments.size(); i < count; ++i) {
            final Fragment fragment = this.pagerAdapter.getItem(i);
            // With no user the swap checks are skipped and tab 2 is only reset. A replaced
            // fragment is not reset because it is newly created.
            final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
            if (i == 2 && currentUser != null) {
                if (fragment instanceof PopularUsersFragment && currentUser.getCounter().getFollowing() > 0) {
                    this.pagerAdapter.setFragment(2, this.createPhotowritesFragment());
                    continue;
                }
                if (fragment instanceof PhotowritesFeedFragment && currentUser.getCounter().getFollowing() == 0) {
                    this.pagerAdapter.setFragment(2, this.createPopularUsersFragment());
                    continue;
                }
            }
            // Every other tab, and tab 2 when no swap happened, is reset if it is resettable.
            if (fragment instanceof FeedActivity.Resettable) {
                ((FeedActivity.Resettable)fragment).reset();
            }
        }
    }
}
