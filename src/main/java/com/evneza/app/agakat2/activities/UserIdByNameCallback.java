/*
 * Response handler for a user id lookup that opens the profile screen in FeedActivity either way.
 * onSuccess reads the parsed UserIdWrap from the inherited result field. onFailure calls the base
 * first and then passes an error bundle instead of an id.
 */
package com.evneza.app.agakat2.activities;

import android.os.Bundle;

import com.evneza.app.agakat2.data.model.v3.UserIdWrap;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;

// Opens the profile of the returned user id, or an error screen on failure
public class UserIdByNameCallback extends ApiResponseHandler<UserIdWrap> {
    final FeedActivity activity;
    public UserIdByNameCallback(FeedActivity activity, Class clazz) {
        super(clazz);
        this.activity = activity;
    }

    @Override
    public final void onSuccess() {
        // result is the inherited field of the ApiResponseHandler base and is read here without a
        // null check.
        activity.showUserProfile(result.getUserId(), false, null);
    }

    @Override
    public final void onFailure() {
        super.onFailure();
        Bundle bundle = new Bundle();
        // The status code is always 404, whatever the actual failure was.
        bundle.putInt("status_code", 404);
        // An empty id with status 404 makes showUserProfile show its error feed without loading
        // any author.
        activity.showUserProfile("", false, bundle);
    }
};
