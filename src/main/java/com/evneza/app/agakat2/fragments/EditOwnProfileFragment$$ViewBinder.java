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
        target.avatarView = (ImageView) Finder.a((View) finder.a(source, 2131755302, "field 'mUserAvatar'"));
        target.usernameView = (TextView) Finder.a((View) finder.a(source, 2131755305, "field 'mUsername'"));
        target.changeLoginButton = (View) finder.a(source, 2131755328, "field 'mChangeLoginButton'");
        target.newLoginInput = (EditText) Finder.a((View) finder.a(source, 2131755329, "field 'mChangeLoginNewLogin'"));
        target.lastNameInput = (EditText) Finder.a((View) finder.a(source, 2131755330, "field 'mUserLastName'"));
        target.firstNameInput = (EditText) Finder.a((View) finder.a(source, 2131755331, "field 'mUserFirstName'"));
        target.livePlaceInput = (EditText) Finder.a((View) finder.a(source, 2131755306, "field 'mUserLiveplace'"));
        target.birthDateView = (TextView) Finder.a((View) finder.a(source, 2131755332, "field 'mBirthDate'"));
        target.genderView = (TextView) Finder.a((View) finder.a(source, 2131755333, "field 'mGender'"));
        target.aboutInput = (EditText) Finder.a((View) finder.a(source, 2131755334, "field 'mUserAbout'"));
        target.emailTitleView = (View) finder.a(source, 2131755335, "field 'mEmailTitle'");
        target.emailView = (TextView) Finder.a((View) finder.a(source, 2131755336, "field 'mEmail'"));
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

    }
}
