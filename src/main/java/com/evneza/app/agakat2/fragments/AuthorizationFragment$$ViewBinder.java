/*
 * Binds the authorization screen's views to the fragment's package-private fields and clears them
 * again. bind looks each view up by id in the given source, casts it when the target field is
 * narrower than View, stores it on the target, and returns an InnerUnbinder holding that target.
 * Calling unbind on that object nulls the same ten fields, so bind must run before unbind, and
 * unbind works only once per bind.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

public class AuthorizationFragment$$ViewBinder<T extends com.evneza.app.agakat2.fragments.AuthorizationFragment> implements ViewBinder<T> {
  /**
   * Four fields are declared as plain View (logoIcon, socialAuthBlock, vkAuthButton,
   * fbAuthButton), so they skip the castView step. The quoted strings are only descriptions passed
   * to the finder alongside each id; they are not used to locate the fields.
   */
  @Override public final Unbinder bind(Finder finder, final T target, Object source) {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
    View view;
    view = finder.findRequiredView(source, R.id.ui_auth_logo_icon, "field 'mLogoIcon'");
    target.logoIcon = view;
    view = finder.findRequiredView(source, R.id.ui_auth_info, "field 'mAuthInfo'");
    target.authInfo = (TextView) finder.castView(view, R.id.ui_auth_info, "field 'mAuthInfo'");
    view = finder.findRequiredView(source, R.id.ui_auth_email_field, "field 'mAuthEmailField'");
    target.emailField = (EditText) finder.castView(view, R.id.ui_auth_email_field, "field 'mAuthEmailField'");
    view = finder.findRequiredView(source, R.id.ui_auth_password_field, "field 'mAuthPasswordField'");
    target.passwordField = (EditText) finder.castView(view, R.id.ui_auth_password_field, "field 'mAuthPasswordField'");
    view = finder.findRequiredView(source, R.id.btn_auth, "field 'mAuthButton'");
    target.authButton = (TextView) finder.castView(view, R.id.btn_auth, "field 'mAuthButton'");
    view = finder.findRequiredView(source, R.id.ui_auth_reset_password_button, "field 'mResetPasswordButton'");
    target.resetPasswordButton = (TextView) finder.castView(view, R.id.ui_auth_reset_password_button, "field 'mResetPasswordButton'");
    view = finder.findRequiredView(source, R.id.ui_auth_social_block, "field 'mSocialAuthBlock'");
    target.socialAuthBlock = view;
    view = finder.findRequiredView(source, R.id.btn_auth_vk, "field 'mAuthVkButton'");
    target.vkAuthButton = view;
    view = finder.findRequiredView(source, R.id.btn_auth_fb, "field 'mAuthFbButton'");
    target.fbAuthButton = view;
    view = finder.findRequiredView(source, R.id.btn_auth_toggle_mode, "field 'mAuthToggleModeButton'");
    target.toggleModeButton = (TextView) finder.castView(view, R.id.btn_auth_toggle_mode, "field 'mAuthToggleModeButton'");
    return unbinder;
  }

  /**
   * Holds the bound fragment until unbind runs; a null target also marks that unbind has already
   * happened.
   */
  protected static class InnerUnbinder<T extends com.evneza.app.agakat2.fragments.AuthorizationFragment> implements Unbinder {
    private T target;

    protected InnerUnbinder(T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      // A second unbind finds target null and throws instead of silently doing nothing.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.logoIcon = null;
      target.authInfo = null;
      target.emailField = null;
      target.passwordField = null;
      target.authButton = null;
      target.resetPasswordButton = null;
      target.socialAuthBlock = null;
      target.vkAuthButton = null;
      target.fbAuthButton = null;
      target.toggleModeButton = null;
      // Dropping the reference releases the fragment and makes the guard above fire on any later
      // call.
      target = null;
    }
  }
}
