package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binds the user row's views by id into the holder's fields.
 */
public class SearchResultsAdapter$UserViewHolder$$ViewBinder<T extends SearchResultsAdapter.UserViewHolder>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    // The holder constructor uses distance and username right after binding, so those assignments
    // must stay.
    view = finder.findRequiredView(source, 2131755302, "field 'mUserAvatar'");
    target.avatar = (ImageView) finder.castView(view, 2131755302, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, 2131755509, "field 'mUserUsername'");
    target.username = (TextView) finder.castView(view, 2131755509, "field 'mUserUsername'");
    view = finder.findRequiredView(source, 2131755510, "field 'mUserFullname'");
    target.fullname = (TextView) finder.castView(view, 2131755510, "field 'mUserFullname'");
    view = finder.findRequiredView(source, 2131755306, "field 'mUserLiveplace'");
    target.liveplace = (TextView) finder.castView(view, 2131755306, "field 'mUserLiveplace'");
    view = finder.findRequiredView(source, 2131755511, "field 'mUserDistanceContainer'");
    // The distance container is kept as a plain View. Only its visibility is changed.
    target.distanceContainer = view;
    view = finder.findRequiredView(source, 2131755512, "field 'mUserDistance'");
    target.distance = (TextView) finder.castView(view, 2131755512, "field 'mUserDistance'");
    view = finder.findRequiredView(source, 2131755513, "field 'mUserDistanceTimestamp'");
    target.distanceTimestamp = (TextView) finder.castView(view, 2131755513, "field 'mUserDistanceTimestamp'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.UserViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatar = null;
      target.username = null;
      target.fullname = null;
      target.liveplace = null;
      target.distanceContainer = null;
      target.distance = null;
      target.distanceTimestamp = null;
      target = null;
    }
  }
}
