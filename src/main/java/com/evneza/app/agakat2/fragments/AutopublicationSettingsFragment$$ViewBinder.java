/*
 * Connects the settings fragment to its layout. bind looks up five required views in the given
 * source, casts each to its field's type and stores it on the target, then returns an unbinder
 * holding the same target. Calling unbind on that unbinder nulls the five fields and drops the
 * target, so a second call throws.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class AutopublicationSettingsFragment$$ViewBinder<T extends AutopublicationSettingsFragment> implements ViewBinder<T>
{
  @Override
  public final Unbinder bind(Finder finder, T target, Object source)
  {
    // Created before the lookups but returned only after all five succeed; if a lookup fails, bind
    // stops before returning it.
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);

    target.avatarView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatarView'"), R.id.user_avatar, "field 'mUserAvatarView'");
    target.userNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'mUserNameView'"), R.id.user_name, "field 'mUserNameView'");
    target.phototrekNameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.autopublication_phototrek, "field 'mPhototrekNameView'"), R.id.autopublication_phototrek, "field 'mPhototrekNameView'");
    // Kept as a plain View, so no cast step is needed.
    target.removePhototrekView = (View) finder.findRequiredView(source, R.id.autopublication_remove_phototrek, "field 'mRemovePhototrekView'");
    target.facebookPublicationView = (CheckedTextView) finder.castView((View) finder.findRequiredView(source, R.id.autopublication_facebook, "field 'mFacebookPublicationView'"), R.id.autopublication_facebook, "field 'mFacebookPublicationView'");

    return unbinder;
  }

  /**
   * Returned from bind; it holds the target it was created with and clears its views on unbind.
   */
  protected static class InnerUnbinder<T extends AutopublicationSettingsFragment> implements Unbinder
  {
    private T target;

    protected InnerUnbinder(T target)
    {
      this.target = target;
    }

    @Override
    public void unbind()
    {
      // target is null only after an earlier unbind, so this guards against clearing twice.
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.avatarView = null;
      target.userNameView = null;
      target.phototrekNameView = null;
      target.removePhototrekView = null;
      target.facebookPublicationView = null;
      target = null;
    }
  }
}
