/*
 * Models a user profile that Jackson fills from JSON, Android passes around as a Parcelable, Java
 * serialization can store, and filterable feeds match against typed text. Identity rests on the id
 * and name only: equals and hashCode ignore every other field. Social accounts are kept in a list
 * keyed by social id, edited through setSocial and read through getSocial. writeToParcel and the
 * Parcel constructor must list fields in the same order.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.dsglib.Log;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class Author implements Parcelable, FilterableFeed.Filterable, Serializable {

    /**
     * String fields start as empty strings so a default-constructed author can be compared, hashed
     * and filtered without null checks.
     */
    private String mId = "";
    private String mName = "";
    private String mFirstName = "";
    private String mLastName = "";
    private String mImageUrl = "";
    private String mLiveplace = "";
    private String mAbout = "";
    private String mBirthday = "";
    private String mPhone = "";
    /**
     * Stored as [longitude, latitude]; the array is only ever created with two slots, which the
     * Parcel read relies on.
     */
    private double[] mLocation = new double[2];
    private long mLocationDate;
    private int mRating;
    private Counter mCounter = new Counter();
    private boolean mFollowHim;
    private boolean mFollowsMe;
    private boolean mInMyBlacklist;
    private int mGender;
    private HashSet<String> mPrivacy = new HashSet<>(6);
    private ArrayList<Photowrite> mLastPhotowrites = new ArrayList<>();
    private String mShareImageUrl;
    private ArrayList<Social> mSocial = new ArrayList<>(0);

    public Author() {
    }

    protected Author(Parcel in) {
        mId = in.readString();
        mName = in.readString();
        mFirstName = in.readString();
        mLastName = in.readString();
        mGender = in.readInt();
        mImageUrl = in.readString();
        mLiveplace = in.readString();
        mAbout = in.readString();
        mBirthday = in.readString();
        mPhone = in.readString();
        // readDoubleArray fills an existing array and needs its length to match what was written,
        // hence the fresh two-slot array.
        mLocation = new double[2];
        in.readDoubleArray(mLocation);
        mLocationDate = in.readLong();
        mRating = in.readInt();
        mCounter = in.readParcelable(Counter.class.getClassLoader());
        mFollowHim = in.readInt() != 0;
        mFollowsMe = in.readInt() != 0;
        mInMyBlacklist = in.readInt() != 0;
        // The privacy set and social list come back through Java serialization, so the casts are
        // unchecked and their element types must stay Serializable.
        mPrivacy = (HashSet<String>) in.readSerializable();
        // Must pair with writeTypedList in writeToParcel, using the Photowrite creator to rebuild
        // each entry.
        mLastPhotowrites = in.createTypedArrayList(Photowrite.CREATOR);
        mShareImageUrl = in.readString();
        mSocial = (ArrayList<Social>) in.readSerializable();
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof Author)) {
            return false;
        }

        Author other = (Author) obj;

        // Two authors are equal when both id and name match; for example two records with id 42
        // but different names are not equal.
        return mId.equals(other.mId) && mName.equals(other.mName);
    }

    @Override
    public final int hashCode() {
        // Combines the same two fields as equals, so equal authors share a hash.
        return mId.hashCode() * 31 + mName.hashCode();
    }

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getFirstname() {
        return mFirstName;
    }

    public void setFirstname(String value) {
        mFirstName = value;
    }

    public String getLastname() {
        return mLastName;
    }

    public void setLastname(String value) {
        mLastName = value;
    }

    public int getGender() {
        return mGender;
    }

    public void setGender(int value) {
        mGender = value;
    }

    @JsonProperty("img")
    public String getImageUrl() {
        return mImageUrl;
    }

    @JsonProperty("img")
    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public String getLiveplace() {
        return mLiveplace;
    }

    public void setLiveplace(String liveplace) {
        mLiveplace = liveplace;
    }

    public String getAbout() {
        return mAbout;
    }

    public void setAbout(String about) {
        mAbout = about;
    }

    public String getBirthday() {
        return mBirthday;
    }

    public void setBirthday(String birthday) {
        mBirthday = birthday;
    }

    public String getPhone() {
        return mPhone;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    /**
     * Ignored unless exactly two values arrive; the floats are widened into the existing double
     * array, so no precision beyond float is present.
     */
    @JsonProperty("location")
    public void setLocation(float[] location) {
        if (location == null || location.length != 2) {
            return;
        }

        mLocation[0] = location[0];
        mLocation[1] = location[1];
    }

    /**
     * Returns the internal array itself, so writes to it change this author.
     */
    @JsonProperty("location")
    public double[] getArrayLocation() {
        return mLocation;
    }

    public Location getLocation() {
        // Builds a fresh Location on each call from index 1 as latitude and index 0 as longitude;
        // editing it does not change the author.
        Location location = new Location("");
        location.setLatitude(mLocation[1]);
        location.setLongitude(mLocation[0]);

        return location;
    }

    @JsonProperty("location_date")
    public void setLocationDate(long locationDate) {
        mLocationDate = locationDate;
    }

    public long getLocationDate() {
        return mLocationDate;
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int value) {
        mRating = value;
    }

    public Counter getCounter() {
        return mCounter;
    }

    @JsonProperty("count")
    public void setCounter(Counter counter) {
        // A null counter is logged and dropped, keeping the previous one, so JSON input cannot
        // clear the existing counter.
        if (counter == null) {
            Log.debug("AgakatApp", "Ignoring attempt to set null counters");
        } else {
            mCounter = counter;
        }
    }

    public boolean isFollowHim() {
        return mFollowHim;
    }

    @JsonProperty("follow_him")
    public void setFollowHim(boolean value) {
        mFollowHim = value;
    }

    public boolean isFollowsMe() {
        return mFollowsMe;
    }

    @JsonProperty("follow_me")
    public void setFollowsMe(boolean value) {
        mFollowsMe = value;
    }

    public boolean isInMyBlacklist() {
        return mInMyBlacklist;
    }

    @JsonProperty("in_my_blacklist")
    public void setInMyBlacklist(boolean value) {
        mInMyBlacklist = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mName);
        dest.writeString(mFirstName);
        dest.writeString(mLastName);
        dest.writeInt(mGender);
        dest.writeString(mImageUrl);
        dest.writeString(mLiveplace);
        dest.writeString(mAbout);
        dest.writeString(mBirthday);
        dest.writeString(mPhone);
        dest.writeDoubleArray(mLocation);
        dest.writeLong(mLocationDate);
        dest.writeInt(mRating);
        dest.writeParcelable(mCounter, flags);
        // Booleans travel as ints, 1 for true and 0 for false, matching the != 0 reads in the
        // Parcel constructor.
        dest.writeInt(mFollowHim ? 1 : 0);
        dest.writeInt(mFollowsMe ? 1 : 0);
        dest.writeInt(mInMyBlacklist ? 1 : 0);
        dest.writeSerializable(mPrivacy);
        dest.writeTypedList(mLastPhotowrites);
        dest.writeString(mShareImageUrl);
        dest.writeSerializable(mSocial);
    }

    public static final Creator<Author> CREATOR = new Creator<Author>() {

        @Override
        public final Author createFromParcel(Parcel source) {
            return new Author(source);
        }

        @Override
        public final Author[] newArray(int size) {
            return new Author[size];
        }
    };

    @Override
    public boolean itemConformsToFilterCondition(CharSequence filter) {
        // Matches when name, last name or first name contains the filter text ignoring case, or
        // when the id is empty, so filter text ph matches a name containing PH.
        return mName.toLowerCase().contains(filter.toString().toLowerCase())
                || mLastName.toLowerCase().contains(filter.toString().toLowerCase())
                || mFirstName.toLowerCase().contains(filter.toString().toLowerCase())
                || "".equals(mId);
    }

    public HashSet<String> getPrivacy() {
        return mPrivacy;
    }

    @JsonProperty("enable_private")
    public void setPrivacy(HashSet<String> privacy) {
        if (privacy.remove("firstname")) {
            privacy.add("name");
        }
        if (privacy.remove("lastname")) {
            privacy.add("name");
        }

        privacy.remove("social");

        mPrivacy = privacy;
    }

    @JsonProperty("last_photos")
    public void setLastPhotowrites(ArrayList<Photowrite> lastPhotowrites) {
        mLastPhotowrites = lastPhotowrites;
    }

    public ArrayList<Photowrite> getLastPhotowrites() {
        return mLastPhotowrites;
    }

    @JsonProperty("share_image")
    public void setShareImageUrl(String shareImageUrl) {
        mShareImageUrl = shareImageUrl;
    }

    public String getShareImageUrl() {
        return mShareImageUrl;
    }

    @JsonProperty("social")
    public void setSocial(ArrayList<Author.Social> social) {
        // A null list becomes an empty one, so the loops in setSocial and getSocial can iterate
        // without checks.
        mSocial = social == null ? new ArrayList<Social>(0) : social;
    }

    public List<Author.Social> getSocial() {
        return mSocial;
    }

    /**
     * Replaces the entry whose social id matches, removes it when social is null, or appends
     * social when no entry matches; passing null for an unknown id does nothing. socialId must not
     * be null because equals is called on it.
     */
    public void setSocial(String socialId, Social social) {
        for (Social social_item : mSocial) {
            if (socialId.equals(social_item.getSocialId())) {
                if (social == null) {
                    mSocial.remove(social_item);
                } else {
                    mSocial.set(mSocial.indexOf(social_item), social);
                }

                // Returning right after the change stops the loop, so the iterator is not advanced
                // over the modified list.
                return;
            }
        }

        if (social != null) {
            mSocial.add(social);
        }
    }

    /**
     * Linear search returning the first entry with a matching social id, or null when none has it.
     */
    public Social getSocial(String socialId) {
        for (Social social_item : mSocial) {
            if (socialId.equals(social_item.getSocialId())) {
                return social_item;
            }
        }

        return null;
    }

    /**
     * Both nested classes implement Serializable because the social list is written to the Parcel
     * with writeSerializable, which serializes each element with its fields.
     */
    public static class Social implements Serializable {
        public static class AutoExport implements Serializable {
            private boolean mPhoto;

            @JsonProperty("photo")
            public void setPhoto(boolean photo) {
                this.mPhoto = photo;
            }

            public boolean photo() {
                return mPhoto;
            }
        }

        private String mProfileName;
        private String mProfileUrl;
        private String mSocialId;
        private AutoExport mAutoExport = new AutoExport();

        @JsonProperty("autoexport")
        public void setAutoExport(AutoExport autoexport) {
            // A null value is replaced by a default whose photo flag is false, so getAutoExport
            // does not return null after this setter runs.
            mAutoExport = (autoexport == null ? new AutoExport() : autoexport);
        }

        public AutoExport getAutoExport() {
            return mAutoExport;
        }

        @JsonProperty("profile_name")
        public void setProfileName(String profileName) {
            mProfileName = profileName;
        }

        public String getProfileName() {
            return mProfileName;
        }

        /**
         * Private, yet the annotation lets Jackson call it while reading JSON.
         */
        @JsonProperty("profile_url")
        private void setProfileUrl(String profileUrl) {
            mProfileUrl = profileUrl;
        }

        public String getProfileUrl() {
            return mProfileUrl;
        }

        @JsonProperty("social_id")
        public void setSocialId(String socialId) {
            mSocialId = socialId;
        }

        public String getSocialId() {
            return mSocialId;
        }
    }
}
