/*
 * Connects the view fields of a comment notice row holder to the views of its inflated layout, and
 * lets them be released again. bind looks up each required view by resource id in source, casts it
 * to the field's type and stores it on the holder. It returns an unbinder that keeps the same
 * holder; calling unbind on it clears every field that bind set.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class CommentsNoticeAdapter$ActionViewHolder$$ViewBinder<T extends CommentsNoticeAdapter.ActionViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    CommentsNoticeAdapter.ActionViewHolder holder = (CommentsNoticeAdapter.ActionViewHolder) target;
    // The unbinder is created before any lookup and holds the holder until unbind runs; the fields
    // it clears are the same seven assigned below.
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    holder.photowriteBlock = (View) finder.findRequiredView(source, R.id.notice_photowrite_block, "field 'mPhotowriteBlock'");
    // findRequiredView finds the view in source, and castView checks it against the field's type;
    // the quoted text names the field in any error either one reports.
    holder.previewImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.notice_preview, "field 'mPwPreview'"), R.id.notice_preview, "field 'mPwPreview'");
    holder.videoIcon = (View) finder.findRequiredView(source, R.id.video_icon, "field 'mPhotowriteVideoIcon'");
    holder.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notice_title, "field 'mTitle'"), R.id.notice_title, "field 'mTitle'");
    holder.descriptionView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notice_description, "field 'mDescription'"), R.id.notice_description, "field 'mDescription'");
    holder.moreCommentsView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notice_more_comments, "field 'mMoreComments'"), R.id.notice_more_comments, "field 'mMoreComments'");
    holder.favouriteBadge = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.notice_favourite_badge, "field 'mFavouriteBadge'"), R.id.notice_favourite_badge, "field 'mFavouriteBadge'");
    return unbinder;
  }

  /**
   * Simple convenience class that makes implementations of Unbinder easier.
   */
  protected static class InnerUnbinder<T extends CommentsNoticeAdapter.ActionViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind sets target to null as its last step, so a second call reaches this check and
      // throws; each unbinder works only once.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.photowriteBlock = null;
      target.previewImage = null;
      target.videoIcon = null;
      target.titleView = null;
      target.descriptionView = null;
      target.moreCommentsView = null;
      target.favouriteBadge = null;
      target = null;
    }
  }
}
