/*
 * Toggles a phototrek's favorite state when its view is clicked, and does so only while connected.
 * The change is applied locally first: the flag flips, the count moves by one, and the data store
 * and favorites feed are updated. Then the server call is sent and the listener is notified
 * without waiting for the reply. The response handler changes the clicked view's enabled state
 * when the call starts and when it is cancelled.
 */
package com.evneza.app.agakat2.utils;

import android.view.View;

import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

public class PhototrekFavoriteClickListener implements View.OnClickListener {

    private Phototrek phototrek;
    private ObjectUpdateListener<Phototrek> listener;
    /**
     * The last clicked view, kept so the shared response handler can reach it.
     */
    View view;

    public PhototrekFavoriteClickListener(Phototrek p, ObjectUpdateListener<Phototrek> l){
        phototrek = p; listener = l;
    }

    @Override
    public void onClick(final View v) {
        if(phototrek!=null) {
            view = v;
            if(ConnectionManager.isConnected()) {
                phototrek.setInFavorites(!phototrek.isInFavorites());
                // The count follows the new flag: from 5 with the flag off, a click sets the flag
                // on and the count to 6.
                phototrek.setFavorites(phototrek.getFavorites()+(phototrek.isInFavorites()?1:-1));
                DataStore.updatePhototrek(phototrek, true);

                if (phototrek.isInFavorites()) {
                    // The favorites feed mirrors the flag: added at the front when favorited,
                    // removed otherwise.
                    DataStore.getFavoritesPhototreksFeed().addFirst(phototrek);
                } else {
                    DataStore.getFavoritesPhototreksFeed().remove(phototrek);
                }

                WebServiceManager.setPhototrekFavorite(phototrek.getId(), phototrek.isInFavorites(), responseHandler);
                if(listener!=null) listener.onUpdate(phototrek);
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
