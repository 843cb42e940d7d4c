/*
 * Keeps a user's photowrites in a file cache and pushes local edits to the server before taking
 * remote updates. create returns the feed at once and reads the cache in the background. If no
 * cached item is changed, it subscribes to profile updates and to loading events of the DataStore
 * feed for dataKey. Otherwise it sends the edits through syncPendingChanges, or waits for a
 * connection if there is none. lastUpdate is kept in shared preferences per user and sent to
 * getPhotoFeed; each addUnique refreshes it, stores it and rewrites the cache.
 */
package com.evneza.app.agakat2.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CachedPhotowriteFeed extends PhotowriteFeed {
    /**
     * Null until getPendingChanges first builds it. After that it holds the changed items the
     * server has not yet accepted.
     */
    public List<Photowrite> pendingChanges = null;
    /**
     * Current user's photowrites timestamp at the last addUnique, read back from prefs under
     * userName + "_last_update" so it carries over to new instances.
     */
    private long lastUpdate;
    private final String userName;
    private final Context context;
    private final SharedPreferences prefs;
    public final String dataKey;

    private CachedPhotowriteFeed(Context context, String userName, String dataKey) {
        super("", "");
        this.context = context;
        // One preferences file serves every instance, and the keys are prefixed with the user
        // name.
        prefs = context.getSharedPreferences(CachedPhotowriteFeed.class.getSimpleName(), Context.MODE_PRIVATE);
        this.userName = userName;
        this.lastUpdate = prefs.getLong(this.userName + "_last_update", 0L);
        this.dataKey = dataKey;
        this.requester = new Requester();
        this.receiver = new Receiver();
    }

    public static CachedPhotowriteFeed create(Context context, String userName, String dataKey) {
        final CachedPhotowriteFeed cachedPhotowriteFeed = new CachedPhotowriteFeed(context, userName, dataKey);
        new AsyncTask<Void, Void, ArrayList<Photowrite>>(){

            @Override
            protected ArrayList<Photowrite> doInBackground(Void... voids) {
                File cache = new File(AgakatUtils.getCacheDir(), "photowrites_prefix" + userName);
                return AgakatUtils.readObjectFromFile(cache, ArrayList.class);
            }

            @Override
            protected void onPostExecute(ArrayList<Photowrite> photowrites) {
                if (photowrites != null) {
                    cachedPhotowriteFeed.addAll(photowrites);
                    Log.debug("AgakatApp", "Reading photowrites cache " + cachedPhotowriteFeed.userName + " size " + cachedPhotowriteFeed.size());
                }
                // Remote updates are only listened for once no local edit is waiting, so a reload
                // isn't pulled in while edits are still unsent.
                if (cachedPhotowriteFeed.getPendingChanges().isEmpty()) {
                    NotificationCenter.addObserver(cachedPhotowriteFeed, "ntf_user_profile_updated");
                    NotificationCenter.addObserver(cachedPhotowriteFeed, "data_loading_event", DataStore.getPhotowritesFeedByName(dataKey, ""));
                } else if (ConnectionManager.isConnected()){
                    cachedPhotowriteFeed.syncPendingChanges();
                } else {
                    NotificationCenter.addObserver(cachedPhotowriteFeed, "connection_state_changed");
                }
            }
        }.execute();
        return cachedPhotowriteFeed;
    }

    @Override
    public void onNotification(Notification notification) {
        super.onNotification(notification);
        // When the connection returns, unsent edits go first; with none left, the feed reloads
        // from the server.
        if ("connection_state_changed".equals(notification.name)) {
            if (ConnectionManager.isConnected()) {
                if (getPendingChanges().isEmpty()) {
                    super.killAndReload();
                } else {
                    syncPendingChanges();
                }
            }
        } else if ("ntf_user_profile_updated".equals(notification.name)) {
            final ExtendedAuthor author = UserProfileManager.getCurrentUser();
            final long updated = author == null ? 0L : author.getLastUpdate().getPhotowritesUpdate();
            // A missing user gives 0 and is also excluded explicitly, so only a real newer
            // timestamp causes a reload.
            if (author != null && updated > lastUpdate) {
                super.killAndReload();
            }
        } else if ("data_loading_event".equals(notification.name)) {
            // While the DataStore feed is loading, profile updates are ignored so a second reload
            // doesn't start on top of it. The subscription comes back when its load finishes.
            if (LoadingResult.isLoading(notification.extras)) {
                NotificationCenter.removeObserver(this, "ntf_user_profile_updated");
            } else if (LoadingResult.isLoadFinished(notification.extras)){
                NotificationCenter.addObserver(this, "ntf_user_profile_updated");
            }
            if (LoadingResult.isLoaded(notification.extras)) {
                final Feed.DataChangedInfo info = notification.extras.getParcelable("additional_loading_data");
                // Only a load reported at position 0 while online replaces this feed's content;
                // other positions leave it unchanged.
                if (info != null && info.position == 0 && ConnectionManager.isConnected()) {
                    // super.clear bypasses this class's clear, which would also write an empty
                    // cache just before the new items are added.
                    super.clear();
                    // The DataStore feed's items are copied into a new list before they are added.
                    addUnique(new ArrayList<Photowrite>(DataStore.getPhotowritesFeedByName(dataKey, "")));
                    final ExtendedAuthor author = UserProfileManager.getCurrentUser();
                    lastUpdate = author == null ? 0 : author.getLastUpdate().getPhotowritesUpdate();
                }
            }
        }
    }

    @Override
    protected int addUnique(List<Photowrite> photowrites) {
        // The base class adds the items first. Then each given item's medium and mini images are
        // pointed at its large URL and prefetched. The cache is saved in the background, and
        // lastUpdate is refreshed from the current user and stored.
        int result = super.addUnique(photowrites);
        for (Photowrite photowrite : photowrites) {
            photowrite.getImage().setMedium(photowrite.getImage().get(ImageVideoUrl.LARGE));
            photowrite.getImage().setMini(photowrite.getImage().get(ImageVideoUrl.LARGE));
            AgakatUtils.prefetchImage(context, photowrite.getImage());
        }
        // A null callback means nothing runs after the write.
        saveCache(null);
        final ExtendedAuthor author = UserProfileManager.getCurrentUser();
        lastUpdate = author == null ? 0 : author.getLastUpdate().getPhotowritesUpdate();
        prefs.edit().putLong(userName + "_last_update", lastUpdate).apply();
        return result;
    }

    final void performRequest() {
        // Unsubscribes from every notification, empties the feed and its cache, then stores 0 as
        // the timestamp. The order matters because clear, through addUnique, stores the current
        // user's timestamp; the final write replaces it so the next instance starts from 0.
        NotificationCenter.removeObserver(this);
        clear();
        prefs.edit().putLong(userName + "_last_update", 0).apply();
    }

    @Override
    public void clear() {
        // Empties the base list, then passes an empty list to addUnique, which writes the empty
        // cache and refreshes the stored timestamp.
        super.clear();
        addUnique(new ArrayList<Photowrite>());
    }

    /**
     * These overrides post a loading event with fixed arguments and start no request; fetches go
     * through super.killAndReload in onNotification.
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

    public void saveCache(final Runnable callback) {
        // The list is written on a background thread. The callback, if given, runs on the main
        // thread after the write.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... voids) {
                Log.debug("AgakatApp", "Writing photowrites cache " + userName + " size " + size());
                AgakatUtils.writeObjectToFile(items, new File(AgakatUtils.getCacheDir(), "photowrites_prefix" + userName));
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                if (callback != null) {
                    callback.run();
                }
            }
        }.execute();
    }

    private class Requester extends FeedRequester {
        @Override
        public Request createRequest(DataRange r, AbstractFeedReceiver receiver) {
            // Sends lastUpdate and the range's timeTo rather than a count and offset.
            return WebServiceManager.getPhotoFeed(userName, lastUpdate, r.timeTo, receiver);
        }
    }

    private class Receiver extends FeedReceiver {
        Receiver() {
            super(Photowrite.class);
        }

        @Override
        public void onCancel() {
            // The profile-update subscription follows this request: it is added when the request
            // starts and dropped if the request is cancelled.
            super.onCancel();
            NotificationCenter.removeObserver(CachedPhotowriteFeed.this, "ntf_user_profile_updated");
        }

        @Override
        public void onStart() {
            super.onStart();
            NotificationCenter.addObserver(CachedPhotowriteFeed.this, "ntf_user_profile_updated");
        }
    }

    // Collects locally changed items once; items marked as deleted are removed from the feed.
    private List<Photowrite> getPendingChanges() {
        // The list is built only while the field is null, so later calls return the same list that
        // the sync removes entries from.
        if (pendingChanges == null) {
            pendingChanges = new ArrayList<Photowrite>();
            for (Photowrite photowrite : items) {
                if (photowrite.isChanged()) {
                    pendingChanges.add(photowrite);
                }
            }
            // Deletions happen in a second pass over the new list, so items isn't modified while
            // it is being iterated. Deleted items stay in pendingChanges so their delete can still
            // be sent.
            for (Photowrite photowrite : pendingChanges) {
                if (photowrite.isDeleted()) {
                    remove(photowrite);
                }
            }
        }
        return pendingChanges;
    }

    // Sends pending changes one by one; when none are left, starts listening for updates.
    private void syncPendingChanges() {
        // Example: with pending [A deleted, B edited], A is sent as a delete. On success the list
        // becomes [B], and B is sent through the create call. After that the list is empty and
        // this branch subscribes to updates. Only the head item is sent per call, so changes go
        // one at a time in list order.
        if (getPendingChanges().isEmpty()) {
            // Stops waiting for connection changes once everything is sent.
            NotificationCenter.removeObserver(CachedPhotowriteFeed.this, "connection_state_changed");
            NotificationCenter.addObserver(CachedPhotowriteFeed.this, "ntf_user_profile_updated");
            NotificationCenter.addObserver(CachedPhotowriteFeed.this, "data_loading_event", DataStore.getPhotowritesFeedByName(dataKey, ""));
        } else {
            final Photowrite pendingPhotowrite = getPendingChanges().get(0);

            if (pendingPhotowrite.isDeleted()) {
                WebServiceManager.deletePhotowrite(pendingPhotowrite.getId(), new SimpleResponseHandler(){
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        // The item is dropped and the next one sent once the server has taken
                        // the change.
                        getPendingChanges().remove(pendingPhotowrite);
                        syncPendingChanges();
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        // Kept, and sent again when the connection comes back.
                        NotificationCenter.addObserver(CachedPhotowriteFeed.this, "connection_state_changed");
                    }
                });
            } else {
                // Edited items are sent through the create call, together with their published
                // flag.
                WebServiceManager.createPhotowriteWithTreks(pendingPhotowrite, pendingPhotowrite.isPublished(), new SimpleResponseHandler(){
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        getPendingChanges().remove(pendingPhotowrite);
                        syncPendingChanges();
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        // As in the delete path, the item stays at the head and is sent again
                        // after a connection change.
                        NotificationCenter.addObserver(CachedPhotowriteFeed.this, "connection_state_changed");
                    }
                });
            }
        }
    }

    /**
     * Runnable that removes one photowrite from the given feed when run. This lets a removal be
     * handed to code that takes a Runnable, such as the saveCache callback.
     */
    public static class RemovePhotowriteTask implements Runnable {

        final CachedPhotowriteFeed feed;
        final Photowrite photowrite;

        public RemovePhotowriteTask(CachedPhotowriteFeed feed, Photowrite photowrite) {
            this.feed = feed;
            this.photowrite = photowrite;
        }

        @Override
        public void run() {
            this.feed.remove(this.photowrite);
        }
    }
}
