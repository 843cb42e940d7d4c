/*
 * Binds the views of SocialNetworksSettingsFragment for ButterKnife. bind looks up each required
 * id in source and assigns it to the matching field, casting to ImageView or TextView where the
 * field has that type. It returns an unbinder that holds the target.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

public class SocialNetworksSettingsFragment$$ViewBinder<T extends SocialNetworksSettingsFragment> implements ViewBinder<T> {
  @Override
  public final Unbinder bind(final Finder finder, T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    // findRequiredView fails with an exception naming the field when the id is missing from
    // source, so the layout must contain all six ids.
    view = finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatarView'");
    target.mUserAvatarView = (ImageView) finder.castView(view, R.id.user_avatar, "field 'mUserAvatarView'");
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserNameView'");
    target.mUserNameView = (TextView) finder.castView(view, R.id.user_name, "field 'mUserNameView'");
    view = finder.findRequiredView(source, R.id.vk_account_username, "field 'mVkAccountUsername'");
    target.mVkAccountUsername = (TextView) finder.castView(view, R.id.vk_account_username, "field 'mVkAccountUsername'");
    view = finder.findRequiredView(source, R.id.vk_remove_account, "field 'mVkRemoveAccount'");
    // The remove controls are declared as plain View fields, so no cast is needed.
    target.mVkRemoveAccount = view;
    view = finder.findRequiredView(source, R.id.fb_account_username, "field 'mFbAccountUsername'");
    target.mFbAccountUsername = (TextView) finder.castView(view, R.id.fb_account_username, "field 'mFbAccountUsername'");
    view = finder.findRequiredView(source, R.id.fb_remove_account, "field 'mFbRemoveAccount'");
    target.mFbRemoveAccount = view;

    return unbinder;
  }

  /**
   * unbind only drops this object's reference to the target. The fragment's view fields keep their
   * values, and a second unbind throws IllegalStateException.
   */
  protected static class InnerUnbinder<T extends SocialNetworksSettingsFragment> implements Unbinder {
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
