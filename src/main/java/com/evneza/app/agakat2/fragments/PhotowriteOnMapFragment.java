/*
 * Shows one photowrite on a Google map, with a bottom sheet holding a nearby wiki card and a list
 * of place categories. Arguments carry the photowrite, whether a marker tap goes back, and the
 * last camera position. onCreate reads them, onCreateView binds views and wires the sheet and its
 * dimming overlay, and onResume loads the wiki, the categories and the markers. onPause writes the
 * camera position back into the arguments, so the next onResume restores that view instead of
 * re-framing the map. The MapView's lifecycle calls are forwarded from the matching fragment
 * callbacks.
 */
package com.evneza.app.agakat2.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.EntityWrap;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.PlaceCategory;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Wiki;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

import java.util.List;

import javax.inject.Inject;

public class PhotowriteOnMapFragment extends AgakatBaseFragment {
    @BindView(R.id.mapView)
    MapView            mapView;
    @BindView(R.id.mapOverlay)
    View               mapOverlay;
    @BindView(R.id.bottomSheet)
    View               bottomSheet;
    @BindView(R.id.wikiRoot)
    View               wikiRoot;
    @BindView(R.id.wikiDescription)
    TextView           wikiDescription;
    @BindView(R.id.placeCategories)
    LinearLayout       placeCategoriesContainer;
    /**
     * Filled in onCreate by the app component; its config supplies the two URL bases used for deep
     * links from the wiki card.
     */
    @Inject RuntimeConfigManager runtimeConfig;
    /**
     * Package-visible so the view binder's route click can read the coordinates.
     */
    Photowrite         photowrite;
    private BottomSheetBehavior bottomSheetBehavior;
    /**
     * Set only when a last location exists and the user icon has loaded; the marker click handler
     * compares against it.
     */
    private Marker      userMarker;
    /**
     * Null until fetched in onResume or restored from instance state.
     */
    private Wiki        wiki;
    /**
     * Set in the map callback; the thumbnail callback swaps its icon only once it is non-null.
     */
    private Marker      photowriteMarker;

