/*
 * Drives one sign-in screen that switches between login, e-mail registration and password
 * recovery, and also offers VK and Facebook sign-in. onCreateView builds the view tree once, and
 * applyMode rewires the info text, password field and the shared submit and toggle buttons for the
 * current mode. The mode comes from the opening arguments or the saved-state bundle. Each submit
 * action sends a WebServiceManager request with a handler class. LoginResponseHandler finishes
 * login through UiNavigator, and SocialLoginResponseHandler switches to social registration on one
 * error code. Social sign-in stores the requested network code in the fragment arguments, and
 * onResume reads it back to retry the login once the external sign-in returns.
 */
package com.evneza.app.agakat2.fragments;

import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import bolts.Task;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ResponseLogin;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.utils.social.SocialHelper;
import com.evneza.app.agakat2.view.spans.AgakatSpecialSpan;
import com.evneza.app.agakat2.view.spans.LinkTouchMovementMethod;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.GcmManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;
import com.facebook.AccessToken;
import com.vk.sdk.VKAccessToken;

import java.util.regex.Pattern;

public class AuthorizationFragment
        extends AgakatBaseFragment
        implements NotificationListener {

    private static final String TAG = AuthorizationFragment.class.getSimpleName();
    /**
     * Side padding in pixels, converted once from 10.67dp when the class loads; it is set again
     * after each background swap in updateFieldStyle.
     */
    public static final int horizontalPadding = Utils.dpToPx(10.67f);

    /**
     * Kept across view recreation so onCreateView can return the same tree instead of inflating it
     * again.
     */
    private ViewGroup rootView;
    /**
     * Holds one of the three mode constants; it is set in onCreate and afterwards only by
     * applyMode, and it is read by runTask and the text watchers.
     */
    private byte mode;
    /**
     * The mode the screen was opened for, read from the arguments; runTask resets the screen to
     * this mode.
     */
    private boolean registration;
    /**
     * Selects the first-login theme and field backgrounds, hides the toolbar in newInstance, and
     * is combined with autoLogin when calling finishLogin.
     */
    private boolean firstLogin;

    /**
     * These fields are filled by the generated view binder in onCreateView, which is why they are
     * package-private rather than private.
     */
    View logoIcon;

    TextView authInfo;

    EditText emailField;

    EditText passwordField;

    TextView authButton;

    TextView resetPasswordButton;

    View socialAuthBlock;

    View vkAuthButton;

    View fbAuthButton;

    TextView toggleModeButton;

    /**
     * Maps a server error code to a message and title resource and shows them; any code not listed
     * gets the undetermined message and title pair.
     */
    private void showAuthError(int error) {
        int messageId;
        int titleId = R.string.error_wrong_init_data_title;
        switch (error) {
            case 115:
                messageId = R.string.error_social_net_message;
                break;
            case 114:
                messageId = R.string.error_email_not_found;
                // This code also returns the screen to login mode, unless it is already there,
                // because force is false.
                applyMode(LOGIN_MODE, false);
                break;
            case 404:
                messageId = R.string.error_wrong_password_shorted;
                titleId = R.string.error_result_auth_title;
                break;
            case 403:
                messageId = R.string.error_social_net_not_signed_up;
                titleId = R.string.error_result_auth_title;
                break;
            case 402:
                messageId = R.string.error_wrong_register_email;
                titleId = R.string.error_result_auth_title;
                break;
            default:
                messageId = R.string.error_undetermined_message;
                titleId = R.string.error_undetermined_title;
        }
        UserNotifier.getInstance().notifyInfoByResource(messageId, titleId, 1);
    }

    /**
     * The flags go into the arguments bundle so onCreate can read them back after recreation. The
     * toolbar, drawer, FAB and title settings are applied to the new instance before it is
     * returned.
     */
    public static AuthorizationFragment newInstance(boolean registration, boolean firstLogin) {
        AuthorizationFragment fragment = new AuthorizationFragment();
        Bundle args = new Bundle();
        args.putBoolean("registration_key", registration);
        args.putBoolean("first_login_key", firstLogin);
        fragment.setArguments(args);
        fragment.lockToolbar();
        fragment.setToolbarHidden(firstLogin);
        fragment.lockNavigationDrawer();
        fragment.setFabHidden(true);
        fragment.setTitleStringId(R.string.authorization_title);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
        // getArguments() is assumed to be non-null, which holds when the fragment comes from
        // newInstance.
        registration = getArguments().getBoolean("registration_key");
        firstLogin = getArguments().getBoolean("first_login_key");
        // A fresh start takes the mode from the registration flag, while a recreation takes the
        // saved byte, so a screen left in recovery stays in recovery. If that key is absent,
        // getByte yields 0, which is LOGIN_MODE.
        mode = savedInstanceState == null
                ? registration
                    ? REGISTRATION_MODE
                    : LOGIN_MODE
                : savedInstanceState.getByte("saved_mode_key");
        // Social sign-in ends while this screen is paused behind the sign-in screen, so these are
        // heard from creation to destruction.
        NotificationCenter.addObserver(this, "ntf_social_auth_canceled");
        NotificationCenter.addObserver(this, "ntf_social_auth_error");
    }

    @Override
    public void onDestroy() {
        NotificationCenter.removeObserver(this, "ntf_social_auth_canceled");
        NotificationCenter.removeObserver(this, "ntf_social_auth_error");
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A tree is built only when rootView is still null and removeFromParent(rootView) returned
        // false. In every other case the existing rootView is returned with its mode, text and
        // listeners unchanged.
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            // Wrapping the inflater's context in a theme chosen by firstLogin makes the inflated
            // layout use that theme's styles.
            rootView = new FrameLayout(
                    new ContextThemeWrapper(inflater.getContext(), firstLogin
                            ? R.style.FirstLoginTheme
                            : R.style.AppTheme_NoActionBar_NoFab));

            rootView.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));

            LayoutInflater.from(rootView.getContext())
                    .inflate(R.layout.fragment_authorization, rootView);

            // Binding must come before applyMode and the listener setup below, because all of them
            // use the bound fields.
            ButterKnife.bind(this, rootView);

            // force is true because mode already holds the value being applied, and without force
            // applyMode would return before configuring any view.
            applyMode(mode, true);
            emailField.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            // Each watcher is given the other field so that login mode can require both fields to
            // be non-empty before enabling the button.
            emailField.addTextChangedListener(new TextFieldInputWatcher(emailField, authButton, passwordField));
            emailField.setFilters(new InputFilter[]{new MailInputFilter()});

            passwordField.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            passwordField.addTextChangedListener(new TextFieldInputWatcher(passwordField, authButton, emailField));
            passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the IME Go action submits the login; any other action returns false and
                    // gets the default handling.
                    if (actionId == EditorInfo.IME_ACTION_GO) {
                        login();
                        handled = true;
                    }
                    return handled;
                }
            });

            resetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Because force is false, tapping this button while already in recovery mode
                    // does nothing.
                    applyMode(RECOVERING_MODE, false);
                }
            });

            vkAuthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    vkAuth();
                }
            });

            fbAuthButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    fbAuth();
                }
            });

            // The light typeface is applied to the whole tree first. The submit button, and
            // outside first login the two link buttons, are then switched to the regular face.
            FontsManager.INSTANCE.applyTypeface(
                    FontsManager.INSTANCE.getTypeface("roboto_light"),
                    rootView);

            authButton.setTypeface(
                    FontsManager.INSTANCE.getTypeface("roboto_regular"));

            if (!firstLogin) {
                FontsManager.INSTANCE.applyTypeface(
                        FontsManager.INSTANCE.getTypeface("roboto_regular"),
                        resetPasswordButton, toggleModeButton);
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keyboard notifications only matter while the screen is visible, so they are paired with
        // removal in onPause.
        NotificationCenter.addObserver(this, "keyboard_show");
        NotificationCenter.addObserver(this, "keyboard_hide");
        // startSocialAuth sets this key before handing off to the social sign-in, so its presence
        // means that sign-in has just ended. The key is removed before use so that a later resume
        // does not retry it.
        if (getArguments().containsKey("requested_social_auth_network_code_key")) {
            int code = getArguments().getInt("requested_social_auth_network_code_key");
            getArguments().remove("requested_social_auth_network_code_key");
            // VK (code 0) stops here when no token exists. Facebook goes straight to
            // trySocialLogin, which starts sign-in again if its token is still absent.
            if (code == 0) {
                SocialHelper.getInstance(getActivity());
                if (SocialHelper.getVkToken() == null)
                    return;
            }
            trySocialLogin(code);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.removeObserver(this, "keyboard_show");
        NotificationCenter.removeObserver(this, "keyboard_hide");
    }

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    /**
     * Only a locked, non-drone call can refuse. If the mode differs from the opening mode, it is
     * reset with force and false is returned, and recovery mode always resets. Example: opened for
     * login and then switched to registration, this runs applyMode(LOGIN_MODE, true) and yields
     * false. Every other call returns true.
     */
    @Override
    public final Task<Boolean> runTask(boolean withLock, boolean drone) {
        boolean allow = true;
        if (withLock && !drone) {
            allow = false;
            switch (mode) {
                case LOGIN_MODE:
                    if (registration) {
                        applyMode(REGISTRATION_MODE, true);
                    } else {
                        allow = true;
                    }
                    break;
                case REGISTRATION_MODE:
                    if (!registration) {
                        applyMode(LOGIN_MODE, true);
                    } else {
                        allow = true;
                    }
                    break;
                case RECOVERING_MODE:
                    applyMode(
                            registration
                                    ? REGISTRATION_MODE
                                    : LOGIN_MODE,
                            true);
                    break;
                default:
                    allow = true;
            }
        }
        return Task.forResult(allow);
    }

    @Override
    public final void onNotification(Notification notification) {
        ViewGroup.MarginLayoutParams marginLayoutParams;
        Resources resources;
        // Keyboard show shrinks the logo's top margin to make room for the fields. Keyboard hide
        // restores the large margin when the toolbar is hidden, and the normal margin otherwise.
        switch (notification.name) {
            case "keyboard_show":
                marginLayoutParams
                        = (ViewGroup.MarginLayoutParams) logoIcon.getLayoutParams();
                marginLayoutParams.topMargin = getResources()
                        .getDimensionPixelSize(R.dimen.auth_logo_top_margin_mini);
                logoIcon.setLayoutParams(marginLayoutParams);
                break;
            case "keyboard_hide":
                marginLayoutParams
                        = (ViewGroup.MarginLayoutParams) logoIcon.getLayoutParams();
                resources = rootView.getResources();
                marginLayoutParams.topMargin = resources
                        .getDimensionPixelSize(
                                isToolbarHidden()
                                        ? R.dimen.auth_logo_top_margin_large
                                        : R.dimen.auth_logo_top_margin);
                logoIcon.setLayoutParams(marginLayoutParams);
                break;
            case "ntf_social_auth_canceled":
            case "ntf_social_auth_error":
                // Clearing the pending network code stops onResume from retrying the cancelled or
                // failed social sign-in.
                getArguments().remove("requested_social_auth_network_code_key");
                UserNotifier.getInstance().notifyUserInfo(R.string.authorization_cancellation_message);
                break;
        }
    }

    /**
     * Mode values compared in applyMode, runTask and the watcher, and read back as a byte from
     * saved state.
     */
    private static final byte LOGIN_MODE = 0;
    private static final byte REGISTRATION_MODE = 1;
    private static final byte RECOVERING_MODE = 2;

    /**
     * Without force, a request for the current mode is ignored; force rebuilds the views even
     * then, as onCreateView and runTask need. Each mode replaces the click listeners on authButton
     * and toggleModeButton, so only one submit action and one toggle target are active at a time.
     */
    void applyMode(byte newMode, boolean force) {
        if (newMode == mode && !force)
            return;
        Utils.hideKeyboard(rootView);
        // Mode is assigned first, so the watchers fired by clearing the password see the new mode.
        mode = newMode;
        // Clearing the password fires its watcher, which resets the enabled state of the submit
        // button for the new mode.
        passwordField.setText("");
        switch (newMode) {
            case REGISTRATION_MODE:
                String topText = getResources().getString(R.string.confirm_registration_top);
                String bottomText = getResources().getString(R.string.confirm_registration_bottom);
                SpannableString spannableString =
                        new SpannableString(TextUtils.concat(topText, "\n", bottomText));
                // The span covers only the bottom line. It starts after the top text and its
                // newline, so with a 20-character top text it runs from index 21 to the end, and
                // tapping it opens the agreement help content.
                spannableString.setSpan(
                        new AgakatSpecialSpan(getActivity(), true, new AgakatSpecialSpan.OnClickListener() {
                            @Override
                            public void onTextClick(CharSequence text) {
                               UiNavigator.showHelpContent(
                                       R.string.content_help_title,
                                       R.string.content_help_title,
                                       R.raw.content_help_agreement,
                                       null,
                                       AuthorizationFragment.this);
                            }
                        }),
                        topText.length() + 1,
                        spannableString.length(), 0);
                authInfo.setText(spannableString);
                // Touches reach the clickable span only through this link-aware movement method;
                // recovery mode sets the movement method back to null.
                authInfo.setMovementMethod(new LinkTouchMovementMethod());
                authInfo.setTextSize(12);
                authInfo.setVisibility(View.VISIBLE);
                // Registration sends only the e-mail, so the password field is hidden.
                passwordField.setVisibility(View.GONE);
                authButton.setText(R.string.btn_confirm);
                authButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmEmail();
                    }
                });
                resetPasswordButton.setVisibility(View.GONE);
                socialAuthBlock.setVisibility(View.VISIBLE);
                toggleModeButton.setText(R.string.btn_account_has);
                toggleModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyMode(LOGIN_MODE, false);
                    }
                });
                break;
            case RECOVERING_MODE:
                authInfo.setMovementMethod(null);
                authInfo.setText(R.string.recovering_info_message);
                authInfo.setTextSize(16);
                authInfo.setVisibility(View.VISIBLE);
                passwordField.setVisibility(View.GONE);
                authButton.setText(R.string.btn_recover);
                authButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        recoverPassword();
                    }
                });
                resetPasswordButton.setVisibility(View.GONE);
                socialAuthBlock.setVisibility(View.GONE);
                toggleModeButton.setText(R.string.btn_back);
                toggleModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyMode(LOGIN_MODE, false);
                    }
                });
                break;
            case LOGIN_MODE:
            default:
                // Login mode just hides authInfo and leaves its text and movement method as the
                // previous mode set them.
                authInfo.setVisibility(View.GONE);
                passwordField.setVisibility(View.VISIBLE);
                authButton.setText(R.string.btn_login);
                authButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        login();
                    }
                });
                resetPasswordButton.setVisibility(View.VISIBLE);
                socialAuthBlock.setVisibility(View.VISIBLE);
                toggleModeButton.setText(R.string.btn_registration);
                toggleModeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyMode(REGISTRATION_MODE, false);
                    }
                });
                break;
        }
    }

    /**
     * Uses the stored token for code 0 (VK) or code 1 (Facebook). When there is no token, it
     * starts the external sign-in and returns, and onResume resumes the flow. VK sends its user id
     * and e-mail with the token, while Facebook sends only the token. Any other code is logged and
     * ignored.
     */
    private void trySocialLogin(int networkCode) {
        String email = null, socialNetworkName, accessToken, userId;
        switch (networkCode) {
            case 0:
                SocialHelper.getInstance(getActivity());
                VKAccessToken token = SocialHelper.getVkToken();
                if (token == null) {
                    startSocialAuth(networkCode);
                    return;
                }
                socialNetworkName = "vkontakte";
                accessToken = token.accessToken;
                userId = token.userId;
                email = token.email;
                break;
            case 1:
                SocialHelper.getInstance(getActivity());
                AccessToken fbToken = SocialHelper.getFbToken();
                if (fbToken == null) {
                    startSocialAuth(networkCode);
                    return;
                }
                socialNetworkName = "facebook";
                accessToken = fbToken.getToken();
                userId = null;
                break;
            default:
                Log.error(TAG, "trySocialLogin. Unsupported social network code");
                return;
        }
        // The handler keeps these credentials so its onFailure can reuse them for the social
        // registration request.
        request = WebServiceManager.socialAuth(
                socialNetworkName, accessToken, userId, email, GcmManager.getRegistrationId(), AgakatUtils.getAppTitle(),
                new SocialLoginResponseHandler(this, socialNetworkName, accessToken, userId, email));
    }

    /**
     * The code is stored in the arguments before sign-in starts. onResume consumes it, or the
     * cancel and error notifications clear it.
     */
    private void startSocialAuth(int networkCode) {
        getArguments().putInt("requested_social_auth_network_code_key", networkCode);
        SocialHelper.getInstance(getActivity()).login(networkCode);
    }

    private static void showConnectionError() {
        UserNotifier.getInstance().notifyUserInfo(R.string.error_common_connection);
    }

    /**
     * Needs a connection and both fields non-empty; otherwise a message is shown and no request is
     * sent. Any stored social token is sent with the credentials, and Facebook takes precedence
     * over VK when both tokens exist.
     */
    private void login() {
        if (!ConnectionManager.isConnected()) {
            showConnectionError();
            return;
        }
        String email = emailField.getText().toString();
        String password = passwordField.getText().toString();
        if (!email.isEmpty() && !password.isEmpty()) {
            // The progress indicator shown here is hidden in the handler's onStart.
            Utils.hideKeyboard(rootView.findFocus());
            Utils.showProgress(getContext());

            String socialNetworkName = null, accessToken = null, userId = null, socialEmail = null;
            SocialHelper.getInstance(getActivity());
            AccessToken token = SocialHelper.getFbToken();
            SocialHelper.getInstance(getActivity());
            VKAccessToken tokenVK = SocialHelper.getVkToken();
            if (token != null) {
                socialNetworkName = "facebook";
                accessToken = token.getToken();
                userId = null;
                socialEmail = null;
            } else if (tokenVK != null) {
                socialNetworkName = "vkontakte";
                accessToken = tokenVK.accessToken;
                userId = tokenVK.userId;
                socialEmail = tokenVK.email;
            }
            // autoLogin is false, so a plain login never passes true as the first-login flag to
            // finishLogin.
            request = WebServiceManager.login(
                    email, password, socialNetworkName, accessToken, userId, socialEmail,
                    GcmManager.getRegistrationId(),
                    AgakatUtils.getAppTitle(), new LoginResponseHandler(false));
        } else {
            UserNotifier.getInstance()
                    .notifyInfoByResource(R.string.error_wrong_init_data_message, R.string.error_wrong_init_data_title, 1);
        }
    }

    private void vkAuth() {
        if (!ConnectionManager.isConnected()) {
            showConnectionError();
            return;
        }
        trySocialLogin(0);
    }

    private void fbAuth() {
        if (!ConnectionManager.isConnected()) {
            showConnectionError();
            return;
        }
        trySocialLogin(1);
    }

    private void confirmEmail() {
        if (!ConnectionManager.isConnected()) {
            showConnectionError();
            return;
        }
        String email = emailField.getText().toString();
        if (email.isEmpty()) {
            UserNotifier.getInstance().notifyUserInfoWithTitle(R.string.error_register_empty_email, 0);
        } else if (!Pattern.matches(".+@.+\\..+", email)) {
            UserNotifier.getInstance()
                    .notifyInfoByResource(R.string.error_wrong_register_email, R.string.error_result_auth_title, 0);
        } else {
            Utils.hideKeyboard(rootView.findFocus());
            Utils.showProgress(getContext());
            // Sign-up uses autoLogin true, so on a first login its success path passes true to
            // finishLogin.
            request = WebServiceManager.signUp(
                    email, GcmManager.getRegistrationId(), AgakatUtils.getAppTitle(), new LoginResponseHandler(true));
        }
    }

    private void recoverPassword() {
        if (!ConnectionManager.isConnected()) {
            showConnectionError();
            return;
        }
        String email = emailField.getText().toString();
        // Recovery only checks that the e-mail is non-empty and applies no pattern, unlike
        // confirmEmail.
        if (email.isEmpty()) {
            UserNotifier.getInstance().notifyUserInfo(R.string.error_register_empty_email);
        } else {
            Utils.hideKeyboard(rootView.findFocus());
            Utils.showProgress(getContext());
            request = WebServiceManager.recoverPassword(email, new PasswordRecoveryResponseHandler(this));
        }
    }

    /**
     * An inner class, so it reads the fragment's fields and calls showAuthError directly; error,
     * statusCode, apiError and result come from the base handler.
     */
    class LoginResponseHandler extends ApiResponseHandler<ResponseLogin> {

        LoginResponseHandler(boolean autoLogin) {
            super(ResponseLogin.class);
            this.autoLogin = autoLogin;
        }

        /**
         * True only for the sign-up and social registration handlers; it is combined with
         * firstLogin when calling finishLogin.
         */
        private boolean autoLogin;

        @Override
        public final void onStart() {
            // Hides the progress indicator shown by the method that sent the request.
            Utils.hideProgress();
        }

        @Override
        public void onFailure() {
            // Nothing is shown when error is null. A zero status or no apiError is reported as a
            // connection problem; otherwise the code from apiError picks the message.
            if (error != null) {
                if (statusCode == 0 || apiError == null) {
                    showConnectionError();
                } else {
                    showAuthError(apiError.getCode());
                }
            }
        }

        @Override
        public final void onSuccess() {
            // A user already held by UserProfileManager is not logged in again; both fields are
            // cleared and focus returns to the e-mail field.
            if (UserProfileManager.containsUser((Author) result.getUser())) {
                UserNotifier.getInstance().notifyUserInfo(R.string.error_user_already_authorized);
                emailField.setText("");
                passwordField.setText("");
                emailField.requestFocus();
            } else {
                UiNavigator.finishLogin(result.getUser(), result.getToken(), result.getExpiration(), firstLogin && autoLogin,
                        AuthorizationFragment.this);
            }
        }
    }

    /**
     * Reacts to each edit of one field by restyling that field and enabling or disabling the
     * shared submit button according to the current mode.
     */
    public class TextFieldInputWatcher implements TextWatcher {

        TextFieldInputWatcher(EditText watchedField, View submitButton, EditText otherField) {
            this.watchedField = watchedField;
            this.otherField = otherField;
            this.submitButton = submitButton;
        }

        private final EditText watchedField;
        private final EditText otherField;
        private final View submitButton;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // In login mode, an empty field disables the button; in other modes, only an empty
            // e-mail does. With text present, login mode also requires the other field to be
            // non-empty, while other modes always enable the button.
            if (s.length() == 0) {
                updateFieldStyle(false);
                // Example: in recovery mode, clearing the e-mail disables the button, but clearing
                // the hidden password, as applyMode does, leaves it enabled. In login mode,
                // clearing either field disables it.
                submitButton.setEnabled(mode != LOGIN_MODE && watchedField != emailField);
            } else {
                updateFieldStyle(true);
                submitButton.setEnabled(mode != LOGIN_MODE || otherField.length() != 0);
            }
        }

        /**
         * The background changes only on first login, and the padding is set again after each
         * change.
         */
        private void updateFieldStyle(boolean valid) {
            if (firstLogin) {
                watchedField.setBackgroundResource(
                        valid
                                ? R.drawable.background_underlined_input_elevated
                                : R.drawable.background_underlined_input_with_hint_blue);
                watchedField.setPadding(horizontalPadding, 0, horizontalPadding, 0);
            }
        }
    }

    /**
     * Checks the current text with the incoming characters appended against the pattern's
     * character class. Returning an empty string drops the edit, and returning null accepts it
     * unchanged. Example: typing a space into "ab" fails the check, so a message is shown and
     * nothing is inserted.
     */
    public static class MailInputFilter implements InputFilter {

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            if (!Pattern.matches("[0-9a-zA-Z-_.@]*", dest.toString() + source.toString())) {
                UserNotifier.getInstance().notifyUserInfo(R.string.error_wrong_email_char);
                return "";
            }
            return null;
        }
    }

    /**
     * A static class that holds the fragment explicitly. On success it shows the new-password
     * message and returns the screen to login mode.
     */
    static class PasswordRecoveryResponseHandler extends SimpleResponseHandler {
        final AuthorizationFragment fragment;

        PasswordRecoveryResponseHandler(AuthorizationFragment fragment) {
            super();
            this.fragment = fragment;
        }

        @Override
        public final void onSuccess() {
            UserNotifier.getInstance().notifyInfoByResource(R.string.recovering_get_new_password_message, R.string.recovering_successful_title, 0);
            // (byte) 0 equals LOGIN_MODE; force is false, so nothing is rebuilt if the screen is
            // already in login mode.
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

    /**
     * A static subclass of the inner LoginResponseHandler, so its constructor must supply an
     * enclosing instance, which fragment.super(false) does. It keeps the credentials from
     * trySocialLogin for the registration retry.
     */
    static class SocialLoginResponseHandler extends AuthorizationFragment.LoginResponseHandler {
        final AuthorizationFragment fragment;
        final String network;
        final String accessToken;
        final String userId;
        final String email;

        SocialLoginResponseHandler(AuthorizationFragment fragment, String network, String accessToken, String userId, String email) {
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
                // The retry sends the same credentials with a new handler whose autoLogin is true,
                // and the new request replaces fragment.request.
                fragment.request = WebServiceManager.socialRegister(this.network, this.accessToken, this.userId, this.email,
                                                                          GcmManager.getRegistrationId(), AgakatUtils.getAppTitle(), fragment.new LoginResponseHandler(true));
            } else {
                super.onFailure();
            }
        }

    }
}
