/*
 * Shows the current user's avatar and name, and lets the user link or unlink VKontakte and
 * Facebook accounts. refreshSocialAccounts sets each row to either a login click or a visible
 * remove button. A login click sets a flag in the arguments before starting SocialHelper.login.
 * When the fragment resumes, onResume finds the flag, clears it, reads the SDK token and sends it
 * to addSocialAccount. Both add and remove requests show a progress indicator and refresh the rows
 * through ApiResponseHandler callbacks.
 */
package com.evneza.app.agakat2.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.ProfileWrap;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.utils.social.SocialHelper;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Utils;
import com.facebook.AccessToken;
import com.vk.sdk.VKAccessToken;

public class SocialNetworksSettingsFragment extends AgakatBaseFragment {

    @BindView(R.id.user_avatar) ImageView mUserAvatarView;
    @BindView(R.id.user_name) TextView mUserNameView;

    @BindView(R.id.vk_account_username) TextView mVkAccountUsername;
    @BindView(R.id.vk_remove_account) View mVkRemoveAccount;

    @BindView(R.id.fb_account_username) TextView mFbAccountUsername;
    @BindView(R.id.fb_remove_account) View mFbRemoveAccount;

    private View rootView;

    /**
     * The arguments are reset here, and onResume and the login listeners later read and write
     * their flags in getArguments().
     */
    public SocialNetworksSettingsFragment() {
        resetArguments();
        setTitleStringId(R.string.social_networks_title);
        setToolbarColorDefault();
    }

