/*
 * Connects the views of a phototrek search row to the fields of
 * SearchResultsAdapter.PhototrekViewHolder for ButterKnife, and returns an unbinder that clears
 * them again. bind looks up each view by id under source, casts it to the field's type and assigns
 * it. The returned InnerUnbinder keeps the holder so that unbind can null the same fields later.
 * The five preview images go into one list, and the holder relies on that list's order.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class SearchResultsAdapter$PhototrekViewHolder$$ViewBinder<T extends SearchResultsAdapter.PhototrekViewHolder>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    // findRequiredView fails when the id is missing from the row layout; the quoted text only
    // labels that failure message.
    view = finder.findRequiredView(source, R.id.authorAvatar, "field 'mAuthorAvatar'");
    target.authorAvatar = (ImageView) finder.castView(view, R.id.authorAvatar, "field 'mAuthorAvatar'");
    view = finder.findRequiredView(source, R.id.authorName, "field 'mAuthorUsername'");
    target.authorUsername = (TextView) finder.castView(view, R.id.authorName, "field 'mAuthorUsername'");
    view = finder.findRequiredView(source, R.id.search_trek_title, "field 'mPhototrekTitle'");
    target.title = (TextView) finder.castView(view, R.id.search_trek_title, "field 'mPhototrekTitle'");
    // Slots are listed from preview 1 to preview 5, so list index 0 is preview 1. bindPhototrek
    // pairs index i with the i-th latest photo, so reordering these lines reorders the images
    // shown.
    target.previews = Utils.listOf(
        (ImageView) finder.findRequiredView(source, R.id.search_trek_preview_1, "field 'mPhototrekPreview'"),
        (ImageView) finder.findRequiredView(source, R.id.search_trek_preview_2, "field 'mPhototrekPreview'"),
        (ImageView) finder.findRequiredView(source, R.id.search_trek_preview_3, "field 'mPhototrekPreview'"),
        (ImageView) finder.findRequiredView(source, R.id.search_trek_preview_4, "field 'mPhototrekPreview'"),
        (ImageView) finder.findRequiredView(source, R.id.search_trek_preview_5, "field 'mPhototrekPreview'"));
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.PhototrekViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // target is nulled at the end of the first unbind, so a second call throws here.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.authorAvatar = null;
      target.authorUsername = null;
      target.title = null;
      target.previews = null;
      target = null;
    }
  }
}
