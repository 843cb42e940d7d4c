/*
 * Shows one place on a map: a circle of the place's radius, clustered markers for its accurate
 * photos, the camera fitted to that circle, a route button and, when opened with a new-photo
 * count, a block that limits the markers to that many photos until tapped. The place arrives
 * through the arguments bundle. loadPlaceMap fetches a PlaceMap, writes its place back into the
 * arguments and calls showPlaceOnMap, which draws only once both the PlaceMap and the map view
 * exist. While the fragment lives it observes the place's photo feed. When a finished load reports
 * a moved or resized place, it reloads at once if the fragment is added, or otherwise sets
 * mapNeedsReload so the next onViewCreated fetches instead of redrawing the cached PlaceMap.
 */
package com.evneza.app.agakat2.fragments.map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.PlaceMap;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.clustering.ClusterManager;

public class PlaceOnMapFragment extends BaseMapFragment implements NotificationListener {

    private Place place;
    private PlaceMap placeMap;

    /**
     * Set only when the place changes while the fragment is not added, and cleared by every draw
     * in showPlaceOnMap; while true, onViewCreated fetches a fresh PlaceMap instead of reusing the
     * cached one.
     */
    private boolean mapNeedsReload = false;

    /**
     * These three views are assigned by the view binder in onCreateView and set back to null by
     * its unbinder, so they are usable only while the fragment's view exists.
     */
    View showAllPhotosText;

    View routeToPlaceView;

    View newPhotosShownBlock;

    public PlaceOnMapFragment() {
        // newInstance writes into the arguments bundle right after construction
        resetArguments();
    }

    /**
     * The count is stored only when positive, so the mere presence of its key later decides both
     * the new-photos block and the marker cap; zero or a negative count behaves like opening
     * without a count.
     */
    public static PlaceOnMapFragment newInstance(Place place, int newPhotosCount) {
        PlaceOnMapFragment fragment = new PlaceOnMapFragment();
        fragment.getArguments().putParcelable("place_key", place);
        if(newPhotosCount > 0) {
            fragment.getArguments().putInt("new_photos_count_key", newPhotosCount);
        }
        return fragment;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        place = getArguments().getParcelable("place_key");
        // The photo feed's place is read again in onNotification to detect a changed location;
        // this observer stays registered until onDestroy.
        NotificationCenter.addObserver(this, "data_loading_event", DataStore.getPlacePhotowriteFeed(place.getId()));
    }

