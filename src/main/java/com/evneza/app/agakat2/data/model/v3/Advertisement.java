/*
 * Models an advertisement that Jackson reads from JSON and Android passes between components as a
 * Parcelable. Jackson fills it through the annotated setters, mapping keys such as img and user.
 * writeToParcel and the Parcel constructor must keep the same field order, since the constructor
 * reads back exactly what writeToParcel wrote, one value after another.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

public class Advertisement implements Parcelable {
    private String id;
    private int distance;
    private String direction;
    private ImageVideoUrl imageUrl;
    private String link;
    private Location location;
    private String text;
    private Author author;

    public Advertisement() {
    }

    protected Advertisement(Parcel source) {
        id = source.readString();
        distance = source.readInt();
        direction = source.readString();
        imageUrl = source.readParcelable(ImageVideoUrl.class.getClassLoader());
        link = source.readString();
        // A leading byte flags whether a location follows; only latitude and longitude are
        // restored, under an empty provider name.
        if (source.readByte() != 0) {
            location = new Location("");
            location.setLatitude(source.readDouble());
            location.setLongitude(source.readDouble());
        }
        text = source.readString();
        author = source.readParcelable(Author.class.getClassLoader());
    }

    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    public int getDistance() {
        return distance;
    }

    @JsonProperty("distance")
    public void setDistance(int distance) {
        // Negative distances are clamped, so -15 is stored as 0.
        if(distance < 0) {
            distance = 0;
        }

        this.distance = distance;
    }

    public String getDirection() {
        return direction;
    }

    @JsonProperty("direction")
    public void setDirection(String direction) {
        this.direction = direction;
    }

    public ImageVideoUrl getImageUrl() {
        return imageUrl;
    }

    @JsonProperty("img")
    public void setImageUrl(ImageVideoUrl imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLink() {
        return link;
    }

    @JsonProperty("link")
    public void setLink(String link) {
        this.link = link;
    }

    public Location getLocation() {
        return location;
    }

    @JsonProperty("location")
    public void setLocation(double[] coordinates) {
        if(coordinates != null && coordinates.length == 2) {
            if (this.location == null) {
                this.location = new Location("");
            }

            this.location.setLatitude(coordinates[1]);
            this.location.setLongitude(coordinates[0]);
        }
    }

    /**
     * Only the annotated overload above carries the location JSON key; this one takes a ready
     * Location.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    public String getText() {
        return text;
    }

    @JsonProperty("text")
    public void setText(String text) {
        this.text = text;
    }

    public Author getAuthor() {
        return author;
    }

    @JsonProperty("user")
    public void setAuthor(Author author) {
        this.author = author;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(distance);
        dest.writeString(direction);
        dest.writeParcelable(imageUrl, flags);
        dest.writeString(link);
        // Writes the presence byte first so the reader knows whether two doubles follow; other
        // Location details such as altitude or time are not written.
        dest.writeByte((byte) (location != null ? 1 : 0));
        if (location != null) {
            dest.writeDouble(location.getLatitude());
            dest.writeDouble(location.getLongitude());
        }
        dest.writeString(text);
        dest.writeParcelable(author, flags);
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<Advertisement> CREATOR = new Creator<Advertisement>() {
        @Override
        public final Advertisement createFromParcel(Parcel source) {
            return new Advertisement(source);
        }

        @Override
        public final Advertisement[] newArray(int size) {
            return new Advertisement[size];
        }
    };
}
