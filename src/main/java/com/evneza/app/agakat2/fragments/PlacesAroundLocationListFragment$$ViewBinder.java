/*
 * Binds the list fragment's RecyclerView field to its layout when ButterKnife.bind is called from
 * onCreateView; the returned unbinder only holds the target.
 */
package com.evneza.app.agakat2.fragments;

import android.support.v7.preference.R;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public class PlacesAroundLocationListFragment$$ViewBinder<T extends PlacesAroundLocationListFragment> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object obj, Object source) {
    PlacesAroundLocationListFragment target = (PlacesAroundLocationListFragment) obj;
    InnerUnbinder unbinder = new InnerUnbinder(target);
    target.placesList = (RecyclerView)finder.findRequiredView(source,
            R.id.list, "field 'list'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends PlacesAroundLocationListFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * A second unbind throws because target is already null.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
