/*
 * Keeps up to three signed-in accounts in one static list. Each account is a profile with its
 * token and an expiry in seconds. The first entry is the current account, and the list is mirrored
 * as JSON in the default shared preferences. init must run once before any other call: it builds
 * the instance, loads unexpired accounts (migrating older single-profile keys), rebuilds the
 * launcher shortcuts and loads the local notice settings. Removals, switches, token refreshes and
 * profile updates are written back through saveAuthUsers. On Android 7.1 and later, each account
 * also gets a dynamic shortcut keyed by its id, and listeners hear of changes through the
 * ntf_user_profile_updated and ntf_user_profile_removed notifications.
 */
package com.evneza.app.agakat2.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.ProfileWrap;
import com.evneza.app.agakat2.data.model.v3.ResponseLogin;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.GcmManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UserProfileManager {

    private static final String TAG = "AgakatApp";
    /**
     * Id of the launcher shortcut that opens the feed with this value as user_id instead of an
     * account id; account shortcuts use the account id as their own id.
     */
    private static final String ADD_ACCOUNT_SHORTCUT_ID = "add_account_shortcut";
    /*package*/ final Context context;
    /**
     * Accounts in order: index 0 is the current account, new logins are appended at the end, and
     * switchToUser moves an entry to the front. canAddUser caps the size at three.
     */
    private List<AuthUserInfo> authUsers;
    /**
     * Set in the constructor, so it is non-null from the first init call on. Accessors such as
     * getCurrentUser dereference it without a check, so they fail if called before init.
     */
    private static UserProfileManager instance = null;
    /**
     * Sound, vibration and light switches, loaded by init and reloaded by logoutAll;
     * saveLocalNoticesSettings persists changes made through getLocalNoticesSettings.
     */
    private LocalNoticesSettings localNoticesSettings;

    /**
     * Registers itself as the singleton at once, so init can work through instance while it is
     * still filling the fields.
     */
    private UserProfileManager(Context context) {
        this.context = context;
        instance = this;
    }

    /**
     * Creates the singleton only on the first call; later calls just log a warning and keep the
     * first context and state.
     */
    public static void init(Context context) {
        if (instance == null) {
            UserProfileManager tempInstance = new UserProfileManager(context);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(tempInstance.context);

            // Capacity three matches the account limit enforced by canAddUser.
            ArrayList<AuthUserInfo> resultProfiles = new ArrayList<>(3);
            boolean anyUsersSaved = false;
            try {
                // Reads the JSON list written by saveAuthUsers. If the read yields null, the size
                // call below throws NullPointerException, which is caught like a parse failure and
                // leaves the list empty.
                List<AuthUserInfo> oldPrefs = PacketReader.readResponseFromString(sp.getString("all_user_profiles", ""),
                        PacketReader.wrapperJavaType(ArrayList.class, AuthUserInfo.class));
                // Expiries are stored in seconds since the epoch, so the clock is converted the
                // same way before comparing.
                long currentTime = System.currentTimeMillis() / 1000;
                // Only the first three saved entries are examined, and expired ones still use up a
                // slot. For example, a saved list of [expired, A, B, C] keeps A and B only.
                for (int i = 0, size = oldPrefs.size(); i < size && i < 3; i++) {
                    AuthUserInfo info = oldPrefs.get(i);
                    if (info.expiration > currentTime) {
                        resultProfiles.add(info);
                        anyUsersSaved = true;
                    }
                }
            } catch (IOException | NullPointerException e) {
                Log.errorWithStack(TAG,"Failed to deserialize saved profiles", e);
            }

            // With no unexpired account, a profile stored under the single-profile keys is
            // migrated into the list, provided its token has not yet expired.
            if (!anyUsersSaved) {
                // Fall back to the single-profile storage
                ExtendedAuthor user_profile = null;
                try {
                    user_profile = PacketReader.readResponse(sp.getString("user_profile", "")
                            , ExtendedAuthor.class);
                } catch (IOException e) {
                    Log.errorWithStack(TAG,"Failed to deserialize saved profile", e);
                } finally {
                    // Runs even when parsing fails, so the single-profile entry is read at most
                    // once.
                    sp.edit().remove("user_profile").apply();
                }
                if (user_profile != null) {
                    long expiration = sp.getLong("auth_expiration", 0L);
                    if (expiration > (System.currentTimeMillis() / 1000)) {
                        // A missing token becomes an empty string, which hasValidToken treats as
                        // not logged in.
                        resultProfiles.add(new AuthUserInfo(user_profile, sp.getString("auth_token", ""), expiration));
                        // saveAuthUsers serializes instance.authUsers, so the list must be
                        // assigned before the call.
                        instance.authUsers = resultProfiles;
                        saveAuthUsers();
                    }
                }
                // The single-profile token keys are dropped whether or not migration happened.
                sp.edit().remove("auth_token").remove("auth_expiration").apply();
            } else {
                sp.edit().remove("auth_token").remove("auth_expiration").apply();
            }

            instance.authUsers = resultProfiles;

            // HashSet drops accounts that compare equal, so each account gets one icon update.
            Set<Author> profilesToUpdate = new HashSet<>(instance.authUsers.size());
            for (AuthUserInfo info : resultProfiles) {
                profilesToUpdate.add(info.user);
            }
            // Order matters here. refreshShortcuts first removes every dynamic shortcut, then
            // updateShortcutIcons re-adds one per loaded account, after an avatar download when
            // there is one.
            refreshShortcuts();
            updateShortcutIcons(profilesToUpdate);
            loadLocalNoticesSettings();
        } else {
            Log.warn(TAG, "[UserProfileManager] duplicated init call");
        }
    }

    /**
     * Sums the current account's notice counters. Returns 0 when no current account has a token or
     * when it has no notices object.
     */
    public static int getNotificationsCount() {
        int sum = 0;
        ExtendedAuthor user = getCurrentUser();
        if (user != null) {
            ExtendedAuthor.UserNotices notices = user.getNotices();
            if (notices != null) {
                sum = notices.favorites +
                        notices.likes +
                        notices.comments +
                        notices.subscribes +
                        notices.phototrek +
                        notices.likesPhototrek +
                        notices.commentsPhototrek +
                        notices.favoritesPhototrek +
                        notices.invitations +
                        notices.likesComment +
                        notices.thankyou +
                        notices.share_photo +
                        notices.share_phototrek +
                        notices.share_profile +
                        notices.share_place;
            }
        }
        return sum;
    }

    /**
     * Adds the messages and photowriters counters to getNotificationsCount; returns 0 when no
     * current account has a token.
     */
    public static int getUnreadMessagesCount() {
        ExtendedAuthor user = getCurrentUser();
        if (user == null) {
            return 0;
        }
        ExtendedAuthor.UserNotices notices = user.getNotices();
        return notices.messages + getNotificationsCount() + notices.photowriters;
    }

    /**
     * Unlike most accessors, fails fast with an AssertionError before init.
     */
    public static void logoutAll() {
        if (instance == null) {
            throw new AssertionError("User profile manager should be initialized first.");
        }
        // Copied before clearing, because the removal notifications below are posted one per
        // account after the list is already empty and saved.
        List<ExtendedAuthor> allUsers = getAllUsers();
        instance.authUsers.clear();
        // loadLocalNoticesSettings then replaces this object with the stored settings, falling
        // back to new defaults when reading them throws IOException.
        instance.localNoticesSettings = new LocalNoticesSettings();
        loadLocalNoticesSettings();
        saveAuthUsers();
        for (ExtendedAuthor userProfile : allUsers) {
            Bundle extra = new Bundle(1);
            extra.putParcelable("user_profile", userProfile);
            // Each removed account is posted as its own ntf_user_profile_removed notification,
            // with the profile under user_profile.
            NotificationCenter.postNotification("ntf_user_profile_removed", extra, UserProfileManager.instance);
        }
    }

    /**
     * False when no current account has a token; otherwise checks the flag against the current
     * profile's privacy collection.
     */
    public static boolean hasPrivacyFlag(String flag) {
        ExtendedAuthor user = getCurrentUser();
        return user != null && user.getPrivacy().contains(flag);
    }

    /**
     * Writes the whole account list, current account first, as JSON under all_user_profiles; apply
     * saves asynchronously.
     */
    private static void saveAuthUsers() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(instance.context);
        String all_user_profiles = PacketReader.toPacketJson(instance.authUsers);
        sp.edit().putString("all_user_profiles", all_user_profiles).apply();
    }

    /**
     * Public so callers can persist changes made to the object returned by
     * getLocalNoticesSettings.
     */
    public static void saveLocalNoticesSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(instance.context);
        String localNoticesSettings = PacketReader.toPacketJson(instance.localNoticesSettings);
        sp.edit().putString("local_notices_settings", localNoticesSettings).apply();
    }

    /**
     * A read that throws IOException falls back to defaults with every switch on.
     */
    private static void loadLocalNoticesSettings() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(instance.context);
        LocalNoticesSettings result;
        try {
            result = PacketReader.readResponse(sp.getString("local_notices_settings", ""), LocalNoticesSettings.class);
        } catch (IOException e) {
            Log.errorWithStack(TAG,"Failed to deserialize saved local settings", e);
            result = new LocalNoticesSettings();
        }
        instance.localNoticesSettings = result;
    }

    /**
     * Обновляет токен у последнего залогиненного пользователя
     */
    public static void refreshLastUserToken() {
        // Starts with the last entry. refreshToken then chains to each earlier entry, so every
        // account down to index 0 gets a refresh request.
        if (!instance.authUsers.isEmpty()) {
            refreshToken(instance.authUsers.get(instance.authUsers.size() - 1));
        }
    }

    /**
     * Looks up the position once, at call time. The onStart callback uses it to start the refresh
     * of the entry just before this one, so a call for the last entry walks the list backwards:
     * with three accounts, 2 starts 1, which starts 0, which starts nothing.
     */
    private static void refreshToken(final AuthUserInfo info) {
        final int index = instance.authUsers.indexOf(info);
        Log.debug(TAG, "Refresh token executed! User id = " + info.user.getId());
        // Sends the stored token together with the push registration id, the account email and the
        // app title. The response carries a new token, expiry and profile.
        WebServiceManager.refreshToken(info.token,
                GcmManager.getRegistrationId(),
                info.user.getEmail(),
                AgakatUtils.getAppTitle(), new ApiResponseHandler<ResponseLogin>(ResponseLogin.class) {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (index > 0) {
                            refreshToken(instance.authUsers.get(index - 1));
                        }
                        // When the handler holds both an error and a body, the account is dropped
                        // with removeUser, which still leaves the current account at index 0 in
                        // the list.
                        if (error != null && body != null) {
                            Log.error(TAG, "User id = " + info.user.getId() + " Failed to receive correct refresh token packet from server: "
                                    + error.getMessage());
                            removeUser(info.user);
                        }
                    }

                    @Override
                    public void onSuccess() {
                        if (error == null) {
                            String token = result.getToken();
                            long expiration = result.getExpiration();
                            AuthUserInfo authUserInfo = new AuthUserInfo(result.getUser(), token, expiration);
                            // Matches by id rather than by object, and the new entry keeps the old
                            // position, so the current account stays current. If the account is no
                            // longer present, nothing is replaced or saved.
                            for (int i = 0, size = instance.authUsers.size(); i < size; i++) {
                                if (instance.authUsers.get(i).user.getId().equals(authUserInfo.user.getId())) {
                                    instance.authUsers.set(i, authUserInfo);
                                    saveAuthUsers();
                                    break;
                                }
                            }
                            Log.debug(TAG, "User id = " + info.user.getId() + " Refreshed token which expires on: " + expiration);
                        }
                    }
                });
    }

    /**
     * Null when there are no accounts; unlike getCurrentUser, this returns the token without the
     * validity check.
     */
    public static String getCurrentUserToken() {
        AuthUserInfo authUserInfo = getCurrentAuthUserInfo();
        return authUserInfo == null ? null : authUserInfo.token;
    }

    /**
     * Looks the author up by id among all signed-in accounts, not only the current one. A null
     * author, a null id or no match all give null.
     */
    public static String getAuthTokenForAuthor(Author author) {
        if (author == null) {
            return null;
        }
        String userId = author.getId();
        if (userId == null) {
            return null;
        }
        for (AuthUserInfo info : instance.authUsers) {
            if (userId.equals(info.user.getId())) {
                return info.token;
            }
        }
        return null;
    }

    /**
     * The current account is by rule the first entry; null when the list is empty.
     */
    private static AuthUserInfo getCurrentAuthUserInfo() {
        return instance.authUsers.size() > 0 ? instance.authUsers.get(0) : null;
    }

    /**
     * Goes through hasValidToken, so a current account with a null or empty token yields null and
     * also loses its launcher shortcut.
     */
    public static ExtendedAuthor getCurrentUser() {
        AuthUserInfo info = getCurrentAuthUserInfo();
        return hasValidToken(info) ? info.user : null;
    }

    /**
     * Matches on id over all accounts without any token check; a null id or no match gives null.
     */
    public static ExtendedAuthor getUserById(String id) {
        if (id != null) {
            for (AuthUserInfo info : instance.authUsers) {
                if (id.equals(info.user.getId())) {
                    return info.user;
                }
            }
            return null;
        }
        return null;
    }

    public static boolean isLoggedIn() {
        return hasValidToken(getCurrentAuthUserInfo());
    }

    /**
     * Side effect: for a non-null entry with a null or empty token, it calls removeUser. The shown
     * callers pass the current entry, so removeUser keeps it in the list and only drops its
     * launcher shortcut.
     */
    private static boolean hasValidToken(AuthUserInfo info) {
        if (info != null && info.token != null && !info.token.equals("")) {
            return true;
        }
        if (info != null) {
            removeUser(info.user);
        }
        return false;
    }

    /**
     * Needs network connectivity. The matching entry is moved to index 0, making it current, and
     * the new order is saved. Returns false when offline or when no entry equals the author.
     */
    public static boolean switchToUser(ExtendedAuthor author) {
        if (ConnectionManager.isConnected()) {
            for (AuthUserInfo info : instance.authUsers) {
                if (info.user.equals(author)) {
                    // Removing and re-inserting inside the loop is fine, because the method
                    // returns right after.
                    instance.authUsers.remove(info);
                    instance.authUsers.add(0, info);
                    saveAuthUsers();
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    /**
     * Returns a new list in account order, so callers may change it without touching authUsers.
     */
    public static List<ExtendedAuthor> getAllUsers() {
        List<ExtendedAuthor> list = new ArrayList<>(instance.authUsers.size());
        for (AuthUserInfo info : instance.authUsers) {
            list.add(info.user);
        }
        return list;
    }

    /**
     * Uses Author.equals against each stored profile; a null author gives false.
     */
    public static boolean containsUser(Author author) {
        if (author == null) {
            return false;
        }
        for (AuthUserInfo info : instance.authUsers) {
            if (author.equals(info.user)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Three is the account limit shared with init, which also keeps at most three.
     */
    public static boolean canAddUser() {
        return instance.authUsers.size() < 3;
    }

    /**
     * Returns true only when a new account is appended. It returns false at the limit, even for an
     * account already stored, and when the user is already present. In that case the token and
     * expiry are replaced only if the new expiry is later: stored 1000 is replaced by 1200 but not
     * by 900. Nothing is written to preferences here.
     */
    public static boolean addUser(ExtendedAuthor user, String token, long expiration) {
        if (!canAddUser()) {
            return false;
        }
        if (instance.authUsers.size() != 0) {
            for (int i = 0, size = instance.authUsers.size(); i < size; i++) {
                if (instance.authUsers.get(i).user.equals(user)) {
                    AuthUserInfo info = instance.authUsers.get(i);
                    if (info.expiration < expiration) {
                        info.token = token;
                        info.expiration = expiration;
                    }
                    return false;
                }
            }
            // New accounts go to the end, so they become current only if the list was empty; a
            // launcher shortcut is created for them.
            instance.authUsers.add(new AuthUserInfo(user, token, expiration));
            updateShortcutIcons(Collections.singleton((Author)user));
            return true;
        } else {
            instance.authUsers.add(new AuthUserInfo(user, token, expiration));
            updateShortcutIcons(Collections.singleton((Author)user));
            return true;
        }
    }

    /**
     * Returns true only when a non-current account was found by id and taken out of the list. The
     * launcher shortcut for the id is disabled and removed first for any account, the current one
     * included, and the add-account shortcut is then re-checked.
     */
    public static boolean removeUser(ExtendedAuthor author) {
        if (author != null) {
            String userId = author.getId();

            // Read without the token check, which would come back here for a current account
            // without a token.
            AuthUserInfo currentInfo = getCurrentAuthUserInfo();
            ExtendedAuthor currentUser = currentInfo == null ? null : currentInfo.user;
            if (instance != null && android.os.Build.VERSION.SDK_INT >= android.os.Build
                    .VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = instance.context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    // Disabling leaves a pinned copy greyed out with the removed-shortcut message;
                    // removing drops the shortcut from the dynamic list.
                    shortcutManager.disableShortcuts(Collections.singletonList(userId), (CharSequence) instance.context.getString(R.string.promptShortcutRemoved));
                    shortcutManager.removeDynamicShortcuts(Collections.singletonList(userId));
                }
                updateAddAccountShortcut();
            }

            boolean found = false;
            // An id equal to the current account's skips removal, so the current entry stays;
            // logoutAll is the path that clears it.
            if (currentUser == null || !currentUser.getId().equals(userId)) {
                for (int i = 0, size = instance.authUsers.size(); i < size; i++) {
                    AuthUserInfo info = instance.authUsers.get(i);
                    if (info.user.getId().equals(userId)) {
                        // Removing inside the indexed loop is fine, since the loop breaks right
                        // after.
                        instance.authUsers.remove(info);
                        found = true;
                        saveAuthUsers();
                        Bundle extra = new Bundle(1);
                        extra.putParcelable("user_profile", info.user);
                        // Listeners get the removed profile under user_profile.
                        NotificationCenter.postNotification("ntf_user_profile_removed", extra, instance);
                        break;
                    }
                }
            }

            if (found) {
                return true;
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void updateAddAccountShortcut() {
        if (instance != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            final ShortcutManager shortcutManager = instance.context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                // Copy of the dynamic shortcuts, so the add-account entry can be dropped from the
                // count without touching the manager's list.
                List<ShortcutInfo> pinnedShortcuts = new ArrayList<>(shortcutManager.getDynamicShortcuts());
                List<String> shortcutToRemove = Collections.singletonList(ADD_ACCOUNT_SHORTCUT_ID);
                for (ShortcutInfo info : pinnedShortcuts) {
                    if (ADD_ACCOUNT_SHORTCUT_ID.equals(info.getId())) {
                        // Removing while iterating works only because of the break right after.
                        pinnedShortcuts.remove(info);
                        shortcutManager.disableShortcuts(shortcutToRemove);
                        shortcutManager.removeDynamicShortcuts(shortcutToRemove);
                        break;
                    }
                }
                if (pinnedShortcuts.size() < 3) {
                    Intent intent = new Intent(instance.context, FeedActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    // The feed activity receives this id as user_id instead of an account id.
                    intent.putExtra("user_id", ADD_ACCOUNT_SHORTCUT_ID);
                    String addAccount = instance.context.getResources().getString(R.string.promptShortcutAddAccount);
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(instance.context, ADD_ACCOUNT_SHORTCUT_ID)
                            .setShortLabel(addAccount)
                            .setLongLabel(addAccount)
                            .setIcon(Icon.createWithResource(instance.context, R.drawable.ic_shortcut_add_account))
                            .setIntent(intent)
                            .build();
                    shortcutManager.addDynamicShortcuts(Collections.singletonList(shortcutInfo));
                    shortcutManager.enableShortcuts(Collections.singletonList(ADD_ACCOUNT_SHORTCUT_ID));
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    private static void updateShortcutIcons(Set<Author> shortcutsToUpdate) {
        if (instance != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            for (final Author author : shortcutsToUpdate) {
                if (AgakatUtils.isNotDefaultAvatar(author.getImageUrl())) {
                    Glide.with(instance.context)
                            .load(author.getImageUrl())
                            .asBitmap()
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap source, GlideAnimation<? super Bitmap> glideAnimation) {
                                    Bitmap resultBmp = AgakatUtils.cropToCircle(source);
                                    source.recycle();
                                    // Runs from the Glide callback, so a shortcut with a custom
                                    // avatar appears only after the download finishes.
                                    updateShortcut(author, resultBmp);
                                }

                                @Override
                                public void onLoadFailed(Exception e, Drawable errorDrawable) {
                                    super.onLoadFailed(e, errorDrawable);
                                    updateShortcut(author, null);
                                }
                            });
                } else {
                    updateShortcut(author, null);
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.N_MR1)
    /*package*/static void updateShortcut(Author author, Bitmap scIconBmp) {
        if (instance != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
                ShortcutManager shortcutManager = instance.context.getSystemService(ShortcutManager.class);
                if (shortcutManager != null) {
                    Intent intent = new Intent(instance.context, FeedActivity.class);
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.putExtra("user_id", author.getId());

                    boolean updating = false;
                    // Checks whether a dynamic shortcut with this id already exists, to choose
                    // between updateShortcuts and addDynamicShortcuts below.
                    List<ShortcutInfo> pinnedShortcuts = shortcutManager.getDynamicShortcuts();
                    for (ShortcutInfo info : pinnedShortcuts) {
                        if (info.getId().equals(author.getId())) {
                            updating = true;
                            break;
                        }
                    }

                    Icon shortcutIcon = scIconBmp == null ?
                            Icon.createWithResource(instance.context, R.drawable.user_icon_purple)
                            : Icon.createWithBitmap(scIconBmp);
                    ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(instance.context, author.getId())
                            .setShortLabel(author.getName())
                            .setLongLabel(author.getName())
                            .setIcon(shortcutIcon)
                            .setIntent(intent)
                            .build();

                    List<ShortcutInfo> list = Collections.singletonList(shortcutInfo);
                    if (updating) {
                        shortcutManager.updateShortcuts(list);
                    } else {
                        shortcutManager.addDynamicShortcuts(list);
                    }
                }
                // Runs after every account shortcut change, so the add-account entry disappears
                // once three account shortcuts exist.
                updateAddAccountShortcut();
            }
        }
    }

    /**
     * Resets the shortcut state at startup. Pinned shortcuts that are also dynamic are disabled
     * with the removed-shortcut message, every dynamic shortcut is removed, and only the
     * add-account one is re-created; init then adds one shortcut per loaded account.
     */
    private static void refreshShortcuts() {
        if (instance != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N_MR1) {
            ShortcutManager shortcutManager = instance.context.getSystemService(ShortcutManager.class);
            if (shortcutManager != null) {
                List<ShortcutInfo> pinnedShortcuts = shortcutManager.getPinnedShortcuts();
                List<ShortcutInfo> dynamicShortcuts = shortcutManager.getDynamicShortcuts();
                List<String> shortcutsToDisable = new ArrayList<>(pinnedShortcuts.size());
                // Only pinned shortcuts that are also present as dynamic ones are disabled; other
                // pinned shortcuts are left as they are.
                for (ShortcutInfo pinnedShortcut : pinnedShortcuts) {
                    boolean found = false;
                    for (ShortcutInfo dynSC : dynamicShortcuts) {
                        if (dynSC.getId().equals(pinnedShortcut.getId())) {
                            found = true;
                            break;
                        }
                    }
                    if (found) {
                        shortcutsToDisable.add(pinnedShortcut.getId());
                    }
                }

                shortcutManager.disableShortcuts(shortcutsToDisable, (CharSequence) instance.context.getString(R.string.promptShortcutRemoved));
                shortcutManager.removeAllDynamicShortcuts();
                updateAddAccountShortcut();
            }
        }
    }

    /**
     * Expects the current profile to be changed in memory already. It saves the list and notifies
     * listeners at once, then sends the changed settings to the server.
     */
    public static void updateCurrentUser(Bundle dateToUpdate) {
        saveAuthUsers();
        Bundle extra = new Bundle(1);
        extra.putParcelable("user_profile", getCurrentUser());
        NotificationCenter.postNotification("ntf_user_profile_updated", extra, instance);
        WebServiceManager.saveSettings(dateToUpdate, new SimpleResponseHandler() {
            @Override
            public void onStart() {
                // Re-posts the current profile and refreshes its shortcut icon, so a changed name
                // or avatar reaches the launcher.
                ExtendedAuthor currentUser = getCurrentUser();
                Bundle extra = new Bundle(1);
                extra.putParcelable("user_profile", currentUser);
                NotificationCenter.postNotification("ntf_user_profile_updated", extra, instance);
                if (currentUser != null) {
                    updateShortcutIcons(Collections.singleton((Author)currentUser));
                }
            }

            @Override
            public void onSuccess() {
                // Saves the list again after the server reports success.
                saveAuthUsers();
            }
        });
    }

    /**
     * A null author gives false; otherwise compares its id with that of the current account, which
     * must have a token.
     */
    public static boolean isCurrentUser(Author author) {
        if (author == null) {
            return false;
        }
        return isCurrentUserId(author.getId());
    }

    public static boolean isCurrentUserId(String userId) {
        ExtendedAuthor currentUser = getCurrentUser();
        return userId != null && currentUser != null && userId.equals(currentUser.getId());
    }

    /**
     * Returns the live object: changes take effect in memory at once, but they survive restarts
     * only after saveLocalNoticesSettings.
     */
    public static LocalNoticesSettings getLocalNoticesSettings() {
        return instance.localNoticesSettings;
    }

    /**
     * Stored as JSON under local_notices_settings; every switch defaults to on.
     */
    public static class LocalNoticesSettings implements Serializable {
        public boolean soundEnabled;
        public boolean vibrateEnabled;
        public boolean lightEnabled;

        public LocalNoticesSettings() {
            this.soundEnabled = this.vibrateEnabled = this.lightEnabled = true;
        }
    }

    /**
     * Fetches the home packet and stores the returned profile through updateUser.
     */
    public static void refreshProfile() {
        WebServiceManager.getHome(new ApiResponseHandler<ProfileWrap>(ProfileWrap.class) {
            @Override
            public void onSuccess() {
                updateUser(result.getAuthUserInfo());
            }
        });
    }

    /**
     * Replaces the stored profile of the account with the same id, keeping its token and expiry,
     * then saves. Listeners are notified only when it is the current account. An unknown id
     * changes nothing, and null throws AssertionError.
     */
    public static void updateUser(ExtendedAuthor user) {
        if (user == null) {
            throw new AssertionError("Invalid argument");
        }

        for (int i = 0, size = instance.authUsers.size(); i < size; i++) {
            AuthUserInfo info = instance.authUsers.get(i);
            if (info.user.getId().equals(user.getId())) {
                info.user = user;
                saveAuthUsers();
                if (UserProfileManager.isCurrentUser(user)) {
                    Bundle extra = new Bundle(1);
                    extra.putParcelable("user_profile", user);
                    NotificationCenter.postNotification("ntf_user_profile_updated", extra, instance);
                }
                break;
            }
        }
    }

    /**
     * Weights are name 30, first name 10, last name 10, non-default avatar 40 and living place 10,
     * for a total of 100; a user with only a name and a custom avatar scores 70. Reads the current
     * entry without the token check and returns 0 when there are no accounts.
     */
    public static int getProfileCompletionPercent() {
        int result = 0;
        AuthUserInfo authUserInfo = getCurrentAuthUserInfo();
        if (authUserInfo != null) {
            Author currentUser = authUserInfo.user;
            if (!currentUser.getName().equals("")) {
                result += 30;
            }
            if (!currentUser.getFirstname().equals("")) {
                result += 10;
            }
            if (!currentUser.getLastname().equals("")) {
                result += 10;
            }
            if (AgakatUtils.isNotDefaultAvatar(currentUser.getImageUrl())) {
                result += 40;
            }
            if (!currentUser.getLiveplace().equals("")) {
                result += 10;
            }
        }
        return result;
    }

    private static class AuthUserInfo implements Serializable {
        @JsonProperty("user")
        ExtendedAuthor user;
        @JsonProperty("token")
        String token;
        @JsonProperty("expiration")
        long expiration = 0;

        /**
         * No-argument constructor for deserialization, giving an empty profile, an empty token and
         * a zero expiry; an entry left at zero is dropped by init as expired.
         */
        AuthUserInfo() {
            this(new ExtendedAuthor(), "", 0);
        }

        AuthUserInfo(ExtendedAuthor user, String token, long expiration) {
            super();
            this.expiration = expiration;
            this.token = token;
            this.user = user;
        }
    }
}