    public static PhotowriteOnMapFragment newInstance(final Photowrite photowrite,
                                                      final boolean goBackOnClick) {
        PhotowriteOnMapFragment fragment = new PhotowriteOnMapFragment();
        fragment.resetArguments();
        fragment.lockToolbar();
        fragment.setFabHidden(true);
        fragment.setTitleStringId(R.string.title_show_photowrite_on_map);
        // The arguments survive fragment re-creation, so onCreate and the marker click handler
        // read these keys rather than fields.
        fragment.getArguments().putParcelable("photowrite_key", photowrite);
        fragment.getArguments().putBoolean("go_back_on_click_key", goBackOnClick);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AgakatApp.getComponent().inject(this);
        photowrite = getArguments().getParcelable("photowrite_key");
        // A restored wiki lets onResume show the card without another network request.
        if (savedInstanceState != null) {
            wiki = savedInstanceState.getParcelable("wiki_key");
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater,
                             @Nullable final ViewGroup container,
                             @Nullable final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photowrite_on_map, container, false);
        ButterKnife.bind(this, view);
        // BottomSheetBehavior.from requires bottomSheet to carry that behavior in its layout
        // params, or it throws.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Leaves a 34dp strip of the sheet visible when collapsed.
        bottomSheetBehavior.setPeekHeight(Utils.dpToPx(34.0F));
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public final void onStateChanged(final View sheet, final int state) {
                // The overlay is gone only in the collapsed state, so map gestures reach the map
                // only then. While dragging, settling or expanded, it covers the map.
                mapOverlay.setVisibility(state == BottomSheetBehavior.STATE_COLLAPSED ? View.GONE
                        : View.VISIBLE);
            }

            @Override
            public final void onSlide(final View sheet, final float slideOffset) {
                // slideOffset runs from 0 when collapsed to 1 when expanded, so a sheet halfway up
                // gives the overlay alpha 0.5.
                mapOverlay.setAlpha(slideOffset);
            }
        });
        mapOverlay.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View v, final MotionEvent event) {
                boolean result = false;
                // A press on the overlay while the sheet is expanded collapses it and consumes the
                // event. Other events return false and are not handled here.
                if ((event.getAction() == MotionEvent.ACTION_DOWN) &&
                        (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED)) {
                    toggleBottomSheet();
                    result = true;
                }
                return result;
            }
        });
        FontsManager.INSTANCE.applyLightFont(wikiDescription);
        return view;
    }

    @Override
    public final boolean hasCustomTitle() {
        // When the sheet is expanded, this collapses it and returns true instead of the base
        // answer. It defers to super only when the sheet is not expanded. It must run after
        // onCreateView, which sets bottomSheetBehavior.
        boolean result = false;
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            toggleBottomSheet();
            result = true;
        }
        else {
            result = super.hasCustomTitle();
        }
        return result;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The MapView gets no saved state; the camera is restored from the arguments in onResume
        // instead.
        mapView.onCreate(null);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        // wiki may be null here, in which case the next onResume fetches it again.
        outState.putParcelable("wiki_key", wiki);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The MapView is resumed before any map work below.
        mapView.onResume();
        if (wiki == null) {
            // Looks up a wiki entry near the photowrite's location, only when none is held yet.
            WebServiceManager.getWikiNearby(photowrite.getLocation(),
                                            new ApiResponseHandler<EntityWrap<Wiki>>(
                                                    PacketReader.wrapperJavaType(
                                                            EntityWrap.class, Wiki.class)) {
                                                @Override
                                                public final void onSuccess() {
                                                    super.onSuccess();
                                                    // A null result leaves wiki null and the card
                                                    // unchanged, so the next resume retries the request.
                                                    if (result != null) {
                                                        wiki = result.getEntity();
                                                        updateWikiCard();
                                                    }
                                                }
                                            });
        }
        else {
            updateWikiCard();
        }
        // Cleared first so that each resume rebuilds the list instead of appending duplicate rows.
        placeCategoriesContainer.removeAllViews();
        DataStore.loadPlaceCategories(new DataStore.ObjectRequestHandler() {
            @Override
            public final void onResult(final Object result, final Throwable error) {
                // The error argument is ignored; a null result leaves the container empty.
                List<PlaceCategory> categories = (List<PlaceCategory>) result;
                if (categories != null) {
                    Context context = placeCategoriesContainer.getContext();
                    LayoutInflater inflater = LayoutInflater.from(context);
                    // The density bucket is read once per load and picks the icon URL for each
                    // category.
                    String densityBucket = AgakatUtils.getDensityBucket();
                    for (final PlaceCategory category : categories) {
                        View view = inflater.inflate(
                                R.layout.list_item_place_category_left_aligned, placeCategoriesContainer,
                                false);
                        // Replaces the inflated layout params so that each row spans the full
                        // width of the container.
                        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        placeCategoriesContainer.addView(view);
                        ((TextView) view.findViewById(R.id.name)).setText(category.getName());
                        AgakatUtils.loadImageWithPlaceholder(context, category.getIconUrl(densityBucket),
                                                             R.drawable.venue_default_icon,
                                                             (ImageView) view.findViewById(R.id.icon));
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(final View view) {
                                // Opens the category dialog around the photowrite's location, with
                                // this fragment as the host.
                                UiNavigator.showPlaceCategoryDialog(photowrite, category.getId(),
                                                                    photowrite.getLocation(), false,
                                                                    16000, PhotowriteOnMapFragment.this);
                            }
                        });
                    }
                }
            }
        });
        mapView.getMapAsync(new OnMapReadyCallback() {
            @SuppressWarnings("SuspiciousNameCombination")
            @Override
            public final void onMapReady(GoogleMap googleMap) {
                final LatLng position = new LatLng(photowrite.getLatitude(),
                                                   photowrite.getLongitude());
                // Starts with the plain frame icon, which the thumbnail callback below later
                // replaces. zIndex 0.8 keeps it under the user marker at 1.0 where the two
                // overlap.
                photowriteMarker = googleMap.addMarker(new MarkerOptions()
                                                       .icon(BitmapDescriptorFactory.fromResource(
                                                               R.drawable.photowrite_map_icon_frame))
                                                       .zIndex(0.8F)
                                                       .position(position));
                final Context context = getContext();
                // Inflated without a parent, so the explicit size from the two dimensions lets
                // IconGenerator measure the view when it builds the icon.
                final View markerView = LayoutInflater.from(getContext()).inflate(R.layout.map_icon_photowrite, null);
                markerView.setLayoutParams(new ViewGroup.LayoutParams(context.getResources().getDimensionPixelSize(R.dimen.map_icon_size),
                                                                      context.getResources().getDimensionPixelSize(R.dimen.map_icon_height)));
                markerView.findViewById(R.id.videoIcon).setVisibility(photowrite.isVideo() ?
                                                                              View.VISIBLE : View
                                                                              .GONE);
                final ImageView imageView = (ImageView) markerView.findViewById(R.id.photoView);
                // The marker gets a framed thumbnail once the photo has loaded.
                Glide.with(PhotowriteOnMapFragment.this)
                        .load(photowrite.getImage().get(ImageVideoUrl.MINI)).asBitmap()
                        .transform(new AgakatUtils.CropBitmapTransformation(getContext()))
                        .into(new BitmapImageViewTarget(imageView) {
                            @Override
                            protected final void setResource(final Bitmap resource) {
                                super.setResource(resource);
                                // Skips the icon swap if the fragment is no longer added, because
                                // getContext would then be unusable, or if the marker was never
                                // created.
                                if (photowriteMarker != null && isAdded()) {
                                    IconGenerator iconGenerator = new IconGenerator(getContext());
                                    imageView.setImageBitmap(resource);
                                    iconGenerator.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.photowrite_map_icon_frame));
                                    iconGenerator.setContentView(markerView);
                                    photowriteMarker.setIcon(BitmapDescriptorFactory.fromBitmap(iconGenerator.makeIcon()));
                                }
                            }
                        });
                // Without a last known location, no user marker is added and the camera zooms on
                // the photowrite alone.
                Location location = GeoLocationHandler.getLastLocation();
                final LatLng userPosition;
                if (location == null) {
                    userPosition = null;
                }
                else {
                    userPosition = new LatLng(location.getLatitude(), location.getLongitude());
                }
                if (userPosition != null) {
                    // The user icon loads asynchronously; once it is ready, a fresh getMapAsync
                    // adds the marker at the captured position.
                    MapUtils.loadUserMarkerIcon(getContext(), UserProfileManager.getCurrentUser(),
                                                new MapUtils.UserMarkerIconCallback() {
                                                    @Override
                                                    public final void onIconReady(final BitmapDescriptor iconDescriptor) {
                                                        mapView.getMapAsync(new OnMapReadyCallback() {
                                                            @Override
                                                            public final void onMapReady(final GoogleMap googleMap) {
                                                                userMarker = googleMap
                                                                        .addMarker(new MarkerOptions()
                                                                                   .icon(iconDescriptor)
                                                                                   .zIndex(1.0F)
                                                                                   .position(userPosition));
                                                            }
                                                        });
                                                    }
                                                });
                }
                // A position saved by onPause wins, so returning to the fragment keeps the
                // previous view. moveCamera jumps there without animating.
                if (getArguments().containsKey("saved_camera_position_key")) {
                    googleMap.moveCamera(CameraUpdateFactory
                                        .newCameraPosition((CameraPosition) getArguments()
                                                   .getParcelable("saved_camera_position_key")));
                }
                else if (userPosition == null) {
                    // With no user position, the camera centres on the photowrite at zoom 16.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(position, 16.0F));
                }
                else {
                    // The bounds span both points, with MapUtils.markerSize as pixel padding. For
                    // example, a user north-west of the photowrite puts the two markers near
                    // opposite corners, inset by that padding.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds.Builder().include(userPosition).include(position).build(), MapUtils.markerSize));
                }
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public final boolean onMarkerClick(final Marker marker) {
                        boolean result = false;
                        // Markers are compared by their ids, not by reference. Returning
                        // true for a matched marker stops the map's default handling of the click.
                        if (marker.getId().equals(photowriteMarker.getId())) {
                            // The key defaults to false, so unless newInstance asked for it, a tap
                            // on the photowrite marker opens the photowrite.
                            if (getArguments().getBoolean("go_back_on_click_key", false)) {
                                UiNavigator.goBack(PhotowriteOnMapFragment.this);
                            }
                            else {
                                UiNavigator.showPhotowrite(photowrite, PhotowriteOnMapFragment.this);
                            }
                            result = true;
                        }
                        else if (marker.getId().equals(userMarker.getId())) {
                            UiNavigator.showUserProfile(UserProfileManager.getCurrentUser(), PhotowriteOnMapFragment.this);
                            result = true;
                        }
                        return result;
                    }
                });
            }
        });
    }

    /**
     * Hides the card when there is no wiki. Otherwise it fills the description and makes the whole
     * card open the article.
     */
    private void updateWikiCard() {
        if (wiki == null) {
            wikiRoot.setVisibility(View.GONE);
        }
        else {
            wikiDescription.setText(wiki.getDescription());
            wikiRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final String url = wiki.getArticleUrl();
                    // The article URL is first offered as a deep link against the configured web
                    // and mobile bases. Only when that is not handled is it opened as a plain
                    // link.
                    if (!UiNavigator
                            .handleDeepLink(Uri
                                                    .parse(wiki.getArticleUrl()), Uri
                                                    .parse(runtimeConfig.config.agakatUrlBase), Uri.parse(runtimeConfig.config.mobileAgakatUrlBase),
                                            PhotowriteOnMapFragment.this)) {
                        UiNavigator.showLink(url, this);
                    }
                }
            });
            wikiRoot.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Keep the camera position so the map can be restored when shown again.
        mapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public final void onMapReady(final GoogleMap googleMap) {
                // Stored in the arguments, which the map callback in onResume checks before
                // choosing any other camera move.
                getArguments().putParcelable("saved_camera_position_key", googleMap
                        .getCameraPosition());
            }
        });
        // The position request is queued before the MapView pauses.
        mapView.onPause();
    }

    @Override
    public void onDestroyView() {
        // The MapView is destroyed along with the fragment's view, before the base class handles
        // the view teardown.
        mapView.onDestroy();
        super.onDestroyView();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Called from the toggle button, from overlay presses and from hasCustomTitle. It switches
     * only between expanded and collapsed, so a call while the sheet is dragging or settling does
     * nothing.
     */
    @OnClick(R.id.toggleBottomSheet)
    final void toggleBottomSheet() {
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        else if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
