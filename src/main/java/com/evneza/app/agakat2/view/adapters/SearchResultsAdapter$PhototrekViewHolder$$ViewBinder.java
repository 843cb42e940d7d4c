package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.Utils;
import butterknife.internal.ViewBinder;

/**
 * Binds the phototrek row's views by id into the holder's fields.
 */
public class SearchResultsAdapter$PhototrekViewHolder$$ViewBinder<T extends SearchResultsAdapter.PhototrekViewHolder>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    // The unbinder only holds the target.
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, 2131755223, "field 'mAuthorAvatar'");
    target.authorAvatar = (ImageView) finder.castView(view, 2131755223, "field 'mAuthorAvatar'");
    view = finder.findRequiredView(source, 2131755012, "field 'mAuthorUsername'");
    target.authorUsername = (TextView) finder.castView(view, 2131755012, "field 'mAuthorUsername'");
    view = finder.findRequiredView(source, 2131755500, "field 'mPhototrekTitle'");
    target.title = (TextView) finder.castView(view, 2131755500, "field 'mPhototrekTitle'");
    // The five ids fill previews in this order. Slot i shows the trek's photo i, so reordering
    // moves which image shows where.
    target.previews = Utils.listOf(
        (ImageView) finder.findRequiredView(source, 2131755495, "field 'mPhototrekPreview'"),
        (ImageView) finder.findRequiredView(source, 2131755496, "field 'mPhototrekPreview'"),
        (ImageView) finder.findRequiredView(source, 2131755497, "field 'mPhototrekPreview'"),
        (ImageView) finder.findRequiredView(source, 2131755498, "field 'mPhototrekPreview'"),
        (ImageView) finder.findRequiredView(source, 2131755499, "field 'mPhototrekPreview'"));
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.PhototrekViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.authorAvatar = null;
      target.authorUsername = null;
      target.title = null;
      target.previews = null;
      target = null;
    }
  }
}
