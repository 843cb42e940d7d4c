/*
 * Callback for a DataStore request yielding a Phototrek, forwarding it to
 * FeedActivity.showPhototrekComments. Neither the exception nor a null result is checked, so
 * whatever the request returns, null included, is passed on unchanged.
 */
package com.evneza.app.agakat2.activities;

import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;

/**
 * key becomes the footer text of showPhototrekComments and focusComments becomes its scrollNow.
 */
public class ShowPhototrekCommentsCallback implements DataStore.ObjectRequestHandler {
    final FeedActivity activity;
    final String key;
    final boolean focusComments;

    public ShowPhototrekCommentsCallback(FeedActivity activity, String key, boolean focusComments) {
        this.activity = activity;
        this.key = key;
        this.focusComments = focusComments;
    }

    @Override
    public final void onResult(Object object, Throwable exception) {
        Phototrek phototrek = (Phototrek) object;
        activity.showPhototrekComments(phototrek, key, focusComments);
    }
}
