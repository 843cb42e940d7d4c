/*
 * Checks the static account store of UserProfileManager: accounts are added up to a limit of
 * three, the first one added becomes current, and the badge and profile-completion figures are
 * worked out from the current account. It also covers token renewal when the same account logs in
 * again, and the rule that an account can be removed only while it is not current. All calls share
 * one static store, so every count and refusal depends on what earlier steps added, and the steps
 * must stay in this order.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules of the accounts kept on the phone and of the counters shown for the current one.
 */
@RunWith(RobolectricTestRunner.class)
public class UserProfileManagerTest {

    /**
     * Expiry in epoch seconds, one hour ahead; the renewal checks below compare LATER - 60 and
     * LATER + 60 against it.
     */
    private static final long LATER = System.currentTimeMillis() / 1000 + 3600;

    private static ExtendedAuthor user(String id, String name) {
        ExtendedAuthor user = new ExtendedAuthor();
        user.setId(id);
        user.setName(name);
        return user;
    }

    @Test
    public void threeAccountsAtMostOfWhichTheCurrentOneCountsAndStays() {
        ExtendedAuthor ann = user("1", "ann");
        ann.setLiveplace("Moscow");
        ExtendedAuthor.UserNotices notices = new ExtendedAuthor.UserNotices();
        notices.likes = 2;
        notices.comments = 3;
        notices.share_place = 1;
        notices.messages = 4;
        notices.photowriters = 5;
        ann.setNotices(notices);
        ExtendedAuthor bob = user("2", "bob");
        assertTrue(UserProfileManager.addUser(ann, "a1", LATER));
        assertTrue(UserProfileManager.addUser(bob, "b1", LATER));
        assertEquals(ann, UserProfileManager.getCurrentUser());

        // Notices without messages and new photos of those followed; the badge adds them.
        assertEquals(6, UserProfileManager.getNotificationsCount());
        // 15 is the 6 above plus 4 messages and 5 new photos of those followed: 6 + 4 + 5 = 15.
        assertEquals(15, UserProfileManager.getUnreadMessagesCount());
        // A name 30, a place 10; no first or last name, the default avatar.
        assertEquals(40, UserProfileManager.getProfileCompletionPercent());

        // Logging in again only renews a token that expires later.
        assertFalse(UserProfileManager.addUser(user("1", "ann"), "a0", LATER - 60));
        // The earlier expiry (LATER - 60) is refused, so the token is still a1.
        assertEquals("a1", UserProfileManager.getAuthTokenForAuthor(ann));
        // addUser returns false for an id it already holds, even when it replaces the token; it
        // returns true only when it adds a new account.
        assertFalse(UserProfileManager.addUser(user("1", "ann"), "a2", LATER + 60));
        assertEquals("a2", UserProfileManager.getAuthTokenForAuthor(ann));

        assertTrue(UserProfileManager.addUser(user("3", "carl"), "c1", LATER));
        // ann, bob and carl already fill the three places, so dan is refused and never stored.
        assertFalse(UserProfileManager.addUser(user("4", "dan"), "d1", LATER));
        assertNull(UserProfileManager.getUserById("4"));

        // The current account can't be removed; switching to bob first lets ann go.
        assertFalse(UserProfileManager.removeUser(ann));
        assertTrue(UserProfileManager.switchToUser(bob));
        assertEquals(bob, UserProfileManager.getCurrentUser());
        assertTrue(UserProfileManager.removeUser(ann));
        // Left are bob and carl, one below the limit of three, so canAddUser is true again.
        assertEquals(2, UserProfileManager.getAllUsers().size());
        assertTrue(UserProfileManager.canAddUser());
    }
}
