/*
 * Shows dialogs built with AgakatDialogFragment on whatever FragmentActivity is stored in the
 * public activity field of one lazily created shared instance. Callers must set activity before
 * asking for a dialog: the button-style methods throw AssertionError without it, while the
 * info-dialog path only logs a warning and shows nothing. The resource-id variants resolve their
 * strings and then pass the work to showInfoDialog or notifyUserWithConfirmButtons.
 * notifyUserDelayed holds back a dismiss-style dialog on a short timer.
 */
package com.evneza.app.agakat2.utils;

import android.content.DialogInterface;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.dsglib.Log;

public class UserNotifier {

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static UserNotifier getInstance() {
        if (instance == null) {
            instance = new UserNotifier();
        }

        return instance;
    }

    private static UserNotifier instance;

    /**
     * Every dialog is shown on this activity's support FragmentManager.
     */
    public FragmentActivity activity;

    /**
     * Shows a non-cancelable dialog with one OK button and a left-aligned message.
     */
    public final void notifyUser(int confirmMessage, int title) {
        if (activity == null) {
            throw new AssertionError("Context must be set at this point, probably you didn't call setContext from activity?");
        }

        AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(activity)
                .setTitle(title)
                .setMessage(confirmMessage)
                .setPositiveText(R.string.ok);
        // The dialog always closes when a button is clicked.
        builder.messageGravity = Gravity.LEFT;
        AgakatDialogFragment dialog = builder.create();
        dialog.setCancelable(false);
        dialog.show(activity.getSupportFragmentManager(), "NotifyUser");
    }

    /**
     * No positive text is set here; the listener, which may be null, is attached after create so
     * that it runs when the dialog is dismissed.
     */
    public final void notifyUserOnDismiss(int confirmMessage, int title, DialogInterface.OnDismissListener onDismiss) {
        if (activity == null) {
            throw new AssertionError("Context must be set at this point, probably you didn't call setContext from activity?");
        }
        AgakatDialogFragment dialog = new AgakatDialogFragment.Builder(activity).setTitle(title).setMessage(confirmMessage).create();
        dialog.setCancelable(false);
        dialog.dismissListener = onDismiss;
        dialog.show(activity.getSupportFragmentManager(), "NotifyUser");
    }

    /**
     * Uses the fixed title_confirm title and no negative action.
     */
    public final void notifyUserWithConfirm(int confirmMessage, int positiveTextId, AgakatDialogFragment.OnClickListener positiveAction) {
        notifyUserWithButtons(confirmMessage, R.string.title_confirm, positiveTextId, positiveAction);
    }

    public final void notifyUserWithButtons(int messageId, int titleId, int positiveTextId, final AgakatDialogFragment.OnClickListener positiveAction) {
        notifyUserWithConfirmButtons(messageId, titleId, positiveTextId, positiveAction, null);
    }

    /**
     * Unlike notifyUser, setCancelable(false) is not called here, so DialogFragment's default of
     * cancelable stays; negativeAction may be null.
     */
    public final void notifyUserWithConfirmButtons(int messageId, int titleId, int positiveTextId, AgakatDialogFragment.OnClickListener positiveAction, AgakatDialogFragment.OnClickListener negativeAction) {
        if (activity == null) {
            throw new AssertionError("Context must be set at this point, probably you didn't call setContext from activity?");
        }

        AgakatDialogFragment dialog = new AgakatDialogFragment.Builder(activity)
                .setTitle(titleId)
                .setMessage(messageId).setPositiveText(positiveTextId).create();
        dialog.positiveListener = positiveAction;
        dialog.negativeListener = negativeAction;
        dialog.show(activity.getSupportFragmentManager(), "NotifyUserWithConfirm");
    }

    /**
     * Passes no title and 0 as the last argument, so the builder keeps its default title.
     */
    public final void notifyUserMessage(int confirmMessage) {
        showInfoDialog(activity.getString(confirmMessage), null, 0);
    }

    public final void notifyUserInfo(int message) {
        notifyInfoByResource(message, R.string.error_title, 0);
    }

    public final void notifyUserInfoWithTitle(int message, int color) {
        notifyInfoByResource(message, R.string.error_title, color);
    }

    /**
     * A resource id of 0 becomes null, so notifyInfoByResource(0, R.string.error_title, 0) shows a
     * title with a null message.
     */
    public final void notifyInfoByResource(int messageId, int titleId , int color) {
        if (activity == null) {
            Log.warn("AgakatApp", "No context, unable to create information dialog");
        }
        else {
            String message = messageId == 0 ? null : activity.getString(messageId);
            String title   = titleId   == 0 ? null : activity.getString(titleId);

            showInfoDialog(message, title, color);
        }
    }

    public final void showInfoDialog(String message, String title, int color) {
        if (activity == null) {
            Log.warn("AgakatApp", "No context, unable to create information dialog");
        }
        else {
            AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(activity);
            // The title is assigned only when non-null, so passing null keeps the builder's
            // default title.
            if (title != null) {
                builder.title = title;
            }
            builder.message = message;
            // The code closes the dialog by itself: 0 after 2 s, 1 after 3.5 s, 2 after 7 s.
            builder.duration = color;
            AgakatDialogFragment dialog = builder.create();
            dialog.setCancelable(false);
            dialog.dismissListener = null;
            dialog.show(activity.getSupportFragmentManager(), "NotifyUserAndHide");
            dialog.dismissListener = null;

        }
    }

    /**
     * Waits one 250 ms countdown, a single interval equal to the total, so onTick has nothing to
     * do. onFinish then shows the dismiss-style dialog with no listener. CountDownTimer posts
     * through a Handler, so this must be called on a thread with a Looper.
     */
    public final void notifyUserDelayed(final int confirmMessage, final int title) {
        (new CountDownTimer(250, 250) {
            @Override
            public void onTick(long millisUntilFinished) {}

            @Override
            public void onFinish() {
                notifyUserOnDismiss(confirmMessage, title, null);
            }
        }).start();
    }

}
