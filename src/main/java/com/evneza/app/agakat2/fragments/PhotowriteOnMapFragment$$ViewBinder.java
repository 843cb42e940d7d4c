/*
 * Binds the map fragment's views and click handlers. bind looks up each required view in the
 * source, stores it on the fragment's package-visible fields, and attaches debounced click
 * listeners for the bottom sheet toggle, the map mode chooser and the route button. The returned
 * unbinder holds the target and the three clicked views, and unbind may be called only once.
 */
package com.evneza.app.agakat2.fragments;

import android.content.DialogInterface;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.DialogUtils;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

public class PhotowriteOnMapFragment$$ViewBinder<T extends PhotowriteOnMapFragment> implements ViewBinder<T> {
  @Override
  public Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
    // findRequiredView throws when a view with the given id is absent, so every id bound here must
    // exist in the inflated layout.
    target.mapView = finder.findRequiredView(source, R.id.mapView, "field 'mapView'");
    target.mapOverlay = (View) finder.findRequiredView(source, R.id.mapOverlay, "field 'mapOverlay'");
    target.bottomSheet = (View) finder.findRequiredView(source, R.id.bottomSheet, "field 'bottomSheet'");
    target.wikiRoot = (View) finder.findRequiredView(source, R.id.wikiRoot, "field 'wikiRoot'");
    target.wikiDescription = finder.findRequiredView(source, R.id.wikiDescription, "field 'wikiDescription'");
    target.placeCategoriesContainer = finder.findRequiredView(source, R.id.placeCategories, "field 'placeCategoriesContainer'");
    View view;
    view = (View) finder.findRequiredView(source, R.id.toggleBottomSheet, "method 'toggleBottomSheet'");
    unbinder.toggleBottomSheetButton = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so a quick double tap calls
    // toggleBottomSheet once rather than expanding and collapsing again.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        target.toggleBottomSheet();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.chooseMapMode, "method 'showChooseMapModeDialog'");
    unbinder.chooseMapModeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        // The map is fetched asynchronously so the dialog can preselect the current map type; the
        // dialog opens only after the map is ready.
        target.mapView.getMapAsync(new OnMapReadyCallback() {
          @Override
          public final void onMapReady(final GoogleMap googleMap) {
            // Item 0 is the satellite mode, item 1 the normal mode.
            DialogUtils.showChoiceDialog(target.getContext(), R.array.map_mode_items, googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0 : 1, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(final DialogInterface dialog, final int which) {
                // which is the tapped item index, so 0 maps to satellite and any other index to
                // normal, matching the preselection.
                final int mode = which == 0 ? GoogleMap.MAP_TYPE_SATELLITE :
                        GoogleMap.MAP_TYPE_NORMAL;
                // The choice is stored as the default mode first, then applied to the live map
                // through a second asynchronous lookup.
                MapUtils.setDefaultMapMode(target.getContext(), mode);
                target.mapView.getMapAsync(new OnMapReadyCallback() {
                  @Override
                  public final void onMapReady(GoogleMap googleMap) {
                    googleMap.setMapType(mode);
                  }
                });
              }
            }).show();
          }
        });
      }
    });
    view = (View) finder.findRequiredView(source, R.id.route, "method 'showRouteToPhotowrite'");
    unbinder.routeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public final void doClick(View v) {
        // photowrite must already be set on the fragment by the time of this click, since its
        // coordinates are read here.
        UiNavigator.openGoogleNavigation(target.getContext(), target.photowrite.getLatitude(), target.photowrite.getLongitude());
      }
    });
    return unbinder;
  }

  protected static class InnerUnbinder<T extends PhotowriteOnMapFragment> implements Unbinder {
    private T target;

    View toggleBottomSheetButton;

    View chooseMapModeButton;

    View routeButton;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override public final void unbind() {
      // The first unbind clears target, so a second call throws.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
