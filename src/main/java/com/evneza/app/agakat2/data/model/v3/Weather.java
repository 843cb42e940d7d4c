/*
 * Holds one weather reading bound from JSON. Each annotated setter takes a whole nested object
 * (coord, weather, main, wind, clouds, rain, snow, sys) as a map and copies the keys it needs into
 * flat fields. Timestamps arrive in seconds and become Date values through multiplication by 1000.
 * The object also travels as a Parcelable, which only works if writeToParcel and the Parcel
 * constructor keep their fields in exactly the same order. Dates cross the parcel as whole
 * seconds.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class Weather implements Parcelable, Serializable {

    /**
     * Named two-digit condition codes, kept as strings.
     */
    public static final String CONDITION_CLEAR_SKY = "01";
    public static final String CONDITION_FEW_CLOUDS = "02";
    public static final String CONDITION_SCATTERED_CLOUDS = "03";
    public static final String CONDITION_BROKEN_CLOUDS = "04";
    public static final String CONDITION_SHOWER_RAIN = "09";
    public static final String CONDITION_RAIN = "10";
    public static final String CONDITION_THUNDERSTORM = "11";
    public static final String CONDITION_SNOW = "13";
    public static final String CONDITION_MIST = "50";


    /**
     * Transient, so Java serialization skips it and a deserialized copy has a null location; the
     * parcel path still carries it.
     */
    private transient Location location;
    private String conditionIconId;

    private float temperature;
    private float minTemperature;
    private float maxTemperature;

    private float humidity;

    private float pressure;
    private float pressureSeaLevel;
    private float pressureGroundLevel;

    private float windSpeed;
    private float windDirection;

    private float cloudiness;

    private float rainVolume;

    private float snowVolume;

    private java.util.Date time;

    private String countryCode;
    private java.util.Date sunriseTime;
    private java.util.Date sunsetTime;

    public Weather() {
    }


    public Location getLocation() {
        return location;
    }

    @JsonProperty("coord")
    public void setLocation(Map<String, Float> data) {
        // Builds a Location with an empty provider name from the lat and lon entries; for example
        // {lat: 51.5, lon: -0.12} gives latitude 51.5 and longitude -0.12.
        location = new Location("");
        location.setLatitude(data.get("lat"));
        location.setLongitude(data.get("lon"));
    }


    public String getConditionIconId() {
        return conditionIconId;
    }

    @JsonProperty("weather")
    public void setCondition(List<Map<String, String>> conditions) {
        // Keeps only the icon of the first condition entry; an empty list leaves the id unchanged,
        // which is null if it was never set.
        if (!conditions.isEmpty()) conditionIconId = conditions.get(0).get("icon");
    }


    public float getTemperature() {
        return temperature;
    }

    public float getMinTemperature() {
        return minTemperature;
    }

    public float getMaxTemperature() {
        return maxTemperature;
    }

    public float getHumidity() {
        return humidity;
    }

    public float getPressure() {
        return pressure;
    }

    public float getPressureSeaLevel() {
        return pressureSeaLevel;
    }

    public float getPressureGroundLevel() {
        return pressureGroundLevel;
    }

    @JsonProperty("main")
    public void setMainData(Map<String, Float> data) {
        // temp, humidity and pressure are read without a key check. min, max, sea-level and
        // ground-level values are copied only when their keys exist; otherwise they keep their
        // prior value, which is 0 on a new object.
        temperature = data.get("temp");
        if (data.containsKey("temp_min")) minTemperature = data.get("temp_min");
        if (data.containsKey("temp_max")) maxTemperature = data.get("temp_max");

        humidity = data.get("humidity");

        pressure = data.get("pressure");
        if (data.containsKey("sea_level")) pressureSeaLevel = data.get("sea_level");
        if (data.containsKey("grnd_level")) pressureGroundLevel = data.get("grnd_level");
    }


    public float getWindSpeed() {
        return windSpeed;
    }

    public float getWindDirection() {
        return windDirection;
    }

    @JsonProperty("wind")
    public void setWindData(Map<String, Float> data) {
        // A missing speed or deg key yields 0 instead of a value left over from an earlier call.
        windSpeed = data.containsKey("speed") ? data.get("speed") : 0;
        windDirection = data.containsKey("deg") ? data.get("deg") : 0;
    }


    public float getCloudiness() {
        return cloudiness;
    }

    @JsonProperty("clouds")
    public void setCloudsData(Map<String, Float> data) {
        cloudiness = data.get("all");
    }


    public float getRainVolume() {
        return rainVolume;
    }

    @JsonProperty("rain")
    public void setRainData(Map<String, Float> data) {
        // Only the "3h" entry is read, and a rain object without it sets the volume to 0. If the
        // response has no rain object, this setter is not called and the field keeps its default.
        rainVolume = data.containsKey("3h") ? data.get("3h") : 0;
    }


    public float getSnowVolume() {
        return snowVolume;
    }

    @JsonProperty("snow")
    public void setSnowData(Map<String, Float> data) {
        // Same rule as rain: the "3h" entry, or 0 when it is absent.
        snowVolume = data.containsKey("3h") ? data.get("3h") : 0;
    }


    public java.util.Date getTime() {
        return time;
    }

    @JsonProperty("dt")
    public void setTime(long timestamp) {
        // dt is given in seconds; for example 1000 becomes a Date 1,000,000 ms after the epoch.
        time = new java.util.Date(timestamp * 1000);
    }


    public String getCountryCode() {
        return countryCode;
    }

    public java.util.Date getSunriseTime() {
        return sunriseTime;
    }

    public java.util.Date getSunsetTime() {
        return sunsetTime;
    }

    @JsonProperty("sys")
    public void setSystemData(Map<String, String> data) {
        countryCode = data.get("country");
        // sunrise and sunset come in as strings in the map, are parsed as seconds, and are then
        // scaled to milliseconds like dt.
        sunriseTime = new java.util.Date(Long.parseLong(data.get("sunrise")) * 1000);
        sunsetTime = new java.util.Date(Long.parseLong(data.get("sunset")) * 1000);
    }


    // parcelable implementation

    public static final Parcelable.Creator<Weather> CREATOR = new Parcelable.Creator<Weather>() {

        @Override
        public final Weather createFromParcel(Parcel source) {
            // Rebuilds the object through the package-private Parcel constructor below.
            return new Weather(source);
        }

        @Override
        public final Weather[] newArray(int size) {
            return new Weather[size];
        }

    };

    /**
     * Reads fields in the exact order writeToParcel writes them; reordering one method without the
     * other shifts every later value. Dates come back from whole seconds, so a time of 1500 ms is
     * written as 1 and read back as 1000 ms.
     */
    Weather(Parcel source) {
        location = source.readParcelable(Location.class.getClassLoader());
        conditionIconId = source.readString();
        temperature = source.readFloat();
        minTemperature = source.readFloat();
        maxTemperature = source.readFloat();
        humidity = source.readFloat();
        pressure = source.readFloat();
        pressureSeaLevel = source.readFloat();
        pressureGroundLevel = source.readFloat();
        windSpeed = source.readFloat();
        windDirection = source.readFloat();
        cloudiness = source.readFloat();
        rainVolume = source.readFloat();
        snowVolume = source.readFloat();
        time = new java.util.Date(source.readLong() * 1000);
        countryCode = source.readString();
        sunriseTime = new java.util.Date(source.readLong() * 1000);
        sunsetTime = new java.util.Date(source.readLong() * 1000);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The location goes in its own Parcelable form, and a null location is written as null and
        // read back as null.
        dest.writeParcelable(location, flags);
        dest.writeString(conditionIconId);
        dest.writeFloat(temperature);
        dest.writeFloat(minTemperature);
        dest.writeFloat(maxTemperature);
        dest.writeFloat(humidity);
        dest.writeFloat(pressure);
        dest.writeFloat(pressureSeaLevel);
        dest.writeFloat(pressureGroundLevel);
        dest.writeFloat(windSpeed);
        dest.writeFloat(windDirection);
        dest.writeFloat(cloudiness);
        dest.writeFloat(rainVolume);
        dest.writeFloat(snowVolume);
        // Dates are written as whole seconds by integer division, matching the constructor's
        // multiplication by 1000.
        dest.writeLong(time.getTime() / 1000);
        dest.writeString(countryCode);
        dest.writeLong(sunriseTime.getTime() / 1000);
        dest.writeLong(sunsetTime.getTime() / 1000);
    }

}
