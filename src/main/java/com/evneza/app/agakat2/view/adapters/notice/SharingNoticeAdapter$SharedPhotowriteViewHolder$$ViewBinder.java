/*
 * Adds the photowrite image to the base notice binding. bind runs the shared bindings, then looks
 * up the required image view and stores it in the holder's image field. createUnbinder returns
 * this file's unbinder, so the cast after super.bind succeeds. Its unbind sets image to null after
 * the shared fields are cleared.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evneza.app.agakat2.R;

public class SharingNoticeAdapter$SharedPhotowriteViewHolder$$ViewBinder<T extends SharingNoticeAdapter.SharedPhotowriteViewHolder> extends SharingNoticeAdapter$SharedInfoViewHolder$$ViewBinder<T> {
	@Override
	public Unbinder bind(final Finder finder, final T target, final Object source) {
		InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
		target.image = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.item_sharing_notice_photowrite_image, "field 'mPhotowriteImage'"), R.id.item_sharing_notice_photowrite_image, "field 'mPhotowriteImage'");
		return unbinder;
	}

	@Override
	protected InnerUnbinder<T> createUnbinder(final T target) {
		return new InnerUnbinder<>(target);
	}

	protected static class InnerUnbinder<T extends SharingNoticeAdapter.SharedPhotowriteViewHolder> extends SharingNoticeAdapter$SharedInfoViewHolder$$ViewBinder.InnerUnbinder<T> {
		protected InnerUnbinder(final T target) {
			super(target);
		}

		@Override
		protected void unbind(final T target) {
			super.unbind(target);
			target.image = null;
		}

	}
}
