/*
 * Toggles the current user's like on a phototrek when its view is clicked, only while connected.
 * It updates the local object and data store before telling the server and the listener. No feed
 * is touched here.
 */
package com.evneza.app.agakat2.utils;

import android.view.View;

import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

public class PhototrekLikeClickListener implements View.OnClickListener {

    private Phototrek phototrek;
    private ObjectUpdateListener<Phototrek> listener;
    /**
     * Set on each click, so the response handler acts on the most recently clicked view.
     */
    View view;

    public PhototrekLikeClickListener(Phototrek p, ObjectUpdateListener<Phototrek> l){
        phototrek = p; listener = l;
    }

    @Override
    public void onClick(final View v) {
        if(phototrek!=null) {
            view = v;
            if(ConnectionManager.isConnected()) {
                phototrek.setILiked(!phototrek.isILiked());
                // Adjusted after the flip: taking back a like from 3 leaves 2.
                phototrek.setLikes(phototrek.getLikes()+(phototrek.isILiked()?1:-1));
                DataStore.updatePhototrek(phototrek, true);

                WebServiceManager.setPhototrekLike(phototrek.getId(), phototrek.isILiked(), responseHandler);
                if(listener!=null) listener.onUpdate(phototrek);
            }
        }
    }

    /**
     * One handler for every click on this listener; it enables the view when the call starts and
     * disables it on cancel.
     */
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
