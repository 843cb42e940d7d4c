/*
 * Shows one author's saved locations, optionally filtered, as a pull-to-refresh list backed by a
 * feed from DataStore. newInstance packs the author and filter into the arguments, onCreate
 * fetches the matching feed and starts a reload, and onCreateView builds the view tree once,
 * hooking up refresh, scroll prefetching, the adapter, a filter-clearing footer and a loading
 * indicator. While the fragment is resumed, it and the indicator observe the feed's notifications.
 * onNotification turns them into footer changes and into the switch between the list and an
 * empty-state background.
 */
package com.evneza.app.agakat2.fragments.agakatlocations;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.AgakatLocationsFeed;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.BackgroundInfoController;
import com.evneza.app.agakat2.utils.DataLoadingIndicator;
import com.evneza.app.agakat2.utils.RecyclerViewScrollPrefetcher;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.adapters.AgakatLocationsAdapter;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class LocationsListFragment extends AgakatBaseFragment implements FilterableFeed.FilterableDataRenderer, NotificationListener {
    /**
     * Both argument keys are written in newInstance and read back in onCreate to pick the feed.
     */
    private static final String USER_ITEM_KEY = "user_id_key";
    private static final String FILTER_KEY = "filter_key";

    RecyclerView placesList;
    SwipeRefreshLayout swipeRefreshView;

    /**
     * Obtained in onCreate; onCreateView, onResume and the listeners all assume it is already set.
     */
    AgakatLocationsFeed feed;
    private View rootView;
    private View footerView;
    private AgakatLocationsAdapter adapter;
    private DataLoadingIndicator loadingIndicator;
    /**
     * Created in newInstance and rebuilt from the arguments in onCreate when null, as happens when
     * the system recreates the fragment through the no-argument constructor.
     */
    protected BackgroundInfoController backgroundInfo;
    protected RecyclerViewScrollPrefetcher scrollPrefetcher;

    public LocationsListFragment() {
        super();
    }

    public static LocationsListFragment newInstance(final Author user) {
        // Without an explicit filter the feed is requested with the filter "user".
        return newInstance(user, "user");
    }

    public static LocationsListFragment newInstance(final Author user, final String filter) {
        final LocationsListFragment fragment = new LocationsListFragment();
        Bundle args = new Bundle(1);
        args.putParcelable(USER_ITEM_KEY, user);
        args.putString(FILTER_KEY, filter);
        fragment.setArguments(args);
        // Built here as well as in onCreate, so backgroundInfo is usable right after newInstance,
        // before the fragment is created; setFilter depends on it.
        fragment.backgroundInfo = new BackgroundInfoController(fragment.getArguments());
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (backgroundInfo == null) {
            backgroundInfo = new BackgroundInfoController(getArguments());
        }
        feed = DataStore.getLocationsFeed((Author) this.getArguments().getParcelable(USER_ITEM_KEY), this.getArguments().getString(FILTER_KEY));
        // Loading starts before any view or observer exists, so results that arrive before
        // onResume are not seen as notifications.
        feed.reload();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is inflated only once and reused afterwards
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_locations_main, container, false);
            ButterKnife.bind(this, rootView);

            swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The spinner this starts is stopped in onNotification once a
                    // data_loading_event reports the load as finished.
                    feed.killAndReload();
                }
            });

            swipeRefreshView.setColorSchemeResources(R.color.theme_primary);
            placesList.setLayoutManager(new LinearLayoutManager(getActivity()));
            backgroundInfo.bind(feed, (BackgroundInfoView) rootView.findViewById(R.id.background_info));
            scrollPrefetcher = new RecyclerViewScrollPrefetcher(feed);
            placesList.addOnScrollListener(scrollPrefetcher);
            adapter = new AgakatLocationsAdapter(placesList.getContext(), feed);
            // The footer stays detached from any parent and only enters the adapter through
            // onNotification while the feed is filtering.
            footerView = inflater.inflate(R.layout.view_listview_footer, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    feed.clearFilter();
                }
            });
            placesList.setAdapter(adapter);
            loadingIndicator = new DataLoadingIndicator(getActivity(), backgroundInfo.infoView, feed);
            // The background stays hidden until a failed load on an empty feed calls
            // setEmptyState(true).
            backgroundInfo.hide();
        }

        return rootView;
    }

    public final void setFilter(final String filter) {
        // Only hands the filter and the arguments bundle to backgroundInfo; the feed itself is not
        // touched here.
        backgroundInfo.saveStub(getArguments(), filter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every observer uses the feed as the sender and is removed again in onPause, so
        // notifications sent while paused are missed.
        NotificationCenter.addObserver(loadingIndicator, "data_loading_event", feed);
        NotificationCenter.addObserver(this, "filter_set", feed);
        NotificationCenter.addObserver(this, "filter_set_empty", feed);
        NotificationCenter.addObserver(this, "filter_reset", feed);
        NotificationCenter.addObserver(this, "data_loading_event", feed);

        // Data may have loaded while nothing was observing, so a non-empty feed shows the list
        // directly.
        if (!feed.isEmpty()) {
            setEmptyState(false);
        }

        // adapter is null until onCreateView has run; the rows are redrawn only when the list
        // belongs to the current user.
        if (adapter != null && !feed.isEmpty() && UserProfileManager.isCurrentUser(feed.author)) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    @Override
    public final FilterableFeed getFeed() {
        return this.feed;
    }

    @Override
    public final void onNotification(final Notification n) {
        if ("filter_set".equals(n.name) && feed.isFiltering()) {
            // Appends the footer after any footers already present, but only if the feed is still
            // filtering when the notification arrives.
            adapter.insertFooter(adapter.getFooterCount(), footerView);
        } else if ("filter_reset".equals(n.name) || "filter_set_empty".equals(n.name)) {
            adapter.removeFooter(footerView);
        } else if ("data_loading_event".equals(n.name)) {
            // A finished load stops the spinner whatever the outcome; a failure switches to the
            // empty state only when there are no items, so rows that are already shown stay
            // visible.
            if (BaseFeed.LoadingResult.isLoadFinished(n.extras)) {
                swipeRefreshView.setRefreshing(false);
            }
            if (BaseFeed.LoadingResult.isLoaded(n.extras)) {
                Log.debug("AgakatApp", "[LocationsListFragment] Received update, showing feed");
                setEmptyState(false);
            } else if (BaseFeed.LoadingResult.isLoadFailed(n.extras)) {
                if (feed.isEmpty()) {
                    Log.info("AgakatApp", "[LocationsListFragment] Received no data, setting corresponding background");
                    setEmptyState(true);
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removes the listeners by object, not by event name.
        NotificationCenter.removeObserver(loadingIndicator);
        NotificationCenter.removeObserver(this);
    }

    @Override
    public void onDestroy() {
        // Leaves the feed unfiltered when the fragment goes away.
        feed.clearFilter();
        super.onDestroy();
    }

    /**
     * Shows either the background info or the list, never both, and always stops the refresh
     * spinner.
     */
    private void setEmptyState(final boolean isEmpty) {
        if (isEmpty) {
            backgroundInfo.show();
        } else {
            backgroundInfo.hide();
        }
        swipeRefreshView.setRefreshing(false);
        swipeRefreshView.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }
}
