/*
 * Holds one phototrek as the server sends it, filled through Jackson setters, and carries it
 * between Android components as a Parcelable or a Serializable. Some JSON names differ from the
 * accessor names: "name" fills the title and "cover" fills the cover photo. The posted check,
 * search filtering, equals and hashCode all rest on the id and text fields. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them. The nested GpsTrack holds only
 * an active flag and is parceled as its own object.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.evneza.app.agakat2.data.FilterableFeed;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class Phototrek implements Parcelable, FilterableFeed.Filterable, Serializable {

    /**
     * Stays empty until the server supplies an id. isPosted, equals and hashCode all key on it,
     * and hashCode needs it non-null.
     */
    protected String mId = "";
    protected long mTimeStamp;
    protected long mTimeUpdate;
    /**
     * A fresh instance starts with an empty Author, so getAuthor is non-null until setAuthor or
     * the Parcel constructor replaces it.
     */
    protected Author mAuthor = new Author();
    protected String mTitle = "";
    protected String mDescription = "";
    protected boolean mILiked;
    protected int mLikes;
    protected boolean mIsPublished;
    protected boolean mICommented;
    protected boolean mInFavorites;
    protected int mComments;
    protected int mFavorites;
    private String mShareImageUrl;
    /**
     * Filled from the JSON "cover" key through setImage. It is read only through getImage and
     * getAColor, which return null and 0 when it is absent.
     */
    private Photowrite mCover;
    /**
     * Taken as given from the JSON "count" key and not derived from mLastPhotos.size().
     */
    private int mCount;
    /**
     * Starts empty so callers can iterate before any JSON arrives. setLastPhotos replaces the
     * reference rather than merging into it.
     */
    private ArrayList<Photowrite> mLastPhotos = new ArrayList<>();
    private boolean mOpen;
    private boolean mSubscribedToComments;
    private boolean mCanAdd;
    private boolean mCanEdit;
    private boolean mCanDelete;
    private int mCountAllowed;
    private int mCountCoauthors;
    private ArrayList<Author> mAllowed = new ArrayList<>();
    private GpsTrack mGpsTrack;
    private String mMapPreview;

    public Phototrek() {
    }

    @JsonProperty("id")
    public void setId(String id) {
        mId = id;
    }

    public String getId() {
        return mId;
    }

    @JsonProperty("time")
    public void setTimeStamp(long timeStamp) {
        mTimeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return mTimeStamp;
    }

    @JsonProperty("time_update")
    public void setTimeUpdate(long timeUpdate) {
        mTimeUpdate = timeUpdate;
    }

    public long getTimeUpdate() {
        return mTimeUpdate;
    }

    public Author getAuthor() {
        return mAuthor;
    }

    public void setAuthor(Author author) {
        mAuthor = author;
    }

    @JsonProperty("i_liked")
    public void setILiked(boolean liked) {
        mILiked = liked;
    }

    public boolean isILiked() {
        return mILiked;
    }

    @JsonProperty("likes")
    public void setLikes(int likes) {
        mLikes = likes;
    }

    public int getLikes() {
        return mLikes;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * Falls back to the description when the title is null or empty. A trek with title "" and
     * description "Lake walk" therefore shows "Lake walk". It still returns empty or null when
     * both fields are.
     */
    public String getCompatTitle() {
        String title = getTitle();
        if(title == null || title.isEmpty()) {
            title = getDescription();
        }
        return title;
    }

    /**
     * Mirror of getCompatTitle: the title stands in when the description is null or empty.
     */
    public String getCompatDescription() {
        String description = getDescription();
        if(description == null || description.isEmpty()) {
            description = getTitle();
        }
        return description;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    @JsonProperty("i_comments")
    public void setICommented(boolean commented) {
        mICommented = commented;
    }

    public boolean isICommented() {
        return mICommented;
    }

    @JsonProperty("in_favorites")
    public void setInFavorites(boolean inFavorites) {
        mInFavorites = inFavorites;
    }

    public boolean isInFavorites() {
        return mInFavorites;
    }

    @JsonProperty("comments")
    public void setComments(int comments) {
        mComments = comments;
    }

    public int getComments() {
        return mComments;
    }

    @JsonProperty("favorites")
    public void setFavorites(int favorites) {
        mFavorites = favorites;
    }

    public int getFavorites() {
        return mFavorites;
    }

    @JsonProperty("is_publish")
    public void setIsPublished(boolean isPublished) {
        mIsPublished = isPublished;
    }

    public boolean isPublished() {
        return mIsPublished;
    }

    @JsonProperty("share_image")
    public void setShareImageUrl(String url) {
        mShareImageUrl = url;
    }

    public String getShareImageUrl() {
        return mShareImageUrl;
    }

    /**
     * False for a new instance because mId starts as "". It turns true once setId receives a
     * non-empty id.
     */
    public boolean isPosted() {
        return mId != null && !"".equals(mId);
    }

    @JsonProperty("name")
    public void setTitle(String title) {
        mTitle = title;
    }

    public int getCount() {
        return mCount;
    }

    @JsonProperty("count")
    public void setCount(int count) {
        mCount = count;
    }

    public ArrayList<Photowrite> getLastPhotos() {
        return mLastPhotos;
    }

    @JsonProperty("last_photos")
    public void setLastPhotos(ArrayList<Photowrite> lastPhotos) {
        mLastPhotos = lastPhotos;
    }

    @JsonProperty("open")
    public void setOpen(boolean open) {
        mOpen = open;
    }

    public boolean isOpen() {
        return mOpen;
    }

    @JsonProperty("subscribed_to_comments")
    public void setSubscribedToComments(boolean subscribedToComments) {
        mSubscribedToComments = subscribedToComments;
    }

    public boolean isSubscribedToComments() {
        return mSubscribedToComments;
    }

    @JsonProperty("can_add")
    public void setCanAdd(boolean canAdd) {
        mCanAdd = canAdd;
    }

    public boolean canAdd() {
        return mCanAdd;
    }

    @JsonProperty("can_edit")
    public void setCanEdit(boolean canEdit) {
        mCanEdit = canEdit;
    }

    public boolean canEdit() {
        return mCanEdit;
    }

    @JsonProperty("can_delete")
    public void setCanDelete(boolean canDelete) {
        mCanDelete = canDelete;
    }

    public boolean canDelete() {
        return mCanDelete;
    }

    @JsonProperty("allowed")
    public void setAllowed(ArrayList<Author> allowed) {
        mAllowed = allowed;
    }

    public ArrayList<Author> getAllowed() {
        return mAllowed;
    }

    @JsonProperty("map_preview")
    public void setMapPreview(String mapPreview) {
        mMapPreview = mapPreview;
    }

    public String getMapPreview() {
        return mMapPreview;
    }

    /**
     * Matches case-insensitively when the query is a substring of the description or the title.
     * For example, the query "ALPS" matches the title "Trip to the Alps". An empty query matches
     * every trek because contains("") is true. Both text fields must be non-null here.
     */
    @Override
    public boolean itemConformsToFilterCondition(CharSequence sequence) {
        return mDescription.toLowerCase().contains(sequence.toString().toLowerCase()) ||
                mTitle.toLowerCase().contains(sequence.toString().toLowerCase());
    }

    /**
     * The JSON "cover" key binds to this setter, so the cover photo is stored in mCover despite
     * the method name.
     */
    @JsonProperty("cover")
    public void setImage(Photowrite image) {
        mCover = image;
    }

    /**
     * Delegates to the cover photo's own image, or returns null when no cover was set.
     */
    public ImageVideoUrl getImage() {
        return mCover == null ? null : mCover.getImage();
    }

    /**
     * Returns 0 when there is no cover; otherwise it returns the cover photo's value.
     */
    public int getAColor() {
        return mCover == null ? 0 : mCover.getAColor();
    }

    public int getCountAllowed() {
        return mCountAllowed;
    }

    @JsonProperty("count_allowed")
    public void setCountAllowed(int countAllowed) {
        mCountAllowed = countAllowed;
    }

    public int getCountCoauthors() {
        return mCountCoauthors;
    }

    @JsonProperty("count_coauthors")
    public void setCountCoauthors(int countCoauthors) {
        mCountCoauthors = countCoauthors;
    }

    @JsonProperty("gps_track")
    public void setGpsTrack(GpsTrack gpsTrack) {
        mGpsTrack = gpsTrack;
    }

    public GpsTrack getGpsTrack() {
        return mGpsTrack;
    }

    /**
     * Checks only that a gps_track object was present. Whether it is active is answered separately
     * by GpsTrack.isActive.
     */
    public boolean hasGpsTrack() {
        return mGpsTrack != null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order is a contract with the Parcel constructor below. Every write has a matching read
     * at the same position, including the second mTimeUpdate slot after mShareImageUrl. Adding,
     * removing or reordering a field needs the same change in both places.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mId);
        dest.writeLong(this.mTimeStamp);
        dest.writeLong(this.mTimeUpdate);
        dest.writeParcelable(this.mAuthor, flags);
        dest.writeInt(this.mILiked ? 1 : 0);
        dest.writeInt(this.mLikes);
        dest.writeString(this.mTitle);
        dest.writeString(this.mDescription);
        dest.writeInt(this.mIsPublished ? 1 : 0);
        dest.writeInt(this.mICommented ? 1 : 0);
        dest.writeInt(this.mInFavorites ? 1 : 0);
        dest.writeInt(this.mComments);
        dest.writeInt(this.mFavorites);
        dest.writeString(this.mShareImageUrl);
        dest.writeLong(this.mTimeUpdate);
        dest.writeParcelable(this.mCover, flags);
        dest.writeInt(this.mCount);
        dest.writeInt(this.mOpen ? 1 : 0);
        dest.writeInt(this.mSubscribedToComments ? 1 : 0);
        dest.writeInt(this.mCanAdd ? 1 : 0);
        dest.writeInt(this.mCanEdit ? 1 : 0);
        dest.writeInt(this.mCanDelete ? 1 : 0);
        dest.writeInt(this.mCountAllowed);
        dest.writeInt(this.mCountCoauthors);
        // writeParcelable records the class name before the object, so a null author, cover or GPS
        // track comes back as null on read.
        dest.writeParcelable(this.mGpsTrack, flags);
        // The lists go last. writeTypedList writes a length and then each element, and
        // createTypedArrayList reads them back in the same order.
        dest.writeTypedList(mLastPhotos);
        dest.writeTypedList(mAllowed);
        dest.writeString(mMapPreview);
    }

    /**
     * Overwrites every field initializer. The lists come back as new ArrayList instances, and the
     * nested parcelables come back null if they were written as null.
     */
    protected Phototrek(Parcel in) {
        this.mId = in.readString();
        this.mTimeStamp = in.readLong();
        this.mTimeUpdate = in.readLong();
        this.mAuthor = in.readParcelable(Author.class.getClassLoader());
        this.mILiked = in.readInt() != 0;
        this.mLikes = in.readInt();
        this.mTitle = in.readString();
        this.mDescription = in.readString();
        this.mIsPublished = in.readInt() != 0;
        this.mICommented = in.readInt() != 0;
        this.mInFavorites = in.readInt() != 0;
        this.mComments = in.readInt();
        this.mFavorites = in.readInt();
        this.mShareImageUrl = in.readString();
        this.mTimeUpdate = in.readLong();
        this.mCover = in.readParcelable(Photowrite.class.getClassLoader());
        this.mCount = in.readInt();
        this.mOpen = in.readInt() != 0;
        this.mSubscribedToComments = in.readInt() != 0;
        this.mCanAdd = in.readInt() != 0;
        this.mCanEdit = in.readInt() != 0;
        this.mCanDelete = in.readInt() != 0;
        this.mCountAllowed = in.readInt();
        this.mCountCoauthors = in.readInt();
        this.mGpsTrack = in.readParcelable(GpsTrack.class.getClassLoader());
        mLastPhotos = in.createTypedArrayList(Photowrite.CREATOR);
        mAllowed = in.createTypedArrayList(Author.CREATOR);
        mMapPreview = in.readString();
    }

    /**
     * Android looks up this field by the name CREATOR when it rebuilds a Phototrek from a Parcel,
     * so it must stay public static final.
     */
    public static final Parcelable.Creator<Phototrek> CREATOR = new Parcelable.Creator<Phototrek>() {
        @Override
        public Phototrek createFromParcel(Parcel source) {
            return new Phototrek(source);
        }

        @Override
        public Phototrek[] newArray(int size) {
            return new Phototrek[size];
        }
    };

    /**
     * Holds only the "active" flag of the gps_track JSON object, false by default, and parcels it
     * as a single int.
     */
    public static class GpsTrack implements Parcelable, Serializable {
        private boolean mActive = false;

        public GpsTrack(){}

        @JsonProperty("active")
        public void setActive(boolean active) {
            mActive = active;
        }

        public boolean isActive() {
            return mActive;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mActive ? 1 : 0);
        }

        protected GpsTrack(Parcel in) {
            this.mActive = in.readInt() != 0;
        }

        public static final Parcelable.Creator<GpsTrack> CREATOR = new Parcelable.Creator<GpsTrack>() {
            @Override
            public GpsTrack createFromParcel(Parcel source) {
                return new GpsTrack(source);
            }

            @Override
            public GpsTrack[] newArray(int size) {
                return new GpsTrack[size];
            }
        };
    }

    /**
     * Two treks are equal only when this one has a non-empty id that equals the other's id, so an
     * unposted trek equals nothing but itself. The canEqual call on the other object lets a
     * subclass that overrides canEqual refuse equality with plain Phototrek instances.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof Phototrek)) {
            return false;
        }
        Phototrek other = (Phototrek) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (mId == null || mId.isEmpty()) {
            return false;
        }
        return mId.equals(other.getId());
    }

    public boolean canEqual(Object other) {
        return other instanceof Phototrek;
    }

    /**
     * Agrees with equals because both use only mId.
     */
    @Override
    public int hashCode() {
        return mId.hashCode();
    }
}
