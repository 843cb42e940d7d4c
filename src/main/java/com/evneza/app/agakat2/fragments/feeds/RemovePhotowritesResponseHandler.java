/*
 * Finishes a request that removed the selected photowrites from a phototrek: on success it goes
 * back one screen, notifies the user and updates the local trek count, the trek feeds and the
 * selection before reloading the user's phototreks; on failure it asks the user to try later.
 */
package com.evneza.app.agakat2.fragments.feeds;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

final class RemovePhotowritesResponseHandler extends SimpleResponseHandler {
    final Phototrek phototrek;

    RemovePhotowritesResponseHandler(Phototrek phototrek) {
        super();
        this.phototrek = phototrek;
    }

    @Override
    public final void onSuccess() {
        // And finish current activity;
        UiNavigator.goBack(1);
        UserNotifier.getInstance().notifyInfoByResource(R.string.photowrites_removed, 0, 1);
        PhotowriteFeed selectedFeed = DataStore.getOwnSelectedPhotowritesFeed();
        PhotowriteFeed trekFeed = DataStore.getMyPhototrekFeed(phototrek.getId());
        // The count is lowered before the selection is cleared below: a count of 5 with 2 selected
        // becomes 3.
        phototrek.setCount(phototrek.getCount() - selectedFeed.size());
        // Removing as many items as the trek feed holds marks the trek as no longer deletable.
        if (trekFeed.size() == selectedFeed.size())
            phototrek.setCanDelete(false);
        // Marking that phototrek were updated.
        phototrek.setTimeUpdate(System.currentTimeMillis()/1000);
        DataStore.updatePhototrek(phototrek);
        // Adjusting trek content
        DataStore.getSinglePhototrekFeed(phototrek.getId()).removeAll(selectedFeed);
        // And adjusting own trek content
        trekFeed.removeAll(selectedFeed);
        // Trying to clear selected photowrites
        selectedFeed.clear();
        // Now we only need to update main user phototrek feed
        DataStore.getOwnPhototreksFeed().reload();

        super.onSuccess();
    }

    @Override
    public final void onFailure() {
        super.onFailure();
        UserNotifier.getInstance().notifyUserInfoWithTitle(R.string.error_try_again_later, 0);
    }
}
