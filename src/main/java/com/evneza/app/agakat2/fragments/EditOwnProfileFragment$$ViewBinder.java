/*
 * Wires the edit-profile fragment's twelve view fields to views found by resource id, and returns
 * an Unbinder that clears them again. bind() gets every view through Finder.findRequiredView and
 * casts it with castView where the field type is narrower than View. InnerUnbinder keeps the
 * target from bind() and sets exactly those twelve fields to null. It accepts only one unbind call
 * per bind.
 */
package com.evneza.app.agakat2.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;
import com.evneza.app.agakat2.R;

public class EditOwnProfileFragment$$ViewBinder<T extends EditOwnProfileFragment> implements ViewBinder<T> {
    @Override
    public final Unbinder bind(Finder finder, T target, Object source) {
        // The unbinder is created first with the same target, so its unbind() clears exactly the
        // fields assigned below.
        InnerUnbinder<T> unbinder = new InnerUnbinder<>(target);
        // findRequiredView fails when source has no view with the id. The quoted text such as
        // 'mUserAvatar' only labels that failure and does not have to match the Java field name.
        target.avatarView = (ImageView) finder.castView((View) finder.findRequiredView(source, R.id.user_avatar, "field 'mUserAvatar'"), R.id.user_avatar, "field 'mUserAvatar'");
        target.usernameView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.user_name, "field 'mUsername'"), R.id.user_name, "field 'mUsername'");
        // changeLoginButton and emailTitleView are declared as plain View, so they skip the
        // castView step the other fields need.
        target.changeLoginButton = (View) finder.findRequiredView(source, R.id.change_login_button, "field 'mChangeLoginButton'");
        target.newLoginInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.new_login_input, "field 'mChangeLoginNewLogin'"), R.id.new_login_input, "field 'mChangeLoginNewLogin'");
        target.lastNameInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.last_name_input, "field 'mUserLastName'"), R.id.last_name_input, "field 'mUserLastName'");
        target.firstNameInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.first_name_input, "field 'mUserFirstName'"), R.id.first_name_input, "field 'mUserFirstName'");
        target.livePlaceInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.liveplace, "field 'mUserLiveplace'"), R.id.liveplace, "field 'mUserLiveplace'");
        target.birthDateView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.birth_date, "field 'mBirthDate'"), R.id.birth_date, "field 'mBirthDate'");
        target.genderView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.gender, "field 'mGender'"), R.id.gender, "field 'mGender'");
        target.aboutInput = (EditText) finder.castView((View) finder.findRequiredView(source, R.id.about_input, "field 'mUserAbout'"), R.id.about_input, "field 'mUserAbout'");
        target.emailTitleView = (View) finder.findRequiredView(source, R.id.email_title, "field 'mEmailTitle'");
        target.emailView = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.email, "field 'mEmail'"), R.id.email, "field 'mEmail'");
        return unbinder;
    }

    protected static class InnerUnbinder<T extends EditOwnProfileFragment> implements Unbinder {
        private T target;

        protected InnerUnbinder(T target) {
            this.target = target;
        }

        @Override
        public void unbind() {
            // target is nulled at the end of this method, so a second unbind() for the same bind()
            // call reaches this check and throws.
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
