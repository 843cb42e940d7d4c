package com.evneza.app.agakat2.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AuthorizationSignUpTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void registrationSignsTheEmailUpAndOpensTheApp() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = StartedApp.openFeed();
        feed.findViewById(R.id.btn_auth_toggle_mode).performClick();

        ((EditText) feed.findViewById(R.id.ui_auth_email_field)).setText("cat@example.org");
        feed.findViewById(R.id.btn_auth).performClick();
        StartedApp.waitUntilFinishing(feed);
        feed = StartedApp.followRestart();

        assertEquals("cat@example.org", UserProfileManager.getCurrentUser().getEmail());
        String mail = server.store.outbox.get(server.store.outbox.size() - 1)[1];
        assertTrue(mail.startsWith("Welcome, cat!"));
        // A new account starts with the intro (StartTutorialTest follows it to the main screen).
        assertTrue(StartedApp.shown(feed) instanceof StartTutorialFragment);
    }
}
