/*
 * Goes through several accounts on one device. After the first login, the refreshed session token
 * must be in the saved account list. The add-account launcher shortcut leads to the login screen,
 * and a second login adds a second account. The first account's shortcut switches back through an
 * activity restart. Two logouts then remove the accounts one at a time until the login screen
 * shows. Saved accounts are read as the all_user_profiles string in the default shared
 * preferences.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.preference.PreferenceManager;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.AuthorizationFragment;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Several accounts: adding one from the launcher shortcut, switching by its shortcut, logging out
 * one after the other.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AccountsTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** A tap on the launcher shortcut of that id, delivered to the running single-task activity. */
    private static void tapShortcut(FeedActivity feed, String id) {
        // Only dynamic shortcuts are searched. An account's shortcut id is its user id, which the
        // switch below and the id list at the end rely on.
        for (ShortcutInfo shortcut : feed.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if (shortcut.getId().equals(id)) {
                // The shortcut's own intent goes to onNewIntent by reflection, as the system
                // delivers it to the single-task activity that is already running.
                ReflectionHelpers.callInstanceMethod(feed, "onNewIntent", ClassParameter.from(Intent.class, shortcut.getIntent()));
                return;
            }
        }
        // An unknown id fails the test here instead of leaving the tap undone.
        throw new AssertionError("no shortcut " + id);
    }

    private static String savedAccounts(FeedActivity feed) {
        // Empty when nothing is saved, so every contains check on it is then false.
        return PreferenceManager.getDefaultSharedPreferences(feed).getString("all_user_profiles", "");
    }

    @Test
    public void accountsAreAddedSwitchedAndLoggedOutOneByOne() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        String ann = UserProfileManager.getCurrentUser().getId();
        // The token refreshed on the start is the one kept for the next start.
        assertTrue(savedAccounts(feed).contains(Device.token()));

        // Creates the second account on the server only and returns its password for the login
        // below.
        String password = StartedApp.signUp(server, "bob@example.org");
        tapShortcut(feed, "add_account_shortcut");
        ShadowLooper.idleMainLooper();
        assertTrue(StartedApp.shown(feed) instanceof AuthorizationFragment);
        // login returns the activity to use from then on, so feed is replaced.
        feed = StartedApp.login(feed, "bob@example.org", password);
        assertEquals("bob@example.org", UserProfileManager.getCurrentUser().getEmail());
        assertEquals(2, UserProfileManager.getAllUsers().size());
        assertTrue(savedAccounts(feed).contains("ann@example.org"));
        assertTrue(savedAccounts(feed).contains(UserProfileManager.getCurrentUserToken()));

        // Switching to the first account finishes the activity, and followRestart gives back the
        // new one that must be used afterwards.
        tapShortcut(feed, ann);
        StartedApp.waitUntilFinishing(feed);
        feed = StartedApp.followRestart();
        assertEquals(ann, UserProfileManager.getCurrentUser().getId());
        assertTrue(StartedApp.shown(feed) instanceof MainScreenFragment);

        // Logging out the current account, the first one, leaves the second as current and as the
        // only saved account.
        UiNavigator.logout(this);
        StartedApp.waitUntilFinishing(feed);
        feed = StartedApp.followRestart();
        assertEquals("bob@example.org", UserProfileManager.getCurrentUser().getEmail());
        assertEquals(1, UserProfileManager.getAllUsers().size());
        assertFalse(savedAccounts(feed).contains("ann@example.org"));
        List<String> shortcuts = new ArrayList<>();
        for (ShortcutInfo shortcut : feed.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            shortcuts.add(shortcut.getId());
        }
        // The remaining account's shortcut comes first, then add-account. Nothing is left for the
        // account that was logged out.
        assertEquals(Arrays.asList(UserProfileManager.getCurrentUser().getId(), "add_account_shortcut"), shortcuts);

        UiNavigator.logout(this);
        StartedApp.waitUntilFinishing(feed);
        feed = StartedApp.followRestart();
        // The second logout leaves no account, and the restart lands on the login screen.
        assertFalse(UserProfileManager.isLoggedIn());
        assertTrue(StartedApp.shown(feed) instanceof AuthorizationFragment);
    }
}
