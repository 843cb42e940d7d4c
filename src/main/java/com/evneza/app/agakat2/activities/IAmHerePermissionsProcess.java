/*
 * Permission request started from FeedActivity with whatever permissions the constructor receives.
 * When the grant callback arrives it either swaps in the I-am-here map fragment or posts the
 * denial notification with the activity as sender.
 */
package com.evneza.app.agakat2.activities;

import com.evneza.app.agakat2.fragments.map.IAmHereMapFragment;
import com.evneza.app.agakat2.utils.PermissionsManager;
import com.evneza.app.dsglib.notifications.NotificationCenter;

/**
 * Location permission request for the I-am-here map.
 */
public class IAmHerePermissionsProcess extends PermissionsManager.PermissionRequest {
    final FeedActivity activity;

    public IAmHerePermissionsProcess(FeedActivity activity, PermissionsManager.PermissionRequest.Permission... permissions) {
        super(permissions);
        this.activity = activity;
    }

    @Override
    public final void onGranted() {
        // onGranted checks the grant itself. Without it, "ntf_permission_denied" is posted and
        // FeedActivity shows the notice once resumed.
        if(PermissionsManager.hasPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION"})) {
            // Passing false as the clearBackStack argument leaves the existing back stack in
            // place.
            activity.replaceFragment(IAmHereMapFragment.newInstance(), false, null);
        } else {
            NotificationCenter.postNotification("ntf_permission_denied", null, activity);
        }
    }
}
