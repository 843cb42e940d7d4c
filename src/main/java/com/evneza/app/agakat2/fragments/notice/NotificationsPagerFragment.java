package com.evneza.app.agakat2.fragments.notice;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.AgakatBasePagerFragment;
import com.evneza.app.agakat2.services.push.GcmBroadcastReceiver;
import com.evneza.app.agakat2.view.adapters.notice.BaseNoticeListAdapter;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class NotificationsPagerFragment extends AgakatBasePagerFragment implements FeedActivity.Resettable, NotificationListener {

    public NotificationsPagerFragment() {
        setToolbarColorDefault();
    }

    public static NotificationsPagerFragment newInstance(final int defaultPage) {
        final NotificationsPagerFragment fragment = new NotificationsPagerFragment();
        fragment.getArguments().putInt("default_page", defaultPage);
        return fragment;
    }

    @Override
    protected final FragmentPagerAdapter createPagerAdapter() {
        return new FragmentPagerAdapter(getContext(), getChildFragmentManager()) {
            @Override
            public final int getBadgeCount(final int position) {
                return ((BaseNotificationsFragment) getItem(position)).getUnreadCount();
            }
        };
    }

    @Override
    protected final void onAdapterCreated(final FragmentPagerAdapter pagerAdapter) {
        super.onAdapterCreated(pagerAdapter);
        AgakatBaseFragment fragment;

        fragment = new LikesNoticesListFragment();
        fragment.setScreenName("Центр уведомлений. Лайки");
        pagerAdapter.addFragment(fragment, R.drawable.tab_notice_likes);

        fragment = new CommentsNoticesListFragment();
        fragment.setScreenName("Центр уведомлений. Комментарии");
        pagerAdapter.addFragment(fragment, R.drawable.tab_notice_comments);

        fragment = new FavouritesNoticesListFragment();
        fragment.setScreenName("Центр уведомлений. Избранное");
        pagerAdapter.addFragment(fragment, R.drawable.tab_notice_favourites);

        fragment = new SubscribersNoticesListFragment();
        fragment.setScreenName("Центр уведомлений. Читатели");
        pagerAdapter.addFragment(fragment, R.drawable.tab_notice_subscribers);

        fragment = new PhototreksNoticesListFragment();
        fragment.setScreenName("Центр уведомлений. Фототреки");
        pagerAdapter.addFragment(fragment, R.drawable.tab_notice_phototreks);

        fragment = new SharingNoticesListFragment();
        fragment.setScreenName("Центр уведомлений. Другое");
        pagerAdapter.addFragment(fragment, R.drawable.tab_notice_sharing);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Dismiss the push notifications that are already shown
        final NotificationManager notificationManager = (NotificationManager) getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
        notificationManager.cancel(2);
        notificationManager.cancel(3);
        notificationManager.cancel(4);
        notificationManager.cancel(5);
        notificationManager.cancel(7);
        notificationManager.cancel(8);
        notificationManager.cancel(9);
        notificationManager.cancel(10);
        notificationManager.cancel(11);
        notificationManager.cancel(12);
        notificationManager.cancel(13);
        notificationManager.cancel(14);
        notificationManager.cancel(15);
        notificationManager.cancel(16);
        notificationManager.cancel(17);
        notificationManager.cancel(18);

        GcmBroadcastReceiver.setSilenceTimer(getActivity(), 0L);

        NotificationCenter.addObserver(this, "ntf_user_profile_updated");
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.removeObserver(this);
    }

    @Override
    public void onDestroy() {
        if (pagerAdapter != null) {
            final Fragment currentTab = pagerAdapter.getItem(getCurrentPage());
            if (currentTab instanceof BaseNotificationsListFragment) {
                final BaseNoticeListAdapter adapter = ((BaseNotificationsListFragment) currentTab).getAdapter();
                if (adapter != null) adapter.reload();
            }
        }
        super.onDestroy();
    }

    @Override
    public final void onPageSelected(final int pos) {
        super.onPageSelected(pos);
        refreshPage(pos);
    }

    public final void refreshPage(final int pos) {
        if (pos >= 0 && pos < pagerAdapter.fragments.size()) {
            final Fragment fragment = pagerAdapter.getItem(pos);
            if (fragment instanceof BaseNotificationsListFragment<?>)
                ((BaseNotificationsListFragment<?>) fragment).scheduleRefresh(false);
        }
    }

    @Override
    public final void onNotification(final Notification ntf) {
        tabLayout.updateBadges();
    }

    @Override
    public final void reset() {
        if (viewPager != null) {
            final int currentPage = viewPager.getCurrentItem();
            if (pagerAdapter != null && currentPage >= 0 && currentPage < pagerAdapter.fragments.size()) {
                final Fragment fragment = pagerAdapter.getItem(currentPage);
                if (fragment instanceof FeedActivity.Resettable) {
                    ((FeedActivity.Resettable) fragment).reset();
                }
            }
        }
    }

    @Override
    public final boolean canReset() {
        if (viewPager != null) {
            final int currentPage = viewPager.getCurrentItem();
            if (pagerAdapter != null && currentPage >= 0 && currentPage < pagerAdapter.fragments.size()) {
                final Fragment fragment = pagerAdapter.getItem(currentPage);
                if (fragment instanceof FeedActivity.Resettable) {
                    return ((FeedActivity.Resettable) fragment).canReset();
                }
            }
        }
        return false;
    }
}
