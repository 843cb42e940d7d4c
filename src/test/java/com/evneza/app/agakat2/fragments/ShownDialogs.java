package com.evneza.app.agakat2.fragments;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;

/**
 * What the app's own dialogs (UserNotifier, confirmations) show on the screen.
 */
public final class ShownDialogs {

    private ShownDialogs() {
    }

    /** The dialog shown last, or null. */
    static AgakatDialogFragment last(FeedActivity feed) {
        AgakatDialogFragment last = null;
        for (Fragment fragment : feed.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AgakatDialogFragment && fragment.isAdded()) last = (AgakatDialogFragment) fragment;
        }
        return last;
    }

    /** The message text of the dialog shown last, or null. */
    public static String message(FeedActivity feed) {
        AgakatDialogFragment dialog = last(feed);
        return dialog == null ? null : ((TextView) dialog.getView().findViewById(R.id.dialog_message)).getText().toString();
    }
}
