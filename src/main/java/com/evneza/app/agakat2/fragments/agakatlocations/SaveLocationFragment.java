/*
 * Lets the current user place or edit a location on a map, set its radius and name, and then save
 * or update it through the web service. newInstance stores the place, the tag of the opening
 * fragment and a sender string in the arguments, and onCreate reads them back. onCreateView builds
 * the UI once: map taps (only for places without an id) and radius changes both set
 * locationChanged and redraw through updateMapOverlays, and the title field enables the save
 * button. The sender decides whether the button saves a new place or updates an existing one, and
 * onSaveFinished uses it to choose where to navigate afterwards.
 */
package com.evneza.app.agakat2.fragments.agakatlocations;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.AgakatLocationsFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.PlaceWrap;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.RadiusSeekBarView;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;

public class SaveLocationFragment extends AgakatBaseFragment {
    /**
     * 44dp converted to pixels; it serves as the camera padding around the bounds, and the map
     * container must exceed twice this value in both width and height before the camera is moved.
     */
    final int cameraPadding = Utils.dpToPx(44f);
    Place place;
    /**
     * placeName is set only after a successful save and is copied back onto the place in
     * onSaveFinished for the shared-location sender.
     */
    String sender, placeName;
    private String fragmentTag;
    /**
     * Set by a map tap or a radius change; after an update from my places it triggers a reload of
     * the place's photo feed.
     */
    boolean locationChanged = false;
    EditText placeTitle;
    TextView coordinates;
    View mapContainer;
    RadiusSeekBarView radiusBar;
    TextView saveButton;
    GoogleMap map;
    /**
     * Set by either failure handler and cleared again at the start of each save and in
     * onSaveFinished.
     */
    boolean saveFailed;
    private View rootView;

    public static SaveLocationFragment newInstance(final Place place, final String viewTag, final String sender) {
        SaveLocationFragment fragment = new SaveLocationFragment();
        Bundle args = new Bundle();
        args.putSerializable("agakat_location_key", place);
        args.putString("fragment_tag", viewTag);
        args.putString("agakat_location_sender", sender);
        fragment.setArguments(args);
        fragment.setFabHidden(true);
        fragment.setToolbarHidden(true);

        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Reset first so that a missing argument leaves place null; the caught
        // NullPointerException covers both a missing bundle entry and a null place.
        place = null;
        try {
            place = (Place) getArguments().getSerializable("agakat_location_key");
            // A zero radius becomes 500, so the circle and the camera bounds never collapse to a
            // point.
            if (place.getRadius() == 0) {
                place.setRadius(500);
            }
        } catch(NullPointerException e) {
            Log.warnWithStack("AgakatApp", "[SaveLocationFragment] Failed to fetch AgakatLocation from Arguments Bundle!", e);
        }

        fragmentTag = getArguments().getString("fragment_tag");
        sender = getArguments().getString("agakat_location_sender");
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The root view is inflated only once and reused afterwards
        if (!AgakatUtils.removeFromParent(rootView) && rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_locations_save_place, container, false);
            ButterKnife.bind(this, rootView);

            MapUtils.moveCameraToPlace(this, place);

            MapUtils.addMapToFragment(this, new OnMapReadyCallback() {
                @Override
                public void onMapReady(final GoogleMap googleMap) {
                    map = googleMap;
                    // A place that already has a non-empty id is shown read-only with gestures
                    // off; a new place can be moved by tapping the map, which also marks
                    // locationChanged.
                    if (place.getId() != null && !place.getId().isEmpty()) {
                        map.getUiSettings().setAllGesturesEnabled(false);
                    } else {
                        map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                            @Override
                            public void onMapClick(final LatLng latLng) {
                                locationChanged = true;
                                place.setLatitude(latLng.latitude);
                                place.setLongitude(latLng.longitude);
                                updateMapOverlays();
                            }
                        });
                    }
                    map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(final Marker marker) {
                            // Returning true consumes the tap, so the map does not apply its
                            // default marker behaviour of moving the camera or opening an info
                            // window.
                            return true;
                        }
                    });

