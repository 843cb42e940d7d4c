/*
 * Models one photo or video post in a feed. Jackson fills it through the `@JsonProperty` setters,
 * or the `Advertisement` constructor builds it from an ad. A `Parcel` carries it between Android
 * components, and it also implements `Serializable`. Many setters normalise their input: null
 * lists become empty lists and empty strings become null. `setLocationData` takes the first
 * recorded location, accuracy and timestamp. Feed code can match it by text through
 * `itemConformsToFilterCondition`. `equals` and `hashCode` treat two instances as the same post
 * when timestamp and author match and coordinates and id do not conflict.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.graphics.Color;
import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.PhotowriteLocationData;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;

public class Photowrite implements Parcelable, FilterableFeed.Filterable, Model, Serializable {

    /**
     * An empty id marks a post not yet on the server (see `isPosted`), and `equals` treats an
     * empty id as matching any id.
     */
    protected String mId = "";
    protected long mTimeStamp;
    protected long mTimeUpdate;
    protected Author mAuthor = new Author();
    protected boolean mILiked;
    protected int mLikes;
    protected String mTitle = "";
    protected String mDescription = "";
    protected boolean mIsPublished;
    protected boolean mICommented;
    protected boolean mInFavorites;
    protected int mComments;
    protected int mFavorites;
    private String mShareImageUrl;
    private ArrayList<String> tags = new ArrayList<>(0);
    private ImageVideoUrl mImage = new ImageVideoUrl();
    /**
     * Null means the post is a photo; `isVideo` and `isPhoto` depend only on whether this is null.
     */
    private ImageVideoUrl mVideo = null;
    /**
     * A coordinate of exactly 0 counts as unknown in `equals`, so it matches any coordinate of the
     * other post.
     */
    float mLatitude;
    float mLongitude;
    /**
     * `isFarAway` compares this against 1000: 999 is near and 1000 is far.
     */
    int mDistance;
    /**
     * `Long.MIN_VALUE` stays until an altitude is set, so it marks the altitude as absent.
     */
    private long altitude = Long.MIN_VALUE;
    String mDirection = "";
    /**
     * The category is held as a string. The JSON integer is converted by `setCategory(int)`, and
     * "2" stays when JSON omits it.
     */
    String mCategory = "2";
    boolean mSubscribedToComments; // подписан ли текущий пользователь на обновления комментариев
    boolean mChanged;   // флаг поменялся (присутствует, если была изменена какая либо сущность)
    boolean mDeleted; // флаг удален (присутствует, если удалена какая либо сущность)
    ArrayList<Phototrek> mPhototreks = new ArrayList<>(); // Фототреки, к которым принадлежит Фотоотчет
    ArrayList<Phototrek> mNewPhototreks = new ArrayList<>(); // список новых Фототреков
    /**
     * Null or non-empty, never empty, because `setCreateTrek` maps "" to null.
     */
    String mCreateTrek = null;
    String mMapPreview;
    private String mDigest;

    private String geoCode;

    /**
     * Holds 0 when the colour was absent or not six characters long.
     */
    int mAColor; // цвет
    private int mViews = 0;
    /**
     * 0 means accurate (see `isAccurate`); negative values are clamped to 0 by `setAccuracy`.
     */
    private float mAccuracy = 0;
    private float mAllowedAccuracy;

    private Weather weather;
    private Wiki wiki;
    /**
     * Set true only by the `Advertisement` constructor, or restored from a `Parcel`.
     */
    private boolean isAdvertisement = false;

    /**
     * The field initialisers supply the defaults for any property that the JSON leaves out.
     */
    public Photowrite() {
    }

    /**
     * The advertisement link is stored as the title. Coordinates are narrowed from double to
     * float. An advertisement without a location leaves them 0.
     */
    public Photowrite(Advertisement advertisement) {
        // Fields not copied keep their initialiser defaults, e.g. timestamp 0 and category "2".
        // `equals` and `hashCode` then rest on timestamp 0 and the ad's author.
        isAdvertisement = true;

        mId           = advertisement.getId();
        mDistance     = advertisement.getDistance();
        mDirection    = advertisement.getDirection();
        mImage        = advertisement.getImageUrl();
        mTitle        = advertisement.getLink();
        if (advertisement.getLocation() != null) {
            mLatitude     = (float) advertisement.getLocation().getLatitude();
            mLongitude    = (float) advertisement.getLocation().getLongitude();
        }
        mDescription  = advertisement.getText();
        mAuthor       = advertisement.getAuthor();
    }

    /**
     * Getters / Setters
     */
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
    public void setILiked(boolean ILiked) {
        mILiked = ILiked;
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
     * Falls back to the description when the title is null or empty: with title "" and description
     * "Lake", this returns "Lake".
     */
    public String getCompatTitle() {
        String title = getTitle();
        return !(title == null || title.isEmpty()) ? title : getDescription();
    }

    /**
     * Mirror of `getCompatTitle`: with description null and title "Sunset", this returns "Sunset".
     */
    public String getCompatDescription() {
        String description = getDescription();
        return !(description == null || description.isEmpty()) ? description : getTitle();
    }

    public void setDescription(String comment) {
        mDescription = comment;
    }

    @JsonProperty("i_comments")
    public void setICommented(boolean ICommented) {
        mICommented = ICommented;
    }

    public boolean isICommented() {
        return mICommented;
    }

    @JsonProperty("in_favorites")
    public void setInFavorites(boolean InFavorites) {
        mInFavorites = InFavorites;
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
    public void setPublished(boolean published) {
        mIsPublished = published;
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

    // Проверяем, является ли объект постленным ранее на сервер
    public boolean isPosted() {
        return mId != null && !"".equals(mId);
    }

    @JsonProperty("title")
    public void setTitle(String title) {
        mTitle = title;
    }

    /**
     * The getter and the setter are both bound to "phototrek", so the list is written and read
     * under the same JSON name.
     */
    @JsonProperty("phototrek")
    public ArrayList<Phototrek> getPhototreks() {
        return mPhototreks;
    }

    @JsonProperty("phototrek")
    public void setPhototreks(ArrayList<Phototrek> ids) {
        // Stores the list as given, without the null-to-empty replacement that `setNewPhototreks`
        // applies.
        mPhototreks = ids;
    }

    /**
     * Skips the add when a trek with an equal id is already present, found by a linear scan. If
     * "5" is listed, a second trek with id "5" is ignored.
     */
    public void addPhototrek(Phototrek phototrek) {
        for (Phototrek trek : mPhototreks)
            if (trek.getId().equals(phototrek.getId()))
                return;
        mPhototreks.add(phototrek);
    }

    public boolean isChanged() {
        return mChanged;
    }

    public void setChanged(boolean changed) {
        mChanged = changed;
    }

    public boolean isDeleted() {
        return mDeleted;
    }

    /**
     * Deleting also marks the post changed, but clearing the flag does not clear `mChanged`. After
     * `setDeleted(true)` then `setDeleted(false)`, `isChanged()` still returns true.
     */
    public void setDeleted(boolean deleted) {
        this.mDeleted = deleted;
        this.mChanged |= deleted;
    }

    public ArrayList<Phototrek> getNewPhototreks() {
        return mNewPhototreks;
    }

    public void setNewPhototreks(ArrayList<Phototrek> mNewPhototreks) {
        // Null becomes an empty list, so `getNewPhototreks` never hands back null after this call.
        this.mNewPhototreks = mNewPhototreks == null ? new ArrayList<Phototrek>(0) : mNewPhototreks;
    }

    public String getCreateTrek() {
        return mCreateTrek;
    }

    public void setCreateTrek(String createTrek) {
        // An empty string is stored as null, so callers only need a null check.
        this.mCreateTrek = (createTrek != null && createTrek.isEmpty()) ?
                               null : createTrek;
    }

    public String getDigest() {
        return mDigest;
    }

    public void setDigest(String mDigest) {
        this.mDigest = mDigest;
    }

    public boolean isFarAway() {
        return mDistance >= 1000;
    }

    @JsonProperty("img")
    public ImageVideoUrl getImage() {
        return mImage;
    }

    @JsonProperty("img")
    public void setImage(ImageVideoUrl image) {
        mImage = image;
    }

    /**
     * Anything without a video counts as a photo, including advertisements.
     */
    public boolean isPhoto() {
        return !isVideo();
    }

    public ImageVideoUrl getVideo() {
        return mVideo;
    }

    @JsonProperty("video")
    public void setVideo(ImageVideoUrl mVideo) {
        this.mVideo = mVideo;
    }

    public boolean isVideo() {
        return mVideo != null;
    }

    public float getLatitude() {
        return mLatitude;
    }

    public void setLatitude(float latitude) {
        mLatitude = latitude;
    }

    public float getLongitude() {
        return mLongitude;
    }

    public void setLongitude(float longitude) {
        mLongitude = longitude;
    }

    // location: [longitude, latitude]
    public void setLocation(float[] location) {
        if (location != null) {
            setLatitude(location[1]);
            setLongitude(location[0]);
        }
    }

    /**
     * Builds a new `Location` with an empty provider on each call, carrying only latitude and
     * longitude. Unknown coordinates come out as 0, 0.
     */
    public Location getLocation() {
        Location loc = new Location("");
        loc.setLongitude(getLongitude());
        loc.setLatitude(getLatitude());
        return loc;
    }

    public ArrayList<String> getTags() {
        return tags;
    }

    @JsonProperty("tags")
    public void setTags(ArrayList<String> tags) {
        // Null becomes an empty list, so `getTags` callers can iterate without a null check.
        if (tags == null)
            this.tags = new ArrayList<>(0);
        else
            this.tags = tags;
    }

    public long getAltitude() {
        return altitude;
    }

    public void setAltitude(long altitude) {
        this.altitude = altitude;
    }

    /**
     * The boxed `Float` lets a JSON null keep `Long.MIN_VALUE`. `Math.round` rounds half up, so
     * 152.5 becomes 153, 152.4 becomes 152 and -2.5 becomes -2.
     */
    @JsonProperty("altitude")
    public void setAltitude(Float altitude) {
        if (altitude != null)
            this.altitude = Math.round(altitude);
    }

    public String getGeoCode() {
        return geoCode;
    }

    @JsonProperty("geocode")
    public void setGeoCode(String geoCode) {
        // Null and "" both store null, so a present geocode is never empty.
        this.geoCode = (geoCode == null || geoCode.isEmpty()) ? null : geoCode;
    }

    public int getDistance() {
        return mDistance;
    }

    public void setDistance(int distance) {
        mDistance = distance;
    }

    public String getCategory() {
        return mCategory;
    }

    @JsonProperty("category")
    public void setCategory(int category) {
        mCategory = String.valueOf(category);
    }

    public void setCategory(String mCategory) {
        this.mCategory = mCategory;
    }

    public String getDirection() {
        return mDirection;
    }

    public void setDirection(String direction) {
        mDirection = direction;
    }

    public String getMapPreview() {
        return mMapPreview;
    }

    @JsonProperty("map_preview")
    public void setMapPreview(String mMapPreview) {
        this.mMapPreview = mMapPreview;
    }

    @JsonProperty("subscribed_to_comments")
    public boolean isSubscribedToComments() {
        return mSubscribedToComments;
    }

    @JsonProperty("subscribed_to_comments")
    public Photowrite setSubscribedToComments(boolean subscribedToComments) {
        mSubscribedToComments = subscribedToComments;
        return this;
    }

    public boolean isAdvertisement() {
        return isAdvertisement;
    }

    @JsonProperty("acolor")
    public void setAColor(String color) {
        // Only six-character strings are parsed, as "#" plus the string: "ff0000" becomes opaque
        // red. Any other length, or null, gives 0. `Color.parseColor` throws
        // `IllegalArgumentException` if the six characters are not hex.
        if (color!=null && color.length()==6)
            mAColor = Color.parseColor("#"+color);
        else
            mAColor = 0;
    }

    public int getAColor() {
        return mAColor;
    }


    @JsonProperty("views")
    public void setViews(int views) {
        mViews = views;
    }

    public int getViews() {
        return mViews;
    }

    @JsonProperty("accuracy")
    public void setAccuracy(float accuracy) {
        // Negative values become 0, which `isAccurate` then reports as accurate.
        mAccuracy = accuracy < 0 ? 0 : accuracy;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public boolean isAccurate() {
        return mAccuracy == 0;
    }

    public void setAllowedAccuracy(float mAllowedAccuracy) {
        this.mAllowedAccuracy = mAllowedAccuracy;
    }

    public float getAllowedAccuracy() {
        return mAllowedAccuracy;
    }

    /**
     * Transient, so Java serialization leaves it out, yet `writeToParcel` does include it.
     */
    private transient PhotowriteLocationData mPhotowriteLocationData;

    public void setLocationData(PhotowriteLocationData data) {
        // Uses only the first entry of each list and leaves a field unchanged when its list is
        // empty. `data` itself must not be null.
        if (!data.locations.isEmpty()) {
            setLatitude(data.locations.size()  > 0 ? (float) data.locations.get(0).getLatitude() : 0);
            setLongitude(data.locations.size() > 0 ? (float) data.locations.get(0).getLongitude() : 0);
        }
        if (!data.getAccuracies().isEmpty()) {
            float accuracy = data.getAccuracies().get(0);
            // Accuracy at or below `AgakatUtils.getPhotowriteAccuracy()` is stored as 0, which
            // counts as accurate; a larger value is kept. With a threshold of 50, 30 becomes 0 and
            // 80 stays 80. This assignment bypasses `setAccuracy`.
            this.mAccuracy = accuracy <= AgakatUtils.getPhotowriteAccuracy() ? 0 : accuracy;
        }
        if (!data.timestamps.isEmpty()) {
            // The timestamp feeds `equals` and `hashCode`, so changing it alters the identity of a
            // post already held in a hash-based collection.
            setTimeStamp(data.timestamps.get(0));
        }
        mPhotowriteLocationData = data;
    }

    public PhotowriteLocationData getPhotowriteLocationData() {
        return mPhotowriteLocationData;
    }

    public Weather getWeather() {
        return weather;
    }

    @JsonProperty("weather")
    public void setWeather(Weather weather) {
        this.weather = weather;
    }

    public Wiki getWiki() {
        return wiki;
    }

    @JsonProperty("wiki")
    public void setWiki(Wiki wiki) {
        this.wiki = wiki;
    }

    /**
     * Methods
     */

    @Override
    public boolean itemConformsToFilterCondition(CharSequence constraint) {
        // Matches when the constraint occurs, case-insensitively, in the description or the title.
        // An empty constraint matches every post because `contains("")` is true. Lower-casing uses
        // the default locale.
        return this.mDescription.toLowerCase().contains(constraint.toString().toLowerCase())
               || this.mTitle.toLowerCase().contains(constraint.toString().toLowerCase());
    }

    @Override public final boolean equals(Object o) {
        if (this == o)
            return true;
        if (!(o instanceof Photowrite))
            return false;

        /**
        * Иногда мы можем взять координаты несколько с различной точностью. Тогда
        * определенные фотоотчеты не смогут объединиться в одну группу. Поэтому если
        * какие нибудь координаты не получены(не стали загружать, например), не будет равнятся их,
        * а равенство будем опереденлять просто по времени. Это время события в ленте на сервере, а фактически
        * это время редактирования(поста)
        */
        Photowrite that = (Photowrite) o;
        // Example: A has latitude 0 and id "", B has latitude 55.7 and id "abc", and both share a
        // timestamp and author. The zero and the empty id act as wildcards, so A equals B.
        return that.canEqual(this) &&
               (mLatitude == 0 || that.mLatitude == 0 || Float.compare(that.mLatitude, mLatitude) == 0) &&
               (mLongitude == 0 || that.mLongitude == 0 || Float.compare(that.mLongitude, mLongitude) == 0) &&
               (mId.isEmpty() || that.mId.isEmpty() || mId.equals(that.mId)) &&
               mTimeStamp == that.mTimeStamp &&
               mAuthor.equals(that.mAuthor);
    }

    /**
     * `equals` asks the other object's `canEqual`, so a subclass can override this to refuse
     * equality with plain `Photowrite` instances.
     */
    public boolean canEqual(Object other) {
        return (other instanceof Photowrite);
    }

    /**
     * Mirrors equals: only time and author are hashed, since coordinates and id may match any
     * value there.
     */
    @Override public final int hashCode() {
        // Hashes only the fields that `equals` always compares. The long timestamp is folded by
        // XOR of its high and low halves, then combined with the author hash by factor 31.
        int result = (int) (mTimeStamp ^ (mTimeStamp >>> 32));
        result = 31 * result + mAuthor.hashCode();
        return result;
    }

    /**
     * Parcelable
     */

    protected Photowrite(Parcel in) {
        mId = in.readString();
        mTimeStamp = in.readLong();
        mTimeUpdate = in.readLong();
        mAuthor = in.readParcelable(Author.class.getClassLoader());
        mILiked = in.readInt() != 0;
        mLikes = in.readInt();
        mTitle = in.readString();
        mDescription = in.readString();
        mIsPublished = in.readInt() != 0;
        mICommented = in.readInt() != 0;
        mInFavorites = in.readInt() != 0;
        mComments = in.readInt();
        mFavorites = in.readInt();
        mShareImageUrl = in.readString();
        mImage = in.readParcelable(ImageVideoUrl.class.getClassLoader());
        mVideo = in.readParcelable(ImageVideoUrl.class.getClassLoader());
        mLatitude = in.readFloat();
        mLongitude = in.readFloat();
        mDistance = in.readInt();
        mDirection = in.readString();
        mSubscribedToComments = (in.readInt() != 0);
        // `createTypedArrayList` pairs with `writeTypedList` and rebuilds each trek through
        // `Phototrek.CREATOR`.
        mPhototreks =  in.createTypedArrayList(Phototrek.CREATOR);
        mChanged = in.readInt() != 0;
        mDeleted = in.readInt() != 0;
        mNewPhototreks = in.createTypedArrayList(Phototrek.CREATOR);
        mCreateTrek = in.readString();
        mMapPreview = in.readString();
        mCategory = in.readString();
        mDigest = in.readString();
        mAColor = in.readInt();
        mViews = in.readInt();
        mPhotowriteLocationData = in.readParcelable(PhotowriteLocationData.class.getClassLoader());
        // Read as a byte to match the `writeByte` in `writeToParcel`, unlike the other booleans,
        // which travel as ints.
        isAdvertisement = in.readByte() != 0;
        weather = in.readParcelable(Weather.class.getClassLoader());
        wiki = in.readParcelable(Wiki.class.getClassLoader());
        tags = in.createStringArrayList();
        altitude = in.readLong();
        geoCode = in.readString();
        mAccuracy = in.readFloat();
        mAllowedAccuracy = in.readFloat();
    }

    @Override public int describeContents() {
        return 0;
    }

    /**
     * Booleans are written as 1 or 0 and decoded as "not 0" by the `Parcel` constructor.
     */
    @Override public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeLong(mTimeStamp);
        dest.writeLong(mTimeUpdate);
        dest.writeParcelable(mAuthor, flags);
        dest.writeInt(mILiked ? 1 : 0);
        dest.writeInt(mLikes);
        dest.writeString(mTitle);
        dest.writeString(mDescription);
        dest.writeInt(mIsPublished ? 1 : 0);
        dest.writeInt(mICommented ? 1 : 0);
        dest.writeInt(mInFavorites ? 1 : 0);
        dest.writeInt(mComments);
        dest.writeInt(mFavorites);
        dest.writeString(mShareImageUrl);
        dest.writeParcelable(mImage, flags);
        dest.writeParcelable(mVideo, flags);
        dest.writeFloat(mLatitude);
        dest.writeFloat(mLongitude);
        dest.writeInt(mDistance);
        dest.writeString(mDirection);
        dest.writeInt((mSubscribedToComments ? 1 : 0));
        dest.writeTypedList(mPhototreks);
        dest.writeInt(mChanged ? 1 : 0);
        dest.writeInt(mDeleted ? 1 : 0);
        dest.writeTypedList(mNewPhototreks);
        dest.writeString(mCreateTrek);
        dest.writeString(mMapPreview);
        dest.writeString(mCategory);
        dest.writeString(mDigest);
        dest.writeInt(mAColor);
        dest.writeInt(mViews);
        dest.writeParcelable(mPhotowriteLocationData, flags);
        dest.writeByte((byte) (isAdvertisement ? 1 : 0));
        dest.writeParcelable(weather, flags);
        dest.writeParcelable(wiki, flags);
        dest.writeStringList(tags);
        dest.writeLong(altitude);
        dest.writeString(geoCode);
        dest.writeFloat(mAccuracy);
        dest.writeFloat(mAllowedAccuracy);
    }

    /**
     * Android uses this to rebuild instances and arrays from a `Parcel`.
     */
    public static final Creator<Photowrite> CREATOR = new Creator<Photowrite>() {
        @Override public Photowrite createFromParcel(Parcel in) {
            return new Photowrite(in);
        }

        @Override public Photowrite[] newArray(int size) {
            return new Photowrite[size];
        }
    };


    @Override
    public int getType() {
        // Returns the same type code for every instance, advertisements included.
        return 10;
    }
}
