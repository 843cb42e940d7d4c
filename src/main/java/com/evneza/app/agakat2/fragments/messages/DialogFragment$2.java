package com.evneza.app.agakat2.fragments.messages;

import android.content.DialogInterface;

import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

/**
 * Confirm handler for deleting the dialog. It calls deleteMessage with the companion's id and an
 * empty string.
 */
class DialogFragment$2 implements AgakatDialogFragment.OnClickListener {
    final DialogFragment dialogFragment;

    DialogFragment$2(DialogFragment dialogFragment) {
        this.dialogFragment = dialogFragment;
    }

    @Override
    public final void onButtonClick(DialogInterface dialogInterface, String s, int i) {
        WebServiceManager.deleteMessage(this.dialogFragment.companion.getId(), "",
                new DialogFragment$2$1(this));
    }
}
