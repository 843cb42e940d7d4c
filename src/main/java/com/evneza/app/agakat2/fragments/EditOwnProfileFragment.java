/*
 * Runs the screen where signed-in users edit their own profile: name, place, birth date, gender,
 * about text and avatar, plus login change, logout, account deletion and links to other settings.
 * Unsaved edits pass through the lifecycle in a fixed order. onPause stores collectFormState() in
 * the arguments. onSaveInstanceState copies that into the saved state, and onCreate copies it back
 * into the arguments. onResume hands the saved edits to restoreFromBundle, which falls back to the
 * current user's profile for each missing key, and then removes them. runTask copies the form into
 * the profile when connected, and ChangeLoginListener validates and submits a new login.
 */
package com.evneza.app.agakat2.fragments;

import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bolts.Task;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.DialogUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.PermissionsManager;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.GcmManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.io.IOException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.regex.Pattern;

import javax.inject.Inject;

public class EditOwnProfileFragment extends AgakatBaseFragment {
    private static final String TAG = EditOwnProfileFragment.class.getSimpleName();

    /**
     * Like the other view fields without initialisers, this is filled by ButterKnife.bind in
     * onCreateView and cleared by the matching unbinder.
     */
    EditText aboutInput;

    View emailTitleView;
    TextView emailView;

    /**
     * Filled by AgakatApp's component in onCreate; only the security link reads its URL base.
     */
    @Inject
    RuntimeConfigManager runtimeConfig;

    // Bundle name for save/restore use
    private static final String USER_CHANGES_BUNDLE = "changes_key";

    /**
     * Keys inside the changes bundle. When a key is missing, restoreFromBundle uses the profile's
     * own value for that field, so collectFormState leaves out birthday, gender and avatar when
     * they are unset.
     */
    private static final String USER_LASTNAME       = "user_lastname";
    private static final String USER_FIRSTNAME      = "user_firstname";
    private static final String USER_LIVEPLACE      = "user_liveplace";
    private static final String USER_BIRTHDAY       = "user_birthday";
    private static final String USER_GENDER         = "user_gender";
    private static final String USER_ABOUT          = "user_about";
    private static final String USER_AVATAR         = "user_avatar";

    // View items
    ImageView avatarView;
    TextView usernameView;
    View changeLoginButton;
    EditText newLoginInput;
    EditText lastNameInput;
    EditText firstNameInput;
    EditText livePlaceInput;
    TextView birthDateView;
    TextView genderView;

    /**
     * When non-null, this URI takes the place of the profile's image URL for display and is saved
     * under USER_AVATAR. Deleting the avatar sets it back to null.
     */
    public Uri avatarUri;
    /**
     * Kept so onPause can dismiss a dialog that is still open.
     */
    private BirthDatePickerFragment birthDatePicker;

    // State fields
    private ExtendedAuthor author;
    private int genderCode;         // 0 = not set, otherwise 1 or 2
    private View rootView;

