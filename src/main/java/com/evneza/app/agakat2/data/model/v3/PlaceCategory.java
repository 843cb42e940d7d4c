/*
 * Describes a place category that is bound from JSON and also stored as a Room row, with
 * PlaceSubcategoryConverter turning the subcategory list into a column. The icon URL template is
 * filled in two stages: the OS placeholder when the URL is set, and the density placeholder on
 * each read. The color arrives as a hex string and is kept as a parsed int.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.PrimaryKey;
import android.arch.persistence.room.TypeConverters;
import android.graphics.Color;

import com.evneza.app.agakat2.utils.roomDB.typeConverters.PlaceSubcategoryConverter;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

@Entity(tableName = "PlaceCategoriesDatabase")
@TypeConverters(PlaceSubcategoryConverter.class)
public class PlaceCategory {

    static final String ICON_URL_DENSITY_HOLDER = "{dir}";
    static final String ICON_URL_OS_HOLDER = "{os}";

    @PrimaryKey
    @ColumnInfo(name = "place_category_id")
    private String id;
    @ColumnInfo(name = "place_category_name")
    private String name;
    @ColumnInfo(name = "place_category_icon")
    private String iconUrl;
    @ColumnInfo(name = "place_subcategory_color")
    private int color;
    @ColumnInfo(name = "place_category_subcategories")
    private List<PlaceSubcategory> subcategories = new ArrayList<>();

    public String getId() {
        return id;
    }

    @JsonProperty("id")
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    @JsonProperty("name")
    public void setName(String name) {
        this.name = name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Fills the density slot on each call and leaves the stored URL unchanged: a stored
     * icons/android/{dir}/a.png with density xhdpi gives icons/android/xhdpi/a.png.
     */
    public String getIconUrl(String density) {
        return iconUrl.replace(ICON_URL_DENSITY_HOLDER, density);
    }

    /**
     * Replaces every {os} with android before storing, so icons/{os}/{dir}/a.png is kept as
     * icons/android/{dir}/a.png.
     */
    @JsonProperty("icon")
    public void setIconUrl(String url) {
        this.iconUrl = url.replace(ICON_URL_OS_HOLDER, "android");
    }

    public List<PlaceSubcategory> getSubcategories() {
        return subcategories;
    }

    @JsonProperty("childs")
    public void setSubcategories(List<PlaceSubcategory> subcategories) {
        this.subcategories = subcategories;
    }

    public int getColor() {
        return color;
    }

    /**
     * Only a six-character string is parsed, with # prepended, so FF8800 becomes the opaque ARGB
     * int 0xFFFF8800. Null or any other length yields 0, and six characters that are not hex make
     * Color.parseColor throw IllegalArgumentException.
     */
    @JsonProperty("color")
    public void setColor(String hexColor) {
        if (hexColor != null && hexColor.length() == 6) {
            this.color = Color.parseColor("#" + hexColor);
        } else {
            this.color = 0;
        }
    }

    public void setColor(int color) {
        this.color = color;
    }
}
