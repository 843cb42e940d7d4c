/*
 * Extends Author with the signed-in user's own fields, all mapped by Jackson and carried through
 * Parcels. The Parcel constructor and writeToParcel first handle Author's part, then email,
 * confirmed flag, login-change time, notice settings, autopost phototrek, notice counters and
 * last-update times, and both must keep that order. UserSettings is split into two parcel entries,
 * while UserNotices and LastUpdate travel whole as Serializable. The setters for settings, notices
 * and last_update turn null into fresh defaults.
 */
package com.evneza.app.agakat2.data.model.v3;

import android.os.Parcel;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The signed-in user's own profile ("auth_user_info"): an author plus e-mail, settings, unread
 * notice counters and the times of the last changes of the own feeds.
 */
public class ExtendedAuthor extends Author {

    private String mEmail = "";
    private boolean mEmailConfirmed;
    private long mLastChangeLoginTime;
    /**
     * The three nested objects start as fresh instances so their getters are non-null even when
     * the JSON omits them.
     */
    private UserSettings mSettings = new UserSettings();
    private UserNotices mNotices = new UserNotices();
    private LastUpdate mLastUpdate = new LastUpdate();

    public ExtendedAuthor() {
    }

    protected ExtendedAuthor(Parcel in) {
        // Must run first because Author's writeToParcel wrote its fields ahead of these.
        super(in);
        mEmail = in.readString();
        // The boolean travels as an int, 1 for true and 0 for false.
        mEmailConfirmed = in.readInt() != 0;
        mLastChangeLoginTime = in.readLong();
        // UserSettings is rebuilt from two entries: notices as a Serializable, then the phototrek
        // as a Parcelable loaded with Phototrek's class loader.
        mSettings = new UserSettings();
        mSettings.notices = (UserSettings.NoticesSettings) in.readSerializable();
        mSettings.mAutoPostTrek = in.readParcelable(Phototrek.class.getClassLoader());
        // These casts must match the types written by writeToParcel, or they throw
        // ClassCastException.
        mNotices = (UserNotices) in.readSerializable();
        mLastUpdate = (LastUpdate) in.readSerializable();
    }

    public String getEmail() {
        return mEmail;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        mEmail = email;
    }

    @JsonProperty("email_confirmed")
    public boolean isEmailConfirmed() {
        return mEmailConfirmed;
    }

    @JsonProperty("email_confirmed")
    public void setEmailConfirmed(boolean emailConfirmed) {
        mEmailConfirmed = emailConfirmed;
    }

    /**
     * Seconds since the epoch of the last change of the login name.
     */
    @JsonProperty("last_change_login_time")
    public long getLastChangeLoginTime() {
        return mLastChangeLoginTime;
    }

    @JsonProperty("last_change_login_time")
    public void setLastChangeLoginTime(long time) {
        mLastChangeLoginTime = time;
    }

    public UserSettings getSettings() {
        return mSettings;
    }

    @JsonProperty("settings")
    public void setSettings(UserSettings settings) {
        mSettings = settings == null ? new UserSettings() : settings;
    }

    public UserNotices getNotices() {
        return mNotices;
    }

    @JsonProperty("notices")
    public void setNotices(UserNotices notices) {
        mNotices = notices == null ? new UserNotices() : notices;
    }

    @JsonProperty("last_update")
    public LastUpdate getLastUpdate() {
        return mLastUpdate;
    }

    @JsonProperty("last_update")
    public void setLastUpdate(LastUpdate lastUpdate) {
        mLastUpdate = lastUpdate == null ? new LastUpdate() : lastUpdate;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mEmail);
        dest.writeInt(mEmailConfirmed ? 1 : 0);
        dest.writeLong(mLastChangeLoginTime);
        // notices and mAutoPostTrek are written as two separate entries, matching the two reads in
        // the Parcel constructor.
        dest.writeSerializable(mSettings.notices);
        // mAutoPostTrek has no default; writeParcelable accepts null, and it reads back as null.
        dest.writeParcelable(mSettings.mAutoPostTrek, flags);
        dest.writeSerializable(mNotices);
        dest.writeSerializable(mLastUpdate);
    }

    /**
     * Builds ExtendedAuthor through its own Parcel constructor, which reads Author's part first.
     */
    public static final Creator<ExtendedAuthor> CREATOR = new Creator<ExtendedAuthor>() {
        @Override
        public ExtendedAuthor createFromParcel(Parcel source) {
            return new ExtendedAuthor(source);
        }

        @Override
        public ExtendedAuthor[] newArray(int size) {
            return new ExtendedAuthor[size];
        }
    };

    /**
     * Server-side settings: which notices the user receives, and the phototrek that new
     * publications are added to.
     */
    public static class UserSettings implements Serializable {
        /**
         * Defaults to a settings object with every flag false; mAutoPostTrek stays null when
         * autopost_phototrek is absent.
         */
        @JsonProperty("notices")
        public NoticesSettings notices = new NoticesSettings();
        @JsonProperty("autopost_phototrek")
        public Phototrek mAutoPostTrek;

        public void setAutoPostTrek(Phototrek phototrek) {
            mAutoPostTrek = phototrek;
        }

        /**
         * One flag per kind of notice.
         */
        public static class NoticesSettings implements Serializable {
            /**
             * Jackson maps public fields by their own names, so each name here must equal its JSON
             * key; all flags start false.
             */
            public boolean comments;
            public boolean comments_phototrek;
            public boolean likes;
            public boolean likes_phototrek;
            public boolean likes_comment;
            public boolean favorites;
            public boolean favorites_phototrek;
            public boolean subscribes;
            public boolean phototrek;
            public boolean invitations;
            public boolean messages;
            public boolean email;
            public boolean push;
            public boolean share_photo;
            public boolean share_phototrek;
            public boolean share_profile;
            public boolean share_place;
            public boolean new_from_my_subscribers;
            public boolean thankyou;
            public boolean new_from_my_places;
        }
    }

    /**
     * Unread counts per kind of notice.
     */
    public static class UserNotices implements Serializable {
        /**
         * Mapped by field name, so the mixed styles, camelCase such as likesPhototrek and
         * snake_case such as share_photo, must each match the JSON key exactly; all counts start
         * at 0.
         */
        public int likes;
        public int comments;
        public int favorites;
        public int subscribes;
        public int phototrek;
        public int likesPhototrek;
        public int commentsPhototrek;
        public int favoritesPhototrek;
        public int likesComment;
        public int invitations;
        public int thankyou;
        public int share_photo;
        public int share_phototrek;
        public int share_profile;
        public int share_place;
        public int messages;
        public int photowriters;
        public int places;
        public int places_subscribed;
    }

    /**
     * Seconds since the epoch of the last change of the own photowrites and phototreks.
     */
    public static class LastUpdate implements Serializable {
        /**
         * Both times stay 0 until the photowrites and phototreks keys arrive.
         */
        private long mPhotowritesUpdate;
        private long mPhototreksUpdate;

        @JsonProperty("photowrites")
        public long getPhotowritesUpdate() {
            return mPhotowritesUpdate;
        }

        @JsonProperty("photowrites")
        public void setPhotowritesUpdate(long time) {
            mPhotowritesUpdate = time;
        }

        @JsonProperty("phototreks")
        public long getPhototreksUpdate() {
            return mPhototreksUpdate;
        }

        @JsonProperty("phototreks")
        public void setPhototreksUpdate(long time) {
            mPhototreksUpdate = time;
        }
    }
}
