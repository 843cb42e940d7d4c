package com.evneza.app.agakat2.fragments.notice;

import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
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

        rootView = inflater.inflate(R.layout.fragment_email_confirmation, container, false);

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
                infoTextPrimary.setText(R.string.email_sent_text);
                infoTextSecondary.setText(R.string.email_sent_hint);
                infoTextSecondary.setVisibility(View.VISIBLE);
                emailView.setText(email);
                emailInput.setVisibility(View.GONE);
                actionButton.setText(R.string.email_resend);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showState("check_email");
                    }
                });
                secondaryButton.setText(R.string.email_later);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        UiNavigator.showHomeScreen(this);
                    }
                });
                break;
            case "check_email":
                infoTextPrimary.setText(R.string.email_check_text);
                infoTextSecondary.setVisibility(View.GONE);
                emailView.setText(email);
                emailInput.setVisibility(View.GONE);
                actionButton.setText(R.string.email_send_letter);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new ReSendEmailButtonListener());
                secondaryButton.setText(R.string.email_other_address);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        showState("new_address");
                    }
                });
                break;
            case "new_mail_sent":
                infoTextPrimary.setText(R.string.email_new_sent_text);
                infoTextSecondary.setVisibility(View.GONE);
                emailView.setText(email);
                emailInput.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                secondaryButton.setText(R.string.email_later);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        UiNavigator.showHomeScreen(this);
                    }
                });
                break;

            case "mail_changed":
                infoTextPrimary.setText(R.string.email_sent_text);
                infoTextSecondary.setText(R.string.email_changed_hint);
                infoTextSecondary.setVisibility(View.VISIBLE);
                emailView.setText(email);
                emailView.setVisibility(View.VISIBLE);
                emailInput.setVisibility(View.GONE);
                actionButton.setVisibility(View.GONE);
                secondaryButton.setText(R.string.email_later);
                secondaryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        UiNavigator.showHomeScreen(this);
                    }
                });
                break;

            case "new_address":
                infoTextPrimary.setText(R.string.email_new_address_text);
                infoTextSecondary.setVisibility(View.GONE);
                emailView.setVisibility(View.GONE);
                emailInput.setText(email);
                emailInput.setFilters(new InputFilter[] {new AuthorizationFragment.MailInputFilter()});
                emailInput.setVisibility(View.VISIBLE);
                actionButton.setText(R.string.email_save_address);
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        Utils.hideKeyboard(rootView.findFocus());
                        final String newEmail = emailInput.getText().toString();

                        if (newEmail.isEmpty()) {
                            UserNotifier.getInstance().notifyUserInfoWithTitle(R.string.email_empty, 0);

                            Utils.hideProgress();
                        } else if (!Pattern.matches(".+@.+\\..+", newEmail)) {
                            UserNotifier.getInstance().notifyInfoByResource(R.string.email_wrong,
                                    R.string.email_wrong_title, 0);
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
                                                UserNotifier.getInstance().notifyUserInfo(R.string.email_taken);
                                                return;
                                            } else if (errorWrapper.getCode() == 420) {
                                                UserNotifier.getInstance().notifyUserInfo(R.string.email_forbidden);
                                                return;
                                            }
                                        } catch (IOException e) {
                                            Log.warn("AgakatApp", "[EmailConfirmationFragment] Unknown error package received!");
                                        }
                                    }
                                    UserNotifier.getInstance().notifyUserOnDismiss(
                                            R.string.email_not_sent,
                                            R.string.error_title,
                                            null
                                    );
                                }
                            });
                        }
                    }
                });
                secondaryButton.setText(R.string.email_later);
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
                                UserNotifier.getInstance().notifyUserInfo(R.string.email_limit);
                                return;
                            }
                        } catch (IOException e) {
                            Log.warn("AgakatApp", "[EmailConfirmationFragment] Unknown error package received!");
                        }
                    }
                    UserNotifier.getInstance().notifyUserOnDismiss(
                            R.string.email_not_sent,
                            R.string.error_title,
                            null
                    );
                }
            });
        }
    }

}
