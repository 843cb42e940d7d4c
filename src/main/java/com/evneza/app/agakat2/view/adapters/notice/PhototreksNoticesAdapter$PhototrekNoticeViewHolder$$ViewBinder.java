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
    InnerUnbinder<PhototreksNoticesAdapter.PhototrekNoticeViewHolder> unbinder = new InnerUnbinder<>(target);
    View view;
    view = (View) finder.findRequiredView(source, 2131755302, "field 'mAvatar'");
    target.avatar = (ImageView) finder.castView(view, 2131755302, "field 'mAvatar'");
    view = (View) finder.findRequiredView(source, R.id.text, "field 'mNoticeText'");
    target.noticeText = (EllipsizingTextView) finder.castView(view, R.id.text, "field 'mNoticeText'");
    view = (View) finder.findRequiredView(source, 2131755632, "field 'mPhotowriteIcon'");
    target.photowriteIcon = (ImageView) finder.castView(view, 2131755632, "field 'mPhotowriteIcon'");
    view = (View) finder.findRequiredView(source, 2131755631, "field 'mPhotowritePreview'");
    target.photowritePreview = (PhotowriteImageView) finder.castView(view, 2131755631, "field 'mPhotowritePreview'");
    target.photowriteVideoIcon = (View) finder.findRequiredView(source, 2131755221, "field 'mPhotowriteVideoIcon'");
    target.additionControls = (View) finder.findRequiredView(source, 2131755633, "field 'mAdditionControls'");
    view = (View) finder.findRequiredView(source, 2131755634, "field 'mPositiveBtn'");
    target.positiveBtn = (TextView) finder.castView(view, 2131755634, "field 'mPositiveBtn'");
    view = (View) finder.findRequiredView(source, 2131755635, "field 'mNegativeBtn'");
    target.negativeBtn = (TextView) finder.castView(view, 2131755635, "field 'mNegativeBtn'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends PhototreksNoticesAdapter.PhototrekNoticeViewHolder> implements Unbinder {
    private T target;
    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatar = null;
      target.noticeText = null;
      target.photowriteIcon = null;
      target.photowritePreview = null;
      target.photowriteVideoIcon = null;
      target.additionControls = null;
      target.positiveBtn = null;
      target.negativeBtn = null;
      target = null;
    }
  }
}
