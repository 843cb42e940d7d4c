package com.evneza.app.agakat2.fragments.notice;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.notice.BaseNoticeListAdapter;
import com.evneza.app.agakat2.view.adapters.notice.PhototreksNoticesAdapter;

public class PhototreksNoticesListFragment extends BaseNotificationsListFragment<BaseNoticeListAdapter> {

    public PhototreksNoticesListFragment() {
        dataType = 4256;
        getArguments().putInt("empty_feed_text", R.string.stub_no_phototrek_notices);
        getArguments().putInt("empty_feed_icon", R.drawable.empty_phototreks);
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
