/*
 * Notice tab for comments on photos and phototreks, with fast-reply handling. When the adapter
 * reports a reply tap, the fragment remembers the target photowrite or phototrek, its parent
 * comment and the tapped view, then opens a context menu on that view. Picking the open action
 * navigates to the target and clears the selection.
 */
package com.evneza.app.agakat2.fragments.notice;

import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.notice.CommentsNoticeAdapter;

public class CommentsNoticesListFragment extends BaseNotificationsListFragment<CommentsNoticeAdapter>
        implements CommentsNoticeAdapter.FastCommentReplyListener {
    private Photowrite selectedPhotowrite;
    private Phototrek selectedPhototrek;
    private Comment selectedComment;
    private View selectedView;

    public CommentsNoticesListFragment() {
        // comments on photos and comments on phototreks
        dataType = 0x2 | 0x100;
        // getArguments() is non-null here because the base constructor has already reset the
        // arguments; showEmptyState reads these two keys.
        getArguments().putInt("empty_feed_text", R.string.stub_no_notification_comments);
        getArguments().putInt("empty_feed_icon", R.drawable.icon_comment_fat_big);
    }

    @Override
    protected final void createAdapter() {
        setAdapter(new CommentsNoticeAdapter(getActivity(), this));
    }

    @Override
    public final int getUnreadCount() {
        // Matches the two dataType bits set above, which scheduleRefresh maps to comments and
        // commentsPhototrek.
        return UserProfileManager.getCurrentUser().getNotices().comments + UserProfileManager.getCurrentUser().getNotices().commentsPhototrek;
    }

    @Override
    public final void onReplyToWrite(final Photowrite photowrite, final Comment parentComment, View view) {
        selectedPhotowrite = photowrite;
        // Only one of the photowrite and phototrek is kept non-null, and onContextItemSelected
        // uses that to choose where to navigate.
        selectedPhototrek = null;
        selectedComment = parentComment;
        selectedView = view;
        registerForContextMenu(selectedView);
        getActivity().openContextMenu(selectedView);
    }

    @Override
    public final void onReplyToTrek(final Phototrek phototrek, final Comment parentComment, View view) {
        selectedPhotowrite = null;
        selectedPhototrek = phototrek;
        selectedComment = parentComment;
        selectedView = view;
        registerForContextMenu(selectedView);
        getActivity().openContextMenu(selectedView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        MenuInflater inflater = new MenuInflater(getContext());
        inflater.inflate(R.menu.forecolor_fast_reply, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Only the open action unregisters and clears the selection; any other item goes to the
        // superclass and leaves the selection as it is.
        if (R.id.action_open == item.getItemId()) {
            if (selectedPhotowrite != null) {
                UiNavigator.showPhotowrite(selectedPhotowrite, null);
            } else if (selectedPhototrek != null) {
                UiNavigator.showPhototrekCommentsWith(selectedPhototrek, selectedComment, true, null);
            }

            // Unregistered and cleared so the next reply tap starts from a fresh selection and the
            // view no longer opens this menu.
            unregisterForContextMenu(selectedView);
            selectedPhotowrite = null;
            selectedPhototrek = null;
            selectedComment = null;
            selectedView = null;

            return true;
        }

        return super.onContextItemSelected(item);
    }
}