                    GoogleMap map = SaveLocationFragment.this.map;
                    // The first circle and marker are drawn only after the map reports that it has
                    // finished loading.
                    GoogleMap.OnMapLoadedCallback callback = new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            updateMapOverlays();
                        }
                    };
                    map.setOnMapLoadedCallback(callback);
                }
            });

            // Display info about user
            ImageView avatar = (ImageView) rootView.findViewById(R.id.user_image_view);
            TextView user = (TextView) rootView.findViewById(R.id.user_name_big);
            // The avatar and name come from the current user's profile, not from the place.
            AgakatUtils.loadImageWithPlaceholder(getContext(), UserProfileManager.getCurrentUser().getImageUrl(), R.drawable.ic_photo_white_24px, avatar);
            user.setText(UserProfileManager.getCurrentUser().getName());

            coordinates.setText(AgakatUtils.formatLatLng(place.getLatitude(), place.getLongitude()));

            // Back button
            View button = rootView.findViewById(R.id.button_back);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.goBack(SaveLocationFragment.this);
                }
            });
            // Only the my-places sender prefills the existing name; other senders show a hint and
            // start empty, so saving stays disabled until something is typed.
            if (!"save_place_sender_my_places".equals(sender)) {
                placeTitle.setHint(R.string.home_location_name);
            } else {
                if (place.getName() != null) {
                    placeTitle.setText(place.getName());
                }
            }

            setSaveEnabled(placeTitle.getText().length() != 0);

            placeTitle.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
                    // unused
                }

                @Override
                public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                    // unused
                }

                @Override
                public void afterTextChanged(final Editable s) {
                    // Each edit re-evaluates the button, so clearing the title disables saving
                    // again.
                    setSaveEnabled(s.length() > 0);
                }
            });

            if (placeTitle.getText().length() > 0) {
                updateSaveButton();
            }

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
            // The bar starts at the place's radius, which is 500 if it arrived as zero; each
            // change is written into the place and redrawn.
            radiusBar.setRadius(place.getRadius());
            radiusBar.setRadiusChangeListener(new RadiusSeekBarView.RadiusChangeListener() {
                @Override
                public void onRadiusChanged(final int newRadius) {
                    locationChanged = true;
                    place.setRadius(newRadius);
                    updateMapOverlays();
                }
            });

            // Set font
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"),
                    user, button);
        }

        return rootView;
    }

    /**
     * Besides toggling the enabled state, this re-runs updateSaveButton, so the click listener and
     * label are reinstalled on every change.
     */
    final void setSaveEnabled(final boolean isEnabled) {
        saveButton.setEnabled(isEnabled);
        updateSaveButton();
    }

    // Switches the save button between update and save mode depending on the sender
    private void updateSaveButton() {
        if ("save_place_sender_my_places".equals(sender)) {
            saveButton.setOnClickListener(updateClickListener);
            saveButton.setText(getString(R.string.update_location));
        } else {
            saveButton.setOnClickListener(saveClickListener);
            saveButton.setText(getString(R.string.save_location));
        }
    }

    final void updateMapOverlays() {
        // Does nothing until both the map from onMapReady and the place from onCreate exist.
        if (map == null || place == null) {
            return;
        }
        coordinates.setText(AgakatUtils.formatLatLng(place.getLatitude(), place.getLongitude()));
        int radius = place.getRadius();
        double locLat = place.getLatitude(), locLng = place.getLongitude();
        LatLng pos = new LatLng(locLat, locLng);
        // Clears the previous circle and marker, so each call redraws the overlays from scratch.
        map.clear();

        // Draw circle for centered position
        CircleOptions circleOptions = new CircleOptions();
        circleOptions.center(pos);
        circleOptions.radius(radius);
        circleOptions.strokeColor(getActivity().getResources().getColor(R.color.circle_stroke));
        circleOptions.strokeWidth(3.0f);
        circleOptions.fillColor(getActivity().getResources().getColor(R.color.circle_fill));
        map.addCircle(circleOptions);

        // Draw marker for centered position
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_create_location_marker_24px));
        map.addMarker(markerOptions.zIndex(1.0f).position(pos));

        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // The two corners lie at headings 45 and 225 from the centre, at sqrt(2) times the radius,
        // so the bounds enclose the whole circle; for a radius of 500 the offset is about 707.1.
        LatLng northEast = AgakatUtils.offsetLatLng(pos, 45.0, Math.sqrt(2.0) * radius);
        LatLng southWest = AgakatUtils.offsetLatLng(pos, 225.0, Math.sqrt(2.0) * radius);
        boundsBuilder.include(northEast);
        boundsBuilder.include(southWest);
        // Bounds with padding can only be applied once the map has a size that leaves room for the
        // padding on each side; otherwise the camera move waits for a layout pass that is large
        // enough, and that listener then removes itself.
        if (mapContainer.getWidth() > cameraPadding * 2 && mapContainer.getHeight() > cameraPadding * 2) {
            map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), cameraPadding));
        } else {
            mapContainer.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(final View v, final int left, final int top,
                                           final int right, final int bottom, final int oldLeft, final int oldTop, final int oldRight, final int oldBottom) {
                    if (v.getWidth() > cameraPadding * 2 && v.getHeight() > cameraPadding * 2) {
                        map.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), cameraPadding));
                        v.removeOnLayoutChangeListener(this);
                    }
                }
            });
        }
    }

    final void onSaveFinished() {
        // The flag is cleared here so that the next save starts from the default.
        if (saveFailed) {
            // Reset failure flag value back to it's default state
            saveFailed = false;
        }
        // Shared location: the saved name is restored onto the place and the user's places feed is
        // shown. My places: the opening fragment is retitled and the screen goes back. Any other
        // sender shows the places feed.
        if ("save_place_sender_shared_location".equals(sender)) {
            place.setName(placeName);
            UiNavigator.showUserPlacesFeed(UserProfileManager.getCurrentUser(), this, true);
        } else if ("save_place_sender_my_places".equals(sender)) {
            // Fragments that are not AgakatBaseFragment throw ClassCastException and are skipped;
            // null entries pass the cast and are caught by the null check.
            for (Fragment fragment : getActivity().getSupportFragmentManager().getFragments()) {
                try {
                    AgakatBaseFragment baseFragment = (AgakatBaseFragment) fragment;
                    if (baseFragment != null) {
                        String tag = baseFragment.getTag();
                        if (tag != null && tag.equals(fragmentTag)) {
                            baseFragment.setTitle(place.getName());
                        }
                    }
                } catch (ClassCastException e) {
                    Log.debug("AgakatApp", "Invalid fragment, skiping..");
                }
            }
            if (locationChanged) {
                DataStore.getPlacePhotowriteFeed(place.getId()).reload();
            }

            UiNavigator.goBack(this);
        } else {
            UiNavigator.showUserPlacesFeed(UserProfileManager.getCurrentUser(), this, true);
        }
    }

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    View.OnClickListener saveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final String name = placeTitle.getText().toString();
            // For a place that has an id, opened from a sender other than my places, an unchanged
            // name means there is nothing to save, so the user is told and no request is sent.
            if (place.getId() != null && !"save_place_sender_my_places".equals(sender) && name.equals(place.getName())) {
                UserNotifier.getInstance()
                        .notifyUserOnDismiss(R.string.nothing_happened, R.string.nothing_saved, (DialogInterface.OnDismissListener) null);
                return;
            } else if (name.length() > 0) {
                Utils.showProgress(getActivity());
                place.setName(name);
                saveFailed = false;
                // On success the server's place replaces the local one when a result is present,
                // its id is added to the current user's locations feed and that feed is reloaded
                // before navigating.
                WebServiceManager.savePlace(place, new ApiResponseHandler<PlaceWrap>(PlaceWrap.class) {
                    @Override
                    public void onSuccess() {
                        if (result != null) {
                            place = result.getData();
                        }
                        placeName = name;
                        AgakatLocationsFeed feed = DataStore.getLocationsFeed(UserProfileManager.getCurrentUser());
                        Place place = SaveLocationFragment.this.place;
                        if (place != null) {
                            feed.placeIds.add(place.getId());
                        }
                        feed.reload();
                        UserNotifier.getInstance().notifyInfoByResource(R.string.place_saved, 0, 0);
                        onSaveFinished();
                    }

                    @Override
                    public void onFailure() {
                        saveFailed = true;
                        // A 400 response whose error code is 30 gets the over-limit notice and
                        // stops there; an unreadable body is logged and falls through to the
                        // generic failure notice.
                        if (statusCode == 400) {
                            try {
                                if (PacketReader.readError(body).getCode() == 30) {
                                    UserNotifier.getInstance().notifyInfoByResource(R.string.saved_places_over_limit,
                                            R.string.title_saved_places, 0);
                                    return;
                                }
                            } catch (IOException e) {
                                Log.warn("AgakatApp", "[SaveLocationFragment] Unknown error package received!");
                            }
                        }
                        UserNotifier.getInstance().notifyInfoByResource(R.string.power_failure,
                                R.string.power_failure_msg, 0);
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        Utils.hideProgress();
                    }
                });
            } else {
                UserNotifier.getInstance().notifyInfoByResource(R.string.no_location_name, 0, 0);
            }
        }
    };

    /**
     * Used for the my-places sender; it sends the whole place with the new name.
     */
    View.OnClickListener updateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            final String name = placeTitle.getText().toString();
            if (name.length() > 0) {
                Utils.showProgress(getActivity());
                place.setName(name);
                WebServiceManager.updatePlace(place, new SimpleResponseHandler() {
                    @Override
                    public void onSuccess() {
                        Utils.hideProgress();
                        DataStore.updatePlace(place);
                        // The success path also refreshes the place stored in DataStore before
                        // onSaveFinished navigates.
                        onSaveFinished();
                        UserNotifier.getInstance().notifyInfoByResource(R.string.place_updated, 0, 0);
                    }

                    @Override
                    public void onFailure() {
                        Utils.hideProgress();
                        saveFailed = true;
                        // Failure also runs onSaveFinished, so the screen is left in both cases;
                        // only the notice shown differs.
                        onSaveFinished();
                        UserNotifier.getInstance().notifyInfoByResource(R.string.power_failure, R.string.power_failure_msg, 0);
                    }
                });
            } else {
                UserNotifier.getInstance().notifyInfoByResource(R.string.no_location_name, 0, 0);
            }
        }
    };
}
