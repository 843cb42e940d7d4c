/*
 * Holds one place subcategory read by Jackson from the server's JSON: id, name, an icon URL
 * template and a hex color. Helpers fill the icon template for a screen density and turn the color
 * into an Android color int. As a Model it reports view type 0, and
 * DialogUtils.showPlaceCategoryDialog registers PlaceCategoryViewRenderer under that type to draw
 * each row.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.graphics.Color;

import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * A subcategory of a place category (an element of its "childs"), for example a kind of shop.
 * Its id is the place type sent to the nearby places search.
 */
public class PlaceSubcategory implements Model {

    /**
     * Every field starts as an empty string, so a reply that lacks a key still leaves a non-null
     * value.
     */
    private String mId = "";
    private String mName = "";
    private String mIconUrl = "";
    private String mColor = "";

    public String getId() {
        return mId;
    }

    @JsonProperty("id")
    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    @JsonProperty("name")
    public void setName(String name) {
        mName = name;
    }

    @JsonProperty("icon")
    public String getIconUrl() {
        return mIconUrl;
    }

    @JsonProperty("icon")
    public void setIconUrl(String url) {
        mIconUrl = url;
    }

    /**
     * Fills the icon URL's placeholders as PlaceCategory does: {os} with "android" and {dir} with
     * the screen density.
     */
    public String getIconUrl(String density) {
        return mIconUrl.replace(PlaceCategory.ICON_URL_OS_HOLDER, "android")
                .replace(PlaceCategory.ICON_URL_DENSITY_HOLDER, density);
    }

    /**
     * Six hex digits with no '#', as the server sends it.
     */
    @JsonProperty("color")
    public String getColor() {
        return mColor;
    }

    @JsonProperty("color")
    public void setColor(String color) {
        // Unlike the other setters, a null color is stored as an empty string, which keeps
        // getColorInt's length check from failing.
        mColor = color == null ? "" : color;
    }

    /**
     * "ff0000" gives 0xFFFF0000; anything that is not six characters gives 0.
     */
    @JsonIgnore
    public int getColorInt() {
        // Only the length is checked, so six characters that are not hex digits make
        // Color.parseColor throw IllegalArgumentException.
        return mColor.length() == 6 ? Color.parseColor("#" + mColor) : 0;
    }

    @JsonIgnore
    @Override
    public int getType() {
        // Every subcategory reports the same type, so one renderer draws all rows of the category
        // dialog.
        return 0;
    }
}
