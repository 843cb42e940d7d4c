/*
 * Adds the place-info container to the base notice binding and stores it in placeImageView, which
 * the place holder uses as its click target. createUnbinder is overridden so that super.bind hands
 * back this unbinder, and its unbind clears placeImageView after the shared fields.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.evneza.app.agakat2.R;

public class SharingNoticeAdapter$SharedPlaceViewHolder$$ViewBinder<T extends SharingNoticeAdapter.SharedPlaceViewHolder> extends SharingNoticeAdapter$SharedInfoViewHolder$$ViewBinder<T> {
	@Override
	public Unbinder bind(final Finder finder, final T target, final Object source) {
		InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
		// The id bound here is the place info container, so the field is typed as a plain View
		// rather than an ImageView.
		target.placeImageView = (View) finder.findRequiredView(source, R.id.item_sharing_notice_place_place_info_container, "field 'mPlaceImageView'");
		return unbinder;
	}

	@Override
	protected InnerUnbinder<T> createUnbinder(final T target) {
		return new InnerUnbinder<>(target);
	}

	protected static class InnerUnbinder<T extends SharingNoticeAdapter.SharedPlaceViewHolder> extends SharingNoticeAdapter$SharedInfoViewHolder$$ViewBinder.InnerUnbinder<T> {
		protected InnerUnbinder(final T target) {
			super(target);
		}

		@Override
		protected void unbind(final T target) {
			super.unbind(target);
			target.placeImageView = null;
		}

	}
}
