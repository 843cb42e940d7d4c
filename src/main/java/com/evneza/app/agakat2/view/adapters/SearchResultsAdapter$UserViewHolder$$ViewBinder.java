/*
 * Connects the seven views of a user search row to SearchResultsAdapter.UserViewHolder for
 * ButterKnife, and returns an unbinder that clears them. bind finds each view under source by id
 * and casts it to the field type. The InnerUnbinder keeps the holder so that unbind can null the
 * same seven fields and then drop the holder.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class SearchResultsAdapter$UserViewHolder$$ViewBinder<T extends SearchResultsAdapter.UserViewHolder>
    implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'");
    target.avatar = (ImageView) finder.castView(view, R.id.user_avatar, "field 'mUserAvatar'");
    view = finder.findRequiredView(source, R.id.search_username, "field 'mUserUsername'");
    target.username = (TextView) finder.castView(view, R.id.search_username, "field 'mUserUsername'");
    view = finder.findRequiredView(source, R.id.search_fullname, "field 'mUserFullname'");
    target.fullname = (TextView) finder.castView(view, R.id.search_fullname, "field 'mUserFullname'");
    // liveplace must exist in the layout even for authors who hide it; the holder only changes its
    // visibility.
    view = finder.findRequiredView(source, R.id.liveplace, "field 'mUserLiveplace'");
    target.liveplace = (TextView) finder.castView(view, R.id.liveplace, "field 'mUserLiveplace'");
    // distanceContainer is a plain View, so no cast is needed. bindAuthor shows or hides it as one
    // unit, depending on the author's location date.
    view = finder.findRequiredView(source, R.id.search_distance_container, "field 'mUserDistanceContainer'");
    target.distanceContainer = view;
    view = finder.findRequiredView(source, R.id.search_user_distance, "field 'mUserDistance'");
    target.distance = (TextView) finder.castView(view, R.id.search_user_distance, "field 'mUserDistance'");
    view = finder.findRequiredView(source, R.id.search_user_distance_timestamp, "field 'mUserDistanceTimestamp'");
    target.distanceTimestamp = (TextView) finder.castView(view, R.id.search_user_distance_timestamp, "field 'mUserDistanceTimestamp'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends SearchResultsAdapter.UserViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // Throws on a repeat unbind, because target is nulled at the end of the first call.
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
