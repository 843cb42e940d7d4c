/*
 * Checks how WebServiceManager delivers server replies to an ApiResponseHandler, against one
 * AgakatServer shared by the whole class. The server and one signed-up account are created once in
 * @BeforeClass. @Before rewrites the app's config for that server before creating the application,
 * so the lazily created app starts with that config in place. Recorder captures which callback
 * fired and idles the main looper so callbacks posted there can run.
 */
package com.evneza.app.agakat2.utils.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.model.v3.ProfileWrap;
import com.evneza.app.agakat2.data.model.v3.ResponseLogin;
import com.evneza.app.agakat2.fragments.AuthorizationFragment;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.server.AgakatServer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class WebServiceManagerTest {

    private static AgakatServer server;
    /**
     * Password returned by StartedApp.signUp for the shared account; the successful-login test
     * needs it.
     */
    private static String password;

    /** Records what the transport hands the handler. */
    static class Recorder<T> extends ApiResponseHandler<T> {
        /**
         * Set by the callbacks; await stops polling as soon as either one is true.
         */
        boolean succeeded, failed;

        Recorder(Class<T> type) {
            super(type);
        }

        @Override
        public void onSuccess() {
            succeeded = true;
        }

        @Override
        public void onFailure() {
            failed = true;
        }

        void await() throws InterruptedException {
            // At most 100 rounds of 50 ms, about 5 s, after which await returns silently; a
            // timeout then shows up as both flags false in the asserts.
            for (int i = 0; i < 100 && !succeeded && !failed; i++) {
                Thread.sleep(50);
                // Robolectric runs tasks queued on the main looper only when they are idled from
                // the test thread, so without this, callbacks posted there would never run while
                // the test sleeps.
                ShadowLooper.idleMainLooper();
            }
        }
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = AgakatServer.start(0);
        password = StartedApp.signUp(server, "bob@example.org");
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void startApp() throws Exception {
        StartedApp.writeConfig(server);
        RuntimeEnvironment.getApplication();
    }

    @Test
    public void aCallGetsTheStandInsAnswerIntoItsHandler() throws Exception {
        Recorder<ResponseLogin> login = new Recorder<>(ResponseLogin.class);
        WebServiceManager.login("bob@example.org", password, null, null, null, null, null, null, login);
        login.await();

        assertTrue(login.succeeded);
        assertEquals("bob@example.org", login.result.getUser().getEmail());
    }

    @Test
    public void anErrorCodeReachesOnFailure() throws Exception {
        Recorder<ResponseLogin> login = new Recorder<>(ResponseLogin.class);
        WebServiceManager.login("bob@example.org", "wrong", null, null, null, null, null, null, login);
        login.await();

        assertTrue(login.failed);
        assertFalse(login.succeeded);
        // A failed call leaves result null and exposes the server's error in apiError; here the
        // wrong password comes back as code 404.
        assertNull(login.result);
        assertEquals(404, login.apiError.getCode());
    }

    @Test
    public void a406LogsOut() throws Exception {
        // Logs in a separate account with a feed on screen, so the log-out can be observed as that
        // activity finishing.
        FeedActivity feed = StartedApp.loggedIn(server, "carol@example.org");
        // A new password asked for elsewhere ends the app's session on the server.
        StartedApp.post(server, "auth/recover", "email=carol%40example.org");

        Recorder<ProfileWrap> home = new Recorder<>(ProfileWrap.class);
        // Any authorized call serves as the trigger; the 406 arrives because the recover call
        // above ended the session.
        WebServiceManager.getHome(home);
        home.await();
        // The handler callback alone does not show that the log-out finished, so the test also
        // waits for the feed to finish before asserting.
        StartedApp.waitUntilFinishing(feed);

        assertFalse(UserProfileManager.isLoggedIn());
        // followRestart follows the activity started after the finish; its shown fragment must be
        // the login screen.
        assertTrue(StartedApp.shown(StartedApp.followRestart()) instanceof AuthorizationFragment);
    }
}