    public static SocialNetworksSettingsFragment newInstance() {
        return new SocialNetworksSettingsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // force SocialHelper creation
        SocialHelper.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // reuse the view inflated earlier
        if (AgakatUtils.removeFromParent(rootView) || rootView != null) {
            // The fragment inflates and binds its view once. On later calls the existing view is
            // detached by removeFromParent and returned unchanged.
            return rootView;
        }

        rootView = inflater.inflate(R.layout.fragment_social_accounts, container, false);

        ButterKnife.bind(this, rootView);

        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
        // The regular typeface is applied after the light one, so these three views end up with
        // the regular face.
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), mUserNameView, mFbAccountUsername, mVkAccountUsername);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // refresh social accounts info
        refreshSocialAccounts();

        // The flag round trip works like this: a login click sets the flag, the login flow runs,
        // and the next resume sends the token. Each flag is removed before it is handled, so a
        // later resume does not send again, and only one provider is handled per resume.
        Bundle bundle = getArguments();
        if (bundle.getBoolean("facebook_login")) {
            bundle.remove("facebook_login");

            SocialHelper.getInstance(getActivity());
            AccessToken token = SocialHelper.getFbToken();
            // A missing token shows the generic error, passing the title resource for both the
            // message and the title.
            if (token == null || token.getToken() == null) {
                UserNotifier.getInstance().notifyInfoByResource(R.string.dialog_title_error, R.string.dialog_title_error, 0);
            } else {
                loginWithSocialToken("facebook",token.getToken());
            }
        } else if (bundle.getBoolean("vkontakte_login")) {
            bundle.remove("vkontakte_login");

            SocialHelper.getInstance(getActivity());
            VKAccessToken token = SocialHelper.getVkToken();
            if (token == null || token.accessToken == null) {
                UserNotifier.getInstance().notifyInfoByResource(R.string.dialog_title_error, R.string.dialog_title_error, 0);
            } else {
                loginWithSocialToken("vkontakte", token.accessToken);
            }
        }
    }

    final void refreshSocialAccounts() {
        // This method is also called from network callbacks, which may run when the fragment is no
        // longer added. In that case nothing is touched.
        if (!isAdded()) {
            return;
        }

        ExtendedAuthor user = UserProfileManager.getCurrentUser();
        // With no current user, the rows keep whatever they showed before.
        if (user != null) {
            Author.Social vkSocial = user.getSocial("vkontakte");
            Author.Social fbSocial = user.getSocial("facebook");

            AgakatUtils.loadImage(this, user.getImageUrl(), mUserAvatarView);
            mUserNameView.setText(user.getName());

            // VKontakte
            if (vkSocial == null) {
                // An unlinked account shows an empty name that starts a login when clicked, and
                // its remove control is hidden. A linked account shows the profile name, drops the
                // login click and removes the account by its social id.
                mVkAccountUsername.setText("");
                mVkAccountUsername.setOnClickListener(new VkLoginOnClickListener());

                mVkRemoveAccount.setVisibility(View.GONE);
            } else {
                mVkAccountUsername.setText(vkSocial.getProfileName());
                mVkAccountUsername.setOnClickListener(null);

                mVkRemoveAccount.setVisibility(View.VISIBLE);
                mVkRemoveAccount.setOnClickListener(new RemoveSocialClickListener(vkSocial.getSocialId()));
            }

            // Facebook
            if (fbSocial == null) {
                // The Facebook row uses the same rules as the VKontakte row above.
                mFbAccountUsername.setText("");
                mFbAccountUsername.setOnClickListener(new FbLoginOnClickListener());

                mFbRemoveAccount.setVisibility(View.GONE);
            } else {
                mFbAccountUsername.setText(fbSocial.getProfileName());
                mFbAccountUsername.setOnClickListener(null);

                mFbRemoveAccount.setVisibility(View.VISIBLE);
                mFbRemoveAccount.setOnClickListener(new RemoveSocialClickListener(fbSocial.getSocialId()));
            }
        }
    }

    private class FbLoginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The flag must be set before login starts, because onResume reads it when the
            // fragment comes back.
            getArguments().putBoolean("facebook_login", true);

            SocialHelper.getInstance(getActivity()).login(1);
        }
    }

    private class VkLoginOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            getArguments().putBoolean("vkontakte_login", true);

            SocialHelper.getInstance(getActivity()).login(0);
        }
    }

    private class RemoveSocialClickListener implements View.OnClickListener {
        /**
         * The id is captured when refreshSocialAccounts builds the row, so a click removes the
         * account that was shown at that moment.
         */
        private String socialId;

        RemoveSocialClickListener(String socialId) {
            this.socialId = socialId;
        }

        @Override
        public void onClick(View view) {
            // Without a connection, no request is made and a connection error is shown instead.
            if (!ConnectionManager.isConnected()) {
                UserNotifier.getInstance().notifyInfoByResource(R.string.dialog_connection_error, R.string.dialog_title_error, 0);
            } else {
                Utils.showProgress(getContext());
                // onStart refreshes the rows and hides the progress indicator started on the line
                // above. onFailure shows the generic error.
                WebServiceManager.removeSocialAccount(socialId, new ApiResponseHandler<ProfileWrap>(ProfileWrap.class) {
                    @Override
                    public final void onStart() {
                        super.onStart();

                        refreshSocialAccounts();
                        Utils.hideProgress();
                    }

                    @Override public final void onFailure() {
                        super.onFailure();
                        UserNotifier.getInstance().notifyInfoByResource(R.string.dialog_title_error, R.string.dialog_title_error, 0);
                    }
                });
            }

        }
    }

    private void loginWithSocialToken(String provider, String token) {
        if (!ConnectionManager.isConnected()) {
            UserNotifier.getInstance().notifyInfoByResource(R.string.dialog_connection_error, R.string.dialog_title_error, 0);
        } else {
            Utils.showProgress(getContext());
            WebServiceManager.addSocialAccount(provider, token, new ApiResponseHandler<ProfileWrap>(ProfileWrap.class){
                @Override
                public final void onStart() {
                    super.onStart();

                    refreshSocialAccounts();
                    Utils.hideProgress();
                }

                @Override public final void onFailure() {
                    super.onFailure();

                    // API error code 112 gets the account-exists message. Every other failure,
                    // including one with no apiError, gets the generic error.
                    if (apiError != null && apiError.getCode() == 112) {
                        UserNotifier.getInstance().notifyInfoByResource(R.string.dialog_text_account_exists, R.string.dialog_title_error, 1);
                    } else {
                        UserNotifier.getInstance().notifyInfoByResource(R.string.dialog_title_error, R.string.dialog_title_error, 0);
                    }
                }
            });
        }
    }
}
