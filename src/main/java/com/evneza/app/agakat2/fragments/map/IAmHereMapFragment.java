/*
 * Shows the user's current position as a marker inside a circle sized by the reported accuracy,
 * and keeps marker, circle, coordinates text and, optionally, the camera in step with location
 * updates. The views are bound with ButterKnife after the base class inflates the layout. Once the
 * user's marker icon has loaded and the map is ready, the circle and marker are created at the
 * last known location. Later updates arrive as "location_changes" notifications between onStart
 * and onStop and go through updateLocation. The cameraLocked flag, toggled by the lock button,
 * decides whether the camera follows updates and whether the user may scroll.
 */
package com.evneza.app.agakat2.fragments.map;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.menus.CreateContentMenuCaller;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class IAmHereMapFragment extends BaseMapFragment implements NotificationListener {
    /**
     * While true, each update moves the camera to the new location. The negated value is passed to
     * setScrollGesturesEnabled.
     */
    boolean cameraLocked = true;

    ImageView mLockCameraOnMarkerButton;

    /**
     * Both stay null until the map callback in onViewCreated adds them; updateLocation skips each
     * one while it is null.
     */
    private Circle accuracyCircle;
    private Marker userMarker;

    public static IAmHereMapFragment newInstance() {
        IAmHereMapFragment fragment = new IAmHereMapFragment();
        fragment.resetArguments();
        fragment.setFabHidden(true);
        fragment.lockToolbar();
        fragment.setTitleStringId(R.string.title_activity_i_am_here);
        fragment.addMenuCaller(new CreateContentMenuCaller(1));
        fragment.setScreenName("Я здесь");
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Binding runs after super.onCreateView because rootView is set there, and it runs before
        // onViewCreated, which needs mMapModeButton and the lock button.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLockCameraOnMarkerButton.setVisibility(View.VISIBLE);
        // The circle and marker are created only after the icon and the map are both ready and a
        // last location exists; without one, later updates still move the camera and the text.
        MapUtils.loadUserMarkerIcon(getContext(), UserProfileManager.getCurrentUser(), new MapUtils.UserMarkerIconCallback() {
            @Override
            public final void onIconReady(final BitmapDescriptor markerIcon) {
                mMapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public final void onMapReady(GoogleMap googleMap) {
                        Location lastLocation = GeoLocationHandler.getLastLocation();
                        if (lastLocation != null) {
                            final LatLng centerPosition = new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude());
                            CircleOptions circleOptions = new CircleOptions();
                            circleOptions.center(centerPosition);
                            // The circle gets only its center here; the updateLocation call below
                            // sets its radius, colors and stroke right away.
                            accuracyCircle = googleMap.addCircle(circleOptions);
                            MarkerOptions markerOptions = new MarkerOptions();
                            markerOptions.icon(markerIcon);
                            userMarker = googleMap.addMarker(markerOptions.zIndex(1.0f).position(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
                            updateLocation(lastLocation);
                            // cameraLocked starts true, so scroll gestures start disabled.
                            googleMap.getUiSettings().setScrollGesturesEnabled(!cameraLocked);
                            // Zoom is set only on this first move; later camera moves use
                            // newLatLng and keep whatever zoom the user has chosen.
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(centerPosition, 15));
                        }
                    }
                });
            }
        });

        mLockCameraOnMarkerButton.setVisibility(View.VISIBLE);
        mLockCameraOnMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final IAmHereMapFragment fragment = IAmHereMapFragment.this;
                // Toggling also swaps the compass icon so the button shows the current state.
                fragment.cameraLocked = !fragment.cameraLocked;
                fragment.mLockCameraOnMarkerButton.setImageResource(fragment.cameraLocked ? R.drawable.map_ic_compass_locked : R.drawable.map_ic_compass_unlocked);
                fragment.mMapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public final void onMapReady(GoogleMap googleMap) {
                        googleMap.getUiSettings().setScrollGesturesEnabled(!fragment.cameraLocked);
                        // Relocking animates the camera back to the last location at the current
                        // zoom; unlocking leaves the camera where it is.
                        if (fragment.cameraLocked) {
                            Location lastLocation = GeoLocationHandler.getLastLocation();
                            if (lastLocation != null) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude())));
                            }
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The observer is registered only while started and is removed again in onStop.
        NotificationCenter.addObserver(this, "location_changes");
    }

    @Override
    public void onStop() {
        NotificationCenter.removeObserver(this, "location_changes");
        super.onStop();
    }

    private void updateLocation(final Location newLocation) {
        if (newLocation != null) {
            final LatLng newCenter = new LatLng(newLocation.getLatitude(), newLocation.getLongitude());
            // Location.getAccuracy is in meters, as is the circle radius, so an accuracy of 25
            // draws a circle 25 meters across its radius.
            if (accuracyCircle != null) {
                accuracyCircle.setCenter(newCenter);
                double radius = newLocation.getAccuracy();
                accuracyCircle.setRadius(radius);
                // Fill and stroke colors follow GeoLocationHandler.isLocationAccurate(), not a
                // value read from newLocation itself.
                int fillColor = getResources().getColor(GeoLocationHandler.isLocationAccurate() ? R.color.coordinates_accuracy_accurate : R.color.coordinates_accuracy_non_accurate);
                accuracyCircle.setFillColor(fillColor);
                int strokeColor = getResources().getColor(GeoLocationHandler.isLocationAccurate() ? R.color.coordinates_accuracy_border_accurate : R.color.coordinates_accuracy_border_non_accurate);
                accuracyCircle.setStrokeColor(strokeColor);
                accuracyCircle.setStrokeWidth(2.0f);
            }
            if (userMarker != null) {
                userMarker.setPosition(newCenter);
            }
            // Only while locked does the camera follow, animating to the new center at the current
            // zoom.
            if (cameraLocked) {
                mMapView.getMapAsync(new OnMapReadyCallback() {
                    @Override
                    public final void onMapReady(GoogleMap googleMap) {
                        googleMap.animateCamera(CameraUpdateFactory.newLatLng(newCenter));
                    }
                });
            }
            // The text is updated even when the circle and marker were never created.
            setCoordinates(newLocation.getLatitude(), newLocation.getLongitude());
        }
    }

    @Override
    public final void onNotification(Notification notification) {
        // Only "location_changes" is handled, and the location is read from GeoLocationHandler,
        // not from the notification.
        if (notification.name.equals("location_changes")) {
            updateLocation(GeoLocationHandler.getLastLocation());
        }
    }
}
