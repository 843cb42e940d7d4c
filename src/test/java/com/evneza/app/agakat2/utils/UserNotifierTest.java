/*
 * Checks the timing of UserNotifier's three kinds of notice on an open feed. Dialogs are found by
 * fragment tag after draining the main looper. Time is moved forward only by advancing the looper.
 * The assertions bracket each notice's timing: present at one point, gone or shown at the next.
 */
package com.evneza.app.agakat2.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Notices to the user: an information closes itself after its time, a question waits for its
 * answer, a delayed notice comes a moment later.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class UserNotifierTest {

    /**
     * Drains the main looper first, so any pending show or dismiss has happened before the lookup.
     */
    private static Fragment dialog(FeedActivity feed, String tag) {
        ShadowLooper.idleMainLooper();
        return feed.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void informationClosesItselfQuestionsWaitAndDelayedNoticesFollow() throws Exception {
        AgakatServer server = StartedApp.startServer();
        FeedActivity feed = StartedApp.openFeed();
        UserNotifier notifier = UserNotifier.getInstance();

        notifier.notifyUserInfoWithTitle(R.string.status_no_server, 1);
        assertNotNull(dialog(feed, "NotifyUserAndHide"));
        // The information notice is still up after 3 seconds and gone after 3.6. It is expected to
        // close itself between those two points.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(dialog(feed, "NotifyUserAndHide"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(dialog(feed, "NotifyUserAndHide"));

        List<String> answers = new ArrayList<>();
        notifier.notifyUserWithConfirm(R.string.text_confirm, R.string.action_ok, (dialog, tag, which) -> answers.add("ok"));
        // Ten seconds pass without an answer, and the question must still be there.
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        AgakatDialogFragment question = (AgakatDialogFragment) dialog(feed, "NotifyUserWithConfirm");
        assertEquals(feed.getString(R.string.text_confirm), question.getArguments().getString("message_text"));
        // Pressing the positive button calls the listener once with "ok" and closes the question.
        question.getView().findViewById(2131755192).performClick();
        assertEquals(List.of("ok"), answers);
        assertNull(dialog(feed, "NotifyUserWithConfirm"));

        notifier.notifyUserDelayed(R.string.text_place_deleted, R.string.status_unavailable);
        // The delayed notice is not shown at once but is shown within 300 milliseconds. The second
        // resource given is expected to become its title.
        assertNull(dialog(feed, "NotifyUser"));
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        AgakatDialogFragment notice = (AgakatDialogFragment) dialog(feed, "NotifyUser");
        assertEquals(feed.getString(R.string.status_unavailable), notice.getArguments().getString("title_text"));
        server.stop();
    }
}
