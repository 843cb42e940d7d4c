/*
 * Toggles a photowrite's favorite state when its view is clicked, only while connected. The flag
 * flips, the count moves by one, and the data store and favorites feed are updated. Only then are
 * the server and listener told, without waiting for a reply. The response handler changes the
 * clicked view's enabled state when the call starts and when it is cancelled.
 */
package com.evneza.app.agakat2.utils;

import android.view.View;

import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

public class PhotowriteFavoriteClickListener implements View.OnClickListener {

    private ObjectUpdateListener<Photowrite> listener;
    /**
     * Public, so outside code can read or replace the photowrite this listener toggles.
     */
    public Photowrite photowrite;
    View view;

    public PhotowriteFavoriteClickListener(Photowrite p, ObjectUpdateListener<Photowrite> l){
        photowrite = p; listener = l;
    }

    @Override
    public void onClick(final View v) {
        if(photowrite!=null) {
            view = v;
            if(ConnectionManager.isConnected()) {
                photowrite.setInFavorites(!photowrite.isInFavorites());
                // The count follows the new flag: unfavoriting at 8 leaves 7.
                photowrite.setFavorites(photowrite.getFavorites()+(photowrite.isInFavorites()?1:-1));
                DataStore.updatePhotowrite(photowrite, true);

                // The favorites feed mirrors the flag: added at the front when favorited, removed
                // otherwise.
                if (photowrite.isInFavorites()) {
                    DataStore.getFavoritesPhotowritesFeed().addFirst(photowrite);
                } else {
                    DataStore.getFavoritesPhotowritesFeed().remove(photowrite);
                }

                // The call carries the flag after the flip, so the server is asked for the state
                // already shown locally.
                WebServiceManager.setPhotoFavorite(photowrite.getId(), photowrite.isInFavorites(), responseHandler);
                if(listener!=null) listener.onUpdate(photowrite);
            }
        }
    }

    private final SimpleResponseHandler responseHandler = new SimpleResponseHandler() {
        @Override
        public final void onStart() {
            super.onStart();
            if(view != null) view.setEnabled(true);
        }

        @Override
        public final void onCancel() {
            super.onCancel();
            if(view != null) view.setEnabled(false);
        }
    };

}
