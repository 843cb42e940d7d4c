/*
 * Handles the response of a place details request for FeedActivity. Both callbacks call the
 * ResponseHandler base first and then hide the progress indicator. On success the place's URL is
 * handed to the activity, and any missing piece falls back to the same notice a failure shows.
 */
package com.evneza.app.agakat2.activities;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.GooglePlaceResult;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.net.ResponseHandler;
import com.evneza.app.dsglib.Utils;

/**
 * Result of a single place lookup. The URL goes through openUrl, so market links open outside the
 * app.
 */
public class GooglePlaceDetailsCallback extends ResponseHandler {
    final FeedActivity activity;

    public GooglePlaceDetailsCallback(FeedActivity activity, Class clazz) {
        super(clazz);
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object object) {
        // The cast runs before the null check, and a null object casts without error and lands in
        // the notice branch.
        GooglePlaceResult feed = (GooglePlaceResult) object;
        super.onSuccess(feed);
        Utils.hideProgress();
        // A missing place or URL shows the same notice as a failure.
        if(feed == null || feed.getPlace() == null || feed.getPlace().getUrl() == null) {
            UserNotifier.getInstance().notifyUserInfo(R.string.error_title);
        } else {
            activity.openUrl(feed.getPlace().getUrl());
        }
    }

    @Override
    public final void onFailure() {
        super.onFailure();
        Utils.hideProgress();
        UserNotifier.getInstance().notifyUserInfo(R.string.error_title);
    }
};
