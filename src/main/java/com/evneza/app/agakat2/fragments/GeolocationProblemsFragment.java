/*
 * Shows one of three location-problem screens, chosen by the integer "type" argument: mock
 * locations allowed, GPS turned off, or fine-location permission missing. onCreateView binds the
 * views, applies a light font and fills the title, text and button from the type. The button then
 * opens developer options, checks location settings, or starts the permission request. The
 * permission flow records in its request code whether a rationale was due, and
 * onRequestPermissionsResult uses that to choose between asking again and opening the app's system
 * settings. hasCustomTitle re-checks the three conditions and shows a toast for the first one that
 * still holds.
 */
package com.evneza.app.agakat2.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.UiNavigator;

public class GeolocationProblemsFragment extends AgakatBaseFragment {

    /**
     * Package-private so the generated view binder can assign them; they are null before binding
     * and after unbind.
     */
    TextView titleView;
    TextView descriptionView;
    TextView buttonView;

    /**
     * Completed on each resume and replaced on each pause; a Bolts completion source accepts only
     * one result, so the replacement keeps the next onResume from completing the same source
     * twice.
     */
    private Task<Void>.TaskCompletionSource completionSource2 = Task.create();

    /**
     * The toolbar, FAB and navigation drawer are set up before the fragment is attached. Arguments
     * are reset first, then "type" is stored for onCreateView to read back.
     */
    public static GeolocationProblemsFragment newInstance(int type) {
        final GeolocationProblemsFragment geolocationProblemsFragment = new GeolocationProblemsFragment();
        geolocationProblemsFragment.resetArguments();
        geolocationProblemsFragment.setToolbarHidden(true);
        geolocationProblemsFragment.setFabHidden(true);
        geolocationProblemsFragment.lockNavigationDrawer();
        geolocationProblemsFragment.getArguments().putInt("type", type);
        return geolocationProblemsFragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_geolocation_problems, viewGroup, false);
        ButterKnife.bind(this, view);
        FontsManager fontsManager = FontsManager.INSTANCE;
        fontsManager.applyLightFont(descriptionView, buttonView);
        // Must come after ButterKnife.bind, since applyType skips any view that is still null.
        applyType(getArguments().getInt("type"));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        completionSource2.setResult(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        completionSource2 = Task.create();
    }

    /**
     * Maps type to three string ids and a click listener: 1 gives the mock-location texts, 2 the
     * GPS-off texts, 3 the missing-permission texts. The ids start at 0 and the listener at null,
     * and only these three cases change them.
     */
    public final void applyType(int type) {
        int title = 0;
        int description = 0;
        int button = 0;
        View.OnClickListener listener = null;

        switch (type) {
            case 1:
                title = R.string.geo_mock_title;
                description = R.string.mock_locations_message;
                button = R.string.geo_mock_button;
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiNavigator.showDeveloperOptions(GeolocationProblemsFragment.this);
                    }
                };
                break;
            case 2:
                title = R.string.geo_gps_off_title;
                description = R.string.geo_gps_off_text;
                button = R.string.geo_gps_off_button;
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GeoLocationHandler.checkLocationSettings(getActivity());
                    }
                };
                break;
            case 3:
                title = R.string.geo_no_permission_title;
                description = R.string.geo_no_permission_text;
                button = R.string.geo_no_permission_button;
                listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        requestLocationPermission();
                    }
                };
                break;
        }

        // The null checks let applyType run before the views are bound; in that case nothing is
        // shown, and the call from onCreateView fills the views later.
        if (titleView != null) {
            titleView.setText(title);
        }

        if (descriptionView != null) {
            descriptionView.setText(description);
        }

        if (buttonView != null) {
            buttonView.setText(button);
            buttonView.setOnClickListener(listener);
        }

    }

    /**
     * Does nothing below Android M or when the permission is already granted, since runtime
     * permission requests exist only from M on.
     */
    private void requestLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
                // 622 when a rationale should be shown, 141 otherwise
                int requestCode = 622;
                // The rationale flag is read before the dialog opens, so the request code keeps
                // the state from before this request; on a first request it is false and 141 is
                // used.
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestCode = 141;
                }

                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, requestCode);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request 141 was made with no rationale due. After a denial, a rationale that is still
        // not due leads to the app's settings screen, while a rationale that is now due leads to
        // requestLocationPermission, which this time uses 622.
        if (requestCode == 141) {
            // grantResults can be empty when the request is interrupted, so the length is checked
            // before index 0 is read.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    UiNavigator.showSystemAppSettings(this);
                } else {
                    requestLocationPermission();
                }
            }
        } else if (requestCode == 622) {
            // Request 622 was made while a rationale was due; a denial that leaves no rationale
            // due opens the settings screen, and any other denial is left alone with no new
            // request.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                if (!shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    UiNavigator.showSystemAppSettings(this);
                }
            }
        }
    }

    /**
     * Checks run in a fixed order: GPS off, then missing permission (only on M and up), then mock
     * locations. Only the first match shows its toast and returns true; with GPS off and the
     * permission denied, only the GPS toast appears.
     */
    @Override
    public final boolean hasCustomTitle() {
        if (GeoLocationHandler.isGpsProviderDisabled()) {
            Toast.makeText(getContext(), R.string.geo_gps_off_toast, Toast.LENGTH_SHORT).show();
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && getActivity().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_DENIED) {
            Toast.makeText(getContext(), R.string.geo_no_permission_toast, Toast.LENGTH_SHORT).show();
        } else if (GeoLocationHandler.isMockLocationAllowed()) {
            Toast.makeText(getContext(), R.string.geo_mock_toast, Toast.LENGTH_SHORT).show();
        } else {
            // With no problem found, the base class decides.
            return super.hasCustomTitle();
        }

        return true;
    }
}
