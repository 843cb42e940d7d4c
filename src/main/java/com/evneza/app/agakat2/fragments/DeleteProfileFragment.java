/*
 * Shows a form for deleting the user's account; cancel goes back, and confirm sends the password
 * and a confirmation string to the server. On success the user sees a notice and is logged out
 * once it is dismissed. On failure, a message chosen from the server's error code is shown.
 */
package com.evneza.app.agakat2.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.EntityWrap;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.fasterxml.jackson.databind.JavaType;

public class DeleteProfileFragment extends AgakatBaseFragment{
    private View rootView;

    /**
     * Sets an empty argument bundle, so getArguments returns non-null for this fragment.
     */
    public static AgakatBaseFragment newInstance() {
        AgakatBaseFragment fragment = new DeleteProfileFragment();
        fragment.setArguments(new Bundle());
        fragment.setToolbarColorDefault();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Reuses the view built on an earlier call, after detaching it from any old parent, so the
        // listeners below are attached only once.
        if (AgakatUtils.removeFromParent(rootView)||rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_delete_profile, container, false);
        final EditText password = (EditText) rootView.findViewById(R.id.et_password);
        final EditText confirmation  = (EditText) rootView.findViewById(R.id.et_confirmation_string);
        // Masks the password characters as they are typed.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
        ((TextView) rootView.findViewById(R.id.da_btn_cancel_delete)).setOnClickListener(new View
                .OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves without sending any request.
                UiNavigator.goBack(this);
            }
        });
        ((TextView) rootView.findViewById(R.id.da_btn_confirm_delete)).setOnClickListener(new
                                                                                                  View
                                                                                                  .OnClickListener() {
            @Override
            public void onClick(View v) {
                // The response is parsed as an EntityWrap holding a Boolean; the onSuccess below
                // does not read that value.
                final JavaType type = PacketReader.wrapperJavaType(EntityWrap.class, Boolean.class);
                WebServiceManager.deleteAccount(password.getText().toString(), confirmation.getText()
                        .toString(), new
                        ApiResponseHandler<EntityWrap<Boolean>>(type) {
                            @Override
                            public final void onSuccess() {
                                // Logout waits until the success notice is dismissed, so the
                                // notice is seen before the session ends.
                                UserNotifier.getInstance().notifyUserOnDismiss(R.string.da_ntf_account_deletion_success, 0,
                                        new DialogInterface.OnDismissListener() {
                                    @Override
                                            public void onDismiss(DialogInterface dialog) {
                                            UiNavigator.logout(DeleteProfileFragment.this);
                                            }
                                        });
                            }

                            @Override
                            public final void onFailure() {
                                // Keeps the unknown-error message when no API error was parsed, or
                                // when its code is neither 186 (wrong password) nor 115 (wrong
                                // confirmation string).
                                int errMsgRes = R.string.da_err_unknown_error;
                                if(apiError != null) {
                                    switch(apiError.getCode()) {
                                        case 186:
                                            errMsgRes = R.string.da_err_wrong_password;
                                            break;
                                        case 115:
                                            errMsgRes = R.string.da_err_wrong_confirmation_string;
                                            break;
                                    }
                                }
                                UserNotifier.getInstance().notifyInfoByResource(errMsgRes, R
                                        .string.o_mykonechnk, 0);
                            }
                        });
            }
        });
        return rootView;
    }
}
