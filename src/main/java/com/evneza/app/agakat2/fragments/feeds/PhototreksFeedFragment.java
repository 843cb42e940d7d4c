/*
 * Shows one phototrek feed from DataStore in a pull-to-refresh list, with a background stub for
 * empty, failed or offline states. The feed key comes from fragment arguments written by
 * setDataSource and read back in onCreate, and every later lookup goes through requireFeed. The
 * view is built once and cached. Loading events and filter changes arrive as notifications,
 * subscribed in onResume and dropped in onPause; they drive the spinner, the stub and a footer
 * that clears the filter. reset scrolls to the top before reloading.
 */
package com.evneza.app.agakat2.fragments.feeds;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.data.PhototreksFeed;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.BackgroundInfoController;
import com.evneza.app.agakat2.utils.DataLoadingIndicator;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.RecyclerViewScrollPrefetcher;
import com.evneza.app.agakat2.view.adapters.PhototreksFeedAdapter;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class PhototreksFeedFragment extends AgakatBaseFragment implements FeedActivity.Resettable, FilterableFeed.FilterableDataRenderer, NotificationListener {
    private static final String ARG_DATA_SOURCE = "data_source";

    private PhototreksFeedAdapter feedAdapter;
    protected RecyclerViewScrollPrefetcher scrollPrefetcher;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    protected BackgroundInfoController backgroundInfo;
    DataLoadingIndicator loadingIndicator;

    protected String dataSource;

    /**
     * Looks the shared feed up by key on each call instead of holding it; a key DataStore does not
     * know fails fast with an AssertionError.
     */
    final PhototreksFeed requireFeed() {
        PhototreksFeed feed = DataStore.getPhototreksFeed(dataSource);
        if (feed == null) {
            throw new AssertionError("DataSource must be set at this time");
        }
        return feed;
    }

    public static PhototreksFeedFragment newInstance(String dataSource) {
        return new PhototreksFeedFragment().setDataSource(dataSource);
    }
    /**
     * Writes the key into freshly reset arguments so it is kept with the fragment, and builds the
     * background controller over the same bundle; setEmptyMessageKey depends on that controller,
     * so this must be called first.
     */
    protected final PhototreksFeedFragment setDataSource(String dataSource) {
        super.resetArguments();
        getArguments().putString(ARG_DATA_SOURCE, dataSource);
        backgroundInfo = new BackgroundInfoController(getArguments());
        return this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();
        if (arguments != null) {
            dataSource = arguments.getString(ARG_DATA_SOURCE);
            // Covers instances made without setDataSource, such as one recreated by the system
            // from its saved arguments.
            if (backgroundInfo == null) {
                backgroundInfo = new BackgroundInfoController(arguments);
            }
        }
    }

    private boolean scrollRestorePending;
    private View rootView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // When a view was already built it is returned again instead of inflating a second one;
        // this and the next check keep listeners and observers from being added twice.
        if (AgakatUtils.removeFromParent(rootView)) {
            // do not build UI twice
            return rootView;
        }

        if (rootView != null) {
            return  rootView;
        }
        View layout = inflater.inflate(R.layout.fragment_photowrites_feed, container, false);
        rootView = layout;
        // Throws if no usable data source reached the arguments.
        PhototreksFeed feed = requireFeed();

        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), layout);

        refreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipe_refresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                DataStore.getPhototreksFeed(dataSource).killAndReload();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.blue);

        recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        backgroundInfo.bind(feed, (BackgroundInfoView)layout.findViewById(R.id.background_info));

        if (feedAdapter == null) {
            feedAdapter = new PhototreksFeedAdapter(getContext(), feed);
        }

        recyclerView.setAdapter(feedAdapter);

        scrollPrefetcher = new RecyclerViewScrollPrefetcher(feed);
        recyclerView.addOnScrollListener(scrollPrefetcher);

        // инициализация индикации загрузки данных
        loadingIndicator = new DataLoadingIndicator(getActivity(), backgroundInfo.infoView, feed);

        // Footer shown under filtered results; tapping it clears the filter, and onNotification
        // adds or removes it.
        footerView = inflater.inflate(R.layout.tv_not_found, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireFeed().clearFilter();
            }
        });

        // Lets the loading indicator follow this feed's load events from the very first load,
        // before onResume registers the rest.
        NotificationCenter.addObserver(loadingIndicator, "data_loading_event", feed);

        feed.killAndReload(); // загружаем данные ленты

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        PhototreksFeed feed = requireFeed();

        // Reloads only when nothing is in flight and the feed has no items; otherwise data already
        // exists or is on its way, so the list is shown and the stub hidden.
        if (!feed.isRequestRunning() && feed.isEmpty()) {
            feed.reload();
        } else {
            backgroundInfo.hide();
            refreshLayout.setVisibility(View.VISIBLE);

        }

        // These subscriptions are repeated on every resume because onPause removes all observers
        // for this fragment and its indicator.
        NotificationCenter.addObserver(loadingIndicator, "data_loading_event", feed);
        NotificationCenter.addObserver(this, "data_loading_event", feed);
        NotificationCenter.addObserver(this, "filter_set", feed);
        NotificationCenter.addObserver(this, "filter_set_empty", feed);
        NotificationCenter.addObserver(this, "filter_reset", feed);

    }

    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.removeObserver(loadingIndicator);
        NotificationCenter.removeObserver(this);
    }

    /**
     * Stores the stub key in the arguments; backgroundInfo is created in setDataSource, so that
     * call must come first.
     */
    public final void setEmptyMessageKey(String emptyMessageKey) {
        backgroundInfo.saveStub(getArguments(), emptyMessageKey);
    }
    protected void showEmptyState() {
        backgroundInfo.show();
        refreshLayout.setVisibility(View.GONE);
    }


    @Override
    public final void onNotification(Notification notification) {
        // Notifications can be delivered after the fragment is detached, when its views are no
        // longer on screen.
        if (!isAdded()) {
            return;
        }
        PhototreksFeed feed = requireFeed();

        if ("data_loading_event".equals(notification.name)) {
            if (BaseFeed.LoadingResult.isLoadFinished(notification.extras)) {
                refreshLayout.setRefreshing(false); // удаляем индикатор loading в списке
            }
            // The stub replaces the list only when a failed load leaves nothing to show; a failure
            // with items kept leaves the list as it is.
            if (BaseFeed.LoadingResult.isLoadFailed(notification.extras) && feed.isEmpty()) {
                showEmptyState();
            } else if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                backgroundInfo.hide();
                refreshLayout.setVisibility(View.VISIBLE);
            } else if (BaseFeed.LoadingResult.isNoConnection(notification.extras)) {
                // The result alone is not enough: the stub is shown only if the device is still
                // offline when this is handled.
                if (!ConnectionManager.isConnected()) {
                    // показываем заглушку после отрисовки
                    backgroundInfo.infoView.showEmptyFeed();
                    backgroundInfo.infoView.post(new Runnable() {
                        @Override
                        public void run() {
                            backgroundInfo.infoView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }
        } else if ("filter_set".equals(notification.name)) {
            // The footer is added only while the feed reports an active filter.
            if (feed.isFiltering()) {
                feedAdapter.addTrailer(footerView);
            }
        } else if ("filter_reset".equals(notification.name) || "filter_set_empty".equals(notification.name)) {
            feedAdapter.removeTrailer(footerView);
        }
    }

    private View footerView;

    @Override
    public final FilterableFeed getFeed() {
        return requireFeed();
    }

    @Override
    public final void reset() {
        // Does nothing before the view exists.
        if (recyclerView != null) {
            // When not at the top, the reload is deferred to a one-shot scroll listener that runs
            // once the list can no longer scroll up and then unregisters itself;
            // scrollRestorePending stays true meanwhile.
            if (recyclerView.canScrollVertically(-1)) { // move list to top pos if not on top
                scrollRestorePending = true;
                recyclerView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (!recyclerView.canScrollVertically(-1)) {
                            recyclerView.getViewTreeObserver().removeOnScrollChangedListener(this);
                            refreshLayout.setRefreshing(true);
                            requireFeed().killAndReload();
                            scrollRestorePending = false;
                        }
                    }
                });
                recyclerView.scrollToPosition(0);
            } else {
                refreshLayout.setRefreshing(true);
                requireFeed().killAndReload();
            }
        }
    }

    @Override
    public final boolean canReset() {
        return scrollRestorePending;
    }
}
