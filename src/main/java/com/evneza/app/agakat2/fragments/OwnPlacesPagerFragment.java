/*
 * Pages the current user's places in two LocationsListFragment tabs: places the user owns and
 * places the user follows. Each tab gets filter, create and mark-as-viewed menu items. The adapter
 * shows badge counts from the user's notices, tab 0 from places and tab 1 from places_subscribed.
 * Badges are redrawn whenever a notification arrives while the fragment is resumed. A signed-in
 * user is required throughout, since getCurrentUser is used without null checks.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.fragments.agakatlocations.LocationsListFragment;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.menus.CreateContentMenuCaller;
import com.evneza.app.agakat2.utils.menus.FilterMenuCaller;
import com.evneza.app.agakat2.utils.menus.MarkPlacesAsViewedMenuCaller;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class OwnPlacesPagerFragment extends AgakatBasePagerFragment implements NotificationListener {

    public static OwnPlacesPagerFragment newInstance() {
        return new OwnPlacesPagerFragment();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only profile updates are observed, and they can change the notice counts behind the
        // badges.
        NotificationCenter.addObserver(this, "ntf_user_profile_updated");
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so badges are not redrawn while paused.
        NotificationCenter.removeObserver(this);
    }

    @Override
    public final FragmentPagerAdapter createPagerAdapter() {
        return new FragmentPagerAdapter(getContext(), getChildFragmentManager()) {
            @Override
            public final int getBadgeCount(final int n) {
                // With 4 new own-place notices, tab 0 shows 4; positions above 1 get no badge.
                if (n == 0) {
                    return UserProfileManager.getCurrentUser().getNotices().places;
                }
                if (n == 1) {
                    return UserProfileManager.getCurrentUser().getNotices().places_subscribed;
                }
                return 0;
            }
        };
    }

    @Override
    public final void onAdapterCreated(final FragmentPagerAdapter fragmentPagerAdapter) {
        super.onAdapterCreated(fragmentPagerAdapter);
        // Tab order matters: getBadgeCount reads places for index 0 and places_subscribed for
        // index 1, so the owned list must be added first and the "subscribed" list second.
        final LocationsListFragment fragment = LocationsListFragment.newInstance(UserProfileManager.getCurrentUser());
        fragment.setTitle(this.getString(R.string.tab_my_places));
        fragment.addMenuCaller(new FilterMenuCaller(R.string.hint_search_places));
        fragment.addMenuCaller(new CreateContentMenuCaller(1));
        // The mark-as-viewed caller gets "user" here and "subscribed" for tab 1, matching each
        // list.
        fragment.addMenuCaller(new MarkPlacesAsViewedMenuCaller("user"));
        fragment.setFilter("no_my_places_yet");
        fragment.setScreenName("Мои места. Мои");
        fragmentPagerAdapter.addFragment(fragment, 0);
        final LocationsListFragment fragment2 = LocationsListFragment.newInstance(UserProfileManager.getCurrentUser(), "subscribed");
        fragment2.setTitle(this.getString(R.string.tab_subscribed_places));
        fragment2.addMenuCaller(new FilterMenuCaller(R.string.hint_search_places));
        fragment2.addMenuCaller(new CreateContentMenuCaller(1));
        fragment2.addMenuCaller(new MarkPlacesAsViewedMenuCaller("subscribed"));
        fragment2.setFilter("no_subscribed_places_yet");
        fragment2.setScreenName("Мои места. Я слежу");
        fragmentPagerAdapter.addFragment(fragment2, 0);
    }

    @Override
    public final void onNotification(final Notification notification) {
        // The notification's name is not checked; any notification delivered here redraws the
        // badges.
        this.tabLayout.updateBadges();
    }
}
