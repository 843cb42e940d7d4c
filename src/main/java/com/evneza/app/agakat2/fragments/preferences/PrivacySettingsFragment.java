/*
 * Shows one checkbox per privacy key from the privacy_settings XML and keeps them in step with the
 * current user's privacy key set. onCreate ticks each box from that set and attaches listeners
 * that add or remove keys in it as boxes are toggled. onViewCreated fills the profile header with
 * the user's avatar and name. Nothing is sent while the user toggles; onPause posts the whole set
 * as one comma-joined "enable_private" value through UserProfileManager.updateCurrentUser.
 */
package com.evneza.app.agakat2.fragments.preferences;

import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;

import java.util.Set;

public class PrivacySettingsFragment extends AgakatBasePreferenceFragment {

    public PrivacySettingsFragment() {
    }

    public static PrivacySettingsFragment newInstance() {
        PrivacySettingsFragment fragment = new PrivacySettingsFragment();
        Bundle arguments = new Bundle();
        fragment.setArguments(arguments);
        fragment.setFabHidden(true);
        fragment.setToolbarColorDefault();
        fragment.setTitleStringId(R.string.title_activity_privacy_settings);
        fragment.setScreenName("Настройка приватности");
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The preference tree must be inflated here, before getPreferenceScreen is walked below.
        addPreferencesFromResource(R.xml.privacy_settings);
        final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
        // With no logged-in user the boxes keep their XML state and get no listeners, so toggles
        // change nothing.
        if (currentUser != null) {
            PreferenceScreen screen = getPreferenceScreen();
            int categoriesCount = screen.getPreferenceCount();
            for (int i = 0; i < categoriesCount; i++) {
                // The casts require every top-level item to be a PreferenceCategory and every
                // child a CheckBoxPreference; any other type throws ClassCastException.
                PreferenceCategory category = (PreferenceCategory) screen.getPreference(i);
                int prefCount = category.getPreferenceCount();
                for (int j = 0; j < prefCount; j++) {
                    final Set<String> privacy = currentUser.getPrivacy();
                    CheckBoxPreference ch = (CheckBoxPreference) category.getPreference(j);
                    // A box is checked exactly when its key is in the set; for a set {"a"}, the
                    // box keyed "a" is ticked and every other box is cleared.
                    ch.setChecked(privacy.contains(category.getPreference(j).getKey()));
                    ch.setOnPreferenceChangeListener(
                            (preference, newValue) -> {
                                // newValue is the proposed checked state; adding a key already
                                // present or removing an absent one leaves the set as it was.
                                if ((boolean) newValue) {
                                    privacy.add(preference.getKey());
                                } else {
                                    privacy.remove(preference.getKey());
                                }
                                // Returning true lets the checkbox accept the new state.
                                return true;
                            }
                    );
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.preview_profile).setOnClickListener(
                (v -> UiNavigator.showEditUserProfile(this)));
        view.findViewById(R.id.profile_image_layout).setVisibility(View.VISIBLE);
        ImageView profileImg = (ImageView) view.findViewById(R.id.img_profile);
        TextView profileName = (TextView) view.findViewById(R.id.profile_name);
        ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
        // With no user an empty URL goes to isNotDefaultAvatar, and the image loads only if that
        // returns true.
        String url = currentUser == null ? "" : currentUser.getImageUrl();
        if (AgakatUtils.isNotDefaultAvatar(url)) {
            AgakatUtils.loadImageWithPlaceholder(getContext(), url, R.drawable.preloader, profileImg);
        }
        profileName.setText(currentUser == null ? "" : currentUser.getName());
        // The name's typeface is set after this view-wide call, so if this call also reaches the
        // name, the regular face set next is the one that stays.
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), profileName);
    }

    @Override
    public void onPause() {
        super.onPause();
        ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
        if (currentUser != null) {
            Bundle changes = new Bundle();
            // The set is joined in iteration order, e.g. {"a","b"} becomes "a,b" and an empty set
            // becomes "".
            changes.putString("enable_private", TextUtils.join(",", currentUser.getPrivacy()));
            UserProfileManager.updateCurrentUser(changes);
        }
    }
}
