package com.evneza.app.agakat2.activities;

import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.dsglib.Utils;

public class FeedActivity$19 implements DataStore.ObjectRequestHandler {
    final FeedActivity activity;

    public FeedActivity$19(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(Object object, Throwable exception) {
        Author user = (Author) object;
        // Progress is hidden here only on the null path. A loaded user goes straight to
        // showSubscribers.
        if(user == null) {
            Utils.hideProgress();
            UserNotifier.getInstance().notifyUserInfo(2131231520);
        } else {
            activity.showSubscribers(user);
        }
    }
}
