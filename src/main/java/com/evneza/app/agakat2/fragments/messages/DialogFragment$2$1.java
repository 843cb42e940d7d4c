package com.evneza.app.agakat2.fragments.messages;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

/**
 * After the deletion succeeds, if the screen is still attached: for the fixed author as the only
 * back stack entry, this goes to the home screen, otherwise it goes back. Then an info dialog names
 * the companion.
 */
class DialogFragment$2$1 extends SimpleResponseHandler {
    final DialogFragment$2 listener;
    
    DialogFragment$2$1(DialogFragment$2 that) {
        super();
        this.listener = that;
    }

    @Override
    public final void onSuccess() {
        super.onSuccess();
        if(this.listener.dialogFragment.getActivity() == null)
            return;
        if(DialogFragment.isCurrentUser(this.listener.dialogFragment.companion) &&
                this.listener.dialogFragment.getActivity() != null &&
                this.listener.dialogFragment.getActivity().getSupportFragmentManager().getBackStackEntryCount() == 1) {
            UiNavigator.showHomeScreen(this);
        } else {
            UiNavigator.goBack(this);
        }
        UserNotifier.getInstance().showInfoDialog(this.listener.dialogFragment.getActivity().getString(R.string.message_delete_dialog_ok,
                this.listener.dialogFragment.companion.getName()), null, 0);
    }
}
