/*
 * Adds the current user's avatar to the base notice binding and attaches a click handler to it.
 * Unlike the other subclass binders, its unbinder therefore keeps a view reference and has to
 * detach a listener. bind stores the looked-up view both in the holder as avatar2 and in
 * unbinder.avatarView, so unbind can still reach the view after the holder field is set to null.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;

public class SharingNoticeAdapter$SharedProfileViewHolder$$ViewBinder<T extends SharingNoticeAdapter.SharedProfileViewHolder> extends SharingNoticeAdapter$SharedInfoViewHolder$$ViewBinder<T> {
	@Override
	public Unbinder bind(final Finder finder, final T target, final Object source) {
		InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
		View view;
		view = (View) finder.findRequiredView(source, R.id.item_sharing_notice_profile_shared_user_avatar, "field 'mSharedUserAvatar' and method 'openOwnProfile'");
		target.avatar2 = (ImageView) finder.castView(view, R.id.item_sharing_notice_profile_shared_user_avatar, "field 'mSharedUserAvatar' and method 'openOwnProfile'");
		unbinder.avatarView = view;
		// The click opens the profile of the current user, read when the click happens, not the
		// profile of the notice author. The debouncing listener ignores rapid repeated clicks.
		view.setOnClickListener(new DebouncingOnClickListener() {
			@Override
			public final void doClick(final View v) {
				UiNavigator.showUserProfileWithRoot(UserProfileManager.getCurrentUser(), target, false);
			}
		});
		return unbinder;
	}

	@Override
	protected InnerUnbinder<T> createUnbinder(final T target) {
		return new InnerUnbinder<>(target);
	}

	protected static class InnerUnbinder<T extends SharingNoticeAdapter.SharedProfileViewHolder> extends SharingNoticeAdapter$SharedInfoViewHolder$$ViewBinder.InnerUnbinder<T> {
		View avatarView;

		protected InnerUnbinder(final T target) {
			super(target);
		}

		@Override
		protected void unbind(final T target) {
			super.unbind(target);
			target.avatar2 = null;
			// The listener holds the holder through the captured target, so it is removed here
			// along with the view reference.
			avatarView.setOnClickListener(null);
			avatarView = null;
		}

	}
}
