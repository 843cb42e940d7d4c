/*
 * Connects a PlacesAroundEmptyFragment to its inflated layout. bind looks up each required view by
 * id and writes it into the fragment's package-private fields. It keeps the image view on the
 * returned unbinder and gives that view a click listener that opens the around-me feed.
 * ButterKnife.bind in the fragment's onCreateView reaches this class, and the fragment's listeners
 * depend on these fields being filled first.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.view.DelayAutoCompleteTextView;
import com.evneza.app.agakat2.R;

public class PlacesAroundEmptyFragment$$ViewBinder<T extends PlacesAroundEmptyFragment> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object obj, Object source) {
    PlacesAroundEmptyFragment target = (PlacesAroundEmptyFragment) obj;
    InnerUnbinder unbinder = new InnerUnbinder(target);
    // If an id is absent from the layout, findRequiredView fails; the quoted text names the member
    // in that error.
    target.headerView = (View)finder.findRequiredView(source,  R.id.text2, "field 'text2'");
    target.searchField = (DelayAutoCompleteTextView)finder.findRequiredView(
            source,  R.id.edittext_search, "field 'searchField'");
    target.searchButton = (View)finder.findRequiredView(source,  R.id.search_button, "field 'searchButton'");
    target.searchFieldButton = (ImageView)finder.findRequiredView(source,
            R.id.imgview_back, "field 'searchFieldButton'");
    // The fragment has no field for this view, so it is kept on the unbinder, and its description
    // names the click method instead of a field.
    unbinder.imageButton = (View)finder.findRequiredView(source,  R.id.image, "method 'onImageClick'");
    unbinder.imageButton.setOnClickListener(new PlacesAroundEmptyFragment$$ViewBinder$1(this, target));
    return unbinder;
  }

  protected static class InnerUnbinder<T extends PlacesAroundEmptyFragment> implements Unbinder {
    View imageButton;
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    /**
     * Only the reference to the target is dropped; a second call throws because target is already
     * null.
     */
    @Override public final void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target = null;
    }
  }
}
