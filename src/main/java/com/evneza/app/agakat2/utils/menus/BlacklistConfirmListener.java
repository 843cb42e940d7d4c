/*
 * Positive-button listener for the blacklist confirmation dialog: when pressed, it asks the web
 * service to blacklist the caller's author and sends the reply to the caller's shared blacklist
 * handler.
 */
package com.evneza.app.agakat2.utils.menus;

import android.content.DialogInterface;

import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.utils.net.WebServiceManager;

class BlacklistConfirmListener implements AgakatDialogFragment.OnClickListener {
    final BlacklistMenuCaller caller;

    BlacklistConfirmListener(BlacklistMenuCaller caller) {
        this.caller = caller;
    }

    @Override
    public void onButtonClick(DialogInterface dialoginterface, String s, int i) {
        WebServiceManager.blacklistUser(caller.author.getId(), caller.blacklistHandler);
    }
}
