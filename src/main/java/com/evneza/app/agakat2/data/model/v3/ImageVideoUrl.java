/*
 * Holds up to three URL variants of one image or video, indexed by the MINI, MEDIUM and LARGE
 * constants. An instance can pass through an Android Parcel or through Java serialization, and
 * lookups fall back to the large variant whenever a smaller one is missing.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class ImageVideoUrl implements Parcelable, Serializable {
    public static final Creator<ImageVideoUrl> CREATOR = new Creator<ImageVideoUrl>() {
        @Override
        public ImageVideoUrl createFromParcel(Parcel in) {
            return new ImageVideoUrl(in);
        }

        @Override
        public ImageVideoUrl[] newArray(int size) {
            return new ImageVideoUrl[size];
        }
    };
    public static final int MINI = 0;
    public static final int MEDIUM = 1;
    public static final int LARGE = 2;
    /**
     * Slot index equals the size constant; writeToParcel and the Parcel constructor move the whole
     * array, so a round trip keeps all three slots.
     */
    private String[] mUrls = new String[3];

    public ImageVideoUrl() {
        for (int i = 0, size = mUrls.length; i < size; i++) mUrls[i] = "";
    }

    protected ImageVideoUrl(Parcel in) {
        mUrls = in.createStringArray();
    }

    public ImageVideoUrl(String url) {
        this();
        mUrls[ImageVideoUrl.LARGE] = url;
    }

    /**
     * size must be 0, 1 or 2, or the array access throws; e.g. after new ImageVideoUrl("u"),
     * get(MINI) finds "" and returns "u".
     */
    public String get(int size) {
        String url = mUrls[size];
        if (url == null || url.isEmpty()) url = mUrls[ImageVideoUrl.LARGE];
        return url;
    }

    public void setMini(String url) {
        mUrls[ImageVideoUrl.MINI] = url;
    }

    public void setMedium(String url) {
        mUrls[ImageVideoUrl.MEDIUM] = url;
    }

    public void setLarge(String url) {
        mUrls[ImageVideoUrl.LARGE] = url;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(mUrls);
    }
}
