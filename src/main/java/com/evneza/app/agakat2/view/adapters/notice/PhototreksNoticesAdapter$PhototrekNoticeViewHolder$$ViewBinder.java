package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.view.PhotowriteImageView;
import com.evneza.app.agakat2.widget.EllipsizingTextView;
import com.yalantis.ucrop.R;

public class PhototreksNoticesAdapter$PhototrekNoticeViewHolder$$ViewBinder<T extends PhototreksNoticesAdapter.PhototrekNoticeViewHolder> implements ViewBinder {
  @Override public final Unbinder bind(Finder finder, Object targetObject, Object source) {
    PhototreksNoticesAdapter.PhototrekNoticeViewHolder target = (PhototreksNoticesAdapter.PhototrekNoticeViewHolder) targetObject;
    InnerUnbinder<PhototreksNoticesAdapter.PhototrekNoticeViewHolder> unbinder = new InnerUnbinder<>(target);
    View view;
    view = (View) finder.a(source, 2131755302, "field 'mAvatar'");
    target.avatar = (ImageView) Finder.a(view);
    view = (View) finder.a(source, R.id.text, "field 'mNoticeText'");
    target.noticeText = (EllipsizingTextView) Finder.a(view);
    view = (View) finder.a(source, 2131755632, "field 'mPhotowriteIcon'");
    target.photowriteIcon = (ImageView) Finder.a(view);
    view = (View) finder.a(source, 2131755631, "field 'mPhotowritePreview'");
    target.photowritePreview = (PhotowriteImageView) Finder.a(view);
    target.photowriteVideoIcon = (View) finder.a(source, 2131755221, "field 'mPhotowriteVideoIcon'");
    target.additionControls = (View) finder.a(source, 2131755633, "field 'mAdditionControls'");
    view = (View) finder.a(source, 2131755634, "field 'mPositiveBtn'");
    target.positiveBtn = (TextView) Finder.a(view);
    view = (View) finder.a(source, 2131755635, "field 'mNegativeBtn'");
    target.negativeBtn = (TextView) Finder.a(view);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends PhototreksNoticesAdapter.PhototrekNoticeViewHolder> implements Unbinder {
    private T target;
    protected InnerUnbinder(T target) {
      this.target = target;
    }
  }
}
