/*
 * Drives the sign-in screen's Facebook and VK buttons against a started server, playing each
 * network's SDK screen by handing its result back to the feed activity. The activities queued
 * while the app came up are drained first, so the next start read after a click is the one that
 * click made. A cancelled Facebook result starts nothing more and shows the cancellation message.
 * An OK from VK, with a saved token, restarts the app signed in to an account carrying the token's
 * email.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;
import com.facebook.FacebookActivity;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKServiceActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The networks' own sign-in (the VK app or page, Facebook's login) can't run here: the test
 * answers for it, as the SDK does once the user signed in or gave up.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AuthorizationSocialTest {

    /**
     * Started by the test itself and stopped after each test by stopServer.
     */
    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /** The network's screen returns to the app. */
    private static void returnFrom(FeedActivity feed, ShadowActivity.IntentForResult started, int result) {
        // Pauses and resumes the activity around the result, as Android does when another activity
        // returns, so code that runs on resume sees it; the final idle runs whatever the result
        // posted to the main thread.
        Instrumentation app = InstrumentationRegistry.getInstrumentation();
        app.callActivityOnPause(feed);
        shadowOf(feed).receiveResult(started.intent, result, new Intent());
        app.callActivityOnResume(feed);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aSocialSignInRegistersTheNetworksAccountUnlessTheUserGivesUp() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = StartedApp.openFeed();
        // Empties Robolectric's queue of activities started for a result, so the read after each
        // click returns the one that click started.
        while (shadowOf(feed).getNextStartedActivityForResult() != null) {
            // the starts that brought the app up
        }

        feed.findViewById(R.id.btn_auth_fb).performClick();
        ShadowActivity.IntentForResult facebook = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), facebook.intent.getComponent().getClassName());
        returnFrom(feed, facebook, Activity.RESULT_CANCELED);
        assertNull(shadowOf(feed).getNextStartedActivityForResult());
        assertEquals(feed.getString(R.string.authorization_cancellation_message), ShownDialogs.message(feed));

        feed.findViewById(R.id.btn_auth_vk).performClick();
        ShadowActivity.IntentForResult vk = shadowOf(feed).getNextStartedActivityForResult();
        assertEquals(VKServiceActivity.class.getName(), vk.intent.getComponent().getClassName());
        // Saves a VK token as the SDK does on a successful sign-in; its email is the one the
        // registered account is expected to carry.
        VKAccessToken.tokenFromUrlString("access_token=t77&user_id=77&email=vk@example.org").save();
        returnFrom(feed, vk, Activity.RESULT_OK);
        // An OK sign-in finishes this feed and the app comes back up; the rest of the test works
        // on the new activity.
        StartedApp.waitUntilFinishing(feed);
        feed = StartedApp.followRestart();

        assertEquals("vk@example.org", UserProfileManager.getCurrentUser().getEmail());
        // A new account starts with the introduction.
        ScreenTestKit.shown(feed, StartTutorialFragment.class);
    }
}
