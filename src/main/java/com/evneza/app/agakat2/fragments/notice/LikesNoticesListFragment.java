package com.evneza.app.agakat2.fragments.notice;

import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.notice.BaseNoticeListAdapter;
import com.evneza.app.agakat2.view.adapters.notice.LikesFavoritesNoticesAdapter;

public class LikesNoticesListFragment extends BaseNotificationsListFragment<BaseNoticeListAdapter> {

    public LikesNoticesListFragment() {
        dataType = 2564;

        getArguments().putInt("empty_feed_text", 2131231062);
        getArguments().putInt("empty_feed_icon", 2130838055);
    }

    @Override
    protected final void createAdapter() {
        setAdapter(new LikesFavoritesNoticesAdapter(getActivity(), DataStore.getNotifications().likesFeed, 2130837838, 0));
    }

    @Override
    public final int getUnreadCount() {
        return UserProfileManager.getCurrentUser().getNotices().likes +
                UserProfileManager.getCurrentUser().getNotices().likesPhototrek +
                UserProfileManager.getCurrentUser().getNotices().likesComment;
    }
}
