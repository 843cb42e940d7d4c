/*
 * Holds the FeedActivity and a key fixed at construction. Whichever dialog it is attached to,
 * onDismiss passes that same key to the activity's analytics.logScreen.
 */
package com.evneza.app.agakat2.activities;

import android.content.DialogInterface;

/**
 * Logs key as the analytics screen again once the dialog is dismissed.
 */
public class RestoreScreenNameListener implements DialogInterface.OnDismissListener {
    final FeedActivity activity;
    final String key;

    public RestoreScreenNameListener(FeedActivity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        activity.analytics.logScreen(key);
    }
}
