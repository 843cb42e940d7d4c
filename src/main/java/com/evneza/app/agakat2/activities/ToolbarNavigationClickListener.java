/*
 * Click listener for the toolbar navigation button. At root level it opens the navigation drawer.
 * Below root it asks the current AgakatBaseFragment to run its task, and
 * ToolbarNavigationBackContinuation calls popBackStackTo(1) when that task yields true.
 */
package com.evneza.app.agakat2.activities;

import android.view.View;

import com.evneza.app.agakat2.fragments.AgakatBaseFragment;

/**
 * Tap on the toolbar navigation area. At root level it opens the drawer.
 */
class ToolbarNavigationClickListener implements View.OnClickListener {
    final FeedActivity activity;

    ToolbarNavigationClickListener(FeedActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.isAtRootLevel()) {
            activity.navigationDrawer.open();
        } else {
            final AgakatBaseFragment currentFragment = activity.findFragment(AgakatBaseFragment.class);
            // When no AgakatBaseFragment is found, the tap does nothing.
            if (currentFragment != null) {
                // Below root, the current fragment's runTask(true, false) decides through
                // ToolbarNavigationBackContinuation whether to step back.
                currentFragment.runTask(true, false).onSuccess(new ToolbarNavigationBackContinuation(this));
            }
        }
    }
}
