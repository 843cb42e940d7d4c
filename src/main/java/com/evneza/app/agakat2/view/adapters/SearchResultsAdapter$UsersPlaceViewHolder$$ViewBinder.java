/*
 * Connects the views of a place row that also shows its author to
 * SearchResultsAdapter.UsersPlaceViewHolder for ButterKnife, and returns an unbinder that clears
 * them. bind looks up the map preview, place name, distance, author avatar and author name under
 * source, casting each to its field type. InnerUnbinder keeps the holder until unbind nulls those
 * five fields.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class SearchResultsAdapter$UsersPlaceViewHolder$$ViewBinder<T extends SearchResultsAdapter.UsersPlaceViewHolder>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    // map_preview must be an ImageView; castView fails otherwise and uses the quoted label in its
    // message.
    view = finder.findRequiredView(source, R.id.map_preview, "field 'mPlaceMapPreview'");
    target.placeMapPreview = (ImageView) finder.castView(view, R.id.map_preview, "field 'mPlaceMapPreview'");
    view = finder.findRequiredView(source, R.id.place_title, "field 'mPlaceName'");
    target.placeName = (TextView) finder.castView(view, R.id.place_title, "field 'mPlaceName'");
    view = finder.findRequiredView(source, R.id.distance, "field 'mPlaceDistance'");
    target.placeDistance = (TextView) finder.castView(view, R.id.distance, "field 'mPlaceDistance'");
    view = finder.findRequiredView(source, R.id.authorAvatar, "field 'mAuthorAvatar'");
    target.authorAvatar = (ImageView) finder.castView(view, R.id.authorAvatar, "field 'mAuthorAvatar'");
    view = finder.findRequiredView(source, R.id.authorName, "field 'mAuthorUsername'");
    target.authorUsername = (TextView) finder.castView(view, R.id.authorName, "field 'mAuthorUsername'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.UsersPlaceViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A null target means unbind already ran; the check makes a second call fail instead of
      // silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.placeMapPreview = null;
      target.placeName = null;
      target.placeDistance = null;
      target.authorAvatar = null;
      target.authorUsername = null;
      target = null;
    }
  }
}
