/*
 * Holds the data for a new photowrite: location data with an allowed accuracy, original and
 * processed photo and video URLs, a photo rotation and an album id. Being Parcelable, it flattens
 * itself to an Android Parcel. The protected constructor and writeToParcel must handle the eight
 * fields in one shared order.
 */
package com.evneza.app.agakat2.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.evneza.app.agakat2.utils.PhotowriteLocationData;

public class NewLocalPhotowrite implements Parcelable {

    private PhotowriteLocationData locationData;
    private int allowedAccuracy;
    private String originalPhotoUrl;
    private String photoUrl;
    private int photoRotation;
    private String originalVideoUrl;
    private String videoUrl;
    private String albumId;

    public NewLocalPhotowrite() {
    }

    public PhotowriteLocationData getLocationData() {
        return locationData;
    }

    public void setLocationData(PhotowriteLocationData locationData) {
        this.locationData = locationData;
    }

    public int getAllowedAccuracy() {
        return allowedAccuracy;
    }

    public void setAllowedAccuracy(int allowedAccuracy) {
        this.allowedAccuracy = allowedAccuracy;
    }

    public String getOriginalPhotoUrl() {
        return originalPhotoUrl;
    }

    public void setOriginalPhotoUrl(String originalPhotoUrl) {
        this.originalPhotoUrl = originalPhotoUrl;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public int getPhotoRotation() {
        return photoRotation;
    }

    public void setPhotoRotation(int photoRotation) {
        this.photoRotation = photoRotation;
    }

    public String getOriginalVideoUrl() {
        return originalVideoUrl;
    }

    public void setOriginalVideoUrl(String originalVideoUrl) {
        this.originalVideoUrl = originalVideoUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    /**
     * An item counts as video whenever the original video URL is set, whatever photoUrl or
     * videoUrl hold.
     */
    public boolean isVideo() {
        return originalVideoUrl != null;
    }

    /**
     * Processed means the processed photo URL is set. A video item is still judged by photoUrl,
     * not videoUrl.
     */
    public boolean isProcessed() {
        return photoUrl != null;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other shifts every later read and gives wrong
     * values. A null string written comes back as null.
     */
    protected NewLocalPhotowrite(Parcel in) {
        this.locationData = in.readParcelable(PhotowriteLocationData.class.getClassLoader());
        this.allowedAccuracy = in.readInt();
        this.originalPhotoUrl = in.readString();
        this.photoUrl = in.readString();
        this.photoRotation = in.readInt();
        this.originalVideoUrl = in.readString();
        this.videoUrl = in.readString();
        this.albumId = in.readString();
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(this.locationData, flags);
        dest.writeInt(this.allowedAccuracy);
        dest.writeString(this.originalPhotoUrl);
        dest.writeString(this.photoUrl);
        dest.writeInt(this.photoRotation);
        dest.writeString(this.originalVideoUrl);
        dest.writeString(this.videoUrl);
        dest.writeString(this.albumId);
    }

    /**
     * The Parcel machinery uses this to rebuild single instances and arrays. It must stay public
     * static final and be named CREATOR, or unparceling cannot find it.
     */
    public static final Creator<NewLocalPhotowrite> CREATOR = new Creator<NewLocalPhotowrite>() {
        @Override
        public NewLocalPhotowrite createFromParcel(Parcel source) {
            return new NewLocalPhotowrite(source);
        }

        @Override
        public NewLocalPhotowrite[] newArray(int size) {
            return new NewLocalPhotowrite[size];
        }
    };
}
