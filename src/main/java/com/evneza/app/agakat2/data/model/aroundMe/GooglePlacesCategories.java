/*
 * Bundles place categories found around a location with the publication, search radius and a flag
 * telling whether the location is the user's own position. All values are fixed at construction
 * and read through getters.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

import android.location.Location;

import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.PlaceCategory;

import java.util.List;

public class GooglePlacesCategories extends AroundMeListItem {
    private List<PlaceCategory> categories;
    private Photowrite publication;
    private Location location;
    private boolean isCurrentUserLocation;
    private int radius;

    public GooglePlacesCategories() {
        // Creates an unloaded placeholder: every reference is null, the flag false and the radius
        // zero.
        this(null, null, null, false, 0);
    }

    public GooglePlacesCategories(List<PlaceCategory> categories, Photowrite publication, Location location,
                                  boolean isCurrentUserLocation, int radius) {
        // list item type
        super(9);

        this.categories = categories;
        this.publication = publication;
        this.location = location;
        this.isCurrentUserLocation = isCurrentUserLocation;
        this.radius = radius;
        // A non-null list counts as loaded even when it is empty.
        setLoaded(this.categories != null);
    }

    public List<PlaceCategory> getCategories() {
        return categories;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isCurrentUserLocation() {
        return isCurrentUserLocation;
    }

    public int getRadius() {
        return radius;
    }

    public Photowrite getPublication() {
        return publication;
    }
}
