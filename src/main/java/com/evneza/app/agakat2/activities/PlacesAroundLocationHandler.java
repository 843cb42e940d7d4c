/*
 * Finishes the places-around flow started by PlacesAroundLocationCallback. It receives the parsed
 * search result, hides the progress indicator, and then shows an error toast, an empty screen or a
 * pager of the found places. It reads activity, photowrite, location and showOwn straight from the
 * outer callback and keeps the subcategory for the next screen's name and colour.
 */
package com.evneza.app.agakat2.activities;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.GooglePlace;
import com.evneza.app.agakat2.data.model.GooglePlacesSearchResult;
import com.evneza.app.agakat2.data.model.v3.PlaceSubcategory;
import com.evneza.app.agakat2.fragments.PlacesAroundEmptyFragment;
import com.evneza.app.agakat2.fragments.PlacesAroundLocationPagerFragment;
import com.evneza.app.agakat2.utils.net.ResponseHandler;
import com.evneza.app.dsglib.Utils;

import java.util.List;

/**
 * Handles the nearby places search for a chosen subcategory. Both outcomes hide the progress shown
 * by PlacesAroundLocationCallback.
 */
class PlacesAroundLocationHandler extends ResponseHandler {
    /**
     * The callback that started the request; its fields supply the activity and the search context
     * for both outcomes.
     */
    final PlacesAroundLocationCallback outer;

    PlacesAroundLocationHandler(PlacesAroundLocationCallback outer, Class clazz, PlaceSubcategory subcategory) {
        super(clazz);
        this.outer = outer;
        this.subcategory = subcategory;
    }

    /**
     * Declared after the constructor but assigned in it; read only in onSuccess for the screen's
     * name and colour.
     */
    final PlaceSubcategory subcategory;

    @Override
    public final void onSuccess(Object object) {
        GooglePlacesSearchResult feed = (GooglePlacesSearchResult) object;
        super.onSuccess(feed);
        Utils.hideProgress();
        // A null result or null list only shows a toast, and the category dialog stays open.
        if(feed == null || feed.getPlaces() == null) {
            Toast.makeText(outer.activity, R.string.error_title, Toast.LENGTH_LONG).show();
        } else {
            // The category dialog, found by its "place_category_dialog" tag, is dismissed only
            // once a list has arrived.
            Fragment f = outer.activity.getSupportFragmentManager().findFragmentByTag("place_category_dialog");
            // instanceof is false for null, so when no dialog with that tag exists nothing is
            // dismissed.
            if(f instanceof DialogFragment) ((DialogFragment) f).dismiss();

            // getPlaces was checked for null above, so isEmpty cannot throw here.
            List<GooglePlace> places = feed.getPlaces();
            // An empty list shows an empty screen named after the subcategory. Otherwise the
            // places pager gets the outer photowrite, location and showOwn.
            if(places.isEmpty()) {
                // Passing false as the clearBackStack argument keeps the back stack, as the pager
                // branch does.
                outer.activity.replaceFragment(PlacesAroundEmptyFragment.newInstance(subcategory.getName()), false, null);
            } else {
                outer.activity.replaceFragment(PlacesAroundLocationPagerFragment.newInstance(subcategory.getName(), subcategory.getColorInt(), outer.photowrite, outer.location, outer.showOwn,
                        places), false, null);
            }
        }
    }

    @Override
    public final void onFailure() {
        super.onFailure();
        Utils.hideProgress();
        // Same long toast as the null-result case; the category dialog is not dismissed on
        // failure.
        Toast.makeText(outer.activity, R.string.error_title, Toast.LENGTH_LONG).show();
    }
}
