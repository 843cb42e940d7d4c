/*
 * Shows one phototrek on a Google map. The map data is loaded once through DataStore. Each time
 * the map is ready it is cleared, pins for accurately placed photos are added to a clustering
 * manager, and the camera is fitted to them. If the phototrek has a GPS track, the track is
 * fetched once, cached in gpsTrack, drawn as a polyline with start and finish markers, and the
 * camera is fitted again. boundsBuilder is shared by all these steps and only ever grows. The
 * nested renderer styles pins and clusters by whether they hold the first or last photo, and
 * replaces each pin icon with a thumbnail once Glide has loaded it.
 */
package com.evneza.app.agakat2.fragments.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.PhototrekGpsTrack;
import com.evneza.app.agakat2.data.model.v3.PhototrekMap;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.Log;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;

public class PhototrekMapFragment extends BaseMapFragment {
    /**
     * Shared by setupMap and both track-drawing callbacks and never reset. Every point included in
     * earlier calls stays in later camera fits, so the final fit covers photos and track points
     * together.
     */
    final LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
    /**
     * Set only after a successful track fetch. While it is non-null, setupMap draws from this
     * cached copy instead of sending another request.
     */
    PhototrekGpsTrack gpsTrack;
    /**
     * Stays null until the DataStore load succeeds. onViewCreated uses null to decide whether to
     * load, so a view recreated for the same fragment instance skips the load and goes straight to
     * setupMap(false).
     */
    PhototrekMap phototrekMap;
    /**
     * Comes first from the arguments bundle, then is replaced by the phototrek inside the loaded
     * map when that one is present.
     */
    private Phototrek phototrek;

    /**
     * newInstance writes into getArguments() straight after construction, so the arguments bundle
     * must already exist once this constructor returns.
     */
    public PhototrekMapFragment() {
        resetArguments();
    }

    /**
     * The "phototrek_key" key must match the one onCreate reads back.
     */
    public static PhototrekMapFragment newInstance(Phototrek phototrek) {
        PhototrekMapFragment fragment = new PhototrekMapFragment();
        fragment.getArguments().putParcelable("phototrek_key", phototrek);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        phototrek = getArguments().getParcelable("phototrek_key");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Binds this fragment's annotated views against rootView, which the base class prepares in
        // its own onCreateView.
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCoordinatesBlock.setVisibility(View.GONE);

        // Loads the map data only when none is held yet; otherwise the cached data is redrawn
        // without any camera fit or track.
        if (phototrekMap == null) {
            DataStore.loadPhototrekMap(phototrek.getId(),
                    new DataStore.ObjectRequestHandler() {
                        @Override
                        public void onResult(Object data, Throwable error) {
                            PhototrekMap phototrekMap = (PhototrekMap) data;
                            if (error == null) {
                                PhototrekMapFragment.this.phototrekMap = phototrekMap;
                                if (PhototrekMapFragment.this.phototrekMap != null && PhototrekMapFragment.this.phototrekMap.getPhototrek() != null) {
                                    phototrek = PhototrekMapFragment.this.phototrekMap.getPhototrek();
                                    // Writes the loaded phototrek back into the arguments, so a
                                    // recreated fragment reads that object in onCreate rather than
                                    // the one first passed in.
                                    getArguments().putParcelable("phototrek_key", phototrek);
                                }
                                // Passing true enables the camera fit and the GPS track drawing
                                // inside setupMap.
                                setupMap(true);
                            } else {
                                // On a failed load nothing is drawn: the error is logged and the
                                // user gets a generic notice.
                                Log.errorWithStack("AgakatApp", "cant open phototrek map", error);
                                UserNotifier.getInstance().notifyUserInfo(R.string.res_err_data_commit);
                            }
                        }
                    }
            );
        } else {
            // With false, the whole camera-and-track branch in setupMap is skipped. Because the
            // map is cleared first, any previously drawn track polyline is gone on this path.
            setupMap(false);
        }
    }

