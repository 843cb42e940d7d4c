/*
 * Connects the name and distance text views of a place search row to
 * SearchResultsAdapter.PlaceViewHolder for ButterKnife, and returns an unbinder that nulls both
 * again.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class SearchResultsAdapter$PlaceViewHolder$$ViewBinder<T extends SearchResultsAdapter.PlaceViewHolder>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.place_title, "field 'mPlaceName'");
    target.placeName = (TextView) finder.castView(view, R.id.place_title, "field 'mPlaceName'");
    // R.id.distance and R.id.place_title are also looked up by the UsersPlaceViewHolder binder;
    // each binder searches only under its own source view.
    view = finder.findRequiredView(source, R.id.distance, "field 'mPlaceDistance'");
    target.placeDistance = (TextView) finder.castView(view, R.id.distance, "field 'mPlaceDistance'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.PlaceViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Keeping target until unbind lets this check reject a second call, since the fields are
      // already null by then.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.placeName = null;
      target.placeDistance = null;
      target = null;
    }
  }
}
