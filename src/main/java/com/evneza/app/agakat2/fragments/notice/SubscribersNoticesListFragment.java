package com.evneza.app.agakat2.fragments.notice;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.notice.BaseNoticeListAdapter;
import com.evneza.app.agakat2.view.adapters.notice.SubscribersNoticesAdapter;

public class SubscribersNoticesListFragment extends BaseNotificationsListFragment<BaseNoticeListAdapter> {

    public SubscribersNoticesListFragment() {
        dataType = 16;
        getArguments().putInt("empty_feed_text", R.string.stub_no_subscribers);
        getArguments().putInt("empty_feed_icon", R.drawable.empty_subscribers);
    }

    @Override
    protected final void createAdapter() {
        setAdapter(new SubscribersNoticesAdapter(getActivity()));
    }

    @Override
    public final int getUnreadCount() {
        return UserProfileManager.getCurrentUser().getNotices().subscribes;
    }
}
