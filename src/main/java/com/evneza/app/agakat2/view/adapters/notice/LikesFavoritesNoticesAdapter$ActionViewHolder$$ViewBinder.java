/*
 * Connects the view fields of a likes or favourites notice row holder to the views of its inflated
 * layout, and returns an unbinder that releases them. bind looks up each required view by resource
 * id in source and casts it where the field has a narrower type than View. unbind clears all nine
 * fields and then its own holder reference, so it can be called only once.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import com.evneza.app.agakat2.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.widget.ShowMoreListView;

public class LikesFavoritesNoticesAdapter$ActionViewHolder$$ViewBinder<T extends LikesFavoritesNoticesAdapter.ActionViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    LikesFavoritesNoticesAdapter.ActionViewHolder holder = (LikesFavoritesNoticesAdapter.ActionViewHolder) target;
    // The unbinder is created first and keeps the holder; the nine fields set below are the ones
    // it clears.
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    holder.infoBlock = (View) finder.findRequiredView(source, R.id.notice_photowrite_block, "field 'mPwInfoBlock'");
    holder.imageBlock = (View) finder.findRequiredView(source, R.id.notice_image_block, "field 'mPwImageBlock'");
    holder.previewImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.notice_preview, "field 'mPwPreview'"), R.id.notice_preview, "field 'mPwPreview'");
    // The video_icon view is stored in the photowriteIcon field, which the adapter shows only for
    // video photowrites.
    holder.photowriteIcon = (View) finder.findRequiredView(source, R.id.video_icon, "field 'mPhotowriteViewIcon'");
    holder.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notice_title, "field 'mTitle'"), R.id.notice_title, "field 'mTitle'");
    holder.descriptionView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.notice_description, "field 'mDescription'"), R.id.notice_description, "field 'mDescription'");
    holder.actionImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.action_image, "field 'mActionImage'"), R.id.action_image, "field 'mActionImage'");
    // The avatar list must be the app's ShowMoreListView, because the cast here checks its type
    // and the holder later sets its show-more view and adapter.
    holder.avatarList = (ShowMoreListView) finder.castView((View) finder.findRequiredView(source, R.id.notice_avatar_list, "field 'mAvatarList'"), R.id.notice_avatar_list, "field 'mAvatarList'");
    // divider needs no cast because the field is a plain View.
    holder.divider = (View) finder.findRequiredView(source, R.id.divider, "field 'mDivider'");
    return unbinder;
  }

  /**
   * Simple convenience class that makes implementations of Unbinder easier.
   */
  protected static class InnerUnbinder<T extends LikesFavoritesNoticesAdapter.ActionViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is cleared at the end of the first call, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.infoBlock = null;
      target.imageBlock = null;
      target.previewImage = null;
      target.photowriteIcon = null;
      target.titleView = null;
      target.descriptionView = null;
      target.actionImage = null;
      target.avatarList = null;
      target.divider = null;
      target = null;
    }
  }
}
