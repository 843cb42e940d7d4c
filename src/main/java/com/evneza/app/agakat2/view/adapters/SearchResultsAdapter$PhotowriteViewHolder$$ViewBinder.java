package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the photowrite row's views by id into the holder's fields.
 */
public class SearchResultsAdapter$PhotowriteViewHolder$$ViewBinder<T extends SearchResultsAdapter.PhotowriteViewHolder>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    // The holder constructor sets typefaces on distance and authorUsername right after binding, so
    // those fields must be assigned here.
    view = finder.a(source, 2131755197, "field 'mPhotowriteImage'");
    target.image = (ImageView) Finder.a(view);
    view = finder.a(source, 2131755221, "field 'mVideoIcon'");
    // The video icon is kept as a plain View with no cast, matching the field's type.
    target.videoIcon = view;
    view = finder.a(source, 2131755223, "field 'mAuthorAvatar'");
    target.authorAvatar = (ImageView) Finder.a(view);
    view = finder.a(source, 2131755012, "field 'mAuthorUsername'");
    target.authorUsername = (TextView) Finder.a(view);
    view = finder.a(source, 2131755503, "field 'mPhotowriteTitle'");
    target.title = (TextView) Finder.a(view);
    view = finder.a(source, 2131755504, "field 'mPhotowriteDistanceFromYou'");
    target.distanceFromYou = (TextView) Finder.a(view);
    view = finder.a(source, 2131755505, "field 'mPhotowriteDistance'");
    target.distance = (TextView) Finder.a(view);
    view = finder.a(source, 2131755506, "field 'mPhotowriteTimestamp'");
    target.timestamp = (TextView) Finder.a(view);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.PhotowriteViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }
  }
}
