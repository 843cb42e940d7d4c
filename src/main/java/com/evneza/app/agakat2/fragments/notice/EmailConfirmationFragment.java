package com.evneza.app.agakat2.fragments.notice;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.data.model.ErrorWrapper;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.ProfileWrap;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.AuthorizationFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.io.IOException;
import java.util.regex.Pattern;

public class EmailConfirmationFragment extends AgakatBaseFragment {

    TextView  infoTextPrimary;
    TextView  infoTextSecondary;
    TextView  emailView;
    TextView  actionButton;
    EditText  emailInput;
    TextView  secondaryButton;
    private View rootView;
    String email;

    public static AgakatBaseFragment newInstance() {
        final EmailConfirmationFragment fragment = new EmailConfirmationFragment();
        final Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        if (AgakatUtils.removeFromParent(rootView)) {
            return rootView;
        }

        if (rootView != null) {
            return rootView;
        }

        rootView = inflater.inflate(2130903114, container, false);

        ButterKnife.bind(this, rootView);

        final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();

        email = (currentUser == null) ? "" : currentUser.getEmail();

        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"),
                emailView,
                emailInput,
                actionButton,
                secondaryButton
        );

        showState("email_sent");

        return rootView;
    }

    final void showState(final String state) {
        switch (state) {
            case "email_sent":
                infoTextPrimary.setText(2131231175);
                infoTextSecondary.setText(2131231176);
                infoTextSecondary.setVisibility(View.VISIBLE);
                emailView.setText(email);
                emailInput.setVisibility(View.GONE);
                actionButton.setText(2131231225);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showState("check_email");
                    }
                });
                secondaryButton.setText(2131230875);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        UiNavigator.showHomeScreen(this);
                    }
                });
                break;
            case "check_email":
                infoTextPrimary.setText(2131230928);
                infoTextSecondary.setVisibility(View.GONE);
                emailView.setText(email);
                emailInput.setVisibility(View.GONE);
                actionButton.setText(2131230796);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new ReSendEmailButtonListener());
                secondaryButton.setText(2131230797);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showState("new_address");
                    }
                });
                break;
            case "new_mail_sent":
                infoTextPrimary.setText(2131231218);
                infoTextSecondary.setVisibility(View.GONE);
                emailView.setText(email);
                emailInput.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                secondaryButton.setText(2131230875);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        UiNavigator.showHomeScreen(this);
                    }
                });
                break;

            case "mail_changed":
                infoTextPrimary.setText(2131231175);
                infoTextSecondary.setText(2131231174);
                infoTextSecondary.setVisibility(View.VISIBLE);
                emailView.setText(email);
                emailView.setVisibility(View.VISIBLE);
                emailInput.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                secondaryButton.setText(2131230875);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        UiNavigator.showHomeScreen(this);
                    }
                });
                break;

            case "new_address":
                infoTextPrimary.setText(2131231154);
                infoTextSecondary.setVisibility(View.GONE);
                emailView.setVisibility(View.GONE);
                emailInput.setText(email);
                emailInput.setFilters(new InputFilter[] {new AuthorizationFragment.MailInputFilter()});
                emailInput.setVisibility(View.VISIBLE);
                actionButton.setText(2131231450);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Utils.hideKeyboard(rootView.findFocus());
                        final String newEmail = emailInput.getText().toString();

                        if (newEmail.isEmpty()) {
                            UserNotifier.getInstance().notifyUserInfoWithTitle(2131231411, 0);

                            Utils.hideProgress();
                        } else if (!Pattern.matches(".+@.+\\..+", newEmail)) {
                            UserNotifier.getInstance().notifyInfoByResource(2131231155,
                                    2131231453, 0);
                            Utils.hideProgress();
                        } else {
                            WebServiceManager.changeRegistrationEmail(email, newEmail, new HttpResponseHandler() {

                                @Override
                                public final void onSuccess() {
                                    final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();

                                    if (currentUser != null) {
                                        currentUser.setEmail(newEmail);
                                        email = newEmail;
                                        UserProfileManager.updateUser(currentUser);
                                        showState("mail_changed");
                                    }
                                }

                                @Override
                                public final void onFailure() {
                                    if (statusCode == 400) {
                                        try {
                                            final ErrorWrapper errorWrapper = PacketReader.readError(body);

                                            if (errorWrapper.getCode() == 409) {
                                                UserNotifier.getInstance().notifyUserInfo(2131231047);
                                                return;
                                            } else if (errorWrapper.getCode() == 420) {
                                                UserNotifier.getInstance().notifyUserInfo(2131231046);
                                                return;
                                            }
                                        } catch (IOException e) {
                                            Log.warn("AgakatApp", "[EmailConfirmationFragment] Unknown error package received!");
                                        }
                                    }
                                    UserNotifier.getInstance().notifyUserOnDismiss(
                                            2131230969,
                                            2131231514,
                                            null
                                    );
                                }
                            });
                        }
                    }
                });
                secondaryButton.setText(2131230875);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        UiNavigator.showHomeScreen(this);
                    }
                });
                break;
        }
    }

    @Override
    public void onPause() {
        WebServiceManager.getHome(new ApiResponseHandler<ProfileWrap>(ProfileWrap.class) {
            @Override
            public final void onSuccess() {
                NotificationCenter.postNotification("ntf_user_profile_updated", null, this);
            }
        });

        super.onPause();
    }

    private class ReSendEmailButtonListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {
            WebServiceManager.sendConfirmEmail(new SimpleResponseHandler() {
                @Override
                public final void onSuccess() {
                    showState("new_mail_sent");
                }

                @Override
                public final void onFailure() {
                    if (statusCode == 400) {
                        try {
                            final ErrorWrapper errorWrapper = PacketReader.readError(body);

                            if (errorWrapper.getCode() == 87) {
                                UserNotifier.getInstance().notifyUserInfo(2131231048);
                                return;
                            }
                        } catch (IOException e) {
                            Log.warn("AgakatApp", "[EmailConfirmationFragment] Unknown error package received!");
                        }
                    }
                    UserNotifier.getInstance().notifyUserOnDismiss(
                            2131230969,
                            2131231514,
                            null
                    );
                }
            });
        }
    }

}
