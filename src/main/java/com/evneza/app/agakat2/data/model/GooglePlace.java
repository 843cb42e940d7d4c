/*
 * Maps a Places JSON object into flat fields through Jackson setters: opening_hours reduces to a
 * boolean, geometry to an Android Location, and photos to Photo objects that carry only a
 * reference. The Parcel constructor reads the fields back in exactly the order writeToParcel
 * writes them. Defaults keep the name, vicinity, id, location and photo list non-null when the
 * JSON omits them; url has no default. As a Model it renders as list row type 1.
 */
package com.evneza.app.agakat2.data.model;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

/**
 * A place as Google's Places web service describes it (nearby search results and place details).
 */
public class GooglePlace implements Model, Parcelable {

    private String name = "";
    private String vicinity = "";
    private String placeId = "";
    private String url;
    private boolean openNow;
    /**
     * Android Location starts at latitude and longitude 0; this one stays that way until
     * setGeometry replaces it.
     */
    private Location location = new Location("");
    /**
     * Never null: setPhotos turns a null list into an empty one.
     */
    private List<Photo> photos = new ArrayList<>(0);

    public GooglePlace() {
    }

    /**
     * Must read in the same order writeToParcel writes, so adding a field means changing both
     * methods at the same position.
     */
    protected GooglePlace(Parcel in) {
        name = in.readString();
        vicinity = in.readString();
        placeId = in.readString();
        url = in.readString();
        // Booleans travel as an int, 1 for true and 0 for false.
        openNow = in.readInt() != 0;
        location = in.readParcelable(Location.class.getClassLoader());
        // Photos travel only as their reference strings, so each is rebuilt as a Photo holding
        // just that reference.
        List<String> references = in.createStringArrayList();
        for (String reference : references) {
            Photo photo = new Photo();
            photo.setReference(reference);
            photos.add(photo);
        }
    }

    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    public String getVicinity() {
        return vicinity;
    }

    @JsonProperty("vicinity")
    public void setVicinity(String vicinity) {
        this.vicinity = vicinity;
    }

    public String getPlaceId() {
        return placeId;
    }

    @JsonProperty("place_id")
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    /**
     * The place's page on Google Maps; only place details carry it.
     */
    public String getUrl() {
        return url;
    }

    @JsonProperty("url")
    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isOpenNow() {
        return openNow;
    }

    @JsonProperty("opening_hours")
    public void setOpeningHours(OpeningHours openingHours) {
        // A missing opening_hours object gives false, the same as a place that is closed;
        // {"open_now": true} gives true.
        openNow = openingHours != null && openingHours.openNow;
    }

    public Location getLocation() {
        return location;
    }

    @JsonProperty("geometry")
    public void setGeometry(Geometry geometry) {
        // A geometry without a location leaves the previous Location untouched.
        if (geometry != null && geometry.location != null) {
            // A new Location is made each time, so a Location already returned by getLocation is
            // not changed by a later geometry.
            location = new Location("");
            location.setLatitude(geometry.location.lat);
            location.setLongitude(geometry.location.lng);
        }
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    @JsonProperty("photos")
    public void setPhotos(List<Photo> photos) {
        // Null from JSON becomes an empty list so getPhotoReference and writeToParcel can iterate
        // without checks.
        this.photos = photos == null ? new ArrayList<Photo>(0) : photos;
    }

    /**
     * The reference of the first photo, or null when the place has none.
     */
    public String getPhotoReference() {
        // The returned reference may itself be null when the first photo had no photo_reference.
        return photos.isEmpty() ? null : photos.get(0).getReference();
    }

    @Override
    public int getType() {
        // View type of a row in the places list.
        return 1;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(vicinity);
        dest.writeString(placeId);
        dest.writeString(url);
        dest.writeInt(openNow ? 1 : 0);
        dest.writeParcelable(location, flags);
        // Only references are written because Photo has no other field.
        ArrayList<String> references = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            references.add(photo.getReference());
        }
        dest.writeStringList(references);
    }

    public static final Creator<GooglePlace> CREATOR = new Creator<GooglePlace>() {
        @Override
        public GooglePlace createFromParcel(Parcel in) {
            return new GooglePlace(in);
        }

        @Override
        public GooglePlace[] newArray(int size) {
            return new GooglePlace[size];
        }
    };

    /**
     * One entry of the photos array; only photo_reference is mapped.
     */
    public static class Photo {
        private String reference;

        public String getReference() {
            return reference;
        }

        @JsonProperty("photo_reference")
        public void setReference(String reference) {
            this.reference = reference;
        }
    }

    /**
     * opening_hours object; setOpeningHours reads it once and does not keep it.
     */
    public static class OpeningHours {
        @JsonProperty("open_now")
        public boolean openNow;
    }

    /**
     * geometry object; only its location is used.
     */
    public static class Geometry {
        @JsonProperty("location")
        public LatLng location;
    }

    /**
     * Latitude and longitude in degrees, copied into the Location by setGeometry.
     */
    public static class LatLng {
        @JsonProperty("lat")
        public double lat;
        @JsonProperty("lng")
        public double lng;
    }
}
