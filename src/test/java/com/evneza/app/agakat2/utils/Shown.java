/*
 * Test helpers that find an app dialog by its fragment tag, read its text arguments and press its
 * positive button. dialog() waits until the dialog has a view, and confirm() needs that view, so
 * callers look a dialog up with dialog() before pressing it.
 */
package com.evneza.app.agakat2.utils;

import android.support.v4.app.Fragment;

import com.evneza.app.agakat2.StartedApp;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;

/**
 * The app's dialogs as the user sees and answers them.
 */
public final class Shown {

    private Shown() {
    }

    /** The dialog shown under the tag, once it differs from the one given. */
    public static AgakatDialogFragment dialog(FeedActivity feed, String tag, Fragment before) throws InterruptedException {
        // The dialog is accepted only once it exists, is not the `before` fragment and has a view.
        // Passing the previous dialog waits for a new one under the same tag, and null accepts
        // any.
        StartedApp.waitFor(() -> {
            Fragment shown = feed.getSupportFragmentManager().findFragmentByTag(tag);
            return shown != null && shown != before && shown.getView() != null;
        });
        return (AgakatDialogFragment) feed.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** Presses the dialog's positive button. */
    public static void confirm(AgakatDialogFragment dialog) {
        // The positive button is found by a fixed numeric view id inside the dialog's view. A null
        // view here fails with an exception.
        dialog.getView().findViewById(2131755192).performClick();
    }

    /** The dialog's "title" or "message". */
    public static String text(AgakatDialogFragment dialog, String part) {
        // The text is read from the fragment's arguments under the part name plus "_text", not
        // from the rendered views.
        return dialog.getArguments().getString(part + "_text");
    }
}
