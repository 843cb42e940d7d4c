/*
 * Base for notice-tab lists: the subclass supplies an adapter whose feed fills a pull-to-refresh
 * list built once and reused. The fragment observes that feed's loading events and global
 * connection changes, toggling the spinner and a background stub for the empty and no-connection
 * cases. A refresh reloads the feed and, when the current user has unread notices of the types in
 * dataType, tells the server they were viewed and then requests the feed again. reset() first
 * scrolls the list to the top and refreshes only once it gets there.
 */
package com.evneza.app.agakat2.fragments.notice;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.model.v3.ProfileWrap;
import com.evneza.app.agakat2.data.notifications.BaseNotificationsFeed;
import com.evneza.app.agakat2.data.notifications.LikesFavoritesFeed;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.BackgroundInfoController;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.RecyclerViewScrollPrefetcher;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.adapters.notice.BaseNoticeListAdapter;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public abstract class BaseNotificationsListFragment<T extends BaseNoticeListAdapter> extends BaseNotificationsFragment
        implements SwipeRefreshLayout.OnRefreshListener, FeedActivity.Resettable, NotificationListener {

    private RecyclerView recyclerView;
    private View rootView;
    protected SwipeRefreshLayout refreshLayout;
    /**
     * True only while reset() is waiting for the list to reach the top; canReset reports it.
     */
    boolean pendingRefresh = false;

    protected T adapter;

    protected BackgroundInfoController backgroundInfo;

    /**
     * Arguments and the controller are made here so subclass constructors, which run after this
     * one, can already write into getArguments().
     */
    public BaseNotificationsListFragment() {
        super();
        resetArguments();
        backgroundInfo = new BackgroundInfoController(getArguments());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (backgroundInfo == null) {
            backgroundInfo = new BackgroundInfoController(getArguments());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            rootView = inflater.inflate(R.layout.tab_notifications, container, false);
            refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setOnRefreshListener(this);
            refreshLayout.setColorSchemeResources(R.color.agakat_common_red);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // On first creation adapter is still null, so this sets an empty adapter and registers
            // nothing; createAdapter then calls setAdapter, which now sees recyclerView and binds
            // the real adapter.
            bindAdapter();
            createAdapter();
            // Assumes createAdapter has set a non-null adapter.
            adapter.getFeed().killAndReload();
            backgroundInfo.bind(adapter.getFeed(), (BackgroundInfoView) rootView.findViewById(R.id.backgroundInfo));
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);


            // Posted so it runs after layout, when rootView.getWidth() is known. Example: root
            // width 1080 and item width 300 give 3 items per row, so pageSize2 must be at least 4;
            // a smaller value is raised to 4 and the feed reloads.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Page size has to cover at least one more item than fits into a row
                    if (getActivity() != null && adapter != null && adapter.getFeed() instanceof LikesFavoritesFeed) {
                        BaseNotificationsFeed feed = (LikesFavoritesFeed)adapter.getFeed();
                        View item = getActivity().getLayoutInflater().inflate(R.layout.item_user_grid, null);
                        item.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        // UNSPECIFIED specs let the grid item take its natural width, independent
                        // of any parent.
                        item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                        int itemWidth = item.getMeasuredWidth();
                        int itemsPerRow = rootView.getWidth() / itemWidth;

                        if (feed.pageSize2 < itemsPerRow + 1) {
                            feed.pageSize2 = itemsPerRow + 1;
                            feed.killAndReload();
                        }
                    }
                }
            });

            // When offline at creation, the feed is cleared and the no-connection stub is shown; a
            // later connection_state_changed reloads it.
            if (!ConnectionManager.isConnected()) {
                showNoConnection();
            }

            recyclerView.addOnScrollListener(new RecyclerViewScrollPrefetcher(adapter.getFeed()));
        }

        return rootView;
    }

    protected abstract void createAdapter();

    /**
     * Stops observing the old adapter's feed before swapping. If the view does not exist yet,
     * binding is left to onCreateView.
     */
    public final void setAdapter(T adapter) {
        if (this.adapter != null) {
            NotificationCenter.removeObserver(this, this.adapter.getFeed());
        }
        this.adapter = adapter;
        if (recyclerView != null) {
            bindAdapter();
        }
    }

    /**
     * Observes loading events of the adapter's own feed, and connection changes from any sender. A
     * null adapter empties the list and registers nothing.
     */
    private void bindAdapter() {
        recyclerView.setAdapter(adapter);
        if (adapter != null) {
            NotificationCenter.addObserver(this, "data_loading_event", adapter.getFeed());
            NotificationCenter.addObserver(this, "connection_state_changed");
        }
    }

    public final T getAdapter() {
        return adapter;
    }

    /**
     * A manual refresh marks notices viewed at once (force) and reloads the feed.
     */
    @Override
    public final void onRefresh() {
        scheduleRefresh(true);
        if (adapter != null) {
            adapter.getFeed().killAndReload();
        }
    }

    /**
     * Sums the current user's unread counts for each bit set in dataType. Example: the comments
     * tab has dataType 0x2 | 0x100 = 0x102, so amount = comments + commentsPhototrek. If that sum
     * is 0, nothing is sent to the server. Otherwise the viewed mark is sent after 0 ms when
     * forced, or after 2000 ms when not.
     */
    public final void scheduleRefresh(boolean force) {
        int amount = 0;
        if ((dataType & 0x4) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().likes;
        }
        if ((dataType & 0x2) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().comments;
        }
        if ((dataType & 0x8) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().favorites;
        }
        if ((dataType & 0x10) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().subscribes;
        }
        if ((dataType & 0x20) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().phototrek;
        }
        if ((dataType & 0x200) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().likesPhototrek;
        }
        if ((dataType & 0x100) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().commentsPhototrek;
        }
        if ((dataType & 0x400) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().favoritesPhototrek;
        }
        if ((dataType & 0x800) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().likesComment;
        }
        if ((dataType & 0x80) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().invitations;
        }
        if ((dataType & 0x1000) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().thankyou;
        }
        if ((dataType & 0x4000) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().share_photo;
        }
        if ((dataType & 0x8000) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().share_phototrek;
        }
        if ((dataType & 0x10000) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().share_profile;
        }
        if ((dataType & 0x40000) != 0) {
            amount += UserProfileManager.getCurrentUser().getNotices().share_place;
        }

        if (amount > 0) {
            int timeout = force ? 0 : 1000 * 2;
            // Interval equals duration, so only onFinish matters; it fires once after the timeout.
            new CountDownTimer(timeout, timeout) {

                @Override
                public void onTick(long millisUntilFinished) { }

                @Override
                public void onFinish() {
                    // Only after the server accepts the viewed mark is the feed requested again. A
                    // failure just shows a toast, and only if an activity is still attached.
                    WebServiceManager.markNotificationsViewed(dataType, new ApiResponseHandler<ProfileWrap>(ProfileWrap.class) {
                        @Override
                        public final void onSuccess() {
                            if (adapter != null) {
                                adapter.getFeed().performRequest();
                            }
                        }

                        @Override
                        public final void onFailure() {
                            FragmentActivity activity = getActivity();
                            if (activity != null) {
                                Toast.makeText(activity, R.string.common_error, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }.start();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onNotification(Notification notification) {
        if (!isAdded()) return;

        switch (notification.name) {
            case "data_loading_event":
                // Checks run in order: loading start hides the stub; no connection and successful
                // load stop the spinner and show their states. A failure shows the empty state
                // only when the feed has no items; a failure with items falls through and is only
                // logged.
                if (BaseFeed.LoadingResult.isLoading(notification.extras)) {
                    backgroundInfo.hide();
                    Log.debug("AgakatApp", "[NTF] received START");

                } else if (BaseFeed.LoadingResult.isNoConnection(notification.extras)) {
                    stopRefreshing();
                    showNoConnection();
                    Log.debug("AgakatApp", "[NTF] received NOSERV");

                } else if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                    stopRefreshing();
                    showEmptyState(false);
                    Log.debug("AgakatApp", "[NTF] received UPDATE");

                } else if (BaseFeed.LoadingResult.isLoadFailed(notification.extras) && adapter.getFeed().isEmpty()) {
                    stopRefreshing();
                    showEmptyState(true);
                    Log.debug("AgakatApp", "[NTF] received NODATA");

                } else {
                    Log.debug("AgakatApp", "[NTF] received UNKNOWN: " + notification.extras);

                }

                // Checked separately from the chain above, so a finished load always stops the
                // spinner whichever branch ran.
                if (BaseFeed.LoadingResult.isLoadFinished(notification.extras)) {
                    refreshLayout.setRefreshing(false);
                }
                break;

            case "connection_state_changed":
                // When the connection returns and the feed is empty, for example after
                // showNoConnection cleared it, the feed is reloaded.
                if (adapter != null && adapter.getFeed().isEmpty() && ConnectionManager.isConnected()) {
                    adapter.getFeed().killAndReload();
                }
                break;

            default:
                Log.info("AgakatApp", "[" + getClass().getSimpleName() + ".onNotification()] Unhandled notification");
        }
    }

    private void stopRefreshing() {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
        }
    }

    /**
     * With true, the stub is shown on the narrow layout, using text and icon from the subclass's
     * arguments (defaults: the generic no-notifications text and icon 0). With false, it is
     * hidden; the empty_notices_list stub is saved in both cases.
     */
    private void showEmptyState(boolean easy) {
        backgroundInfo.saveStub(getArguments(), "empty_notices_list");
        if (easy) {
            backgroundInfo.show();
            BackgroundInfoView infoView = backgroundInfo.infoView;
            if (infoView != null) {
                infoView.setLayout(R.layout.empty_offset_narrow);
                backgroundInfo.infoView.setInfoText(getArguments().getInt("empty_feed_text", R.string.stub_no_notifications));
                backgroundInfo.infoView.setIcon(getArguments().getInt("empty_feed_icon", 0));
            }
        } else {
            backgroundInfo.hide();
        }
    }

    private void showNoConnection() {
        // Does nothing until an adapter exists and an info view is present. Otherwise it clears
        // the feed so the stub replaces stale items.
        if (adapter == null || backgroundInfo.infoView == null) return;

        adapter.getFeed().clear();
        backgroundInfo.saveStub(getArguments(), "no_connection");
        backgroundInfo.show();
    }

    @Override
    public final void reset() {
        if (recyclerView != null) {
            // When scrolled down, a one-shot scroll listener waits for the top and then refreshes,
            // and scrollToPosition(0) drives it there; at the top, the refresh starts at once.
            // Before the view exists, reset does nothing.
            if (recyclerView.canScrollVertically(-1)) {
                // Refresh only once the list has been scrolled back to the top
                pendingRefresh = true;
                recyclerView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {

                    @Override
                    public void onScrollChanged() {
                        if (!recyclerView.canScrollVertically(-1)) {
                            // The listener removes itself first so later scrolling at the top does
                            // not trigger more refreshes.
                            recyclerView.getViewTreeObserver().removeOnScrollChangedListener(this);
                            refreshLayout.setRefreshing(true);
                            onRefresh();
                            pendingRefresh = false;
                        }
                    }
                });

                recyclerView.scrollToPosition(0);

            } else {
                refreshLayout.setRefreshing(true);
                onRefresh();
            }
        }
    }

    @Override
    public final boolean canReset() {
        return pendingRefresh;
    }
}
