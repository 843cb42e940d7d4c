/*
 * Toggles the current user's like on a photowrite when its view is clicked, only while connected.
 * The local object and data store change before the server call goes out and the listener hears of
 * it. The response handler enables the view when the call starts and disables it on cancel.
 */
package com.evneza.app.agakat2.utils;

import android.view.View;

import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

public class PhotowriteLikeClickListener implements View.OnClickListener {

    public Photowrite photowrite;
    private ObjectUpdateListener<Photowrite> listener;
    /**
     * Replaced on each click, so the shared response handler acts on the most recently clicked
     * view.
     */
    View view;

    public PhotowriteLikeClickListener(Photowrite p, ObjectUpdateListener<Photowrite> l){
        photowrite = p; listener = l;
    }

    @Override
    public void onClick(final View v) {
        if(photowrite!=null) {
            view = v;
            if(ConnectionManager.isConnected()) {
                photowrite.setILiked(!photowrite.isILiked());
                // Adjusted after the flip: liking at 12 gives 13, and liking again gives back 12.
                photowrite.setLikes(photowrite.getLikes()+(photowrite.isILiked()?1:-1));
                DataStore.updatePhotowrite(photowrite, true);

                // Sends the flag after the flip, so the request matches what is already shown.
                WebServiceManager.setPhotoLike(photowrite.getId(), photowrite.isILiked(), responseHandler);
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
