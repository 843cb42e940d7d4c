/*
 * Handles a successful phototrek deletion by dropping the edited phototrek from the user's own
 * feed, going back two screens and telling the user it was deleted.
 */
package com.evneza.app.agakat2.fragments;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

public class DeletePhototrekResponseHandler extends SimpleResponseHandler {
    /**
     * Supplies the phototrek to remove. It is read at success time, so it must still hold that
     * phototrek then.
     */
    final CreatePhototrekFragment fragment;

    public DeletePhototrekResponseHandler(CreatePhototrekFragment source) {
        this.fragment = source;
    }

    @Override
    public final void onSuccess() {
        DataStore.getOwnPhototreksFeed().remove(fragment.phototrek);
        UiNavigator.goBackBy(2, this);
        UserNotifier.getInstance().notifyInfoByResource(R.string.editptrek_ntf_ptrek_deleted, 0, 0);
        super.onSuccess();
    }
}
