package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.GcmManager;

/**
 * Social login handler. It keeps the network credentials so a rejected login can be retried as a
 * registration with the same values.
 */
class AuthorizationFragment$13 extends AuthorizationFragment.LoginResponseHandler {
    final AuthorizationFragment fragment;
    final String network;
    final String accessToken;
    final String userId;
    final String email;

    AuthorizationFragment$13(AuthorizationFragment fragment, String network, String accessToken, String userId, String email) {
        // LoginResponseHandler is an inner class, so its super constructor must be called through
        // the fragment instance.
        fragment.super(false);
        this.fragment = fragment;
        this.network = network;
        this.accessToken = accessToken;
        this.userId = userId;
        this.email = email;
    }

    @Override
    public final void onFailure() {
        // 134: the social account is not registered yet, so register it instead
        if (apiError != null && 134 == apiError.getCode()) {
            // Registration uses autoLogin true, unlike the initial social login.
            fragment.request = WebServiceManager.socialRegister(this.network, this.accessToken, this.userId, this.email,
                                                                      GcmManager.getRegistrationId(), AgakatUtils.getAppTitle(), fragment.new LoginResponseHandler(true));
        } else {
            super.onFailure();
        }
    }

}
