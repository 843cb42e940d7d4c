/*
 * Listens to notifications and acts only on those its own feed sends with extras. A no-connection
 * result shows the info panel when the feed is empty, or a toast when it already has items. A
 * loaded result hides the panel. The feed field is public and can be replaced; set to null, it
 * makes the listener ignore everything.
 */
package com.evneza.app.agakat2.utils;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationListener;

/**
 * Observes a feed's "data_loading_event" and tells the user when the feed could not load for want
 * of a connection: an empty feed shows the no-connection panel, a feed with items a short toast.
 * The panel is hidden again once the feed loads.
 */
public class DataLoadingIndicator implements NotificationListener {

    private final Activity activity;
    private final BackgroundInfoView infoView;
    public BaseFeed feed;

    public DataLoadingIndicator(Activity activity, BackgroundInfoView infoView, BaseFeed feed) {
        this.activity = activity;
        this.infoView = infoView;
        this.feed = feed;
    }

    @Override
    public void onNotification(Notification notification) {
        // The sender is compared by identity, so notifications from other feeds pass by unchanged.
        if (feed == null || notification.sender != feed || notification.extras == null) {
            return;
        }
        if (BaseFeed.LoadingResult.isNoConnection(notification.extras)) {
            // The panel takes the place of an empty list; when items are already shown, a toast
            // leaves them visible.
            if (feed.isEmpty()) {
                // The panel and the activity are checked separately, so either one can be null and
                // the other branch still works.
                if (infoView != null) {
                    infoView.showNoConnection();
                    infoView.setVisibility(View.VISIBLE);
                }
            } else if (activity != null) {
                Toast.makeText(activity, R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        } else if (BaseFeed.LoadingResult.isLoaded(notification.extras) && infoView != null) {
            infoView.setVisibility(View.GONE);
        }
    }
}
