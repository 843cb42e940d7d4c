package com.evneza.app.agakat2.fragments.notice;

import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.notice.BaseNoticeListAdapter;
import com.evneza.app.agakat2.view.adapters.notice.PhototreksNoticesAdapter;

public class PhototreksNoticesListFragment extends BaseNotificationsListFragment<BaseNoticeListAdapter> {

    public PhototreksNoticesListFragment() {
        dataType = 4256;
        getArguments().putInt("empty_feed_text", 2131231059);
        getArguments().putInt("empty_feed_icon", 2130838052);
    }

    @Override
    protected final void createAdapter() {
        setAdapter(new PhototreksNoticesAdapter(getActivity()));
    }

    @Override
    public final int getUnreadCount() {
        return UserProfileManager.getCurrentUser().getNotices().phototrek +
                UserProfileManager.getCurrentUser().getNotices().invitations +
                UserProfileManager.getCurrentUser().getNotices().thankyou;
    }
}
