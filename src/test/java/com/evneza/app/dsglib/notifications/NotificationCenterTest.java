/*
 * Checks how NotificationCenter delivers posts, using listeners that record what they receive. A
 * post is queued for the main looper rather than delivered during the poster's call. A listener
 * tied to a sender gets only that sender's posts, and names must match. A listener removed while a
 * post is being delivered gets nothing from that post. Posts from a worker thread arrive on the
 * main thread, and removing a listener by name stops later delivery.
 */
package com.evneza.app.dsglib.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    /**
     * Stores every notification it receives so that tests can count them after the looper runs.
     */
    static class Recorder implements NotificationListener {
        final List<Notification> received = new ArrayList<>();

        @Override
        public void onNotification(Notification notification) {
            received.add(notification);
        }
    }

    @Test
    public void postReachesListenersOfItsNameAndOfItsSenderOnlyAfterThePostersTurn() {
        Object feed = new Object();
        Recorder byName = new Recorder();
        Recorder bySender = new Recorder();
        Recorder byOtherSender = new Recorder();
        Recorder otherName = new Recorder();
        // Registered without a sender, so it expects posts under this name from any sender.
        NotificationCenter.addObserver(byName, "data_loading_event");
        NotificationCenter.addObserver(bySender, "data_loading_event", feed);
        // This sender object never posts, so this listener must stay empty even though its name
        // matches.
        NotificationCenter.addObserver(byOtherSender, "data_loading_event", new Object());
        NotificationCenter.addObserver(otherName, "upload_finished");

        Bundle extras = new Bundle();
        extras.putInt("data_loading_status", 2);
        NotificationCenter.postNotification("data_loading_event", extras, feed);
        // Nothing has arrived yet because delivery waits for the main looper, which only
        // idleMainLooper runs.
        assertTrue(byName.received.isEmpty());

        ShadowLooper.idleMainLooper();
        assertEquals(1, byName.received.size());
        // The extras Bundle reaches the listener with its values intact: status 2 in, status 2
        // out.
        assertEquals(2, byName.received.get(0).extras.getInt("data_loading_status"));
        assertEquals(1, bySender.received.size());
        assertTrue(byOtherSender.received.isEmpty());
        assertTrue(otherName.received.isEmpty());
    }

    @Test
    public void removedListenersGetNothingAndWorkerPostsArriveOnTheMainThread() throws Exception {
        final Recorder removedDuringDelivery = new Recorder();
        NotificationListener remover = new NotificationListener() {
            @Override
            public void onNotification(Notification notification) {
                // Registered ahead of removedDuringDelivery under the same name, so this runs
                // earlier in the same delivery; the test expects that removal to take effect
                // before the later listener's turn.
                NotificationCenter.removeObserver(removedDuringDelivery);
            }
        };
        Recorder stays = new Recorder();
        NotificationCenter.addObserver(remover, "upload_finished");
        NotificationCenter.addObserver(removedDuringDelivery, "upload_finished");
        NotificationCenter.addObserver(stays, "upload_finished");
        // stays has no registration under this name, so this call must leave its upload_finished
        // registration in place.
        NotificationCenter.removeObserver(stays, "other_name");

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                NotificationCenter.postNotification("upload_finished", null, null);
            }
        });
        worker.start();
        // join guarantees the worker has posted, yet the assert below expects nothing yet, because
        // delivery is queued to the main looper.
        worker.join();
        assertTrue(stays.received.isEmpty());

        ShadowLooper.idleMainLooper();
        assertTrue(removedDuringDelivery.received.isEmpty());
        assertEquals(1, stays.received.size());

        NotificationCenter.removeObserver(stays, "upload_finished");
        // Only remover is still registered here; it calls removeObserver again for a listener
        // already gone, and stays must still count one.
        NotificationCenter.postNotification("upload_finished", null, null);
        ShadowLooper.idleMainLooper();
        assertEquals(1, stays.received.size());
    }
}
