/*
 * Carries a spot's article description and URL, which Jackson fills from "description" and "url".
 * It can pass between Android components either as a Parcelable or as Serializable.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * An encyclopedia article about a spot: a short description and the article's address.
 */
public class Wiki implements Parcelable, Serializable {

    private String mDescription = "";
    private String mArticleUrl;

    public Wiki() {
    }

    /**
     * The fields are read in the order writeToParcel writes them, description first and then URL;
     * changing one order without the other swaps the two fields.
     */
    protected Wiki(Parcel in) {
        mDescription = in.readString();
        mArticleUrl = in.readString();
    }

    public String getDescription() {
        return mDescription;
    }

    @JsonProperty("description")
    public void setDescription(String description) {
        mDescription = description;
    }

    @JsonProperty("url")
    public String getArticleUrl() {
        return mArticleUrl;
    }

    @JsonProperty("url")
    public void setArticleUrl(String articleUrl) {
        mArticleUrl = articleUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mDescription);
        dest.writeString(mArticleUrl);
    }

    /**
     * Android's Parcelable contract needs this public static CREATOR to rebuild a Wiki from a
     * parcel and to create typed arrays.
     */
    public static final Creator<Wiki> CREATOR = new Creator<Wiki>() {
        @Override
        public Wiki createFromParcel(Parcel in) {
            return new Wiki(in);
        }

        @Override
        public Wiki[] newArray(int size) {
            return new Wiki[size];
        }
    };
}
