/*
 * Shows a map of the places found around a location, with a tinted circle for the search radius,
 * one marker per place, and either a user marker or a publication marker. The factories put every
 * input into the arguments bundle, and onCreate reads them back. onCreate also renders the
 * category-colored marker background into a bitmap that serves as the default place icon. Once the
 * map is ready, onViewCreated adds the circle, markers and click handling, and Glide photo loads
 * later swap marker icons if the fragment is still added. The camera position is stored in the
 * arguments on pause and restored on resume, and while resumed the fragment listens for
 * "location_changes" to move the user marker.
 */
package com.evneza.app.agakat2.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.AroundMe;
import com.evneza.app.agakat2.data.model.GooglePlace;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PlacesAroundLocationMapFragment extends AgakatBaseFragment implements NotificationListener {
    private static final String PUBLICATION_KEY = "publication_key";
    private static final String LOCATION_KEY = "location_key";
    private static final String IS_CURRENT_USER_LOCATION_KEY = "is_current_user_location_key";
    private static final String COLOR_KEY = "color_key";
    private static final String PLACES_KEY = "places_key";
    private static final String SAVED_CAMERA_POSITION_KEY = "saved_camera_position_key";

    /**
     * No publication is stored, so onViewCreated draws a user marker at the location. The pin-me
     * icon is used when isCurrentUserLocation is true. places must be non-null because
     * putArguments copies it.
     */
    public static PlacesAroundLocationMapFragment newInstanceForLocation(Location location, boolean isCurrentUserLocation, int color,
            ArrayList<GooglePlace> places) {
        PlacesAroundLocationMapFragment instance = new PlacesAroundLocationMapFragment();
        instance.putArguments(null, location, isCurrentUserLocation, color, places);
        return instance;
    }

    /**
     * The publication supplies the map centre through getLocation, so photowrite must be non-null.
     * The current-user flag is always false here.
     */
    public static PlacesAroundLocationMapFragment newInstanceForPublication(Photowrite photowrite, int color,
            ArrayList<GooglePlace> places) {
        PlacesAroundLocationMapFragment instance = new PlacesAroundLocationMapFragment();
        instance.putArguments(photowrite, photowrite.getLocation(), false, color, places);
        return instance;
    }

    /**
     * Assigned by the view binder, which is why it is package-private. It is null until
     * ButterKnife.bind runs in onCreateView.
     */
    MapView mapView;

    /**
     * Pixel size requested for each place photo URL. At 30dp on a density of 2, this is 60px.
     */
    private final int photoSize = Utils.dpToPx(30.0f);
    /**
     * Padding in pixels applied on all four sides between the marker background and the round
     * place photo.
     */
    private final int photoPadding = Utils.dpToPx(13.0f);

    private Photowrite publication;
    private Location location;
    private boolean currentUserLocation;

    /**
     * Place id to marker for the current map. The Glide callbacks look markers up here instead of
     * capturing them. If two places share an id, only the later marker stays in the map, and both
     * photo loads update it.
     */
    private final Map<String, Marker> markersByPlaceId = new ArrayMap<>();

    private List<GooglePlace> places;
    private Marker publicationMarker;
    private Marker userMarker;
    private Drawable markerBackground;
    private BitmapDescriptor markerIcon;

    /**
     * resetArguments must leave a non-null bundle, since getArguments is used right after it. The
     * list is copied into a new ArrayList for the bundle, so a null places list throws here.
     */
    private PlacesAroundLocationMapFragment putArguments(Photowrite photowrite, Location location, boolean isCurrentUserLocation,
            int color, ArrayList<GooglePlace> places) {
        resetArguments();
        setFabHidden(true);
        Bundle arguments = getArguments();
        arguments.putParcelable(PlacesAroundLocationMapFragment.PUBLICATION_KEY, photowrite);
        arguments.putParcelable(LOCATION_KEY, location);
        arguments.putBoolean(IS_CURRENT_USER_LOCATION_KEY, isCurrentUserLocation);
        arguments.putInt(COLOR_KEY, color);
        arguments.putParcelableArrayList(PLACES_KEY, new ArrayList<>(places));
        return this;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Missing keys fall back to the Bundle defaults: 0 for the color and false for the flag.
        int color = getArguments().getInt(COLOR_KEY);
        publication = getArguments().getParcelable(PUBLICATION_KEY);
        location = getArguments().getParcelable(LOCATION_KEY);
        currentUserLocation = getArguments().getBoolean(IS_CURRENT_USER_LOCATION_KEY);
        places = getArguments().getParcelableArrayList(PLACES_KEY);

        final Drawable base = ContextCompat.getDrawable(getContext(), R.drawable.ic_map_marker_base);
        final Drawable pin = ContextCompat.getDrawable(getContext(), R.drawable.ic_map_marker_base_mask);
        // SRC_IN replaces the mask's visible pixels with the category color and keeps its
        // transparency, which tints only the pin shape.
        pin.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));

        // The plain base is drawn first, with the tinted mask on top.
        markerBackground = new LayerDrawable(new Drawable[]{base, pin});

        Canvas canvas = new Canvas();
        Bitmap markerBitmap = Bitmap.createBitmap(markerBackground.getIntrinsicWidth(), markerBackground.getIntrinsicHeight(), Bitmap.Config
                .ARGB_8888);
        canvas.setBitmap(markerBitmap);
        // The bounds set here also size the photo ImageView in onViewCreated, which reads
        // markerBackground.getBounds().
        markerBackground.setBounds(0, 0, markerBackground.getIntrinsicWidth(), markerBackground.getIntrinsicHeight());
        markerBackground.draw(canvas);

        // One shared icon for all place markers, used until each place's photo arrives.
        markerIcon = BitmapDescriptorFactory.fromBitmap(markerBitmap);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_publication_details, container, false);
        // Runs the view binder, which sets mapView and the map-mode button's click handler.
        // mapView is used right after this, in onViewCreated.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The MapView gets no saved state. The camera is restored from the arguments in onResume
        // instead.
        mapView.onCreate(null);

        // Markers from an earlier view belong to a map that no longer exists, so the lookup starts
        // empty for the new map.
        markersByPlaceId.clear();

        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(
                    GoogleMap googleMap) {
                // Uses the map type last chosen in the map-mode dialog.
                googleMap.setMapType(MapUtils.getDefaultMapMode(getContext()));

                googleMap.getUiSettings().setMapToolbarEnabled(false);

                final Context context = getContext();

                int radius = AroundMe.getRadius();

                // A saved camera position means this view is being rebuilt, and onResume restores
                // that position. Only on the first display is the camera fitted to the radius
                // bounds, with padding of a quarter of MapUtils.markerSize.
                if (!getArguments().containsKey(SAVED_CAMERA_POSITION_KEY)) {
                    googleMap.moveCamera(CameraUpdateFactory
                            .newLatLngBounds(MapUtils.boundsAround(location, radius), MapUtils.markerSize / 4));
                }

                // The circle uses the same AroundMe radius as the camera bounds. Maps circles take
                // their radius in meters.
                CircleOptions circle = new CircleOptions();
                circle.center(new LatLng(location.getLatitude(), location.getLongitude()));
                circle.radius(radius);
                circle.strokeColor(ContextCompat.getColor(context, R.color.map_area_stroke));
                circle.strokeWidth(3f);
                circle.fillColor(ContextCompat.getColor(context, R.color.map_area_fill));

                googleMap.addCircle(circle);

                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Returning true in every case consumes the click, so the map does not
                        // open an info window or move the camera. Only markers with a tag open a
                        // place. The user marker has no tag, so clicking it does nothing.
                        if (marker == publicationMarker) {
                            // do nothing when clicking on the publication marker
                        } else {
                            Object markerTag = marker.getTag();
                            if (markerTag != null) {
                                UiNavigator.showGooglePlaceExternal((String) markerTag, PlacesAroundLocationMapFragment.this);
                            }
                        }
                        return true;
                    }
                });

                // places comes from the arguments and must be non-null.
                for (final GooglePlace place : places) {
                    // Each place gets its own generator because its callback sets its own content
                    // view and padding before rendering.
                    IconGenerator iconFactory = new IconGenerator(context);

                    String photoUrl = place.getPhotoReference();
                    // This local value shadows the fragment's location field within the loop.
                    Location location = place.getLocation();

                    // zIndex 1.0 draws place markers above the publication marker, which uses 0.8.
                    Marker marker = googleMap.addMarker(new MarkerOptions().position(
                            new LatLng(location.getLatitude(), location.getLongitude())).icon(markerIcon).zIndex(1.0f));
                    // the place id is stored as the marker tag
                    marker.setTag(place.getPlaceId());
                    markersByPlaceId.put(place.getPlaceId(), marker);

                    // Places without a photo reference keep the plain tinted icon.
                    if (photoUrl != null) {
                        final ImageView imageView = new ImageView(context);
                        // The photo view takes the marker background's size from the bounds set in
                        // onCreate.
                        imageView.setLayoutParams(new ViewGroup.LayoutParams(markerBackground.getBounds().right, markerBackground.getBounds().bottom));

                        Glide.with(context)
                                .load(AgakatUtils.buildPlacePhotoUrl(context, photoSize, photoUrl)).asBitmap().centerCrop()
                                .into(new BitmapImageViewTarget(imageView) {
                                    @Override
                                    protected final void setResource(Bitmap bitmap) {
                                        // The load can finish after the fragment is detached. The
                                        // marker is looked up by place id in the current map's
                                        // lookup rather than reused from this loop.
                                        if (isAdded()) {
                                            Marker m = markersByPlaceId.get(place.getPlaceId());
                                            if (m != null) {
                                                RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory
                                                        .create(imageView.getResources(), bitmap);
                                                // The photo is shown as a circle on top of the pin
                                                // background.
                                                drawable.setCircular(true);
                                                imageView.setImageDrawable(drawable);

                                                iconFactory.setBackground(markerBackground);
                                                iconFactory.setContentView(imageView);
                                                iconFactory.setContentPadding(photoPadding, photoPadding, photoPadding, photoPadding);
                                                // makeIcon renders the background with the padded
                                                // circular photo into a bitmap, which replaces the
                                                // shared icon.
                                                m.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
                                            }
                                        }
                                    }
                                });
                    }
                }
            }
        });

        // Without a publication, the marker shows the user. MapUtils builds its icon
        // asynchronously, and the marker is added only once both the icon and the map are ready.
        if (publication == null) {
            // instantiating marker for current user location
            MapUtils
                    .loadUserMarkerIconWithResource(getContext(), UserProfileManager.getCurrentUser(), currentUserLocation ? R.drawable
                            .ic_map_marker_base_pin_me : R.drawable.ic_map_marker_base_pin, new MapUtils.UserMarkerIconCallback() {
                        @Override
                        public void onIconReady(final BitmapDescriptor icon) {
                            mapView.getMapAsync(new OnMapReadyCallback() {
                                @Override
                                public void onMapReady(GoogleMap googleMap) {
                                    // The marker starts at the argument location. onNotification
                                    // keeps it only as a reference so it can be moved later.
                                    userMarker = googleMap.addMarker(new MarkerOptions().icon(icon).zIndex(1.0f).position(
                                            new LatLng(location.getLatitude(), location.getLongitude())));
                                }
                            });
                        }
                    });
        } else {
            // instantiating marker for publication
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // The publication's own coordinates place its pin. In the publication factory,
                    // the same publication also supplies the location field.
                    LatLng position = new LatLng(publication.getLatitude(), publication.getLongitude());

                    // The publication pin is drawn below the place markers, which use zIndex 1.0.
                    // It keeps the plain pin icon until the thumbnail loads.
                    publicationMarker = googleMap
                            .addMarker(new MarkerOptions().position(position).zIndex(0.8f).icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_map_marker_publication_pin)));

                    final Context context = getContext();
                    final int width = context.getResources().getDimensionPixelSize(R.dimen.map_marker_thumb);
                    final int height = context.getResources().getDimensionPixelSize(R.dimen.map_marker_thumb_height);

                    // The thumbnail layout is inflated without a parent, so its size is set
                    // explicitly from the marker thumb dimensions.
                    final View marker = LayoutInflater.from(getContext()).inflate(R.layout.layout_map_marker_photo, null);
                    marker.setLayoutParams(new ViewGroup.LayoutParams(width, height));

                    // The play badge is shown only for video publications.
                    marker.findViewById(R.id.image_play).setVisibility(publication.isVideo() ? View.VISIBLE : View.GONE);
                    final ImageView imageView = (ImageView) marker.findViewById(R.id.image_publication);

                    // Loads the MINI image cropped by CropBitmapTransformation. The load is tied
                    // to this fragment's lifecycle.
                    Glide.with(PlacesAroundLocationMapFragment.this).load(publication.getImage().get(ImageVideoUrl.MINI)).asBitmap().transform(new
                            BitmapTransformation[]{new AgakatUtils.CropBitmapTransformation(getContext())}).into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected final void setResource(Bitmap bitmap) {
                            super.setResource(bitmap);
                            // The marker must already exist and the fragment must still be
                            // attached before the icon is rebuilt.
                            if (publicationMarker != null && isAdded()) {
                                IconGenerator iconFactory = new IconGenerator(getContext());
                                imageView.setImageBitmap(bitmap);

                                // The icon uses the publication pin as its background, with the
                                // inflated thumbnail layout as its content.
                                iconFactory.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_map_marker_publication_pin));

                                iconFactory.setContentView(marker);
                                publicationMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconFactory.makeIcon()));
                            }
                        }
                    });
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView must receive the host's lifecycle calls to run and draw.
        mapView.onResume();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // The saved position is applied once and then removed. It replaces the initial fit
                // to bounds that onViewCreated skipped.
                if (getArguments().containsKey(SAVED_CAMERA_POSITION_KEY)) {
                    CameraPosition position = getArguments().getParcelable(SAVED_CAMERA_POSITION_KEY);
                    googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                    getArguments().remove(SAVED_CAMERA_POSITION_KEY);
                }
            }
        });

        // Observed only while resumed. onPause removes the observer.
        NotificationCenter.addObserver(this, "location_changes");
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                // Stored in the arguments so the position outlives the view. A later onViewCreated
                // and onResume then reuse it.
                getArguments().putParcelable(SAVED_CAMERA_POSITION_KEY, googleMap.getCameraPosition());
            }
        });
        mapView.onPause();

        NotificationCenter.removeObserver(this);
    }

    @Override
    public void onDestroyView() {
        // The MapView belongs to the view hierarchy, so it is destroyed together with the view
        // rather than with the fragment.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    @Override
    public final void onNotification(Notification notification) {
        if (isAdded() && userMarker != null) {
            Location currentLocation = GeoLocationHandler.getLastLocation();
            if (currentLocation != null) {
                userMarker.setPosition(new LatLng(currentLocation.getLatitude(), currentLocation.getLongitude()));
            }
        }
    }
}
