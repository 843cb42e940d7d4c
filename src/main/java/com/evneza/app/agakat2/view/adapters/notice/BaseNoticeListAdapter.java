package com.evneza.app.agakat2.view.adapters.notice;

import android.content.Context;

import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.notifications.BaseNotificationsFeed;
import com.evneza.app.agakat2.view.adapters.BaseFeedAdapter;

/**
 * Adapter for everything that is related to Notices
 * <p/>
 * <p>This class is linked with a feed of notices which it is aware about.
 * Also it has some custom convenience things
 */
public abstract class BaseNoticeListAdapter extends BaseFeedAdapter {

    /**
     * Left null by this class; each subclass sets it after super() returns, and getDataCount and
     * getFeed read it, so it must be set before the adapter is asked for its size.
     */
    protected BaseNotificationsFeed<?> feed;
    protected final Context context;

    public BaseNoticeListAdapter(Context context, BaseFeed baseFeed) {
        super(context, baseFeed);
        this.context = context;
    }

    protected final Context getContext() {
        return context;
    }

    /* BaseNoticeListAdapter (Api) */

    public abstract void reload();

    /* BaseFeedAdapter */

    @Override
    public final int getDataCount() {
        // The row count comes straight from the notices feed, so an empty feed gives zero data
        // rows.
        return feed.size();
    }

    /* Data */

    public final BaseNotificationsFeed<?> getFeed() {
        return feed;
    }
}
