/*
 * Keeps the notification-type bitmask dataType for notice tabs across state saving, and makes each
 * subclass report its own unread count.
 */
package com.evneza.app.agakat2.fragments.notice;

import android.os.Bundle;

import com.evneza.app.agakat2.fragments.AgakatBaseFragment;

public abstract class BaseNotificationsFragment extends AgakatBaseFragment {

    protected int dataType;

    public abstract int getUnreadCount();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restored before super.onCreate; without saved state, the value set by a subclass
            // constructor stays.
            dataType = savedInstanceState.getInt("data_type");
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("data_type", dataType);

        super.onSaveInstanceState(outState);
    }
}
