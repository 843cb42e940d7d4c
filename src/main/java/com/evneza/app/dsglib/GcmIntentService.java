/*
 * Handles each queued intent on the IntentService worker thread by sending one ordered broadcast
 * of a fixed GCM receive action, with no required permission.
 */
package com.evneza.app.dsglib;

import android.app.IntentService;
import android.content.Intent;

public class GcmIntentService extends IntentService {
    private static Intent receiveIntent = new Intent("com.google.android.c2dm.intent.RECEIVE");
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Re-broadcast a GCM receive intent to the registered receivers
        sendOrderedBroadcast(receiveIntent, null);
    }
}
