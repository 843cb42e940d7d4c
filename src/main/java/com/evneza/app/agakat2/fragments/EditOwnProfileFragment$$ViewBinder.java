package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Assigns the fragment's view fields from the source view. Every field onCreateView uses, except
 * those it looks up by id itself, must be set here before listeners are attached.
 */
public class EditOwnProfileFragment$$ViewBinder<T extends EditOwnProfileFragment> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, T target, Object source) {
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
        target.avatarView = (ImageView) finder.castView((View) finder.findRequiredView(source, 2131755302, "field 'mUserAvatar'"), 2131755302, "field 'mUserAvatar'");
        target.usernameView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755305, "field 'mUsername'"), 2131755305, "field 'mUsername'");
        target.changeLoginButton = (View) finder.findRequiredView(source, 2131755328, "field 'mChangeLoginButton'");
        target.newLoginInput = (EditText) finder.castView((View) finder.findRequiredView(source, 2131755329, "field 'mChangeLoginNewLogin'"), 2131755329, "field 'mChangeLoginNewLogin'");
        target.lastNameInput = (EditText) finder.castView((View) finder.findRequiredView(source, 2131755330, "field 'mUserLastName'"), 2131755330, "field 'mUserLastName'");
        target.firstNameInput = (EditText) finder.castView((View) finder.findRequiredView(source, 2131755331, "field 'mUserFirstName'"), 2131755331, "field 'mUserFirstName'");
        target.livePlaceInput = (EditText) finder.castView((View) finder.findRequiredView(source, 2131755306, "field 'mUserLiveplace'"), 2131755306, "field 'mUserLiveplace'");
        target.birthDateView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755332, "field 'mBirthDate'"), 2131755332, "field 'mBirthDate'");
        target.genderView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755333, "field 'mGender'"), 2131755333, "field 'mGender'");
        target.aboutInput = (EditText) finder.castView((View) finder.findRequiredView(source, 2131755334, "field 'mUserAbout'"), 2131755334, "field 'mUserAbout'");
        target.emailTitleView = (View) finder.findRequiredView(source, 2131755335, "field 'mEmailTitle'");
        target.emailView = (TextView) finder.castView((View) finder.findRequiredView(source, 2131755336, "field 'mEmail'"), 2131755336, "field 'mEmail'");
        return unbinder;
    }

    /**
     * Only keeps a reference to the target fragment.
     */
    protected static class InnerUnbinder<T extends EditOwnProfileFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            if (target == null) throw new IllegalStateException("Bindings already cleared.");
            target.avatarView = null;
            target.usernameView = null;
            target.changeLoginButton = null;
            target.newLoginInput = null;
            target.lastNameInput = null;
            target.firstNameInput = null;
            target.livePlaceInput = null;
            target.birthDateView = null;
            target.genderView = null;
            target.aboutInput = null;
            target.emailTitleView = null;
            target.emailView = null;
            target = null;
        }

    }
}
