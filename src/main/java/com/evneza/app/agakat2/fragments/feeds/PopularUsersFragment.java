/*
 * Builds a UsersFeedFragment preset to list the popular photowriters, with a subscribe action on
 * each row.
 */
package com.evneza.app.agakat2.fragments.feeds;

import android.os.Bundle;

/**
 * The home screen's tab for a user who follows nobody yet: the popular photowriters under the
 * popular-users header, each row with a subscribe button.
 */
public class PopularUsersFragment extends UsersFeedFragment {

    public static PopularUsersFragment newInstance() {
        PopularUsersFragment fragment = new PopularUsersFragment();
        // The puts below write into the bundle that getArguments returns after resetArguments.
        fragment.resetArguments();
        // The same keys UsersFeedFragment's factories store; onCreate reads them back.
        Bundle args = fragment.getArguments();
        args.putString("datasource", "");
        args.putString("special_group", "user_list_type_popular_photowriters");
        args.putInt("feed_limit", -1);
        args.putString("header_type", "popular_users_header");
        fragment.setUserAction("action_subscribe", "");
        return fragment;
    }
}
