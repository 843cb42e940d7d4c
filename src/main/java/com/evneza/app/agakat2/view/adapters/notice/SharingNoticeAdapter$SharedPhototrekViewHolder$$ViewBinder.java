/*
 * Extends the base notice binding for the phototrek holder. After the shared fields are bound,
 * bind also looks up the preview container and four preview image views, and stores the images as
 * a list. This class overrides createUnbinder, which super.bind calls, so the cast of super.bind's
 * result holds. Its unbinder clears the two phototrek fields after the shared ones.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.evneza.app.agakat2.R;

public class SharingNoticeAdapter$SharedPhototrekViewHolder$$ViewBinder<T extends SharingNoticeAdapter.SharedPhototrekViewHolder> extends SharingNoticeAdapter$SharedInfoViewHolder$$ViewBinder<T> {
	@Override
	public Unbinder bind(final Finder finder, final T target, final Object source) {
		InnerUnbinder<T> unbinder = (InnerUnbinder<T>) super.bind(finder, target, source);
		target.previewContainer = (View) finder.findRequiredView(source, R.id.item_sharing_notice_phototrek_preview_container, "field 'mPhototrekPreviews'");
		// The list runs from preview0 to preview3, so list index i is the slot that
		// SharedPhototrekViewHolder fills with the i-th of the last photos.
		target.previews = Utils.listOf(new ImageView[]{
				(ImageView) finder.findRequiredView(source, R.id.item_sharing_notice_phototrek_preview0, "field 'mPhototrekPreview'"),
				(ImageView) finder.findRequiredView(source, R.id.item_sharing_notice_phototrek_preview1, "field 'mPhototrekPreview'"),
				(ImageView) finder.findRequiredView(source, R.id.item_sharing_notice_phototrek_preview2, "field 'mPhototrekPreview'"),
				(ImageView) finder.findRequiredView(source, R.id.item_sharing_notice_phototrek_preview3, "field 'mPhototrekPreview'")});
		return unbinder;
	}

	@Override
	protected InnerUnbinder<T> createUnbinder(final T target) {
		return new InnerUnbinder<>(target);
	}

	protected static class InnerUnbinder<T extends SharingNoticeAdapter.SharedPhototrekViewHolder> extends SharingNoticeAdapter$SharedInfoViewHolder$$ViewBinder.InnerUnbinder<T> {
		protected InnerUnbinder(final T target) {
			super(target);
		}

		@Override
		protected void unbind(final T target) {
			// The shared fields are cleared first through super, and then the fields bound only by
			// this class.
			super.unbind(target);
			target.previewContainer = null;
			target.previews = null;
		}

	}
}
