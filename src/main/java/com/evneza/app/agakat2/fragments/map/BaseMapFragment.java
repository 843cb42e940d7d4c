/*
 * Shows a map with a coordinates panel and a map-mode button, and passes the fragment's lifecycle
 * calls on to the MapView. The root view is inflated once and kept: later onCreateView calls
 * return the same view, so map and panel survive view recreation. onViewCreated wires a long-press
 * copy of the coordinates text and a mode chooser that stores the choice through MapUtils, which
 * each onResume reads back. onPause saves the camera position into the fragment arguments, and the
 * next onResume restores and removes it. Subclasses bind the view fields and fill the text through
 * setCoordinates.
 */
package com.evneza.app.agakat2.fragments.map;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.DialogUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.MapUtils;
import com.evneza.app.dsglib.Utils;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;

public abstract class BaseMapFragment extends AgakatBaseFragment {
    protected View rootView;

    MapView mMapView;

    View mCoordinatesBlock;

    View mCoordinatesBlockAccurate;

    View mCoordinatesBlockNotAccurate;

    TextView mCoordinates;

    View mMapModeButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A cached root view that removeFromParent reports true for is handed back as is, skipping
        // inflation and font setup.
        if (AgakatUtils.removeFromParent(rootView)) return rootView;

        // Fonts are applied only on first inflation; the light face goes to the whole tree, then
        // the coordinates text is overridden with the regular face.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_base_map, container, false);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), mCoordinates);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (mMapView != null) {
            // No saved state is passed to the MapView; the camera position comes back through the
            // fragment arguments in onResume instead.
            mMapView.onCreate(null);
        }

        if (mCoordinatesBlock != null && mCoordinates != null) {
            mCoordinatesBlock.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // An empty coordinates text shows the failure toast rather than copying an
                    // empty string; returning true marks the long press as handled.
                    if (mCoordinates.getText().length() > 0) {
                        Utils.copyToClipboard(mCoordinates.getText() + "");
                        Toast.makeText(getContext(), R.string.toast_copied, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getContext(), R.string.toast_failed_to_copy, Toast.LENGTH_SHORT).show();
                    }
                    return true;
                }
            });
        }

        // mMapModeButton is used without a null check, so a subclass must have bound it before
        // onViewCreated runs.
        mMapModeButton.setVisibility(View.VISIBLE);
        mMapModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final BaseMapFragment fragment = BaseMapFragment.this;
                if(fragment.mMapView != null)
                    fragment.mMapView.getMapAsync(new OnMapReadyCallback() {
                        @Override
                        public final void onMapReady(GoogleMap googleMap) {
                            // The preselected entry is 0 for a satellite map and 1 for any other
                            // type; for example a hybrid map opens the dialog with entry 1
                            // checked.
                            DialogUtils.showChoiceDialog(fragment.getContext(), R.array.map_mode_options, googleMap.getMapType() == GoogleMap.MAP_TYPE_SATELLITE ? 0 : 1, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Entry 0 maps to satellite and every other entry to normal,
                                    // so hybrid or terrain cannot be chosen here.
                                    final int mapMode = which == 0 ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
                                    // The choice is stored before it is applied, so the next
                                    // onResume's setMapType keeps it.
                                    MapUtils.setDefaultMapMode(fragment.getContext(), mapMode);
                                    if(fragment.mMapView != null)
                                        fragment.mMapView.getMapAsync(new OnMapReadyCallback() {
                                            @Override
                                            public final void onMapReady(GoogleMap googleMap) {
                                                googleMap.setMapType(mapMode);
                                            }
                                        });
                                }
                            }).show();
                        }
                    });
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapView != null) {
            mMapView.onResume();
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public final void onMapReady(final GoogleMap googleMap) {
                    // The stored mode is applied on every resume, and the map toolbar is turned
                    // off each time as well.
                    googleMap.setMapType(MapUtils.getDefaultMapMode(getContext()));
                    googleMap.getUiSettings().setMapToolbarEnabled(false);
                    // Restore the camera position saved in onPause
                    if (getArguments().containsKey("saved_camera_position_key")) {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition((CameraPosition) getArguments().getParcelable("saved_camera_position_key")));
                        // Removing the key means only the first resume after a pause moves the
                        // camera.
                        getArguments().remove("saved_camera_position_key");
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (mMapView != null) {
            // The camera position goes into the fragment arguments, which outlive the view, so the
            // next onResume can restore it. This save is queued before mMapView.onPause() is called.
            mMapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public final void onMapReady(GoogleMap googleMap) {
                    getArguments().putParcelable("saved_camera_position_key", googleMap.getCameraPosition());
                }
            });
            mMapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing map-related goes into outState; the camera position travels through the
        // arguments instead.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mMapView != null) {
            // The MapView is destroyed with the fragment, not with its view, which matches the
            // root view being reused across onCreateView calls.
            mMapView.onDestroy();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();

        if (mMapView != null) {
            mMapView.onLowMemory();
        }
    }

    protected final void setCoordinates(final double latitude, final double longitude) {
        // This text is what the long press on the coordinates block copies; mCoordinates must
        // already be bound.
        mCoordinates.setText(AgakatUtils.formatLatLng(latitude, longitude));
    }
}
