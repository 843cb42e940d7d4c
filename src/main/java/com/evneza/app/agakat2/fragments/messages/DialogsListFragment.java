/*
 * Shows the user's message threads in a pull-to-refresh list backed by the feed that DataStore
 * hands out. The view and its helpers are built on the first onCreateView and then reused. Between
 * onResume and onPause, this fragment and a loading indicator observe the feed's notifications,
 * and each resume reloads the feed. Loading events stop the spinner and switch between the list
 * and a background stub. Filter events add or remove a footer button that clears the filter.
 */
package com.evneza.app.agakat2.fragments.messages;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.data.model.v3.MessageThread;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.BackgroundInfoController;
import com.evneza.app.agakat2.utils.DataLoadingIndicator;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.RecyclerViewScrollPrefetcher;
import com.evneza.app.agakat2.view.adapters.DialogsListAdapter;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class DialogsListFragment extends AgakatBaseFragment
        implements FilterableFeed.FilterableDataRenderer, NotificationListener {

    private RecyclerView recyclerView;
    private View rootView;
    private SwipeRefreshLayout refreshLayout;

    FilterableFeed<MessageThread> feed;
    private DialogsListAdapter adapter;
    private View footerView;

    private BackgroundInfoController backgroundInfo;
    private DataLoadingIndicator loadingIndicator;

    /**
     * Builds the background-info controller from the freshly reset arguments, so a fragment made
     * here already has one before onCreate runs.
     */
    public static DialogsListFragment newInstance() {
        DialogsListFragment destination = new DialogsListFragment();
        destination.resetArguments();
        destination.setToolbarColorDefault();
        destination.backgroundInfo = new BackgroundInfoController(destination.getArguments());
        return destination;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationButtonId = R.id.nav_messages;

        Bundle args = getArguments();
        // The null check keeps the controller made in newInstance; a fragment created without it,
        // such as one re-created by the framework, gets a controller built from its restored
        // arguments.
        if (args != null && backgroundInfo == null) {
            backgroundInfo = new BackgroundInfoController(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Setup runs only when removeFromParent returns false and no root view exists yet;
        // otherwise the existing view, feed, adapter and listeners are returned unchanged.
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            // The feed is assigned first because the background binding, refresh listener,
            // prefetcher, footer click and loading indicator below all use it.
            feed = DataStore.getMessageThreads();
            rootView = inflater.inflate(R.layout.list, container, false);
            backgroundInfo.bind(feed, (BackgroundInfoView) rootView.findViewById(R.id.backgroundInfo));

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.refreshLayout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    feed.killAndReload();
                }
            });
            refreshLayout.setColorSchemeResources(R.color.agakat_common_red);

            recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
            LinearLayoutManager llm = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(llm);
            recyclerView.addOnScrollListener(new RecyclerViewScrollPrefetcher(feed));

            // The footer is inflated with no parent and is not shown until a filter_set
            // notification adds it as the adapter's trailer; tapping it clears the feed's filter.
            footerView = inflater.inflate(R.layout.item_loadall_btn, null);
            footerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    feed.clearFilter();
                }
            });

            adapter = new DialogsListAdapter(getContext());

            // The indicator takes backgroundInfo.infoView, so it is created after bind has been
            // given the view found in this layout.
            loadingIndicator = new DataLoadingIndicator(getActivity(), backgroundInfo.infoView, feed);

            recyclerView.setAdapter(adapter);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
        }
        return rootView;
    }

    @Override
    public final FilterableFeed getFeed() {
        return feed;
    }

    /**
     * Removes exactly the observers onResume adds, so notifications are handled only while the
     * fragment is resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        NotificationCenter.removeObserver(loadingIndicator);
        NotificationCenter.removeObserver(this, "data_loading_event", feed);
        NotificationCenter.removeObserver(this, "filter_set", feed);
        NotificationCenter.removeObserver(this, "filter_set_empty", feed);
        NotificationCenter.removeObserver(this, "filter_reset", feed);
    }

    @Override
    public void onResume() {
        super.onResume();
        NotificationCenter.addObserver(loadingIndicator, "data_loading_event", feed);
        NotificationCenter.addObserver(this, "data_loading_event", feed);
        NotificationCenter.addObserver(this, "filter_set", feed);
        NotificationCenter.addObserver(this, "filter_set_empty", feed);
        NotificationCenter.addObserver(this, "filter_reset", feed);

        NotificationManager manager = (NotificationManager)getActivity().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels the system notification posted under id 5 each time the list comes to the front.
        manager.cancel(5);

        // Reloads on every resume, after the observers above are registered, so the loading events
        // of this reload reach both the indicator and this fragment.
        feed.killAndReload();
    }

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    @Override
    public final void onNotification(final Notification notification) {
        // Ignores notifications that arrive while the fragment is not attached.
        if (!isAdded()) return;

        if ("data_loading_event".equals(notification.name) && feed == notification.sender) {
            // The spinner stops on either failure or finish, so a failed pull-to-refresh does not
            // spin forever.
            if (BaseFeed.LoadingResult.isLoadFailed(notification.extras) || BaseFeed.LoadingResult.isLoadFinished(notification.extras)) {
                refreshLayout.setRefreshing(false);
            }

            // The empty stub replaces the list only when loading failed and there are no threads;
            // a failure with threads already shown leaves the list visible, and a successful load
            // hides the stub again.
            if (BaseFeed.LoadingResult.isLoadFailed(notification.extras) && feed.isEmpty()) {
                backgroundInfo.saveStub(getArguments(), "empty_dialogs_list");
                backgroundInfo.show();
                refreshLayout.setVisibility(View.GONE);
            } else if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                backgroundInfo.hide();
                refreshLayout.setVisibility(View.VISIBLE);
            }
        } else if ("filter_set".equals(notification.name) && feed.isFiltering()) {
            adapter.addTrailer(footerView);
        } else if ("filter_reset".equals(notification.name) || "filter_set_empty".equals(notification.name)) {
            adapter.removeTrailer(footerView);
        }
    }


}
