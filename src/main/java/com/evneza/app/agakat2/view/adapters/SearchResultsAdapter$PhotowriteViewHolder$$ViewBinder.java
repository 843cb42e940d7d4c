/*
 * Connects the views of a photowrite search row to the fields of
 * SearchResultsAdapter.PhotowriteViewHolder for ButterKnife, then returns an unbinder that clears
 * them. Each of the eight views is found by id under source and cast to its field type.
 * InnerUnbinder holds the holder until unbind nulls those same eight fields and drops the holder.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class SearchResultsAdapter$PhotowriteViewHolder$$ViewBinder<T extends SearchResultsAdapter.PhotowriteViewHolder>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.photo_view, "field 'mPhotowriteImage'");
    target.image = (ImageView) finder.castView(view, R.id.photo_view, "field 'mPhotowriteImage'");
    // videoIcon is typed as a plain View, so it is assigned without castView; the holder only
    // toggles its visibility.
    view = finder.findRequiredView(source, R.id.video_icon, "field 'mVideoIcon'");
    target.videoIcon = view;
    view = finder.findRequiredView(source, R.id.authorAvatar, "field 'mAuthorAvatar'");
    target.authorAvatar = (ImageView) finder.castView(view, R.id.authorAvatar, "field 'mAuthorAvatar'");
    view = finder.findRequiredView(source, R.id.authorName, "field 'mAuthorUsername'");
    target.authorUsername = (TextView) finder.castView(view, R.id.authorName, "field 'mAuthorUsername'");
    view = finder.findRequiredView(source, R.id.search_photowrite_title, "field 'mPhotowriteTitle'");
    target.title = (TextView) finder.castView(view, R.id.search_photowrite_title, "field 'mPhotowriteTitle'");
    // search_distance_from_you holds the label text and search_distance holds the number. The
    // holder hides only the number when the distance is not accurate, so both views must exist in
    // the layout.
    view = finder.findRequiredView(source, R.id.search_distance_from_you, "field 'mPhotowriteDistanceFromYou'");
    target.distanceFromYou = (TextView) finder.castView(view, R.id.search_distance_from_you, "field 'mPhotowriteDistanceFromYou'");
    view = finder.findRequiredView(source, R.id.search_distance, "field 'mPhotowriteDistance'");
    target.distance = (TextView) finder.castView(view, R.id.search_distance, "field 'mPhotowriteDistance'");
    view = finder.findRequiredView(source, R.id.search_timestamp, "field 'mPhotowriteTimestamp'");
    target.timestamp = (TextView) finder.castView(view, R.id.search_timestamp, "field 'mPhotowriteTimestamp'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.PhotowriteViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // unbind may run once per bind; target becomes null at its end, so a repeat call hits this
      // check instead of touching a released holder.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.image = null;
      target.videoIcon = null;
      target.authorAvatar = null;
      target.authorUsername = null;
      target.title = null;
      target.distanceFromYou = null;
      target.distance = null;
      target.timestamp = null;
      target = null;
    }
  }
}
