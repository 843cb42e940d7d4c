package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the place row's name and distance by id.
 */
public class SearchResultsAdapter$PlaceViewHolder$$ViewBinder<T extends SearchResultsAdapter.PlaceViewHolder>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    // Both fields get a typeface in the holder constructor right after binding, so neither may be
    // left unassigned.
    view = finder.findRequiredView(source, 2131755198, "field 'mPlaceName'");
    target.placeName = (TextView) finder.castView(view, 2131755198, "field 'mPlaceName'");
    view = finder.findRequiredView(source, 2131755508, "field 'mPlaceDistance'");
    target.placeDistance = (TextView) finder.castView(view, 2131755508, "field 'mPlaceDistance'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.PlaceViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.placeName = null;
      target.placeDistance = null;
      target = null;
    }
  }
}
