/*
 * Keeps a user's phototrek list in a file cache so it can be shown before the network answers.
 * create returns the feed at once and fills it from a background read, and only after that read
 * does it subscribe to profile updates. When an update carries a phototreks timestamp newer than
 * lastUpdate, the inherited reload fetches the user timeline through Requester and Receiver.
 * addUnique then appends the items, records the timestamp and rewrites the cache. The public
 * reload and paging methods start no request; they only post a loading event.
 */
package com.evneza.app.agakat2.data;

import android.os.AsyncTask;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.UserTimelineUpdatePhototreks;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CachedPhototreksFeed extends PhototreksFeed {
    /**
     * Current user's phototreks timestamp at the last addUnique. It is not persisted and starts at
     * 0 in every new instance, so the first profile update with a positive timestamp triggers a
     * reload.
     */
    private long lastUpdate = 0;
    private final String userName;

    private CachedPhototreksFeed(String userName) {
        super(50);
        this.userName = userName;
        this.requester = new Requester();
        this.receiver = new Receiver();
    }

    public static CachedPhototreksFeed create(String userName){
        final CachedPhototreksFeed cachedPhototreksFeed = new CachedPhototreksFeed(userName);
        new AsyncTask<Void, Void, ArrayList<Phototrek>>(){

            @Override
            protected ArrayList<Phototrek> doInBackground(Void... voids) {
                File cache = new File(AgakatUtils.getCacheDir(), "phototreks_prefix" + userName);
                return AgakatUtils.readObjectFromFile(cache, ArrayList.class);
            }

            @Override
            protected void onPostExecute(ArrayList<Phototrek> phototreks) {
                if (phototreks != null) {
                    cachedPhototreksFeed.items = phototreks;
                    // Both fields point at the same list, so the filtered view holds every cached
                    // item.
                    cachedPhototreksFeed.filteredItems = cachedPhototreksFeed.items;
                    Log.debug("AgakatApp", "Reading phototreks cache " + cachedPhototreksFeed.userName + " size " + cachedPhototreksFeed.size());
                }
                // Subscribing only after the cache is applied means a reload's items can't be
                // replaced by the cached list arriving later.
                NotificationCenter.addObserver(cachedPhototreksFeed, "ntf_user_profile_updated");
            }
        }.execute();
        return cachedPhototreksFeed;
    }

    @Override
    public void onNotification(Notification notification) {
        super.onNotification(notification);
        if ("ntf_user_profile_updated".equals(notification.name)) {
            final ExtendedAuthor author = UserProfileManager.getCurrentUser();
            final long updated = author == null ? 0L : author.getLastUpdate().getPhototreksUpdate();
            // Example: with lastUpdate 1200 and a profile timestamp of 1500 the feed reloads.
            // addUnique then stores 1500, so a repeat notification carrying 1500 does nothing.
            if (updated > lastUpdate) {
                // super.reload is the inherited fetch; this class's own reload only posts an
                // event.
                super.reload();
            }
        }
    }

    @Override
    protected int addUnique(List<Phototrek> phototreks) {
        final ExtendedAuthor author = UserProfileManager.getCurrentUser();
        lastUpdate = author == null ? 0 : author.getLastUpdate().getPhototreksUpdate();
        items.addAll(phototreks);
        filteredItems = items;

        Log.debug("AgakatApp", "Writing phototreks cache " + userName + " size " + size());

        AgakatUtils.writeObjectToFile(items, new File(AgakatUtils.getCacheDir(), "phototreks_prefix" + userName));

        return 0;
    }

    @Override
    public void clear() {
        // Passing an empty list through addUnique refreshes lastUpdate and overwrites the cache
        // file with the now empty list, so the cleared state is also on disk.
        this.items.clear();
        addUnique(new ArrayList<Phototrek>());
    }

    /**
     * These overrides post a loading event with fixed arguments and start no request.
     */
    @Override
    public void killAndReload() {
        BaseFeed.sendLoadingEvent(2, 1, null, this);
    }

    @Override
    public void reload() {
        BaseFeed.sendLoadingEvent(2, 1, null, this);
    }

    @Override
    public void loadNextPage() {
        BaseFeed.sendLoadingEvent(2, -1, null, this);
    }

    @Override
    public void loadPrevious() {
        BaseFeed.sendLoadingEvent(2, -1, null, this);
    }

    private class Requester extends FeedRequester {
        @Override
        public Request createRequest(DataRange r, AbstractFeedReceiver receiver) {
            // Pages by the range's count and offset.
            return WebServiceManager.getUserTimeline(userName, r.count, r.offset, receiver);
        }
    }

    private class Receiver extends AbstractFeedReceiver<UserTimelineUpdatePhototreks> {
        Receiver() {
            super(UserTimelineUpdatePhototreks.class);
        }

        @Override
        protected List parseItems(UserTimelineUpdatePhototreks response) {
            UserTimelineUpdatePhototreks data = response;
            // A null response yields an empty list rather than null.
            final List<Phototrek> list = data != null ? data.getData() : new ArrayList<Phototrek>();
            return list;
        }

        @Override
        protected int countItems(UserTimelineUpdatePhototreks response) {
            final UserTimelineUpdatePhototreks profile = response;
            return profile.getTotalCount();
        }
    }
}
