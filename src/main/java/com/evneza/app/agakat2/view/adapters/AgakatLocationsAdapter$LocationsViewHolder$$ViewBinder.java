package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.view.PhotowriteImageView;
import com.evneza.app.agakat2.view.RatioFrameLayout;
import com.evneza.app.agakat2.view.UsersListPreview;

/**
 * Assigns every holder field from the inflated item by resource id. The quoted names differ from
 * the field names and are passed only as descriptive text.
 */
public class AgakatLocationsAdapter$LocationsViewHolder$$ViewBinder<T extends AgakatLocationsAdapter.LocationsViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object targetObject, Object source) {
    AgakatLocationsAdapter.LocationsViewHolder target = (AgakatLocationsAdapter.LocationsViewHolder) targetObject;
    InnerUnbinder<AgakatLocationsAdapter.LocationsViewHolder> unbinder = new InnerUnbinder<>(target);
    target.newPlaceIndicator = (View) finder.findRequiredView(source, 2131755569, "field 'mNewPlaceIndicator'");
    target.caption = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755553, "field 'mCaption'"), 2131755553, "field 'mCaption'");
    target.newPhotosCounter = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755552, "field 'mNewPhotowritesCounter'"), 2131755552, "field 'mNewPhotowritesCounter'");
    target.mapPreview = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131755514, "field 'mMapPreview'"), 2131755514, "field 'mMapPreview'");
    target.distance = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755508, "field 'mDistance'"), 2131755508, "field 'mDistance'");
    target.locationDirection = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131755551, "field 'mLocationDirection'"), 2131755551, "field 'mLocationDirection'");
    target.placePreviewBlock = (View) finder.findRequiredView(source, 2131755554, "field 'mPlacePreviewBlock'");
    target.showAllPhotowrites = (View) finder.findRequiredView(source, 2131755536, "field 'mShowAllPhotowrites'");
    target.photowritesCounter = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755567, "field 'mPhotowritesCounter'"), 2131755567, "field 'mPhotowritesCounter'");
    target.authorAvatar = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131755223, "field 'mAuthorAvatar'"), 2131755223, "field 'mAuthorAvatar'");
    target.authorUsername = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755012, "field 'mAuthorUsername'"), 2131755012, "field 'mAuthorUsername'");
    target.photowritersList = (UsersListPreview) finder.castView((View) finder.findRequiredView(source, 2131755568, "field 'mPhotowritersList'"), 2131755568, "field 'mPhotowritersList'");
    target.subscribeButton = (View) finder.findRequiredView(source, 2131755483, "field 'mSubscribeButton'");
    // Array order sets the slot index used by bindPreview. For each cell the ids go container,
    // preview, video icon. For example, slot 0 is 2131755555, 2131755556 and 2131755557.
    target.previews = Utils.listOf(new PhotowriteImageView[]{
        (PhotowriteImageView) finder.findRequiredView(source, 2131755556, "field 'mPreviews'"), 
        (PhotowriteImageView) finder.findRequiredView(source, 2131755559, "field 'mPreviews'"), 
        (PhotowriteImageView) finder.findRequiredView(source, 2131755562, "field 'mPreviews'"), 
        (PhotowriteImageView) finder.findRequiredView(source, 2131755565, "field 'mPreviews'")
    });
    // Must list the same cells in the same order as previews, because previewContainers.get(i) is
    // paired with previews.get(i).
    target.previewContainers = Utils.listOf(new RatioFrameLayout[]{
        (RatioFrameLayout) finder.findRequiredView(source, 2131755555, "field 'mPlacePreviewContainers'"), 
        (RatioFrameLayout) finder.findRequiredView(source, 2131755558, "field 'mPlacePreviewContainers'"), 
        (RatioFrameLayout) finder.findRequiredView(source, 2131755561, "field 'mPlacePreviewContainers'"), 
        (RatioFrameLayout) finder.findRequiredView(source, 2131755564, "field 'mPlacePreviewContainers'")
    });
    // The last entry is the icon that bindPreview hides when the show-all block is visible, so it
    // must stay the final element.
    target.previewVideoIcons = Utils.listOf(new View[]{
        (View) finder.findRequiredView(source, 2131755557, "field 'mPlacePreviewVideoIcons'"), 
        (View) finder.findRequiredView(source, 2131755560, "field 'mPlacePreviewVideoIcons'"), 
        (View) finder.findRequiredView(source, 2131755563, "field 'mPlacePreviewVideoIcons'"), 
        (View) finder.findRequiredView(source, 2131755566, "field 'mPlacePreviewVideoIcons'")
    });
    return unbinder;
  }

  /**
   * Holds only the bound target.
   */
  protected static class InnerUnbinder<T extends AgakatLocationsAdapter.LocationsViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.newPlaceIndicator = null;
      target.caption = null;
      target.newPhotosCounter = null;
      target.mapPreview = null;
      target.distance = null;
      target.locationDirection = null;
      target.placePreviewBlock = null;
      target.showAllPhotowrites = null;
      target.photowritesCounter = null;
      target.authorAvatar = null;
      target.authorUsername = null;
      target.photowritersList = null;
      target.subscribeButton = null;
      target.previews = null;
      target.previewContainers = null;
      target.previewVideoIcons = null;
      target = null;
    }
  }
}
