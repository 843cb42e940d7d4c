/*
 * Map helpers for fragments: addMapToFragment installs a SupportMapFragment into
 * R.id.map_container and hands the GoogleMap to a callback, and moveCameraToPlace uses it to
 * center on a place or, without one, on GeoLocationHandler's last location. User marker icons are
 * built asynchronously: Glide loads the author's photo into an ImageView, which IconGenerator
 * wraps into a BitmapDescriptor for the callback. It also stores the default map mode in default
 * SharedPreferences and computes bounds around a location.
 */
package com.evneza.app.agakat2.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.dsglib.Utils;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.ui.IconGenerator;

@SuppressWarnings("HardCodedStringLiteral")
public abstract class MapUtils {

    /**
     * Pixel sizes computed once, at class load, from density-independent values.
     */
    public static final int markerSize = Utils.dpToPx(30.0f);
    public static final int markerPadding = Utils.dpToPx(5.0f);

    /**
     * Replaces whatever occupies R.id.map_container in the fragment's child fragment manager;
     * commit() is asynchronous, so the map fragment is attached later.
     */
    public static void addMapToFragment(Fragment fragment, OnMapReadyCallback callback) {
        SupportMapFragment mapFragment = new SupportMapFragment();
        fragment.getChildFragmentManager()
                .beginTransaction()
                .replace(R.id.map_container, mapFragment)
                .commit();
        // Delivered now if the map exists, otherwise queued until it is created.
        mapFragment.getMapAsync(callback);
    }

    /**
     * The target is resolved before the map is ready: the place's coordinates, or else the last
     * known location. If both are missing, the map still loads, but the camera does not move and
     * no marker is added.
     */
    public static void moveCameraToPlace(final Fragment fragment, Place place) {
        LatLng ll = null;
        if (place == null) {
            Location location = GeoLocationHandler.getLastLocation();
            if (location != null) {
                ll = new LatLng(location.getLatitude(), location.getLongitude());
            }
        } else {
            ll = new LatLng(place.getLatitude(), place.getLongitude());
        }
        final LatLng gll = ll;
        addMapToFragment(fragment, new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap map) {
                UiSettings settings = map.getUiSettings();
                settings.setMapToolbarEnabled(false);
                // Either fine or coarse permission (0 is PERMISSION_GRANTED) turns on the
                // my-location layer; with neither, it stays off.
                if (ActivityCompat.checkSelfPermission(fragment.getContext(), "android.permission.ACCESS_FINE_LOCATION") == 0) {
                    map.setMyLocationEnabled(true);
                } else if (ContextCompat.checkSelfPermission(fragment.getContext(), "android.permission.ACCESS_COARSE_LOCATION") == 0) {
                    map.setMyLocationEnabled(true);
                }
                MapsInitializer.initialize(fragment.getActivity());
                LatLng location = gll;
                if (location != null) {
                    // Uses zoom level 12; the marker's zIndex of 1 draws it above markers left at
                    // the default 0.
                    CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(location, 12.0f);
                    map.moveCamera(cu);

                    MarkerOptions mo = new MarkerOptions();
                    mo.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_place_36dp));
                    mo.zIndex(1.0f);
                    mo.position(gll);
                    map.addMarker(mo);
                }
            }
        });
    }

    public static int getDefaultMapMode(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to 1 when no mode has been saved.
        return prefs.getInt("preference_default_map_mode", 1);
    }

    public static void setDefaultMapMode(Context context, int mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putInt("preference_default_map_mode", mode).apply();
    }

    public interface UserMarkerIconCallback {
        public void onIconReady(BitmapDescriptor icon);
    }

    public static void loadUserMarkerIcon(Context context, Author author, UserMarkerIconCallback callback) {
        // A markerResource of 0 selects the default white circle background.
        loadUserMarkerIconWithResource(context, author, 0, callback);
    }

    public static void loadUserMarkerIconWithResource(final Context context, final Author author, final int markerResource, final UserMarkerIconCallback callback) {
        // Without a context the callback is never called.
        if (context == null)
            return;
        final ImageView imageView = new ImageView(context);
        int side = (int) context.getResources().getDimension(R.dimen.user_photo_size);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(side, side));

        int left = (int) context.getResources().getDimension(R.dimen.user_photo_inset_left);
        int right = (int) context.getResources().getDimension(R.dimen.user_photo_inset_right);
        int top = (int) context.getResources().getDimension(R.dimen.user_photo_inset_top);
        int bottom = (int) context.getResources().getDimension(R.dimen.user_photo_inset_bottom);
        imageView.setPadding(left, top, right, bottom);

        // Both handlers return true, so Glide does not set the image on the view itself; buildIcon
        // sets it as a circular drawable instead. On a load failure the icon is still built, with
        // the background and no photo.
        RequestListener listener = new RequestListener() {
            @Override
            public boolean onException(Exception e, Object model, Target target, boolean isFirstResource) {
                buildIcon(null);
                return true;
            }

            @Override
            public boolean onResourceReady(Object resource, Object model, Target target, boolean isFromMemoryCache, boolean isFirstResource) {
                buildIcon((Bitmap) resource);
                return true;
            }

            private void buildIcon(Bitmap bitmap) {
                AgakatUtils.removeFromParent(imageView);
                IconGenerator gen = new IconGenerator(context);
                if (bitmap != null) {
                    RoundedBitmapDrawable rbd = RoundedBitmapDrawableFactory.create(context.getResources(), bitmap);
                    rbd.setCircular(true);
                    imageView.setImageDrawable(rbd);
                }

                gen.setBackground(ContextCompat.getDrawable(context, markerResource == 0 ? R.drawable.bg_white_circle : markerResource));
                gen.setContentView(imageView);
                Bitmap bm = gen.makeIcon();
                BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bm);
                callback.onIconReady(icon);
            }
        };

        Glide.with(context)
                .load(author.getImageUrl())
                .asBitmap()
                .listener(listener)
                .into(imageView);
    }

    /**
     * Builds the smallest bounds containing four points from AgakatUtils.offsetLatLng, taken from
     * the location at angles 0, 90, 180 and 270 with the same distance.
     */
    public static LatLngBounds boundsAround(Location location, int distance) {
        LatLng ll = new LatLng(location.getLatitude(), location.getLongitude());
        return new LatLngBounds.Builder()
                .include(AgakatUtils.offsetLatLng(ll, 0, distance))
                .include(AgakatUtils.offsetLatLng(ll, 90, distance))
                .include(AgakatUtils.offsetLatLng(ll, 180, distance))
                .include(AgakatUtils.offsetLatLng(ll, 270, distance))
                .build();
    }

}
