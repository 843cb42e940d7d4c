/*
 * Lets the signed-in user toggle notification types and delivery channels, keeping the choices in
 * memory until the fragment pauses. onCreate loads the checkbox tree and sets each box from the
 * user's notice flags or from the local sound, vibration and light settings. It then attaches
 * change listeners and builds enabledNotices, the list of keys currently on. Each change goes
 * through setNoticeEnabled, which updates the same flag and the list; the push box also enables or
 * disables two whole categories. onPause joins the list into one string, hands it to
 * UserProfileManager.updateCurrentUser and saves the local settings.
 */
package com.evneza.app.agakat2.fragments.preferences;

import android.os.Bundle;
import android.support.v7.preference.CheckBoxPreference;
import android.support.v7.preference.Preference;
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

import java.util.ArrayList;

public class NotificationsCenterSettingsFragment extends AgakatBasePreferenceFragment {

    /**
     * Reused bundle that carries the joined key list under user_notices to updateCurrentUser; it
     * is created in onCreate.
     */
    Bundle settingsBundle;
    /**
     * Keys of the notices currently on, with no duplicates. The list is seeded in onCreate,
     * changed by setNoticeEnabled and read in onPause.
     */
    ArrayList<String> enabledNotices;

    public static NotificationsCenterSettingsFragment newInstance() {
        NotificationsCenterSettingsFragment result = new NotificationsCenterSettingsFragment();
        Bundle arguments = new Bundle();
        result.setArguments(arguments);

        // These values are set on the instance itself, not passed through the arguments bundle,
        // which stays empty.
        result.setFabHidden(true);
        result.setToolbarColorDefault();
        result.setTitleStringId(R.string.notifications_settings_title);
        result.setScreenName("Настройка уведомлений");
        return result;
    }

