/*
 * Callback for a DataStore request that yields a PlaceCategory. The photowrite, location,
 * useAround flag and limit are captured at construction because the result carries only the
 * category. The exception argument is never read, so only a null result leads to the toast.
 */
package com.evneza.app.agakat2.activities;

import android.location.Location;
import android.widget.Toast;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.PlaceCategory;
import com.evneza.app.agakat2.utils.DialogUtils;

/**
 * A null category shows a short toast. Otherwise the category dialog opens with photowrite,
 * location, useAround and limit passed through unchanged.
 */
public class PlaceCategoryLoadedCallback implements DataStore.ObjectRequestHandler {
    final FeedActivity activity;
    final Photowrite photowrite;
    final Location location;
    final boolean useAround;
    final int limit;

    public PlaceCategoryLoadedCallback(FeedActivity activity, Photowrite photowrite, Location location, boolean useAround, int limit) {
        this.activity = activity;
        this.photowrite = photowrite;
        this.location = location;
        this.useAround = useAround;
        this.limit = limit;
    }

    @Override
    public final void onResult(Object object, Throwable exception) {
        // A null object casts without error, so a failed request with no object falls into the
        // toast branch.
        PlaceCategory category = (PlaceCategory) object;
        if(category == null) {
            Toast.makeText(activity, R.string.error_title, Toast.LENGTH_SHORT)
                    .show();
        } else {
            DialogUtils.showPlaceCategoryDialog(photowrite, category, location, useAround, limit,
                    activity);
        }
    }
};
