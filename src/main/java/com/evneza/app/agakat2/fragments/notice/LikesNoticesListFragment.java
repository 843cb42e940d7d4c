package com.evneza.app.agakat2.fragments.notice;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.notice.BaseNoticeListAdapter;
import com.evneza.app.agakat2.view.adapters.notice.LikesFavoritesNoticesAdapter;

public class LikesNoticesListFragment extends BaseNotificationsListFragment<BaseNoticeListAdapter> {

    public LikesNoticesListFragment() {
        dataType = 2564;

        getArguments().putInt("empty_feed_text", R.string.stub_no_likes);
        getArguments().putInt("empty_feed_icon", R.drawable.empty_likes);
    }

    @Override
    protected final void createAdapter() {
        setAdapter(new LikesFavoritesNoticesAdapter(getActivity(), DataStore.getNotifications().likesFeed, R.drawable.notice_like_badge, 0));
    }

    @Override
    public final int getUnreadCount() {
        return UserProfileManager.getCurrentUser().getNotices().likes +
                UserProfileManager.getCurrentUser().getNotices().likesPhototrek +
                UserProfileManager.getCurrentUser().getNotices().likesComment;
    }
}
