package com.evneza.app.agakat2.fragments.notice;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

import com.evneza.app.agakat2.R;

public class EmailConfirmationFragment$$ViewBinder<T extends EmailConfirmationFragment> implements ViewBinder<T> {

  @Override
  public final Unbinder bind(final Finder finder, final T target, final Object source) {
    final InnerUnbinder<T> unbinder = new InnerUnbinder<T>(target);
    target.infoTextPrimary = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textView_info_1, "field 'mInfoText1'"), R.id.textView_info_1, "field 'mInfoText1'");
    target.infoTextSecondary = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textView_info_2, "field 'mInfoText2'"), R.id.textView_info_2, "field 'mInfoText2'");
    target.emailView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.textview_mail, "field 'mMail'"), R.id.textview_mail, "field 'mMail'");
    target.actionButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.button, "field 'mButton'"), R.id.button, "field 'mButton'");
    target.emailInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.editText_mail, "field 'mMailInput'"), R.id.editText_mail, "field 'mMailInput'");
    target.secondaryButton = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.button_text, "field 'mTextButton'"), R.id.button_text, "field 'mTextButton'");
    return unbinder;
  }

  protected static class InnerUnbinder<T extends EmailConfirmationFragment> implements Unbinder {

    private T target;

    protected InnerUnbinder(final T target) {
      this.target = target;
    }

    @Override
    public void unbind() {
      if (target == null) throw new IllegalStateException("Bindings already cleared.");
      target.infoTextPrimary = null;
      target.infoTextSecondary = null;
      target.emailView = null;
      target.actionButton = null;
      target.emailInput = null;
      target.secondaryButton = null;
      target = null;
    }
  }
}
