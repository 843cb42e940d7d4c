/*
 * Shows the main settings screen. onCreate inflates the preference tree and wires three keyed
 * entries to navigation. onViewCreated fills the profile header from the current user and sets its
 * fonts, and onDisplayPreferenceDialog opens SeekBarPreference dialogs itself. The tree must be a
 * screen whose direct children are all PreferenceCategory, each holding keyed preferences.
 */
package com.evneza.app.agakat2.fragments.preferences;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceCategory;
import android.support.v7.preference.PreferenceScreen;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.preferences.SeekBarPreference;

public class AgakatPreferenceFragment extends AgakatBasePreferenceFragment {

    public static AgakatPreferenceFragment newInstance() {
        AgakatPreferenceFragment result = new AgakatPreferenceFragment();
        Bundle args = new Bundle();
        result.setArguments(args);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_options);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Walks two levels only. Each top-level child is cast to PreferenceCategory, so any other
        // top-level type throws ClassCastException, and a child with no key makes the string
        // switch throw NullPointerException. Keys not listed here get no click listener.
        for (int i = 0, size = preferenceScreen.getPreferenceCount(); i < size; i++) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) preferenceScreen.getPreference(i);
            for (int j = 0, jSize = preferenceCategory.getPreferenceCount(); j < jSize; j++) {
                Preference toSet = preferenceCategory.getPreference(j);
                String key = toSet.getKey();
                switch (key) {
                    case "notifications_settings":
                        toSet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                UiNavigator.showNotificationsSettings(AgakatPreferenceFragment.this);
                                // Returning true marks the click as handled.
                                return true;
                            }
                        });
                        break;
                    case "privacy_settings":
                        toSet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                UiNavigator.showPrivacySettings(AgakatPreferenceFragment.this);
                                return true;
                            }
                        });
                        break;
                    case "publication_settings":
                        toSet.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                            @Override
                            public boolean onPreferenceClick(Preference preference) {
                                UiNavigator.showPhotowritePublication(AgakatPreferenceFragment.this);
                                return true;
                            }
                        });
                        break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // view is the layout returned by onCreateView, so my_profile and the other ids looked up
        // here must be found in it, or the calls on them throw NullPointerException.
        View myProfile = view.findViewById(R.id.my_profile);
        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiNavigator.showUserProfile(UserProfileManager.getCurrentUser(), AgakatPreferenceFragment.this);
            }
        });
        ImageView profileIcon = (ImageView) view.findViewById(R.id.profile_icon);
        TextView profileName = (TextView) view.findViewById(R.id.profile_name);
        ExtendedAuthor user = UserProfileManager.getCurrentUser();
        // With no signed-in user, an empty URL and an empty name are used. The avatar is loaded,
        // with not_authorized as the placeholder, only when the check accepts the URL.
        String avatarUrl = user == null ? "" : user.getImageUrl();
        if (AgakatUtils.isNotDefaultAvatar(avatarUrl)) {
            AgakatUtils.loadImageWithPlaceholder(getContext(), avatarUrl, R.drawable.not_authorized, profileIcon);
        }
        profileName.setText(user == null ? "" : user.getName());
        view.findViewById(R.id.footer_container).setVisibility(View.VISIBLE);

        //applying fonts
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), profileName);
    }

    @Override
    public final void onDisplayPreferenceDialog(Preference preference) {
        DialogFragment f;
        if (preference instanceof SeekBarPreference) {
            // The preference builds its own dialog, and setting this fragment as the target with
            // request code 0 lets the dialog reach back to it. Other preference types keep the
            // default dialog handling.
            f = ((SeekBarPreference) preference).createDialog();
            f.setTargetFragment(this, 0);
            f.show(this.getFragmentManager(), "SeekBarPreferenceDialog");
        } else {
            super.onDisplayPreferenceDialog(preference);
        }
    }

}
