/*
 * Checks what the app does with push messages sent as an ordered RECEIVE broadcast. While the
 * activity is stopped, a push posts a system notification, a second push of the same kind comes
 * without sound, and a discard message removes it. Tapping a comment notification opens the
 * notifications pager on page 1. While the activity is resumed, a private message goes to
 * NotificationCenter observers and posts nothing. One test runs the whole sequence against a
 * server it starts itself.
 */
package com.evneza.app.agakat2.services.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.activities.OtherUser;
import com.evneza.app.agakat2.fragments.notice.NotificationsPagerFragment;
import com.evneza.app.agakat2.utils.Device;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Push messages, delivered as GCM delivers them (an ordered RECEIVE broadcast): in the background
 * they become system notifications whose tap opens the matching screen; in the foreground the open
 * app takes them itself.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class PushTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * The action and the package category pick out the app's receiver, and the C2D_MESSAGE
     * permission means only receivers holding it get the broadcast. Idling the main looper lets
     * the receiver run before the caller checks anything.
     */
    private static void push(Context context, String message) {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(context.getPackageName())
                .putExtra("message", message);
        context.sendOrderedBroadcast(receive, context.getPackageName() + ".permission.C2D_MESSAGE");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void pushesNotifyInTheBackgroundAndReachTheOpenApp() throws Exception {
        server = StartedApp.startServer();
        Device.locationOn();
        OtherUser bob = OtherUser.signUp(server, "bob@example.org");
        final FeedActivity feed = StartedApp.loggedIn(server, "ann@example.org");
        Instrumentation system = InstrumentationRegistry.getInstrumentation();
        ShadowNotificationManager notices = shadowOf((NotificationManager) feed.getSystemService(Context.NOTIFICATION_SERVICE));
        // The alert field becomes the notification's text, while its title comes from the app
        // name, as the checks below show.
        String like = "{\"eventType\":\"pr_like\",\"targetId\":\"7\",\"alert\":\"bob likes your photowrite\","
                + "\"userId\":{\"id\":\"" + bob.id + "\"},\"count\":{\"all\":3,\"object\":1,\"user\":1}}";

        // In the background: a notification, with sound only for the first one in 3 minutes.
        system.callActivityOnPause(feed);
        // Pausing and then stopping the activity puts the app in the background before the first
        // push, which is what makes it post a notification.
        system.callActivityOnStop(feed);
        push(feed, like);
        Notification first = notices.getNotification(1);
        assertEquals("bob likes your photowrite", shadowOf(first).getContentText());
        assertEquals(feed.getString(com.evneza.app.agakat2.R.string.app_name), shadowOf(first).getContentTitle());
        // The like is posted under notification id 1. DEFAULT_SOUND is set on the first one, and
        // the repeat push straight after replaces it under the same id without sound.
        assertNotEquals(0, first.defaults & Notification.DEFAULT_SOUND);
        push(feed, like);
        assertEquals(0, notices.getNotification(1).defaults & Notification.DEFAULT_SOUND);

        // The server withdraws it.
        push(feed, "{\"eventType\":\"discard_message\",\"discardTypeString\":\"pr_like\"}");
        // A discard naming pr_like removes the notification posted under id 1.
        assertNull(notices.getNotification(1));

        // A tap on a comment's notification opens the comments tab of the notifications.
        push(feed, like.replace("pr_like", "pr_comment"));
        // The comment notification lands under id 2. The intent saved in its PendingIntent is
        // taken so that the tap can be replayed by hand.
        Intent tap = shadowOf(notices.getNotification(2).contentIntent).getSavedIntent();
        // Restart, start and resume bring the activity back to the foreground before the tap
        // arrives, as opening the app from the notification would.
        system.callActivityOnRestart(feed);
        system.callActivityOnStart(feed);
        system.callActivityOnResume(feed);
        // onNewIntent is reached by reflection and given the tapped intent, as the system does for
        // an activity that is already running.
        ReflectionHelpers.callInstanceMethod(feed, "onNewIntent", ClassParameter.from(Intent.class, tap));
        StartedApp.waitFor(() -> StartedApp.shown(feed) instanceof NotificationsPagerFragment);
        // The pager opens on page 1, and the notification that led there is removed once its
        // screen is shown.
        assertEquals(1, StartedApp.shown(feed).getArguments().getInt("default_page"));
        assertNull(notices.getNotification(2));

        // In the foreground a private message goes to the open app, not to the notification bar.
        final List<com.evneza.app.dsglib.notifications.Notification> received = new ArrayList<>();
        // Collects every notification posted as private_message_received. The list is created just
        // now, so only this push can fill it.
        NotificationCenter.addObserver(received::add, "private_message_received");
        push(feed, "{\"eventType\":\"pm\",\"alert\":\"bob: hi\",\"userId\":{\"id\":\"" + bob.id + "\"},"
                + "\"count\":{\"all\":1,\"object\":1,\"user\":1}}");
        assertEquals(1, received.size());
        assertEquals(bob.id, received.get(0).extras.getString("user_id"));
        // The foreground message posted nothing: there is nothing under id 5 and the bar is empty.
        assertNull(notices.getNotification(5));
        assertTrue(notices.getAllNotifications().isEmpty());
    }
}
