/*
 * Callback for a DataStore request yielding an Author. It always hides the progress indicator
 * first, then shows that user's subscribers in FeedActivity or, for a null result, a
 * try-again-later notice.
 */
package com.evneza.app.agakat2.activities;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.dsglib.Utils;

public class ShowSubscribersCallback implements DataStore.ObjectRequestHandler {
    final FeedActivity activity;

    public ShowSubscribersCallback(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object object, Throwable exception) {
        // The exception argument is not read; a null object alone decides the notice branch.
        Author user = (Author) object;
        Utils.hideProgress();
        if(user == null) {
            UserNotifier.getInstance().notifyUserInfo(R.string.error_try_again_later);
        } else {
            activity.showSubscribers(user);
        }
    }
}
