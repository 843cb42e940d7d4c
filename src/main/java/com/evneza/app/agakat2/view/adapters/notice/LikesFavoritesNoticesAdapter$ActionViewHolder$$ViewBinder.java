package com.evneza.app.agakat2.view.adapters.notice;

import com.evneza.app.agakat2.R;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.widget.ShowMoreListView;

/**
 * Binds the views of the likes and favourites item. infoBlock, previewImage, titleView,
 * descriptionView and divider use the same ids as fields in the comments layout binders.
 */
public class LikesFavoritesNoticesAdapter$ActionViewHolder$$ViewBinder<T extends LikesFavoritesNoticesAdapter.ActionViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    LikesFavoritesNoticesAdapter.ActionViewHolder holder = (LikesFavoritesNoticesAdapter.ActionViewHolder) target;
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    holder.infoBlock = (View) finder.findRequiredView(source, 2131755574, "field 'mPwInfoBlock'");
    holder.imageBlock = (View) finder.findRequiredView(source, 2131755630, "field 'mPwImageBlock'");
    holder.previewImage = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131755649, "field 'mPwPreview'"), 2131755649, "field 'mPwPreview'");
    // Kept as plain View, so any view type with this id is accepted.
    holder.photowriteIcon = (View) finder.findRequiredView(source, 2131755221, "field 'mPhotowriteViewIcon'");
    holder.titleView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755651, "field 'mTitle'"), 2131755651, "field 'mTitle'");
    holder.descriptionView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755652, "field 'mDescription'"), 2131755652, "field 'mDescription'");
    // This id is read from the design support library's R class, not the app's.
    holder.actionImage = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.action_image, "field 'mActionImage'"), R.id.action_image, "field 'mActionImage'");
    holder.avatarList = (ShowMoreListView) finder.castView((View) finder.findRequiredView(source, 2131755576, "field 'mAvatarList'"), 2131755576, "field 'mAvatarList'");
    holder.divider = (View) finder.findRequiredView(source, 2131755278, "field 'mDivider'");
    // The returned unbinder only keeps a reference to the holder.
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