    /**
     * Sets a checkbox from stored state: the three local keys read LocalNoticesSettings, and every
     * other listed key reads the matching field of the user's notices. With no signed-in user it
     * returns before touching the box, and an unlisted key leaves the box unchanged. The cast runs
     * before the switch, so p must be a CheckBoxPreference with a non-null key.
     */
    private static void applyNoticeState(Preference p) {
        ExtendedAuthor user = UserProfileManager.getCurrentUser();
        if (user == null) return;
        UserProfileManager.LocalNoticesSettings settings = UserProfileManager.getLocalNoticesSettings();
        String key = p.getKey();
        CheckBoxPreference cb = (CheckBoxPreference) p;
        switch (key) {
            case "comments":
                cb.setChecked(user.getSettings().notices.comments);
                break;
            case "comments_phototrek":
                cb.setChecked(user.getSettings().notices.comments_phototrek);
                break;
            case "likes":
                cb.setChecked(user.getSettings().notices.likes);
                break;
            case "likes_phototrek":
                cb.setChecked(user.getSettings().notices.likes_phototrek);
                break;
            case "likes_comment":
                cb.setChecked(user.getSettings().notices.likes_comment);
                break;
            case "favorites":
                cb.setChecked(user.getSettings().notices.favorites);
                break;
            case "favorites_phototrek":
                cb.setChecked(user.getSettings().notices.favorites_phototrek);
                break;
            case "subscribes":
                cb.setChecked(user.getSettings().notices.subscribes);
                break;
            case "phototrek":
                cb.setChecked(user.getSettings().notices.phototrek);
                break;
            case "invitations":
                cb.setChecked(user.getSettings().notices.invitations);
                break;
            case "messages":
                cb.setChecked(user.getSettings().notices.messages);
                break;
            case "email":
                cb.setChecked(user.getSettings().notices.email);
                break;
            case "push":
                cb.setChecked(user.getSettings().notices.push);
                break;
            case "pref_system_sound":
                cb.setChecked(settings.soundEnabled);
                break;
            case "pref_vibration":
                cb.setChecked(settings.vibrateEnabled);
                break;
            case "pref_light":
                cb.setChecked(settings.lightEnabled);
                break;
            case "share_photo":
                cb.setChecked(user.getSettings().notices.share_photo);
                break;
            case "share_phototrek":
                cb.setChecked(user.getSettings().notices.share_phototrek);
                break;
            case "share_profile":
                cb.setChecked(user.getSettings().notices.share_profile);
                break;
            case "share_place":
                cb.setChecked(user.getSettings().notices.share_place);
                break;
            case "new_from_my_subscribers":
                cb.setChecked(user.getSettings().notices.new_from_my_subscribers);
                break;
            case "thankyou":
                cb.setChecked(user.getSettings().notices.thankyou);
                break;
            case "new_from_my_places":
                cb.setChecked(user.getSettings().notices.new_from_my_places);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load the preferences from an XML resource
        addPreferencesFromResource(R.xml.pref_notifications);

        PreferenceScreen preferenceScreen = getPreferenceScreen();
        // Top-level children must be categories and every child must be a keyed
        // CheckBoxPreference, or a cast or the string switch throws.
        for (int i = 0, size = preferenceScreen.getPreferenceCount(); i < size; i++) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) preferenceScreen.getPreference(i);
            for (int j = 0, jSize = preferenceCategory.getPreferenceCount(); j < jSize; j++) {
                Preference toSet = preferenceCategory.getPreference(j);
                String key = toSet.getKey();
                applyNoticeState(toSet);
                switch (key) {
                    case "push":
                        ((CheckBoxPreference) toSet).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                // For example, unchecking push gives newValue false, so every
                                // entry in the types and push categories is disabled;
                                // setNoticeEnabled then clears the push flag and drops push from
                                // the list. The categories are looked up again on each change.
                                PreferenceCategory preferenceCategory = (PreferenceCategory) getPreferenceScreen().findPreference("pref_types_category");
                                for (int i = 0, size = preferenceCategory.getPreferenceCount(); i < size; i++) {
                                    Preference preference1 = preferenceCategory.getPreference(i);
                                    preference1.setEnabled((Boolean) newValue);
                                }
                                preferenceCategory = (PreferenceCategory) getPreferenceScreen().findPreference("pref_push_category");
                                for (int i = 0, size = preferenceCategory.getPreferenceCount(); i < size; i++) {
                                    Preference preference1 = preferenceCategory.getPreference(i);
                                    preference1.setEnabled((Boolean) newValue);
                                }
                                setNoticeEnabled(preference, (Boolean) newValue);
                                // Returning true accepts the change, so the box takes the new
                                // checked state.
                                return true;
                            }
                        });
                        break;
                    // Every other key, including the local sound, vibration and light keys, only
                    // records the new value.
                    default:
                        ((CheckBoxPreference) toSet).setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                setNoticeEnabled(preference, (Boolean) newValue);
                                return true;
                            }
                        });
                        break;
                }
            }
        }

        // Second pass sets every box again from stored state, now that all listeners are attached.
        for (int i = 0, size = preferenceScreen.getPreferenceCount(); i < size; i++) {
            PreferenceCategory preferenceCategory = (PreferenceCategory) preferenceScreen.getPreference(i);
            for (int j = 0, jSize = preferenceCategory.getPreferenceCount(); j < jSize; j++) {
                Preference toSet = preferenceCategory.getPreference(j);
                applyNoticeState(toSet);
            }
        }

        // setChecked does not call the change listener, so the enabled state the push listener
        // would set is worked out here from the push box in pref_how_category. With push off, both
        // categories start disabled.
        PreferenceCategory prefCategory = (PreferenceCategory) getPreferenceScreen().findPreference("pref_how_category");
        CheckBoxPreference cb = (CheckBoxPreference) prefCategory.findPreference("push");
        boolean pushNotices = cb.isChecked();

        PreferenceCategory prefTypesCategory = (PreferenceCategory) getPreferenceScreen().findPreference("pref_types_category");
        for (int i = 0, size = prefTypesCategory.getPreferenceCount(); i < size; i++) {
            Preference preference1 = prefTypesCategory.getPreference(i);
            preference1.setEnabled(pushNotices);
        }
        prefTypesCategory = (PreferenceCategory) getPreferenceScreen().findPreference("pref_push_category");
        for (int i = 0, size = prefTypesCategory.getPreferenceCount(); i < size; i++) {
            Preference preference1 = prefTypesCategory.getPreference(i);
            preference1.setEnabled(pushNotices);
        }

        // Rebuilt on each onCreate from the current user's flags.
        settingsBundle = new Bundle();
        enabledNotices = new ArrayList<>();
        ExtendedAuthor user = UserProfileManager.getCurrentUser();
        if (user != null) {
            // collect the keys of all enabled notices
            ExtendedAuthor.UserSettings.NoticesSettings noticesSettings = user.getSettings().notices;
            // Seeds the list with one key per notice flag that is on, using the same strings as
            // the preference keys. The local sound, vibration and light values are not included.
            // With no user, the list stays empty.
            if (noticesSettings.comments) enabledNotices.add("comments");
            if (noticesSettings.comments_phototrek) enabledNotices.add("comments_phototrek");
            if (noticesSettings.likes) enabledNotices.add("likes");
            if (noticesSettings.likes_phototrek) enabledNotices.add("likes_phototrek");
            if (noticesSettings.likes_comment) enabledNotices.add("likes_comment");
            if (noticesSettings.favorites) enabledNotices.add("favorites");
            if (noticesSettings.favorites_phototrek) enabledNotices.add("favorites_phototrek");
            if (noticesSettings.subscribes) enabledNotices.add("subscribes");
            if (noticesSettings.messages) enabledNotices.add("messages");
            if (noticesSettings.phototrek) enabledNotices.add("phototrek");
            if (noticesSettings.invitations) enabledNotices.add("invitations");
            if (noticesSettings.email) enabledNotices.add("email");
            if (noticesSettings.push) enabledNotices.add("push");
            if (noticesSettings.share_photo) enabledNotices.add("share_photo");
            if (noticesSettings.share_phototrek) enabledNotices.add("share_phototrek");
            if (noticesSettings.share_profile) enabledNotices.add("share_profile");
            if (noticesSettings.share_place) enabledNotices.add("share_place");
            if (noticesSettings.new_from_my_subscribers) enabledNotices.add("new_from_my_subscribers");
            if (noticesSettings.thankyou) enabledNotices.add("thankyou");
            if (noticesSettings.new_from_my_places) enabledNotices.add("new_from_my_places");
        }
    }

    /**
     * Writes one change to the same place applyNoticeState reads: the user's notices or, for the
     * three local keys, LocalNoticesSettings. With no signed-in user it returns before changing
     * anything, the list included. An unlisted key changes no flag, but the list update below
     * still runs for it, as it does for the local keys.
     */
    final void setNoticeEnabled(Preference p, Boolean enabled) {
        ExtendedAuthor user = UserProfileManager.getCurrentUser();
        if (user == null) return;
        UserProfileManager.LocalNoticesSettings settings = UserProfileManager.getLocalNoticesSettings();
        String key = p.getKey();
        switch (key) {
            case "comments":
                user.getSettings().notices.comments = enabled;
                break;
            case "comments_phototrek":
                user.getSettings().notices.comments_phototrek = enabled;
                break;
            case "likes":
                user.getSettings().notices.likes = enabled;
                break;
            case "likes_phototrek":
                user.getSettings().notices.likes_phototrek = enabled;
                break;
            case "likes_comment":
                user.getSettings().notices.likes_comment = enabled;
                break;
            case "favorites":
                user.getSettings().notices.favorites = enabled;
                break;
            case "favorites_phototrek":
                user.getSettings().notices.favorites_phototrek = enabled;
                break;
            case "subscribes":
                user.getSettings().notices.subscribes = enabled;
                break;
            case "phototrek":
                user.getSettings().notices.phototrek = enabled;
                break;
            case "invitations":
                user.getSettings().notices.invitations = enabled;
                break;
            case "messages":
                user.getSettings().notices.messages = enabled;
                break;
            case "email":
                user.getSettings().notices.email = enabled;
                break;
            case "push":
                user.getSettings().notices.push = enabled;
                break;
            case "pref_system_sound":
                settings.soundEnabled = enabled;
                break;
            case "pref_vibration":
                settings.vibrateEnabled = enabled;
                break;
            case "pref_light":
                settings.lightEnabled = enabled;
                break;
            case "share_photo":
                user.getSettings().notices.share_photo = enabled;
                break;
            case "share_phototrek":
                user.getSettings().notices.share_phototrek = enabled;
                break;
            case "share_profile":
                user.getSettings().notices.share_profile = enabled;
                break;
            case "share_place":
                user.getSettings().notices.share_place = enabled;
                break;
            case "new_from_my_subscribers":
                user.getSettings().notices.new_from_my_subscribers = enabled;
                break;
            case "thankyou":
                user.getSettings().notices.thankyou = enabled;
                break;
            case "new_from_my_places":
                user.getSettings().notices.new_from_my_places = enabled;
                break;
        }
        // Keeps the list free of duplicates. For example, with the list [comments, likes], turning
        // likes off gives [comments], and turning it on again gives [comments, likes] with likes
        // appended at the end, so the order can differ from the one onCreate built.
        if (enabled) {
            if (!enabledNotices.contains(key)) {
                enabledNotices.add(key);
            }
        } else {
            if (enabledNotices.contains(key)) {
                enabledNotices.remove(key);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // view is the layout returned by onCreateView, so these ids must be found in it.
        View myProfile = view.findViewById(R.id.my_profile);
        myProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiNavigator.showUserProfile(UserProfileManager.getCurrentUser(), NotificationsCenterSettingsFragment.this);
            }
        });
        view.findViewById(R.id.footer_container).setVisibility(View.VISIBLE);
        ImageView profileIcon = (ImageView) view.findViewById(R.id.profile_icon);
        TextView profileName = (TextView) view.findViewById(R.id.profile_name);
        ExtendedAuthor user = UserProfileManager.getCurrentUser();
        // Without a signed-in user, the avatar URL and the name are empty strings. The image
        // loads, with not_authorized as the placeholder, only when the check accepts the URL.
        String avatarUrl = user == null ? "" : user.getImageUrl();
        if (AgakatUtils.isNotDefaultAvatar(avatarUrl)) {
            AgakatUtils.loadImageWithPlaceholder(getContext(), avatarUrl, R.drawable.not_authorized, profileIcon);
        }
        profileName.setText(user == null ? "" : user.getName());

        //applying fonts
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), profileName);
    }

    @Override
    public void onPause() {
        // For example, [comments, likes] becomes "comments,likes". The bundle is reused, so each
        // pause overwrites the previous value.
        String all = TextUtils.join(",", enabledNotices);
        settingsBundle.putString("user_notices", all);
        UserProfileManager.updateCurrentUser(settingsBundle);
        // Runs on every pause, even when no box changed, and before super.onPause.
        UserProfileManager.saveLocalNoticesSettings();
        super.onPause();
    }


}
