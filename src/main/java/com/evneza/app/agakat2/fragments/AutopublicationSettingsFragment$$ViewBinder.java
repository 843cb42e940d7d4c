package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Assigns each view field of the fragment from the given source by resource id.
 * removePhototrekView is kept as a plain View.
 */
public class AutopublicationSettingsFragment$$ViewBinder<T extends AutopublicationSettingsFragment> implements ViewBinder<T>
{
  @Override
  public final Unbinder bind(Finder finder, T target, Object source)
  {
    InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);

    target.avatarView = (ImageView) Finder.a((View) finder.a(source, 2131755302, "field 'mUserAvatarView'"));
    target.userNameView = (TextView) Finder.a((View) finder.a(source, 2131755305, "field 'mUserNameView'"));
    target.phototrekNameView = (TextView) Finder.a((View) finder.a(source, 2131755401, "field 'mPhototrekNameView'"));
    target.removePhototrekView = (View) finder.a(source, 2131755402, "field 'mRemovePhototrekView'");
    target.facebookPublicationView = (CheckedTextView) Finder.a((View) finder.a(source, 2131755403, "field 'mFacebookPublicationView'"));

    return unbinder;
  }

  /**
   * Returned from bind; it only holds the target it was created with.
   */
  protected static class InnerUnbinder<T extends AutopublicationSettingsFragment> implements Unbinder
  {
    private T target;

    protected InnerUnbinder(T target)
    {
      this.target = target;
    }
  }
}
