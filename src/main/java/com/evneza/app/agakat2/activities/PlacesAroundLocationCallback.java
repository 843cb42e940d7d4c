/*
 * Second step of the places-around flow. After a subcategory is picked, it shows the progress
 * indicator and starts a nearby search, passing itself to PlacesAroundLocationHandler. Its
 * package-visible final fields are read there, so the handler gets activity, location, photowrite
 * and showOwn without copies.
 */
package com.evneza.app.agakat2.activities;

import android.location.Location;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.GooglePlacesSearchResult;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.PlaceSubcategory;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.dsglib.Utils;

/**
 * Receives the picked subcategory. A null pick sends no request and shows no progress.
 */
public class PlacesAroundLocationCallback implements DataStore.ObjectRequestHandler {
    final FeedActivity activity;
    final Location location;
    final int radius;
    final Photowrite photowrite;
    final boolean showOwn;

    public PlacesAroundLocationCallback(FeedActivity activity, Location location, int radius, Photowrite photowrite, boolean showOwn) {
        this.activity = activity;
        this.location = location;
        this.radius = radius;
        this.photowrite = photowrite;
        this.showOwn = showOwn;
    }

    @Override
    public final void onResult(Object object, Throwable exception) {
        // The exception argument is not read; only a null object stops the search.
        PlaceSubcategory subcategory = (PlaceSubcategory) object;

        if (subcategory != null) {
            Utils.showProgress(activity);
            // The progress shown here is hidden by PlacesAroundLocationHandler on both success and failure.
            // The radius is passed through unchanged.
            WebServiceManager.searchPlacesNearby(location, radius, subcategory.getId(), activity.getString(R.string.google_api_key),
                    new PlacesAroundLocationHandler(this, GooglePlacesSearchResult.class, subcategory));
        }
    }
}
