/*
 * Wires the views of a feed card into the fields of a PhototrekViewHolder, and later clears them.
 * bind looks up each child of source by resource id and casts it where the field type needs more
 * than View. It stores each view on the holder and returns an InnerUnbinder that holds the same
 * holder. Calling unbind on that object nulls the same fields, so bind must run first and unbind
 * only once.
 */
package com.evneza.app.agakat2.view.adapters;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.view.UsersListPreview;

public class PhototreksFeedAdapter$PhototrekViewHolder$$ViewBinder<T extends PhototreksFeedAdapter.PhototrekViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    // target must be a PhototrekViewHolder; anything else fails with ClassCastException before any
    // field is set.
    PhototreksFeedAdapter.PhototrekViewHolder holder = (PhototreksFeedAdapter.PhototrekViewHolder) target;
    // The unbinder is created before the lookups but is only returned once every required view has
    // been found; if a lookup throws, the exception propagates and the holder may be left partly
    // filled.
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    // findRequiredView reports a missing id in source using the quoted description, and castView
    // reports a view of the wrong class the same way.
    holder.photowritesCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.photowritesCount, "field 'mPhotowritesCount'"), R.id.photowritesCount, "field 'mPhotowritesCount'");
    // Fields declared as plain View skip the castView step, since any view will fit.
    holder.subscriptionIcon = (View) finder.findRequiredView(source, R.id.subscriptionIcon, "field 'mSubscriptionIcon'");
    holder.unpublishedView = (View) finder.findRequiredView(source, R.id.unpublishedView, "field 'mUnpublishedView'");
    holder.trekTitle = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.phototrekTitle, "field 'mPhototrekTitle'"), R.id.phototrekTitle, "field 'mPhototrekTitle'");
    holder.pagerIndicators = (LinearLayout) finder.castView((View) finder.findRequiredView(source, R.id.pagerIndicators, "field 'mPagerIndicators'"), R.id.pagerIndicators, "field 'mPagerIndicators'");
    holder.previewPager = (ViewPager) finder.castView((View) finder.findRequiredView(source, R.id.previewPager, "field 'mPreviewPager'"), R.id.previewPager, "field 'mPreviewPager'");
    holder.likeImage = (View) finder.findRequiredView(source, R.id.likeImage, "field 'mLikeImage'");
    holder.authorAvatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.authorAvatar, "field 'mAuthorAvatar'"), R.id.authorAvatar, "field 'mAuthorAvatar'");
    holder.authorName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.authorName, "field 'mAuthorName'"), R.id.authorName, "field 'mAuthorName'");
    // The layout must supply a UsersListPreview at this id, not just any View, or the cast fails.
    holder.coauthorsList = (UsersListPreview) finder.castView((View) finder.findRequiredView(source, R.id.coauthorsList, "field 'mCoauthorsList'"), R.id.coauthorsList, "field 'mCoauthorsList'");
    holder.likesCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.likesCount, "field 'mLikesCount'"), R.id.likesCount, "field 'mLikesCount'");
    holder.commentsCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.commentsCount, "field 'mCommentsCount'"), R.id.commentsCount, "field 'mCommentsCount'");
    holder.favoritesCount = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.favoritesCount, "field 'mFavoritesCount'"), R.id.favoritesCount, "field 'mFavoritesCount'");
    holder.addPhotowritesButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.addPhotowritesButton, "field 'mAddPhotowritesButton'"), R.id.addPhotowritesButton, "field 'mAddPhotowritesButton'");

    return unbinder;
  }

  /**
   * Keeps the bound holder until unbind; target becomes null afterwards, and that null is how a
   * repeated call is detected.
   */
  protected static class InnerUnbinder<T extends PhototreksFeedAdapter.PhototrekViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Nulling every bound field lets the holder drop its references to the card's views after
      // unbinding.
      target.photowritesCount = null;
      target.subscriptionIcon = null;
      target.unpublishedView = null;
      target.trekTitle = null;
      target.pagerIndicators = null;
      target.previewPager = null;
      target.likeImage = null;
      target.authorAvatar = null;
      target.authorName = null;
      target.coauthorsList = null;
      target.likesCount = null;
      target.commentsCount = null;
      target.favoritesCount = null;
      target.addPhotowritesButton = null;
      // Clearing target marks this unbinder as spent.
      target = null;
    }

  }
}
