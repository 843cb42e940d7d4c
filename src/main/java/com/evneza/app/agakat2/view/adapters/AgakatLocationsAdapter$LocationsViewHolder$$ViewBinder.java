/*
 * Fills the view fields of a LocationsViewHolder by resource id and returns an unbinder that
 * clears them again. bind looks up each required view in source through the Finder, casts it to
 * the field's type and groups the four preview cells into three parallel lists. The unbinder keeps
 * the holder until unbind sets every bound field, and its own reference, to null.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.view.PhotowriteImageView;
import com.evneza.app.agakat2.view.RatioFrameLayout;
import com.evneza.app.agakat2.view.UsersListPreview;

public class AgakatLocationsAdapter$LocationsViewHolder$$ViewBinder<T extends AgakatLocationsAdapter.LocationsViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object targetObject, Object source) {
    // targetObject must be a LocationsViewHolder; the cast fails on any other object.
    AgakatLocationsAdapter.LocationsViewHolder target = (AgakatLocationsAdapter.LocationsViewHolder) targetObject;
    // Created before the lookups; it only holds the target, so the order of the bindings below
    // doesn't affect it.
    InnerUnbinder<AgakatLocationsAdapter.LocationsViewHolder> unbinder = new InnerUnbinder<>(target);
    // findRequiredView fails when the id is missing from source, and the quoted text names the
    // field in that error. Fields of plain View type need no castView step.
    target.newPlaceIndicator = (View) finder.findRequiredView(source, R.id.new_place_indicator, "field 'mNewPlaceIndicator'");
    // castView adds a checked cast and reports the id and field name when the found view has
    // another type.
    target.caption = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.place_caption, "field 'mCaption'"), R.id.place_caption, "field 'mCaption'");
    target.newPhotosCounter = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.new_photos_counter, "field 'mNewPhotowritesCounter'"), R.id.new_photos_counter, "field 'mNewPhotowritesCounter'");
    target.mapPreview = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.map_preview, "field 'mMapPreview'"), R.id.map_preview, "field 'mMapPreview'");
    target.distance = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.distance, "field 'mDistance'"), R.id.distance, "field 'mDistance'");
    target.locationDirection = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.location_direction, "field 'mLocationDirection'"), R.id.location_direction, "field 'mLocationDirection'");
    target.placePreviewBlock = (View) finder.findRequiredView(source, R.id.place_preview_block, "field 'mPlacePreviewBlock'");
    target.showAllPhotowrites = (View) finder.findRequiredView(source, R.id.show_all_photos, "field 'mShowAllPhotowrites'");
    target.photowritesCounter = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.photowrites_counter, "field 'mPhotowritesCounter'"), R.id.photowrites_counter, "field 'mPhotowritesCounter'");
    target.authorAvatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.authorAvatar, "field 'mAuthorAvatar'"), R.id.authorAvatar, "field 'mAuthorAvatar'");
    target.authorUsername = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.authorName, "field 'mAuthorUsername'"), R.id.authorName, "field 'mAuthorUsername'");
    // Bound as the custom UsersListPreview so bindPreview can call setUsers and
    // setShowAllClickListener on it.
    target.photowritersList = (UsersListPreview) finder.castView((View) finder.findRequiredView(source, R.id.photowriters_list, "field 'mPhotowritersList'"), R.id.photowriters_list, "field 'mPhotowritersList'");
    target.subscribeButton = (View) finder.findRequiredView(source, R.id.subscribe_button, "field 'mSubscribeButton'");
    // Array order sets the slot index used by bindPreview. For each cell the ids go container,
    // preview, video icon. For example, slot 0 is R.id.place_preview_1, R.id.place_preview_image_1
    // and R.id.place_preview_video_1.
    target.previews = Utils.listOf(new PhotowriteImageView[]{
        (PhotowriteImageView) finder.findRequiredView(source, R.id.place_preview_image_1, "field 'mPreviews'"), 
        (PhotowriteImageView) finder.findRequiredView(source, R.id.place_preview_image_2, "field 'mPreviews'"), 
        (PhotowriteImageView) finder.findRequiredView(source, R.id.place_preview_image_3, "field 'mPreviews'"), 
        (PhotowriteImageView) finder.findRequiredView(source, R.id.place_preview_image_4, "field 'mPreviews'")
    });
    // Replaces the empty list the holder declares; bindPreview reads it with the same index it
    // uses for previews.
    target.previewContainers = Utils.listOf(new RatioFrameLayout[]{
        (RatioFrameLayout) finder.findRequiredView(source, R.id.place_preview_1, "field 'mPlacePreviewContainers'"), 
        (RatioFrameLayout) finder.findRequiredView(source, R.id.place_preview_2, "field 'mPlacePreviewContainers'"), 
        (RatioFrameLayout) finder.findRequiredView(source, R.id.place_preview_3, "field 'mPlacePreviewContainers'"), 
        (RatioFrameLayout) finder.findRequiredView(source, R.id.place_preview_4, "field 'mPlacePreviewContainers'")
    });
    // Third parallel list; its last entry is the one bindPreview hides when the show-all block is
    // shown.
    target.previewVideoIcons = Utils.listOf(new View[]{
        (View) finder.findRequiredView(source, R.id.place_preview_video_1, "field 'mPlacePreviewVideoIcons'"), 
        (View) finder.findRequiredView(source, R.id.place_preview_video_2, "field 'mPlacePreviewVideoIcons'"), 
        (View) finder.findRequiredView(source, R.id.place_preview_video_3, "field 'mPlacePreviewVideoIcons'"), 
        (View) finder.findRequiredView(source, R.id.place_preview_video_4, "field 'mPlacePreviewVideoIcons'")
    });
    // The caller keeps this to undo the binding later.
    return unbinder;
  }

  /**
   * Holds the bound holder until unbind clears it.
   */
  protected static class InnerUnbinder<T extends AgakatLocationsAdapter.LocationsViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind finds target null and throws, because the first call cleared it at the
      // end.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      // Every field assigned in bind is cleared, including the three preview lists, so the holder
      // stops referencing the item's views.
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
      // Clearing the holder last both releases it and marks this unbinder as used.
      target = null;
    }
  }
}
