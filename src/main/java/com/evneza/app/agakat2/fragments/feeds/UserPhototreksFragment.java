/*
 * Shows one user's phototreks, reusing the base feed fragment with a title and empty message that
 * depend on whether that user is the current one. createForUser stores the data source key twice,
 * once as the feed key and once as the user id, and onCreate reads the user values back from the
 * arguments.
 */
package com.evneza.app.agakat2.fragments.feeds;

import android.os.Bundle;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.utils.UserProfileManager;

public class UserPhototreksFragment extends PhototreksFeedFragment {
    private static final String USER_NAME_KEY = "user_name_key";
    private static final String USER_ID_KEY = "user_id_key";

    private String userName;
    private String userId;

    public static UserPhototreksFragment createForUser(String dataSource, String userName) {
        UserPhototreksFragment fragment = new UserPhototreksFragment();
        fragment.setDataSource(dataSource);

        Bundle args = fragment.getArguments();
        args.putString(USER_NAME_KEY, userName);
        args.putString(USER_ID_KEY, dataSource);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {

            userName = arguments.getString(USER_NAME_KEY);
            userId = arguments.getString(USER_ID_KEY);
        }
    }

    @Override
    public final String getTitle() {
        final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();

        // The data source string doubles as the user id, so a feed keyed by the current user's id
        // gets the "my" title; any other id gets the title formatted with userName.
        return currentUser.getId().equals(userId) ?
                getString(R.string.my_capital_female) :
                String.format(getString(R.string.user_component_for_title), userName);
    }

    /**
     * Unlike the base version, this picks the stub key right before showing it and leaves the
     * list's visibility unchanged.
     */
    @Override
    protected final void showEmptyState() {
        final ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();

        if (currentUser.getId().equals(userId)) {
            backgroundInfo.saveStub(getArguments(), "no_published_treks");
        } else {
            backgroundInfo.saveStub(getArguments(), "no_users_treks");
        }
        backgroundInfo.show();
    }
}