    /**
     * An empty arguments bundle is always attached because the lifecycle methods call
     * getArguments() without a null check and keep the changes bundle in it.
     */
    public static EditOwnProfileFragment newInstance() {
        final EditOwnProfileFragment fragment = new EditOwnProfileFragment();
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.setToolbarColorDefault();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection has to happen before onCreateView, whose security link dereferences
        // runtimeConfig.
        AgakatApp.getComponent().inject(this);

        // Set if there is intermediate saved state
        if (savedInstanceState != null && savedInstanceState.containsKey(USER_CHANGES_BUNDLE)) {
            // Moving the saved edits into the arguments lets onResume find them in the same place
            // as edits saved by onPause while the fragment stayed alive.
            final Bundle bundle = savedInstanceState.getBundle(USER_CHANGES_BUNDLE);
            getArguments().putBundle(USER_CHANGES_BUNDLE, bundle);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView outlives the view; when removeFromParent returns true the existing tree is
        // returned without binding or wiring listeners again.
        if (AgakatUtils.removeFromParent(rootView))
            return rootView;

        if (rootView == null) {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);

            // Use light font
            FontsManager fonts = FontsManager.INSTANCE;
            fonts = FontsManager.INSTANCE;
            fonts.applyTypeface(fonts.getTypeface("roboto_light"), rootView);

            // Fields mapping
            ButterKnife.bind(this, rootView);
            // Views found directly here are not bound fields and are only used inside this block.
            final View avatarButton = rootView.findViewById(R.id.user_avatar_container);
            changeLoginButton.setOnClickListener(new ChangeLoginListener());
            // Seeds the login field with the current name, so an unchanged submission sends the
            // present login.
            newLoginInput.setText(UserProfileManager.getCurrentUser().getName());
            rootView.findViewById(R.id.blacklist).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showBlackList(EditOwnProfileFragment.this);
                }
            });
            final View socialNetworksButton = rootView.findViewById(R.id.social_networks);
            final View securityButton = rootView.findViewById(R.id.security);
            final TextView logoutButton = (TextView) rootView.findViewById(R.id.btn_logout);
            logoutButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(v);
                    WebServiceManager.deviceLogout(GcmManager.getRegistrationId(), new HttpResponseHandler());

                    UiNavigator.logout(EditOwnProfileFragment.this);
                }
            });
            rootView.findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion only opens another screen after confirmation; nothing is sent from
                    // here.
                    UserNotifier.getInstance().notifyUserWithButtons(
                            R.string.sure_deleting_account_msg,
                            R.string.sure_deleting_account_title,
                            R.string.delete_account,
                            new AgakatDialogFragment.OnClickListener() {
                                @Override
                                public final void onButtonClick(final DialogInterface dialog,
                                                                final String tag,
                                                                final int clickedButtonId) {
                                    UiNavigator.showDeleteAccount(EditOwnProfileFragment.this);
                                }
                            });
                }
            });

            genderView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(v);
                    // Toggle between 1 and 2, starting with 1 when not set
                    if (genderCode == 0) {
                        genderCode = 1;
                    } else {
                        // Subtracting from 3 swaps the two set values: 1 becomes 2 and 2 becomes
                        // 1.
                        genderCode = 3 - genderCode;
                    }
                    updateGenderLabel(genderCode);
                }
            });
            // Date picker for birth date
            birthDateView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // A new picker is made on every click and is tied to birthDateView, which it
                    // reads for the starting date and writes the chosen date into.
                    birthDatePicker = new BirthDatePickerFragment();
                    birthDatePicker.dateView = birthDateView;   // Connect picker to set value
                    birthDatePicker.titleResId = R.string.birthdate;
                    // The upper limit is the click time, so no future birth date can be chosen.
                    birthDatePicker.maxDate = System.currentTimeMillis();
                    birthDatePicker.show(getChildFragmentManager(), "birthDatePicker");
                }
            });

            socialNetworksButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(v);
                    UiNavigator.showSocialNetworksSettings(EditOwnProfileFragment.this);
                }
            });

            securityButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.hideKeyboard(v);
                    // The relative path is appended to the configured base URL.
                    UiNavigator.showLink(runtimeConfig.config.agakatUrlBase + "edit/security", EditOwnProfileFragment.this);
                }
            });

            avatarButton.setVisibility(View.VISIBLE);
            avatarButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    View focusedView = rootView.findFocus();
                    if (focusedView != null) {
                        Utils.hideSoftInput(focusedView.getWindowToken());
                    }

                    // The choice dialog returns an index: 0 is the camera, 1 the gallery, 2
                    // deletes the avatar, and any other value is only logged.
                    DialogUtils.showDefaultChoiceDialog(getContext(), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    // Save current form state before leaving the screen
                                    getArguments().putBundle(USER_CHANGES_BUNDLE, collectFormState());
                                    // The post runs after this listener returns, so
                                    // dialog.dismiss() below has already run when the camera
                                    // opens.
                                    rootView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            PhotowriteMakingFlowController.openProfilePhotoCamera();
                                        }
                                    }, 100);
                                    break;
                                case 1:
                                    PermissionsManager.requestPermissions(new PermissionsManager.PermissionRequest(
                                            new PermissionsManager.PermissionRequest.Permission(
                                                    R.string.permission_neccessary_title,
                                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                                            )
                                    ) {
                                        @Override
                                        public final void onGranted() {
                                            // The permission is checked again here, and the user
                                            // is told to grant it manually if it is still missing.
                                            if (PermissionsManager.hasPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}))
                                                UiNavigator.selectAvatarFromGallery(EditOwnProfileFragment.this);
                                            else
                                                UserNotifier.getInstance().notifyUserInfo(R.string.permissions_should_be_granted_manually_to_use);
                                        }
                                    });

                                    break;
                                case 2:
                                    if (ConnectionManager.isConnected()) {
                                        // The profile, the field and the image are reset locally
                                        // before the server call, and without waiting for its
                                        // result.
                                        author.setImageUrl("");
                                        avatarUri = null;
                                        avatarView.setImageResource(R.drawable.default_avatar);
                                        WebServiceManager.deleteAvatar(new SimpleResponseHandler());
                                    } else {
                                        UserNotifier.getInstance().notifyUserInfo(R.string.profile_noconnection);
                                    }
                                    break;
                                default:
                                    Log.debug(TAG, "ChangeAvatarDialog. Wrong menu item selected");
                                    break;
                            }
                            dialog.dismiss();
                        }
                    }).show();
                }
            });

            // Use regular font for the text fields
            fonts = FontsManager.INSTANCE;
            fonts = FontsManager.INSTANCE;
            fonts.applyTypeface(fonts.getTypeface("roboto_regular"),
                    usernameView,
                    newLoginInput,
                    lastNameInput, firstNameInput, livePlaceInput,
                    birthDateView, genderView,
                    aboutInput,
                    emailView, logoutButton
            );
        }

        return rootView;
    }

    /**
     * Restore user changes if they were stored in the fragment arguments.
     */
    @Override
    public void onResume() {
        super.onResume();
        // A bundle is present after onPause, the camera choice or recreation from saved state.
        Bundle bundle = getArguments().getBundle(USER_CHANGES_BUNDLE);
        if (bundle == null) {
            // Empty bundle makes the fields take the profile values
            bundle = new Bundle(0);
        }
        // The bundle is removed after the restore, so a later resume that has no new pause or
        // capture starts again from profile values.
        restoreFromBundle(bundle);
        // Clean saved state. Do not need it anymore.
        getArguments().remove(USER_CHANGES_BUNDLE);
    }

    /**
     * Save current fields state to the fragment arguments.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (birthDatePicker != null) {
            // Prevent window leak
            birthDatePicker.dismiss();
        }
        // Runs on every pause, so a restore on the next resume shows edits made since the last
        // save.
        getArguments().putBundle(USER_CHANGES_BUNDLE, collectFormState());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the edits held in the arguments are saved; onCreate reads them back under the same
        // key.
        if (getArguments().containsKey(USER_CHANGES_BUNDLE)) {
            outState.putBundle(USER_CHANGES_BUNDLE, getArguments().getBundle(USER_CHANGES_BUNDLE));
        }
    }

    @Override
    public final Task<Boolean> runTask(final boolean connected, boolean storagePermissionGranted) {
        if (connected) {
            if (firstNameInput != null)  author.setFirstname(firstNameInput.getText().toString());
            if (lastNameInput  != null)  author.setLastname (lastNameInput .getText().toString());
            if (aboutInput     != null)  author.setAbout    (aboutInput    .getText().toString());

            if (livePlaceInput != null)
                author.setLiveplace(livePlaceInput.getText().toString());

            // The label shows a display format, so it is parsed and formatted again for storage,
            // in the same way as in collectFormState.
            if (birthDateView != null)
                author.setBirthday(AgakatUtils.formatDate(AgakatUtils.parseDateTime(birthDateView.getText().toString())));

            // A gender of 0 means not chosen and leaves the profile's gender as it is.
            if (genderCode != 0)
                author.setGender(genderCode);

            if (avatarUri != null)
                author.setImageUrl(avatarUri.toString());

            // The manager gets the same bundle that onPause saves, not the author object changed
            // above.
            UserProfileManager.updateCurrentUser(collectFormState());
        }

        return super.runTask(connected, storagePermissionGranted);
    }

    /**
     * @param stateBundle Bundle with saved and restored inputs state
     */
    public final void restoreFromBundle(final Bundle stateBundle) {
        // The current user is loaded again on every restore, so runTask and the avatar handlers
        // work on the newest profile object.
        author = UserProfileManager.getCurrentUser();

        usernameView .setText(author == null ? "" : author.getName());

        if (stateBundle.containsKey(USER_AVATAR)) {
            avatarUri = Uri.parse(stateBundle.getString(USER_AVATAR));
        }

        // A pending avatar URI wins over the profile URL. A default avatar URL shows the bundled
        // drawable and loads nothing.
        String photoUrl = avatarUri != null ? avatarUri.toString() : author.getImageUrl();
        if (AgakatUtils.isNotDefaultAvatar(photoUrl)) {
            AgakatUtils.loadImageWithPlaceholder(getContext(), photoUrl, R.drawable.default_avatar, avatarView);
        } else {
            avatarView.setImageResource(R.drawable.default_avatar);
        }

        // getString with a default returns the profile value when the bundle lacks the key, so an
        // empty bundle gives plain profile values.
        lastNameInput .setText(stateBundle.getString(USER_LASTNAME , author.getLastname()));
        firstNameInput.setText(stateBundle.getString(USER_FIRSTNAME, author.getFirstname()));
        livePlaceInput.setText(stateBundle.getString(USER_LIVEPLACE, author.getLiveplace()));
        aboutInput    .setText(stateBundle.getString(USER_ABOUT   , author.getAbout())   );

        emailTitleView.setSelected(author.isEmailConfirmed());

        // Email can not be edited here
        emailView.setText(author.getEmail());

        // Gender follows the same rule: a saved code overrides the profile's code, and the label
        // is redrawn from the result.
        genderCode = stateBundle.getInt(USER_GENDER, author.getGender());
        updateGenderLabel(genderCode);

        // The birth date label is set only when the profile's own birthday is not empty, even if
        // the bundle has a birthday.
        if (!"".equals(author.getBirthday())) {
            birthDateView.setText(AgakatUtils.formatRelativeDate(
                    AgakatUtils.parseDottedDate(stateBundle.getString(USER_BIRTHDAY, author.getBirthday())), true));
        }

        // Set left padding
        birthDateView.setPadding(AgakatUtils.smallPadding, 0, 0, 0);
        genderView   .setPadding(AgakatUtils.smallPadding, 0, 0, 0);
    }

    /**
     * Capture changes to separate bundle for storing them there
     *
     * @return Bundle containing changes
     */
    public final Bundle collectFormState() {
        // The capacity of 7 matches the seven possible keys; four text fields are always written
        // and three are optional.
        Bundle result = new Bundle(7);

        result.putString(USER_FIRSTNAME, firstNameInput.getText().toString());
        result.putString(USER_LASTNAME,  lastNameInput .getText().toString());
        result.putString(USER_ABOUT,     aboutInput    .getText().toString());
        result.putString(USER_LIVEPLACE, livePlaceInput.getText().toString());

        final CharSequence birthDayText = birthDateView.getText();
        // An empty label means no birthday was chosen, so the key is left out and a restore falls
        // back to the profile.
        if (birthDayText != null && birthDayText.length() > 0)
            result.putString(USER_BIRTHDAY, AgakatUtils.formatDate(AgakatUtils.parseDateTime(birthDateView.getText().toString())));

        if (genderCode != 0)
            result.putInt(USER_GENDER, genderCode);

        if (avatarUri != null)
            result.putString(USER_AVATAR, avatarUri.toString());

        return result;
    }

    static void onLoginChanged() {}

    /**
     * Codes 1 and 2 map to the male and female strings; any other code, including 0, clears the
     * label.
     */
    private void updateGenderLabel(int genderCode) {
        switch (genderCode) {
            case 1:
                genderView.setText(getResources().getString(R.string.male));
                break;
            case 2:
                genderView.setText(getResources().getString(R.string.female));
                break;
            default:
                genderView.setText("");
                break;
        }
    }

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    // Inner classes block

    public static class BirthDatePickerFragment extends DialogFragment
            implements DatePickerDialog.OnDateSetListener {

        TextView dateView;              // Label showing current configurable date
        int titleResId;
        long minDate = 0, maxDate = 0;	// Limits. 0 means "No limit"

        @Override
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // dateView must be set before show(), because its current text picks the starting
            // date. Text that can't be parsed starts the picker at today.
            GregorianCalendar calendar = AgakatUtils.parseCalendar(dateView.getText().toString());
            if (calendar == null)
                calendar = new GregorianCalendar();

            int year = calendar.get(Calendar.YEAR),
                    month = calendar.get(Calendar.MONTH),
                    day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog datePicker = new DatePickerDialog(getActivity(), this, year, month, day);

            // 0 means no limit, so only limits that were set are applied to the picker.
            if (maxDate != 0) {
                datePicker.getDatePicker().setMaxDate(maxDate);
            }
            if (minDate != 0) {
                datePicker.getDatePicker().setMinDate(minDate);
            }
            datePicker.setTitle(titleResId);
            return datePicker;
        }

        // Shows the picked date in the label; below API 11 the day is shifted by one
        @Override
        public void onDateSet(DatePicker _pickerView, int year, int month, int day) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                dateView.setText(AgakatUtils.dateFormat.format(new GregorianCalendar(year, month, day)
                        .getTime()));
            } else {
                dateView.setText(AgakatUtils.dateFormat.format(new GregorianCalendar(year, month, day + 1)
                        .getTime()));
            }
        }
    }

    private class ChangeLoginListener implements View.OnClickListener {
        @Override
        public void onClick(final View v) {
            // The text is read once and then used in the validation, the request and the success
            // handler.
            final String login = newLoginInput.getText().toString();
            if (login.isEmpty()) {
                UserNotifier.getInstance().notifyInfoByResource(R.string.illegal_login, R.string.login_is_empty, 1);
            } else {
                // The pattern needs the whole login to be 3 to 16 characters from its class:
                // "john.doe" passes, "ab" is too short, and "john doe" fails on the space.
                if (Pattern.matches("^[0-9a-zA-Z-_.]{3,16}$", login)) {
                    UserNotifier.getInstance().notifyUserWithConfirmButtons(R.string.change_login_message,
                            R.string.change_login_title,
                            R.string.login_is_appropriate,
                            new AgakatDialogFragment.OnClickListener() {
                                @Override
                                public final void onButtonClick(final DialogInterface dialog, final String tag, final int clickedButtonId) {
                                    // Connectivity is checked only after confirmation; when
                                    // offline the dialog closes and nothing is sent.
                                    if (!ConnectionManager.isConnected()) {
                                        UserNotifier.getInstance().notifyInfoByResource(R.string.profile_noconnection, R.string.try_again_later, 0);
                                        return;
                                    }

                                    Utils.showProgress(getActivity());
                                    WebServiceManager.changeLogin(login, new SimpleResponseHandler() {
                                        @Override
                                        public void onSuccess() {
                                            // On success the label is updated even when no current
                                            // user is loaded, but only a loaded user gets the new
                                            // name, the notice and the change time.
                                            usernameView.setText(login);
                                            final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
                                            if (currentUser != null) {
                                                currentUser.setName(login);
                                                UserProfileManager.updateUser(currentUser);
                                                UserNotifier.getInstance().notifyInfoByResource(R.string.login_changed_successful, 0, 0);
                                                // The time is stored in whole seconds, which is the
                                                // unit the day count for error code 133 reads.
                                                currentUser.setLastChangeLoginTime(System.currentTimeMillis() / 1000L);
                                            }
                                            onLoginChanged();
                                        }

                                        @Override
                                        public void onFailure() {
                                            int messageResourceId, buttonResource = 0;
                                            String[] formatArgs = new String[0];
                                            int errorCode = 0;
                                            // If the error body can't be read, errorCode stays 0
                                            // and the default message is shown.
                                            try {
                                                errorCode = PacketReader.readError(body).getCode();
                                            } catch (IOException e) {
                                                Log.errorWithStack("AgakatApp", "Could not read error from server response", e);
                                            }
                                            switch (errorCode) {
                                                // Codes 12 and 131 lead to the same message and
                                                // retry button.
                                                case 12:
                                                case 131:
                                                    messageResourceId = R.string.login_exists;
                                                    buttonResource = R.string.try_another;
                                                    break;
                                                case 132:
                                                    messageResourceId = R.string.new_login_have_forbidden_words;
                                                    buttonResource = R.string.forbidden_login_hint;
                                                    break;
                                                case 133:
                                                    // Days since the last login change
                                                    final long currentTimeS = System.currentTimeMillis() / 1000L;
                                                    final long lastLoginChangeTimeS = UserProfileManager.getCurrentUser().getLastChangeLoginTime();
                                                    // Both times are turned into whole day numbers
                                                    // before subtracting, which counts calendar-day
                                                    // boundaries in UTC and not 24-hour spans: 1,000,000
                                                    // s gives day 11 and 900,000 s gives day 10, so diff
                                                    // is 1.
                                                    final long diff = currentTimeS / 86400 - lastLoginChangeTimeS / 86400;
                                                    if (diff == 0) {
                                                        messageResourceId = R.string.not_allow_login_change;
                                                    } else {
                                                        messageResourceId = R.string.not_allow_login_change_day;
                                                        // The day count fills the message's format argument;
                                                        // with diff 0 the message takes no argument.
                                                        formatArgs = new String[]{String.valueOf(diff)};
                                                    }
                                                    onLoginChanged();
                                                    break;
                                                default:
                                                    messageResourceId = R.string.try_again_later;
                                                    buttonResource = R.string.try_again_later;
                                                    break;
                                            }
                                            // A button resource of 0, as in the 133 branch, passes
                                            // null as the button text.
                                            UserNotifier.getInstance().showInfoDialog(getString(messageResourceId, (Object[]) formatArgs),
                                                    buttonResource == 0 ? null : getString(buttonResource),
                                                    1);
                                        }

                                        @Override
                                        public void onStart(){
                                            Utils.hideProgress();
                                        }
                                    });
                                }
                            },
                            // Restores the previous login value
                            new AgakatDialogFragment.OnClickListener() {
                                @Override
                                public final void onButtonClick(final DialogInterface dialog, final String tag, final int clickedButtonId) {
                                    final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
                                    if (currentUser != null) {
                                        // The cursor is put at the end of the restored text.
                                        newLoginInput.setText(currentUser.getName());
                                        newLoginInput.setSelection(newLoginInput.getText().length());
                                    }
                                }
                            });
                } else {
                    UserNotifier.getInstance().notifyInfoByResource(R.string.incorrect_login, R.string.login_is_not_correct, 1);
                }
            }
        }
    }
}
