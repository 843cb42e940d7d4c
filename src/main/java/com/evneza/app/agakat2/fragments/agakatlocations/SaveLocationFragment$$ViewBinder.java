/*
 * Connects SaveLocationFragment to the five views of its layout: the coordinates text, map
 * container, radius bar, title input and save button. bind resolves each required id in the
 * source, casts it and stores it in the target's package-visible field, then returns an unbinder
 * that holds only the target. Calling unbind drops that reference, and a second call throws
 * IllegalStateException.
 */
package com.evneza.app.agakat2.fragments.agakatlocations;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.view.RadiusSeekBarView;

@SuppressWarnings("all")
public class SaveLocationFragment$$ViewBinder<T extends SaveLocationFragment> implements ViewBinder<T> {
  @Override
  public final Unbinder bind(Finder finder, T target, Object source) {
    InnerUnbinder unbinder = new InnerUnbinder(target);
    target.coordinates = (TextView) finder.findRequiredView(source, R.id.save_place_coordinates, "field 'mCoordinates'");
    // Kept as a plain View because SaveLocationFragment only reads its size and listens for its
    // layout changes.
    target.mapContainer = (View) finder.findRequiredView(source, R.id.map_container, "field 'mMapContainer'");
    target.radiusBar = (RadiusSeekBarView) finder.findRequiredView(source, R.id.radius_bar, "field 'mRadiusBar'");
    target.placeTitle = (EditText) finder.findRequiredView(source, R.id.place_title, "field 'mPlaceTitle'");
    target.saveButton = (TextView) finder.findRequiredView(source, R.id.save_place_button, "field 'mSavePlaceButton'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SaveLocationFragment> implements Unbinder {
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
