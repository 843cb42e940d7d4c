/*
 * Checks that reaching registration through the add-account launcher shortcut, while already
 * logged in, lets the user open the user agreement from the registration form. The test finds the
 * dynamic shortcut by id and delivers its intent to the running activity. It then switches the
 * authorization form to registration, clicks the special span in the info text, and checks that a
 * help screen for the agreement opens with its title.
 */
package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.text.Spanned;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.fragments.help.HelpTextFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.agakat2.view.spans.AgakatSpecialSpan;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AuthorizationAgreementTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registeringAnotherAccountShowsTheUserAgreement() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        // The launcher shortcut that adds an account.
        for (ShortcutInfo shortcut : feed.getSystemService(ShortcutManager.class).getDynamicShortcuts()) {
            if ("add_account_shortcut".equals(shortcut.getId())) {
                // onNewIntent is protected, so it is invoked through ReflectionHelpers with the
                // shortcut's own intent, as a second delivery to the running activity.
                ReflectionHelpers.callInstanceMethod(feed, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, shortcut.getIntent()));
            }
        }
        // Fails unless the shortcut's intent led to the authorization screen.
        ScreenTestKit.shown(feed, AuthorizationFragment.class);
        // Toggles the form into registration, whose info text holds the agreement span.
        feed.findViewById(R.id.btn_auth_toggle_mode).performClick();

        TextView info = feed.findViewById(R.id.ui_auth_info);
        Spanned text = (Spanned) info.getText();
        // Takes the first AgakatSpecialSpan in the text and calls its onClick directly, as a tap
        // would, so the text must hold at least one.
        text.getSpans(0, text.length(), AgakatSpecialSpan.class)[0].onClick(info);
        ScreenTestKit.settle();
        HelpTextFragment agreement = ScreenTestKit.shown(feed, HelpTextFragment.class);
        // The content_key argument holds the raw resource of the agreement text.
        assertEquals(R.raw.content_help_agreement, agreement.getArguments().getInt("content_key"));
        assertEquals(feed.getString(R.string.content_help_title), agreement.getTitle());
    }
}
