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
    view = finder.a(source, 2131755302, "field 'mUserAvatar'");
    target.avatar = (ImageView) Finder.a(view);
    view = finder.a(source, 2131755509, "field 'mUserUsername'");
    target.username = (TextView) Finder.a(view);
    view = finder.a(source, 2131755510, "field 'mUserFullname'");
    target.fullname = (TextView) Finder.a(view);
    view = finder.a(source, 2131755306, "field 'mUserLiveplace'");
    target.liveplace = (TextView) Finder.a(view);
    view = finder.a(source, 2131755511, "field 'mUserDistanceContainer'");
    // The distance container is kept as a plain View. Only its visibility is changed.
    target.distanceContainer = view;
    view = finder.a(source, 2131755512, "field 'mUserDistance'");
    target.distance = (TextView) Finder.a(view);
    view = finder.a(source, 2131755513, "field 'mUserDistanceTimestamp'");
    target.distanceTimestamp = (TextView) Finder.a(view);
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.UserViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }
  }
}
