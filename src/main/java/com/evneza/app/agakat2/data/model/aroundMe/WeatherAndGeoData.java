/*
 * Carries the weather, geocode, altitude, time and location shown for a publication or a place.
 * Long.MIN_VALUE in altitude marks a missing altitude, and the has methods test each field against
 * its empty marker.
 */
package com.evneza.app.agakat2.data.model.aroundMe;

import android.location.Location;

import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Weather;
import com.evneza.app.agakat2.utils.UserProfileManager;

public class WeatherAndGeoData extends AroundMeListItem {
    private long altitude = Long.MIN_VALUE;
    private String geoCode;
    private Weather weather;
    private long time;
    private Location location;
    private boolean ownPhotowrite;

    public WeatherAndGeoData(Photowrite publication) {
        // list item type
        super(3);

        time = publication.getTimeStamp();
        ownPhotowrite = UserProfileManager.isCurrentUser(publication.getAuthor());
        // Geo data is copied only for the current user's own publications or accurate ones; the
        // location itself needs accuracy, so an own but inaccurate publication yields weather and
        // altitude without a location.
        if (ownPhotowrite || publication.isAccurate()) {
            location = publication.isAccurate() ? publication.getLocation() : null;
            altitude = publication.getAltitude();
            weather = publication.getWeather();
            geoCode = publication.getGeoCode();
        }

        // Always loaded, even when only the time was copied.
        setLoaded(true);
    }

    public WeatherAndGeoData(Weather weather, String geoCode, long altitude) {
        // list item type
        super(3);

        this.weather = weather;
        // Empty geocodes are stored as null so hasGeoCode treats them as missing.
        this.geoCode = geoCode == null || geoCode.isEmpty() ? null : geoCode;
        this.altitude = altitude;

        setLoaded(this.weather != null || geoCode != null || this.altitude != Long.MIN_VALUE);
    }

    public WeatherAndGeoData() {
        // All fields are empty, so the item is unloaded.
        this(null, null, Long.MIN_VALUE);
    }

    public boolean hasGeoCode() {
        return geoCode != null;
    }

    public String getGeoCode() {
        return geoCode;
    }

    public boolean hasAltitude() {
        return altitude != Long.MIN_VALUE;
    }

    public long getAltitude() {
        return altitude;
    }

    public Weather getWeather() {
        return weather;
    }

    public boolean hasWeather() {
        return weather != null;
    }

    /**
     * A time of zero or below counts as missing.
     */
    public boolean hasTime() {
        return time > 0;
    }

    public long getTime() {
        return time;
    }

    public boolean hasLocation() {
        return location != null;
    }

    public Location getLocation() {
        return location;
    }

    public boolean isOwnPhotowrite() {
        return ownPhotowrite;
    }
}
