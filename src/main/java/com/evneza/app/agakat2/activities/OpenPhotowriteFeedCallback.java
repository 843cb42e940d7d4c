/*
 * Callback for a DataStore request that yields an Author. On success it builds that author's
 * photowrites feed fragment, adds the feed mode menu, title, background stub and screen name, and
 * only then hands it to FeedActivity. That way the fragment is fully set up before it is shown.
 */
package com.evneza.app.agakat2.activities;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.utils.menus.FeedModeCaller;

/**
 * Opens the user's photowrite feed with a feed mode menu. When the load fails, nothing is shown.
 */
public class OpenPhotowriteFeedCallback implements DataStore.ObjectRequestHandler {
    final FeedActivity activity;
    final boolean addToBackStack;

    public OpenPhotowriteFeedCallback(FeedActivity activity, boolean addToBackStack) {
        this.activity = activity;
        this.addToBackStack = addToBackStack;
    }

    @Override
    public final void onResult(Object object, Throwable exception) {
        // The object is only read inside the no-exception branch, so the cast result is unused
        // when the request failed.
        Author user = (Author) object;
        if (exception == null) {
            PhotowritesFeedFragment feedFragment = PhotowritesFeedFragment.newInstance(user.getId());
            feedFragment.addMenuCaller(new FeedModeCaller());
            // The author's name fills the placeholder of the title_user_photowrites string.
            feedFragment.setTitle(activity.getString(R.string.title_user_photowrites, user.getName()));
            feedFragment.saveBackgroundStub("no_published_photowrites");
            feedFragment.setScreenName("Фоторайты пользователя");
            // addToBackStack is passed as clearBackStack, so true replaces the whole back stack.
            activity.replaceFragment(feedFragment, addToBackStack, null);
        }
    }
}
