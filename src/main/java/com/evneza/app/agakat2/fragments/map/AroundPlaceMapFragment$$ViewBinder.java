/*
 * Connects the map fragment's layout to its fields and click handlers. bind looks up each required
 * view by id in the source and assigns it to the target. It attaches debounced listeners to two
 * buttons, which call toggleBottomSheet and showChooseMapModeDialog. It returns an InnerUnbinder
 * that holds the target and both buttons, so unbind can later null every bound field and detach
 * both listeners.
 */
package com.evneza.app.agakat2.fragments.map;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class AroundPlaceMapFragment$$ViewBinder<T extends com.evneza.app.agakat2.fragments.map.AroundPlaceMapFragment> implements ViewBinder<T> {
  @Override public Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
    // findRequiredView fails if the id is absent, and the quoted description names the field in
    // that error. castView then converts the view to the field's declared type.
    target.mapView = finder.castView((View) finder.findRequiredView(source, R.id.mapView, "field 'mapView'"), R.id.mapView, "field 'mapView'");
    target.mapOverlay = (View) finder.findRequiredView(source, R.id.mapOverlay, "field 'mapOverlay'");
    target.bottomSheet = (View) finder.findRequiredView(source, R.id.bottomSheet, "field 'bottomSheet'");
    target.wikiRoot = (View) finder.findRequiredView(source, R.id.wikiRoot, "field 'wikiRoot'");
    target.wikiDescription = finder.castView((View) finder.findRequiredView(source, R.id.description, "field 'wikiDescription'"), R.id.description, "field 'wikiDescription'");
    target.placeCategoriesContainer = finder.castView((View) finder.findRequiredView(source, R.id.placeCategories, "field 'placeCategoriesContainer'"), R.id.placeCategories, "field 'placeCategoriesContainer'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.toggleBottomSheet, "method 'toggleBottomSheet'");
    // The button is kept in the unbinder so that unbind can remove its click listener later.
    unbinder.toggleButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.toggleBottomSheet();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.chooseMapMode, "method 'showChooseMapModeDialog'");
    unbinder.mapModeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View p0) {
        target.showChooseMapModeDialog();
      }
    });
    return unbinder;
  }

  /**
   * Holds exactly what unbind must undo: the target whose fields were set and the two views that
   * got listeners.
   */
  protected static class InnerUnbinder<T extends com.evneza.app.agakat2.fragments.map.AroundPlaceMapFragment> implements Unbinder {
    private T target;

    View toggleButton;

    View mapModeButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind finds target already cleared and throws here, before it can touch the
      // nulled button fields.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.mapView = null;
      target.mapOverlay = null;
      target.bottomSheet = null;
      target.wikiRoot = null;
      target.wikiDescription = null;
      target.placeCategoriesContainer = null;
      toggleButton.setOnClickListener(null);
      toggleButton = null;
      mapModeButton.setOnClickListener(null);
      mapModeButton = null;
      target = null;
    }
  }
}
