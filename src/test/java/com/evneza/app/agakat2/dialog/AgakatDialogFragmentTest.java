/*
 * Drives UserNotifier against an open feed screen and finds the resulting dialog fragments by tag
 * through the activity's fragment manager. The main looper is idled by hand after each request,
 * and each dialog is looked up only after that. Time is then advanced in two steps to bracket the
 * moment the information closes.
 */
package com.evneza.app.agakat2.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.server.AgakatServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * The app's dialogs as UserNotifier shows them: an information that closes by itself after its
 * time, and a question whose buttons reach their own listeners.
 */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AgakatDialogFragmentTest {

    private AgakatServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns null once the fragment has been removed, which the closing checks rely on.
     */
    private static AgakatDialogFragment shown(FeedActivity feed, String tag) {
        return (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void informationClosesByItselfAndQuestionsAnswerThroughTheirButtons() throws Exception {
        server = StartedApp.startServer();
        FeedActivity feed = StartedApp.openFeed();

        // An information without a title, closing after 3.5 s.
        UserNotifier.getInstance().showInfoDialog("Saved <b>offline</b>", null, 1);
        // Runs the pending main-thread work so the fragment exists before the lookup.
        ShadowLooper.idleMainLooper();
        View info = shown(feed, "NotifyUserAndHide").getView();
        // A null title hides the title view.
        assertEquals(View.GONE, info.findViewById(com.evneza.app.agakat2.R.id.alertTitle).getVisibility());
        // The bold tags are rendered rather than shown, so the view's plain string has them
        // stripped.
        assertEquals("Saved offline", ((TextView) info.findViewById(2131755187)).getText().toString());
        // After 3 s the dialog is still there. After 600 ms more, 3.6 s in total, it is gone,
        // which brackets the 3.5 s close.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNotNull(shown(feed, "NotifyUserAndHide"));
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertNull(shown(feed, "NotifyUserAndHide"));

        // A question: its negative button closes it and reaches only the negative listener.
        final List<Integer> answers = new ArrayList<>();
        // Both listeners append the which code, so a single entry in answers shows that exactly
        // one listener fired, and its value shows which button was pressed.
        UserNotifier.getInstance().notifyUserWithConfirmButtons(2131231344, 2131231515, 2131231077,
                (dialog, input, which) -> answers.add(which), (dialog, input, which) -> answers.add(which));
        ShadowLooper.idleMainLooper();
        AgakatDialogFragment question = shown(feed, "NotifyUserWithConfirm");
        // The second resource id given becomes the dialog's title.
        assertEquals(feed.getString(2131231515),
                ((TextView) question.getView().findViewById(com.evneza.app.agakat2.R.id.alertTitle)).getText().toString());
        assertTrue(question.getView().findViewById(2131755190).isShown());
        question.getView().findViewById(2131755190).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, answers.size());
        assertEquals(Dialog.BUTTON_NEGATIVE, (int) answers.get(0));
        assertNull(shown(feed, "NotifyUserWithConfirm"));
        // isAdded being false confirms that the fragment was removed, not merely hidden.
        assertFalse(question.isAdded());
    }
}
