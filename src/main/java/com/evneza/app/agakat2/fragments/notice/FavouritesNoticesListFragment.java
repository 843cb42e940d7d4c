package com.evneza.app.agakat2.fragments.notice;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.notice.BaseNoticeListAdapter;
import com.evneza.app.agakat2.view.adapters.notice.LikesFavoritesNoticesAdapter;

public class FavouritesNoticesListFragment extends BaseNotificationsListFragment<BaseNoticeListAdapter> {

    public FavouritesNoticesListFragment() {
        dataType = 1032;
        getArguments().putInt("empty_feed_text", R.string.stub_no_favourites);
        getArguments().putInt("empty_feed_icon", R.drawable.empty_favourites);
    }

    @Override
    protected final void createAdapter() {
        setAdapter(new LikesFavoritesNoticesAdapter(getActivity(), DataStore.getNotifications().favoritesFeed, R.drawable.notice_favourite_badge, 1));
    }

    @Override
    public final int getUnreadCount() {
        return UserProfileManager.getCurrentUser().getNotices().favorites +
                UserProfileManager.getCurrentUser().getNotices().favoritesPhototrek;
    }
}
