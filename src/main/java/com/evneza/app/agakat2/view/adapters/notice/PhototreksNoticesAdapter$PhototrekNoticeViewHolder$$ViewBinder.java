/*
 * Fills the eight view fields of a phototrek notice holder from a row view through a ButterKnife
 * Finder and returns an Unbinder that later clears the same fields. Every lookup is required, so a
 * missing id or a view of the wrong type stops binding at once instead of leaving a null field.
 * The returned unbinder can run only once.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.view.PhotowriteImageView;
import com.evneza.app.agakat2.widget.EllipsizingTextView;
import com.evneza.app.agakat2.R;

public class PhototreksNoticesAdapter$PhototrekNoticeViewHolder$$ViewBinder<T extends PhototreksNoticesAdapter.PhototrekNoticeViewHolder> implements ViewBinder {
  @Override public final Unbinder bind(Finder finder, Object targetObject, Object source) {
    PhototreksNoticesAdapter.PhototrekNoticeViewHolder target = (PhototreksNoticesAdapter.PhototrekNoticeViewHolder) targetObject;
    // The unbinder keeps the holder so that unbind can later null exactly the fields assigned
    // below.
    InnerUnbinder<PhototreksNoticesAdapter.PhototrekNoticeViewHolder> unbinder = new InnerUnbinder<>(target);
    View view;
    // Fields that need a view subclass are found first and then passed through castView, so a type
    // mismatch is reported with the quoted description. The two plain View fields further down
    // skip the cast.
    view = (View) finder.findRequiredView(source, R.id.user_avatar, "field 'mAvatar'");
    target.avatar = (ImageView) finder.castView(view, R.id.user_avatar, "field 'mAvatar'");
    view = (View) finder.findRequiredView(source, R.id.text, "field 'mNoticeText'");
    target.noticeText = (EllipsizingTextView) finder.castView(view, R.id.text, "field 'mNoticeText'");
    view = (View) finder.findRequiredView(source, R.id.notice_photowrite_icon, "field 'mPhotowriteIcon'");
    target.photowriteIcon = (ImageView) finder.castView(view, R.id.notice_photowrite_icon, "field 'mPhotowriteIcon'");
    view = (View) finder.findRequiredView(source, R.id.notice_preview_image, "field 'mPhotowritePreview'");
    target.photowritePreview = (PhotowriteImageView) finder.castView(view, R.id.notice_preview_image, "field 'mPhotowritePreview'");
    target.photowriteVideoIcon = (View) finder.findRequiredView(source, R.id.video_icon, "field 'mPhotowriteVideoIcon'");
    target.additionControls = (View) finder.findRequiredView(source, R.id.notice_addition_controls, "field 'mAdditionControls'");
    view = (View) finder.findRequiredView(source, R.id.notice_positive_button, "field 'mPositiveBtn'");
    target.positiveBtn = (TextView) finder.castView(view, R.id.notice_positive_button, "field 'mPositiveBtn'");
    view = (View) finder.findRequiredView(source, R.id.notice_negative_button, "field 'mNegativeBtn'");
    target.negativeBtn = (TextView) finder.castView(view, R.id.notice_negative_button, "field 'mNegativeBtn'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends PhototreksNoticesAdapter.PhototrekNoticeViewHolder> implements Unbinder {
    private T target;
    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second call throws, because the first call dropped the target.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatar = null;
      target.noticeText = null;
      target.photowriteIcon = null;
      target.photowritePreview = null;
      target.photowriteVideoIcon = null;
      target.additionControls = null;
      target.positiveBtn = null;
      target.negativeBtn = null;
      // Dropping the target marks the bindings as cleared and releases the holder.
      target = null;
    }
  }
}