    /**
     * Does nothing while either the map view or the loaded map data is null. Otherwise it waits
     * for the map, rebuilds the photo clustering, and, only when requestGpsTrack is true, fits the
     * camera and draws the track.
     */
    private void setupMap(final boolean requestGpsTrack) {
        if (mMapView != null && phototrekMap != null) {
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {
                    // Removes markers and polylines from earlier calls so repeated setups don't
                    // stack duplicates on the map.
                    googleMap.clear();

                    // A new ClusterManager is built on every call. Registering it as the
                    // camera-idle and marker-click listener is what lets clusters regroup after
                    // zooming and lets pin taps reach PhotowriteClicker.
                    ClusterManager<PhotowriteClusterItem> clusterManager = new ClusterManager<>(getActivity(), googleMap);
                    clusterManager.setRenderer(new PhotowriteRenderer(getActivity(), googleMap, clusterManager, phototrekMap));
                    clusterManager.setOnClusterItemClickListener(new PhotowriteClicker(PhototrekMapFragment.this));
                    googleMap.setOnCameraIdleListener(clusterManager);
                    googleMap.setOnMarkerClickListener(clusterManager);

                    boolean pinned = false;
                    for (Photowrite photowrite : phototrekMap.getPhotos()) {
                        // Photos that are not accurate get no pin and add nothing to the bounds.
                        // pinned records whether at least one point went into boundsBuilder.
                        if (photowrite.isAccurate()) {
                            PhotowriteClusterItem clusterItem = new PhotowriteClusterItem(photowrite);
                            clusterManager.addItem(clusterItem);
                            boundsBuilder.include(clusterItem.getPosition());
                            pinned = true;
                        }
                    }
                    // The camera is fitted to the pinned photos first (bounds need a point) and
                    // fitted again once the track is drawn.
                    if (requestGpsTrack && phototrekMap.getPhotos().size() > 0) {
                        if (pinned)
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), MapUtils.markerSize));
                        // The track is only considered when the photo list is non-empty. For
                        // example, a phototrek with a GPS track but zero photos never has its
                        // track drawn.
                        if (phototrekMap.getPhototrek() != null && phototrekMap.getPhototrek().hasGpsTrack()) {
                            if (gpsTrack == null) {
                                // The handler reads its result and error fields after
                                // super.onStart(). The track is cached and drawn only when a
                                // result came back with no error.
                                WebServiceManager.getPhototrekGpsTrack(phototrekMap.getPhototrek().getId(),
                                        new ApiResponseHandler<PhototrekGpsTrack>(PhototrekGpsTrack.class) {
                                            @Override
                                            public void onStart() {
                                                super.onStart();
                                                if (result != null && error == null) {
                                                    gpsTrack = result;
                                                    // An empty track is skipped because the start and
                                                    // finish markers below read its first and last
                                                    // points.
                                                    if (phototrekMap.getPhototrek().hasGpsTrack() && mMapView != null && gpsTrack.getTrackPoints().size() > 0) {
                                                        // The map is requested again because this code runs
                                                        // later, when the response arrives, and the earlier
                                                        // callback's map reference is not in scope.
                                                        mMapView.getMapAsync(new OnMapReadyCallback() {
                                                            @Override
                                                            public void onMapReady(GoogleMap googleMap) {
                                                                PolylineOptions polylineOptions = new PolylineOptions();
                                                                // The line width reuses MapUtils.markerPadding, and
                                                                // the colour is read from resources on each draw.
                                                                polylineOptions.width(MapUtils.markerPadding);
                                                                polylineOptions.color(getResources().getColor(R.color.tint_blue));

                                                                for (PhototrekGpsTrack.PhototrekGpsTrackPoint point : gpsTrack.getTrackPoints()) {
                                                                    LatLng pointLatLng = point.getLocation();
                                                                    polylineOptions.add(pointLatLng);

                                                                    // Each track point is also added to the shared
                                                                    // bounds, so the final camera fit covers the track
                                                                    // as well as the photo pins.
                                                                    boundsBuilder.include(point.getLocation());
                                                                }
                                                                googleMap.addPolyline(polylineOptions);

                                                                MarkerOptions startMarker = new MarkerOptions();
                                                                startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_gpstrack_start));
                                                                // zIndex 0.5 keeps the start and finish markers
                                                                // below the photo pins and clusters, which the
                                                                // renderer draws at 0.8.
                                                                googleMap.addMarker(startMarker.zIndex(0.5f).position(gpsTrack.getTrackPoints().get(0).getLocation()));

                                                                MarkerOptions finishMarker = new MarkerOptions();
                                                                // The finish marker uses the "active" icon when the
                                                                // track reports it is finished, and the plain icon
                                                                // otherwise.
                                                                finishMarker.icon(BitmapDescriptorFactory.fromResource(gpsTrack.isFinished() ? R.drawable.ic_marker_gpstrack_finish_active : R.drawable.ic_marker_gpstrack_finish));
                                                                // With a one-point track, the start and finish
                                                                // markers sit on the same spot.
                                                                PhototrekGpsTrack.PhototrekGpsTrackPoint lastGpsPoint = gpsTrack.getTrackPoints().get(gpsTrack.getTrackPoints().size() - 1);
                                                                googleMap.addMarker(finishMarker.zIndex(0.5f).position(lastGpsPoint.getLocation()));

                                                                // Refits the camera to photos plus track, replacing
                                                                // the earlier fit that covered photos only.
                                                                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), MapUtils.markerSize));
                                                            }
                                                        });
                                                    }
                                                }
                                            }
                                        });
                            } else {
                                // Cached-track path: draws exactly what the fetched path draws,
                                // with no network request.
                                if (mMapView != null && gpsTrack.getTrackPoints().size() > 0) {
                                    mMapView.getMapAsync(new OnMapReadyCallback() {
                                        @Override
                                        public void onMapReady(GoogleMap googleMap) {
                                            PolylineOptions polylineOptions = new PolylineOptions();
                                            polylineOptions.width(MapUtils.markerPadding);
                                            polylineOptions.color(getResources().getColor(R.color.tint_blue));

                                            for (PhototrekGpsTrack.PhototrekGpsTrackPoint point : gpsTrack.getTrackPoints()) {
                                                LatLng pointLatLng = point.getLocation();
                                                polylineOptions.add(pointLatLng);

                                                boundsBuilder.include(point.getLocation());
                                            }
                                            googleMap.addPolyline(polylineOptions);

                                            MarkerOptions startMarker = new MarkerOptions();
                                            startMarker.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_marker_gpstrack_start));
                                            googleMap.addMarker(startMarker.zIndex(0.5f).position(gpsTrack.getTrackPoints().get(0).getLocation()));

                                            MarkerOptions finishMarker = new MarkerOptions();
                                            finishMarker.icon(BitmapDescriptorFactory.fromResource(gpsTrack.isFinished() ? R.drawable.ic_marker_gpstrack_finish_active : R.drawable.ic_marker_gpstrack_finish));
                                            PhototrekGpsTrack.PhototrekGpsTrackPoint lastGpsPoint = gpsTrack.getTrackPoints().get(gpsTrack.getTrackPoints().size() - 1);
                                            googleMap.addMarker(finishMarker.zIndex(0.5f).position(lastGpsPoint.getLocation()));

                                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), MapUtils.markerSize));
                                        }
                                    });
                                }
                            }
                        }
                    }
                }
            });
        }

    }

    /**
     * Cluster item wrapping one photo. Its position is computed once, at construction, from the
     * photo's latitude and longitude.
     */
    public static class PhotowriteClusterItem implements ClusterItem {
        public final Photowrite photowrite;
        final LatLng position;

        public PhotowriteClusterItem(Photowrite photowrite) {
            this.photowrite = photowrite;
            position = new LatLng(photowrite.getLatitude(), photowrite.getLongitude());
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        /**
         * The pins show no info window, so there is no title or snippet.
         */
        @Override
        public String getTitle() {
            return null;
        }

        @Override
        public String getSnippet() {
            return null;
        }
    }

    /**
     * Opens the details screen of the tapped photo, passing the stored source (the fragment) to
     * UiNavigator. The cast is valid because only PhotowriteClusterItem instances are added to the
     * manager. Returning true marks the click as consumed, so the map's default marker-click
     * handling does not run.
     */
    public static class PhotowriteClicker implements ClusterManager.OnClusterItemClickListener {
        Object source;

        PhotowriteClicker(Object source) {
            this.source = source;
        }

        @Override
        public boolean onClusterItemClick(ClusterItem clusterItem) {
            PhotowriteClusterItem photowriteClusterItem = (PhotowriteClusterItem)clusterItem;
            UiNavigator.showPhotowriteDetailsById(photowriteClusterItem.photowrite.getId(), source);
            return true;
        }
    }

    public static class PhotowriteRenderer extends DefaultClusterRenderer<PhotowriteClusterItem> {

        final PhototrekMap phototrekMap;
        private final Context context;
        private final IconGenerator clusterIconGenerator;
        private final IconGenerator markerIconGenerator;
        private final ViewGroup.LayoutParams markerLayoutParams;
        final ClusterManager<PhotowriteClusterItem> clusterManager;


        private final BitmapDescriptor defaultIcon;
        private final BitmapDescriptor firstIcon;
        private final BitmapDescriptor lastIcon;

        private final Drawable defaultClusterBackground;
        private final Drawable firstClusterBackground;
        private final Drawable lastClusterBackground;
        private final Drawable bothClusterBackground;

        final Drawable defaultPhotoBackground;
        final Drawable firstPhotoBackground;
        final Drawable lastPhotoBackground;


        /**
         * Without map data, every pin and cluster gets the default visuals, because all first/last
         * checks require phototrekMap to be non-null.
         */
        public PhotowriteRenderer(Context context, GoogleMap map, ClusterManager<PhotowriteClusterItem> clusterManager) {
            this(context, map, clusterManager, null);
        }

        public PhotowriteRenderer(Context context, GoogleMap map, ClusterManager<PhotowriteClusterItem> clusterManager, PhototrekMap phototrekMap) {
            super(context, map, clusterManager);
            this.context = context;
            this.clusterManager = clusterManager;
            clusterIconGenerator = new IconGenerator(context);
            markerIconGenerator = new IconGenerator(context);
            // Fixed pixel size from dimension resources, applied to every inflated thumbnail view
            // before it is turned into an icon.
            markerLayoutParams = new ViewGroup.LayoutParams(this.context.getResources().getDimensionPixelSize(R.dimen.marker_photo_width), this.context.getResources().getDimensionPixelSize(R.dimen.marker_photo_height));

            defaultIcon = BitmapDescriptorFactory.fromResource(R.drawable.shape_phototrek_map_pin_default);
            firstIcon = BitmapDescriptorFactory.fromResource(R.drawable.shape_phototrek_map_pin_first);
            lastIcon = BitmapDescriptorFactory.fromResource(R.drawable.shape_phototrek_map_pin_last);

            this.phototrekMap = phototrekMap;

            // Content view for cluster icons. Its text is supplied by makeIcon(String) with the
            // cluster size.
            TextView textView = new TextView(context);
            // cluster label size
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(this.context.getResources().getDimensionPixelSize(R.dimen.cluster_label_width), this.context.getResources().getDimensionPixelSize(R.dimen.cluster_label_height));
            textView.setLayoutParams(layoutParams);
            textView.setId(R.id.text);
            textView.setGravity(Gravity.CENTER);
            clusterIconGenerator.setContentView(textView);
            int clusterPadding = this.context.getResources().getDimensionPixelSize(R.dimen.map_pin_cluster_padding_top);
            int clusterPaddingBottom = this.context.getResources().getDimensionPixelSize(R.dimen.map_pin_cluster_padding);
            // Horizontal padding comes from map_pin_cluster_padding and vertical padding from
            // map_pin_cluster_padding_top, as the names stand.
            clusterIconGenerator.setContentPadding(clusterPaddingBottom, clusterPadding, clusterPaddingBottom, clusterPadding);
            clusterIconGenerator.setTextAppearance(R.style.amu_ClusterIcon);

            defaultClusterBackground = ContextCompat.getDrawable(this.context, R.drawable.shape_phototrek_map_pin_cluster_default);
            firstClusterBackground = ContextCompat.getDrawable(this.context, R.drawable.shape_phototrek_map_pin_cluster_first);
            lastClusterBackground = ContextCompat.getDrawable(this.context, R.drawable.shape_phototrek_map_pin_cluster_last);
            bothClusterBackground = ContextCompat.getDrawable(this.context, R.drawable.shape_phototrek_map_pin_cluster_both);

            // Frames for the loaded thumbnails, built from the same drawable resources as the
            // initial pin icons so a pin keeps its look once its image arrives.
            defaultPhotoBackground = ContextCompat.getDrawable(this.context, R.drawable.shape_phototrek_map_pin_default);
            firstPhotoBackground = ContextCompat.getDrawable(this.context, R.drawable.shape_phototrek_map_pin_first);
            lastPhotoBackground = ContextCompat.getDrawable(this.context, R.drawable.shape_phototrek_map_pin_last);
        }

        @Override
        protected void onBeforeClusterItemRendered(PhotowriteClusterItem item, MarkerOptions markerOptions) {
            // First and last are only marked when the map has more than one photo; a single photo
            // always gets the default pin. The first-photo check runs first, so it wins if a photo
            // matches both.
            BitmapDescriptor markerIcon = defaultIcon;
            if (phototrekMap != null && phototrekMap.getPhotos().size() > 1) {
                if (item.photowrite.equals(phototrekMap.getFirstPhoto())) {
                    markerIcon = firstIcon;
                } else if (item.photowrite.equals(phototrekMap.getLastPhoto())) {
                    markerIcon = lastIcon;
                }
            }
            markerOptions.icon(markerIcon);
            // 0.8 places pins above the track's start and finish markers at 0.5.
            markerOptions.zIndex(0.8f);
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<PhotowriteClusterItem> cluster, MarkerOptions markerOptions) {
            Drawable clusterBackground;
            // Scans the cluster and stops as soon as both the first and last photos are found. For
            // example, a cluster holding both ends gets the "both" background, and one holding
            // neither gets the default.
            if (phototrekMap != null && phototrekMap.getPhotos().size() > 1) {
                boolean hasFirst = false;
                boolean hasLast = false;
                for (PhotowriteClusterItem item : cluster.getItems()) {
                    hasFirst |= item.photowrite.equals(phototrekMap.getFirstPhoto());
                    hasLast |= item.photowrite.equals(phototrekMap.getLastPhoto());
                    if (hasFirst && hasLast) {
                        break;
                    }
                }
                if (hasFirst && hasLast) {
                    clusterBackground = bothClusterBackground;
                } else {
                    if (hasFirst) {
                        clusterBackground = firstClusterBackground;
                    } else if (hasLast) {
                        clusterBackground = lastClusterBackground;
                    } else {
                        clusterBackground = defaultClusterBackground;
                    }
                }
            }
            else {
                clusterBackground = defaultClusterBackground;
            }
            clusterIconGenerator.setBackground(clusterBackground);
            // The label is the item count, so a cluster of 12 photos shows "12".
            // clusterIconGenerator is shared, so its background is reset before every icon is
            // made.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(clusterIconGenerator.makeIcon(String.valueOf(cluster.getSize()))));
            markerOptions.zIndex(0.8f);
        }

        @Override
        protected void onClusterItemRendered(final PhotowriteClusterItem item, final Marker marker) {
            Log.info("AgakatApp", "Requested marker for: " + item.photowrite.getId() + " " + item.photowrite.getTitle());

            Log.info("AgakatApp", "Started glide: " + item.photowrite.getId() + " " + item.photowrite.getTitle());

            final View markerView = LayoutInflater.from(context).inflate(R.layout.component_photo_image_view, null);
            markerView.setLayoutParams(markerLayoutParams);

            View playButtonView = markerView.findViewById(R.id.play_button);
            // The play overlay is shown only for video photos.
            playButtonView.setVisibility(item.photowrite.isVideo() ? View.VISIBLE : View.GONE);

            final ImageView imageView = (ImageView)markerView.findViewById(R.id.image);
            Glide.with(context).load(item.photowrite.getImage().get(ImageVideoUrl.MINI))
                    .asBitmap()
                    .transform(new AgakatUtils.CropBitmapTransformation(context))
                    .into(new BitmapImageViewTarget(imageView) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            // the marker may have been removed while the image was loading
                            if (clusterManager.getMarkerCollection().getMarkers().contains(marker)) {
                                imageView.setImageBitmap(resource);
                                Drawable photoBackground = defaultPhotoBackground;
                                // Same first/last rule as onBeforeClusterItemRendered, so the
                                // thumbnail frame matches the pin it replaces.
                                if (phototrekMap != null && phototrekMap.getPhotos().size() > 1) {
                                    if (item.photowrite.equals(phototrekMap.getFirstPhoto())) {
                                        photoBackground = firstPhotoBackground;
                                    } else if (item.photowrite.equals(phototrekMap.getLastPhoto())) {
                                        photoBackground = lastPhotoBackground;
                                    }
                                }
                                markerIconGenerator.setBackground(photoBackground);
                                markerIconGenerator.setContentView(markerView);
                                // Replaces the pin icon with a bitmap of the thumbnail view drawn
                                // on its chosen background.
                                marker.setIcon(BitmapDescriptorFactory.fromBitmap(markerIconGenerator.makeIcon()));
                                Log.info("AgakatApp", "Set marker for: " + item.photowrite.getId() + " " + item.photowrite.getTitle());
                            }
                        }
                    });
        }
    }
}
