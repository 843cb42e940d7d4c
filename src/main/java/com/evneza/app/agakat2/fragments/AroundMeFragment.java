/*
 * Shows a swipe-to-refresh list of "around me" items, either for a given place or for the default
 * source, drawn by renderers registered on a view-renderer adapter. It observes notifications for
 * data loads, connection changes and a first location fix, and it reacts by reloading, refreshing
 * the list or showing a no-connection stub whose button retries the load. Observers added in
 * onCreate and showConnectionError are all removed in onDestroy.
 */
package com.evneza.app.agakat2.fragments;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.AroundMe;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.utils.BackgroundInfoController;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Adapter;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeAdViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeMapViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeSearchViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeServicesViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeWeatherViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeWikiViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.GooglePlacesCategoriesViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.PublicationsListViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.UsersListViewRenderer;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class AroundMeFragment extends AgakatBaseFragment implements NotificationListener {
    BackgroundInfoView backgroundInfoView;
    SwipeRefreshLayout refreshLayout;
    RecyclerView recyclerView;
    private Adapter adapter;
    private AroundMe aroundMe;
    BackgroundInfoController backgroundInfoController;

    public static AroundMeFragment newInstance() {
        return AroundMeFragment.newInstanceForPlace(null);
    }

    /**
     * A null place leaves the "place_key" entry out, and onCreate then uses DataStore.getAroundMe
     * instead of the place-specific data.
     */
    public static AroundMeFragment newInstanceForPlace(Place place) {
        AroundMeFragment fragment = new AroundMeFragment();
        fragment.resetArguments();

        if (place != null) {
            fragment.getArguments().putParcelable("place_key", place);
        }

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Place place = getArguments().getParcelable("place_key");
        aroundMe = place == null ? DataStore.getAroundMe() : DataStore.getAroundMeFor(place);

        // The location observer is added only when no location is known yet; it removes itself
        // after the first change.
        if (GeoLocationHandler.getLastLocation() == null) {
            NotificationCenter.addObserver(this, "location_changes");
        }
        // aroundMe is passed along with the event name when the data-load observer is registered.
        NotificationCenter.addObserver(this, "data_loading_event", aroundMe);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_around_me, container, false);
        ButterKnife.bind(this, layout);
        FontsManager.INSTANCE.applyLightFont(layout);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {   // Swipe to reload
            @Override
            public final void onRefresh() {
                aroundMe.reload();
            }
        });
        refreshLayout.setColorSchemeResources(R.color.dialog_body_text);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new Adapter();
        // The items are set before the renderers are registered, but nothing is drawn until
        // setAdapter attaches the adapter below.
        adapter.setItems(aroundMe.getVisibleItems());
        // The renderers are registered under the integer keys 1 to 9.
        adapter.registerRenderer(1, new AroundMeSearchViewRenderer());
        adapter.registerRenderer(2, new AroundMeMapViewRenderer());
        adapter.registerRenderer(3, new AroundMeWeatherViewRenderer());
        adapter.registerRenderer(4, new AroundMeAdViewRenderer());
        adapter.registerRenderer(5, new PublicationsListViewRenderer(true));
        adapter.registerRenderer(6, new UsersListViewRenderer(true));
        adapter.registerRenderer(7, new AroundMeServicesViewRenderer());
        adapter.registerRenderer(8, new AroundMeWikiViewRenderer());
        adapter.registerRenderer(9, new GooglePlacesCategoriesViewRenderer());
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The controller is built from the arguments, and the "no_connection" stub is stored in
        // them.
        backgroundInfoController = new BackgroundInfoController(getArguments());
        backgroundInfoController.saveStub(getArguments(), "no_connection");
        backgroundInfoController.bind(null, backgroundInfoView);

        return layout;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When online, data is reloaded only if nothing has been loaded yet; when offline, the
        // error is shown and the fragment starts waiting for a connection change.
        if (ConnectionManager.isConnected()) {
            if (!aroundMe.hasLoadedItems()) {
                aroundMe.reload();
            }
        } else {
            showConnectionError();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes every observer this fragment registered, including any connection observer still
        // active.
        NotificationCenter.removeObserver(this);
    }

    /**
     * Notifications
     */
    @Override
    public final void onNotification(Notification notification) {
        switch (notification.name) {
            case "data_loading_event":
                // Only a load that found no connection, while still offline, shows the error. Any
                // other result shows the list. Both cases refresh the items and stop the spinner.
                if (BaseFeed.LoadingResult.isNoConnection(notification.extras) && !ConnectionManager.isConnected()) {
                    showConnectionError();
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    backgroundInfoController.hide();
                    NotificationCenter.removeObserver(this, "connection_state_changed");
                }
                // Runs for both outcomes, so the list always reflects the latest visible items and
                // the swipe spinner stops.
                adapter.setItems(aroundMe.getVisibleItems());
                refreshLayout.setRefreshing(false);
                break;
            case "connection_state_changed":
                // Notifications that arrive while still offline are ignored, and the observer
                // stays registered until a connection is made.
                if (ConnectionManager.isConnected()) {
                    if (!aroundMe.hasLoadedItems()) {
                        aroundMe.reload();
                    }

                    recyclerView.setVisibility(View.VISIBLE);
                    backgroundInfoController.hide();
                    NotificationCenter.removeObserver(this, "connection_state_changed");
                }
                break;
            case "location_changes":
                // A one-time reload on the first location fix; removing the observer keeps later
                // location changes from reloading again.
                aroundMe.reload();
                NotificationCenter.removeObserver(this, "location_changes");
                break;
        }
    }

    private void showConnectionError() {
        backgroundInfoController.infoView.showEmptyFeed();
        // Shown before the listener is set: showing the stub builds its views anew, with a button
        // of its own.
        backgroundInfoController.show();
        backgroundInfoController.infoView.setOnButtonPressed(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aroundMe.reload();
            }
        });
        // From now on a restored connection reloads the data and hides the stub, through the
        // "connection_state_changed" case in onNotification.
        NotificationCenter.addObserver(this, "connection_state_changed");
    }
}
