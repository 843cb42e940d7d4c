/*
 * Holds a map entry for the around-me list: photo locations, a centre location and an optional
 * place. It counts as loaded when the photo list is non-null, and a missing place means the map is
 * around the user instead of a chosen place.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

import android.location.Location;

import com.evneza.app.agakat2.data.model.v3.Place;

import java.util.ArrayList;
import java.util.List;

public class AroundMeItemMap extends AroundMeListItem {
    public static final int MAX_COUNT = 20;

    private List<Location> photos = new ArrayList<>();
    private Location location;
    private Place place;

    public AroundMeItemMap(List<Location> photos, Location location, Place place) {
        // list item type
        super(2);

        this.location = location;
        this.photos = photos;
        this.place = place;
        setLoaded(this.photos != null);
    }

    public AroundMeItemMap() {
        this(null, null, null);
    }

    public List<Location> getPhotos() {
        return photos;
    }

    public Location getLocation() {
        return location;
    }

    @Override
    public void reset() {
        super.reset();
        if (photos != null) {
            // Clears the caller's list in place, so any other holder of that list sees it empty
            // too.
            photos.clear();
        }
    }

    public boolean isAroundMe() {
        return place == null;
    }

    public Place getPlace() {
        return place;
    }

}
