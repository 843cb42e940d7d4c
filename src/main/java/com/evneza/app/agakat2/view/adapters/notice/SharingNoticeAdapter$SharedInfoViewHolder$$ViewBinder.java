/*
 * Binds the views that every sharing notice holder shares. bind looks up the author avatar, the
 * sharing text and the new-event indicator as required views, and the video icon as an optional
 * one, then stores each in the holder's fields. It returns an unbinder that later sets those same
 * fields to null. Subclass binders call super.bind first and reuse the unbinder it returns, so
 * createUnbinder is the hook they override to supply their own unbinder type.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

public class SharingNoticeAdapter$SharedInfoViewHolder$$ViewBinder<T extends SharingNoticeAdapter.SharedInfoViewHolder> implements ViewBinder<T> {
	@Override
	public Unbinder bind(final Finder finder, final T target, final Object source) {
		InnerUnbinder<T> unbinder = createUnbinder(target);
		target.avatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.item_sharing_notice_author_avatar, "field 'mAuthorAvatar'"), R.id.item_sharing_notice_author_avatar, "field 'mAuthorAvatar'");
		target.sharingText = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.item_sharing_notice_sharing_text, "field 'mSharingText'"), R.id.item_sharing_notice_sharing_text, "field 'mSharingText'");
		target.newEventIndicator = (View) finder.findRequiredView(source, R.id.item_sharing_notice_new_indicator, "field 'mNewEventIndicator'");
		// The video icon lookup is optional, so videoIndicator stays null in layouts without that
		// id, and any code that reads it must check for null.
		target.videoIndicator = (View) finder.findOptionalView(source, R.id.video_icon, "field 'mVideoIndicator'");
		return unbinder;
	}

	protected InnerUnbinder<T> createUnbinder(final T target) {
		return new InnerUnbinder<>(target);
	}

	protected static class InnerUnbinder<T extends SharingNoticeAdapter.SharedInfoViewHolder> implements Unbinder {
		private T target;

		protected InnerUnbinder(final T target) {
			this.target = target;
		}

		@Override
		public final void unbind() {
			// unbind works only once: target is cleared after the first call, so a second call
			// lands here and throws.
			if (target == null) throw new IllegalStateException("Bindings already cleared.");
			unbind(target);
			target = null;
		}

		protected void unbind(final T target) {
			target.avatar = null;
			target.sharingText = null;
			target.newEventIndicator = null;
			target.videoIndicator = null;
		}

	}
}
