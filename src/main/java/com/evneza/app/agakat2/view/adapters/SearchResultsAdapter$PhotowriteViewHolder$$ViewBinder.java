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
    view = finder.findRequiredView(source, 2131755197, "field 'mPhotowriteImage'");
    target.image = (ImageView) finder.castView(view, 2131755197, "field 'mPhotowriteImage'");
    view = finder.findRequiredView(source, 2131755221, "field 'mVideoIcon'");
    // The video icon is kept as a plain View with no cast, matching the field's type.
    target.videoIcon = view;
    view = finder.findRequiredView(source, 2131755223, "field 'mAuthorAvatar'");
    target.authorAvatar = (ImageView) finder.castView(view, 2131755223, "field 'mAuthorAvatar'");
    view = finder.findRequiredView(source, 2131755012, "field 'mAuthorUsername'");
    target.authorUsername = (TextView) finder.castView(view, 2131755012, "field 'mAuthorUsername'");
    view = finder.findRequiredView(source, 2131755503, "field 'mPhotowriteTitle'");
    target.title = (TextView) finder.castView(view, 2131755503, "field 'mPhotowriteTitle'");
    view = finder.findRequiredView(source, 2131755504, "field 'mPhotowriteDistanceFromYou'");
    target.distanceFromYou = (TextView) finder.castView(view, 2131755504, "field 'mPhotowriteDistanceFromYou'");
    view = finder.findRequiredView(source, 2131755505, "field 'mPhotowriteDistance'");
    target.distance = (TextView) finder.castView(view, 2131755505, "field 'mPhotowriteDistance'");
    view = finder.findRequiredView(source, 2131755506, "field 'mPhotowriteTimestamp'");
    target.timestamp = (TextView) finder.castView(view, 2131755506, "field 'mPhotowriteTimestamp'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.PhotowriteViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.image = null;
      target.videoIcon = null;
      target.authorAvatar = null;
      target.authorUsername = null;
      target.title = null;
      target.distanceFromYou = null;
      target.distance = null;
      target.timestamp = null;
      target = null;
    }
  }
}
