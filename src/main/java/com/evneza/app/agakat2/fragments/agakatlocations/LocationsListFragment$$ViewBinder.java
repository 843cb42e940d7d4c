/*
 * Wires a LocationsListFragment's list and pull-to-refresh views from a layout. bind looks up each
 * required view by its resource id in the given source, casts it and assigns it to the target's
 * package-visible field, then returns an unbinder that holds only the target. unbind drops that
 * reference and throws if it is called a second time.
 */
package com.evneza.app.agakat2.fragments.agakatlocations;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

@SuppressWarnings("all")
public class LocationsListFragment$$ViewBinder<T extends LocationsListFragment> implements ViewBinder<T> {
  @Override
  public final Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = new InnerUnbinder(target);
    // The quoted text names the field in the error raised when the id is missing from the source.
    target.placesList = (RecyclerView) finder.findRequiredView(source, R.id.places_list, "field 'mPlacesList'");
    target.swipeRefreshView = (SwipeRefreshLayout) finder.findRequiredView(source, R.id.swipe_refresh, "field 'mSwipeRefreshView'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends LocationsListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