    @Override public void onDestroy() {
        NotificationCenter.removeObserver(this);
        super.onDestroy();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // rootView is the view built by the base onCreateView, and binding it fills the three view
        // fields used in onViewCreated.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the view is recreated, the cached PlaceMap is redrawn without a network call,
        // unless the place changed while the fragment was detached.
        if(placeMap != null && !mapNeedsReload) {
            showPlaceOnMap();
        } else {
            loadPlaceMap();
        }

        routeToPlaceView.setVisibility(View.VISIBLE);
        routeToPlaceView.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                UiNavigator.openGoogleNavigation(getActivity(), place.getLatitude(), place.getLongitude());
            }
        });
        setCoordinates(place.getLatitude(), place.getLongitude());

        // In new-photos mode the coordinates block is swapped for the new-photos block; tapping
        // that block leaves this mode for good.
        if(getArguments().containsKey("new_photos_count_key")) {
            mCoordinatesBlock.setVisibility(View.GONE);
            newPhotosShownBlock.setVisibility(View.VISIBLE);
            newPhotosShownBlock.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The key must be removed before showPlaceOnMap runs, because the draw reads
                    // it to cap the markers; otherwise the redraw would still show only the new
                    // photos.
                    getArguments().remove("new_photos_count_key");
                    if(placeMap != null && placeMap.getPlace() != null) {
                        placeMap.getPlace().getCount().setNewPhotos(0);
                    }
                    showPlaceOnMap();
                    mCoordinatesBlock.setVisibility(View.VISIBLE);
                    newPhotosShownBlock.setVisibility(View.GONE);
                }
            });
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), showAllPhotosText);
        }
    }

    private void loadPlaceMap() {
        DataStore.loadPlaceMap(place.getId(),
                new DataStore.ObjectRequestHandler() {
            @Override
            public final void onResult(Object object, Throwable throwable) {
                if(throwable == null) {
                    // A successful result may still be null, in which case nothing is drawn; place
                    // is replaced only when the result carries one, and storing it in the
                    // arguments keeps the newer place if the fragment is rebuilt from them.
                    placeMap = (PlaceMap) object;
                    if(placeMap != null && placeMap.getPlace() != null) {
                        place = placeMap.getPlace();
                        getArguments().putParcelable("place_key", place);
                    }
                    showPlaceOnMap();
                } else if(getContext() != null) {
                    Toast.makeText(getContext(), R.string.place_not_loaded, Toast.LENGTH_SHORT).show();
                }
            }

        });
    }

    private void showPlaceOnMap() {
        // Until both the PlaceMap and the map view exist this does nothing, and the flag is
        // cleared here, before the asynchronous map callback runs.
        if(placeMap != null && mMapView != null) {
            mapNeedsReload = false;
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Clearing first removes the earlier circle and markers, so repeated draws
                    // after a reload or after tapping the new-photos block do not stack.
                    googleMap.clear();
                    LatLng loc = new LatLng(place.getLatitude(), place.getLongitude());
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    ClusterManager clusterManager = new ClusterManager<>(getActivity(), googleMap);

                    clusterManager.setRenderer(new PhototrekMapFragment.PhotowriteRenderer(getActivity(), googleMap, clusterManager));
                    clusterManager.setOnClusterItemClickListener(new PhototrekMapFragment.PhotowriteClicker(PlaceOnMapFragment.this));
                    // Point the map's listeners at the listeners implemented by the cluster
                    // manager.
                    googleMap.setOnCameraIdleListener(clusterManager);
                    googleMap.setOnMarkerClickListener(clusterManager);

                    LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
                    // Distance from the center to a corner of the square around the place circle
                    double len = Math.hypot(place.getRadius(), place.getRadius());
                    LatLng topRight = AgakatUtils.offsetLatLng(loc, 45.0d, len);
                    LatLng bottomLeft = AgakatUtils.offsetLatLng(loc, 225.0d, len);

                    boundsBuilder.include(topRight);
                    boundsBuilder.include(bottomLeft);

                    int photosSize;
                    // In new-photos mode only the first count photos are considered. A count of 5
                    // with 3 photos gives 3, and a count of 2 with 10 photos gives the first 2.
                    if(getArguments().containsKey("new_photos_count_key")) {
                        photosSize = Math.min(getArguments().getInt("new_photos_count_key"), placeMap.getPhotos().size());
                    } else {
                        photosSize = placeMap.getPhotos().size();
                    }

                    for(int i = 0; i < photosSize; i++) {
                        Photowrite photo = placeMap.getPhotos().get(i);
                        // Photos that are not accurate get no marker, so fewer markers than
                        // photosSize can appear.
                        if(photo.isAccurate()) {
                            PhototrekMapFragment.PhotowriteClusterItem point =  new PhototrekMapFragment.PhotowriteClusterItem(photo);
                            clusterManager.addItem(point);
                        }
                    }

                    CircleOptions circleOptions = new CircleOptions();
                    circleOptions.center(loc);
                    circleOptions.radius(place.getRadius());
                    circleOptions.strokeColor(getActivity().getResources().getColor(R.color.circle_place_stroke));
                    circleOptions.strokeWidth(3);
                    circleOptions.fillColor(getActivity().getResources().getColor(R.color.circle_place_fill));
                    googleMap.addCircle(circleOptions);

                    // MapUtils.markerSize is the padding in pixels between the bounds and the map
                    // edge, which keeps edge markers from being clipped.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), MapUtils.markerSize));
                }
            });
        }
    }

    @Override
    public final void onNotification(Notification notification) {
        if(BaseFeed.LoadingResult.isLoadFinished(notification.extras)) {
            // Only a change in radius, latitude or longitude, compared as exact values, triggers a
            // reload; any other change to the place is ignored.
            Place newPlace = DataStore.getPlacePhotowriteFeed(place.getId()).place;
            if(newPlace != null && (place.getRadius() != newPlace.getRadius() ||
                    place.getLatitude() != newPlace.getLatitude() ||
                    place.getLongitude() != newPlace.getLongitude())) {

                place = newPlace;
                // When not added, the reload is deferred by the flag rather than run, so it
                // happens in onViewCreated.
                if(isAdded()) {
                    loadPlaceMap();
                } else {
                    mapNeedsReload = true;
                }
            }
        }
    }
}
