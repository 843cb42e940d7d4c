/*
 * Connects a BaseUsersListAdapter.ViewHolder to its user row layout. bind looks up each required
 * view by id in the source, casts it to the field's type and stores it in the holder. It returns
 * an unbinder holding that same holder. Calling unbind nulls all six fields and then the holder
 * reference, so a second call throws IllegalStateException.
 */
package com.evneza.app.agakat2.view.adapters;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

public class BaseUsersListAdapter$ViewHolder$$ViewBinder<T extends BaseUsersListAdapter.ViewHolder> implements ViewBinder {
  @Override
  public final Unbinder bind(Finder finder, Object target, Object source) {
    // Each lookup passes a description naming its field, so a missing or wrongly typed view fails
    // with a message pointing at that field.
    BaseUsersListAdapter.ViewHolder holder = (BaseUsersListAdapter.ViewHolder) target;
    InnerUnbinder unbinder = new InnerUnbinder<>(holder);
    holder.avatar = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_avatar, "field 'mAvatar'"), R.id.user_avatar, "field 'mAvatar'");
    holder.username = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.username, "field 'mUsername'"), R.id.username, "field 'mUsername'");
    holder.firstName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.first_name, "field 'mFirstname'"), R.id.first_name, "field 'mFirstname'");
    holder.lastName = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.last_name, "field 'mLastname'"), R.id.last_name, "field 'mLastname'");
    holder.actionButton = (ImageButton) finder.castView((View) finder.findRequiredView(source, R.id.user_follow, "field 'mAction'"), R.id.user_follow, "field 'mAction'");
    // The divider is stored as a plain View, so no cast is needed.
    holder.divider = (View) finder.findRequiredView(source, R.id.mainDivider, "field 'mDivider'");
    return unbinder;
  }

  /**
   * Holds the bound holder until unbind. A null target marks the bindings as already cleared.
   */
  protected static class InnerUnbinder<T extends BaseUsersListAdapter.ViewHolder> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatar = null;
      target.username = null;
      target.firstName = null;
      target.lastName = null;
      target.actionButton = null;
      target.divider = null;
      target = null;
    }
  }
}
