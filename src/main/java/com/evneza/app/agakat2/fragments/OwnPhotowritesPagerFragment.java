/*
 * Pages the current user's own photowrites in two tabs, unpublished first and published second;
 * each tab is a PhotowritesFeedFragment with filter and feed-mode menu items. Tab titles carry
 * counts that add the user's server counters to the local upload queue. For that reason the tabs
 * are refreshed on each resume and on every user-profile notification received while resumed. The
 * observer is added in onResume and removed in onPause.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.utils.menus.FeedModeCaller;
import com.evneza.app.agakat2.utils.menus.FilterMenuCaller;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class OwnPhotowritesPagerFragment extends AgakatBasePagerFragment implements NotificationListener {

    public static OwnPhotowritesPagerFragment newInstance(int defaultPage) {
        final OwnPhotowritesPagerFragment photowritesPagerFragment = new OwnPhotowritesPagerFragment();
        photowritesPagerFragment.getArguments().putInt("default_page", defaultPage);
        return photowritesPagerFragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.refreshTabs();
        NotificationCenter.addObserver(this, "ntf_user_profile_updated");
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.removeObserver(this, "ntf_user_profile_updated");
    }

    @Override
    public final FragmentPagerAdapter createPagerAdapter() {
        return new FragmentPagerAdapter(getContext(), getChildFragmentManager()) {
            @Override
            public final CharSequence getPageTitle(final int n) {
                // The title count combines the profile counter with queued local items; 3
                // unpublished on the profile plus 2 queued unpublished give a title formatted with
                // 5, then upper-cased. A signed-in user is required, because getCurrentUser is
                // dereferenced without a check.
                if (n == 0) {
                    return OwnPhotowritesPagerFragment.this.getString(R.string.tab_unpublished, UserProfileManager.getCurrentUser().getCounter().getUnpublishedPhotos() + LocalPhotowriteHandler.getPhotowritesInQueue(false).size()).toUpperCase();
                }
                // Same rule for published items, with the queue read for published entries.
                if (n == 1) {
                    return OwnPhotowritesPagerFragment.this.getString(R.string.tab_published, UserProfileManager.getCurrentUser().getCounter().getPublishedPhotos() + LocalPhotowriteHandler.getPhotowritesInQueue(true).size()).toUpperCase();
                }
                // Any other position falls back to the base adapter's title.
                return super.getPageTitle(n);
            }
        };
    }

    @Override
    public final void onAdapterCreated(final FragmentPagerAdapter fragmentPagerAdapter) {
        // The base setup runs first. Then tab 0 (unpublished) and tab 1 (published) are added, in
        // the order the titles assume.
        super.onAdapterCreated(fragmentPagerAdapter);
        final PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance("own_unpublished_photowrites_feed");
        fragment.addMenuCaller(new FilterMenuCaller(R.string.hint_search_photowrites));
        fragment.addMenuCaller(new FeedModeCaller());
        // Each tab has its own empty-state key and screen name, and gets its own new menu caller
        // instances.
        fragment.saveBackgroundStub("no_own_unpublished_photowrites");
        fragment.setScreenName("Мои фоторайты. Для себя");
        fragmentPagerAdapter.addFragment(fragment, 0);
        final PhotowritesFeedFragment instance = PhotowritesFeedFragment.newInstance("own_published_photowrites_feed");
        instance.addMenuCaller(new FilterMenuCaller(R.string.hint_search_photowrites));
        instance.addMenuCaller(new FeedModeCaller());
        instance.saveBackgroundStub("no_own_published_photowrites");
        instance.setScreenName("Мои фоторайты. Для всех");
        fragmentPagerAdapter.addFragment(instance, 0);
    }

    @Override
    public final void onNotification(final Notification notification) {
        if ("ntf_user_profile_updated".equals(notification.name)) {
            // Refreshing the tabs recomputes the titles from the updated counters.
            this.refreshTabs();
        }
    }
}
