package com.evneza.app.agakat2.view.adapters.notice;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the item-level views of the comments holder by id. The three comment rows are not bound
 * here; bindCommentHolder binds them one by one.
 */
public class CommentsNoticeAdapter$ActionViewHolder$$ViewBinder<T extends CommentsNoticeAdapter.ActionViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    CommentsNoticeAdapter.ActionViewHolder holder = (CommentsNoticeAdapter.ActionViewHolder) target;
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    // The block and the video icon are kept as plain View; every other field goes through the
    // extra Finder.a step before its cast.
    holder.photowriteBlock = (View) finder.findRequiredView(source, 2131755574, "field 'mPhotowriteBlock'");
    holder.previewImage = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131755649, "field 'mPwPreview'"), 2131755649, "field 'mPwPreview'");
    holder.videoIcon = (View) finder.findRequiredView(source, 2131755221, "field 'mPhotowriteVideoIcon'");
    holder.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755651, "field 'mTitle'"), 2131755651, "field 'mTitle'");
    holder.descriptionView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755652, "field 'mDescription'"), 2131755652, "field 'mDescription'");
    holder.moreCommentsView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755580, "field 'mMoreComments'"), 2131755580, "field 'mMoreComments'");
    holder.favouriteBadge = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131755650, "field 'mFavouriteBadge'"), 2131755650, "field 'mFavouriteBadge'");
    // The returned unbinder only keeps a reference to the holder.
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
