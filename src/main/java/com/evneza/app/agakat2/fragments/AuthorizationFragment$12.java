package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

/**
 * Handles the password recovery reply. It hides the progress indicator when the reply is handled.
 */
class AuthorizationFragment$12 extends SimpleResponseHandler {
    final AuthorizationFragment fragment;

    AuthorizationFragment$12(AuthorizationFragment fragment) {
        super();
        this.fragment = fragment;
    }

    @Override
    public final void onSuccess() {
        UserNotifier.getInstance().notifyInfoByResource(R.string.recovering_get_new_password_message, R.string.recovering_successful_title, 0);
        // 0 is LOGIN_MODE: after a successful reset, the user is returned to the login form.
        fragment.applyMode((byte) 0, false);
    }

    @Override
    public final void onFailure() {
        UserNotifier.getInstance().notifyUserInfo(R.string.error_passwords_most_to_same_message);
    }

    @Override
    public final void onStart() {
        Utils.hideProgress();
    }
}
