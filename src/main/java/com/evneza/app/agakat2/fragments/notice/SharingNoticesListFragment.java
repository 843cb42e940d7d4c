package com.evneza.app.agakat2.fragments.notice;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.notice.BaseNoticeListAdapter;
import com.evneza.app.agakat2.view.adapters.notice.SharingNoticeAdapter;

public class SharingNoticesListFragment extends BaseNotificationsListFragment<BaseNoticeListAdapter> {

    public SharingNoticesListFragment() {
        dataType = 376832;
        getArguments().putInt("empty_feed_text", R.string.stub_no_sharing);
        getArguments().putInt("empty_feed_icon", R.drawable.empty_sharing);
    }

    @Override
    protected final void createAdapter() {
        setAdapter(new SharingNoticeAdapter(getContext()));
    }

    @Override
    public final int getUnreadCount() {
        final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();

        return (currentUser != null) ? ((currentUser.getNotices().share_photo + currentUser.getNotices().share_phototrek + currentUser.getNotices().share_profile) + currentUser.getNotices().share_place) : 0;
    }
}
