/*
 * Describes one push notification event and maps each event-type string to a small icon, a
 * background color and a notification id, using a static table filled once when the class loads.
 * The JSON key "alert" binds to the message and "userId" binds to an Author, and the other fields
 * come through their setters. Call valid() before the icon, color and id getters: they look the
 * type up in the table and throw NullPointerException for a type it lacks. A discard event names
 * the type it discards in mDiscardTypeString, and getNotificationId resolves the id through that
 * type.
 */
package com.evneza.app.agakat2.data.model;

import android.content.Context;
import android.support.v4.util.ArrayMap;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Map;

public class GcmAgakatEvent implements Serializable {
	public static final String EVT_NEW_PHOTOWRITES_IN_PHOTOTREK = "phototrek";
	public static final String EVT_NEW_PRIVATE_MESSAGE = "pm";

	public static final String EVT_NEW_SUBSCRIBER = "iam_followed";
	public static final String EVT_PHOTOTREK_INVITATION = "invitation";
	public static final String EVT_PHOTOTREK_COMMENTED = "ptrek_comment";
	public static final String EVT_PHOTOTREK_LIKED = "ptrek_like";
	public static final String EVT_PHOTOTREK_FAVORITED = "ptrek_favorite";

	public static final String EVT_COMMENT_LIKED = "comment_like";
	public static final String EVT_PHOTOWRITE_COMMENTED = "pr_comment";
	public static final String EVT_PHOTOWRITE_FAVORITED = "my_pr_favorited";
	public static final String EVT_PHOTOWRITE_LIKED = "pr_like";
	public static final String EVT_PHOTOWRITE_SHARED = "share_photo";
	public static final String EVT_PHOTOTREK_SHARED = "share_phototrek";

	public static final String EVT_PROFILE_SHARED = "share_profile";
	public static final String EVT_PHOTOTREK_THANKS = "thankyou";

	public static final String EVT_NEW_PHOTOWRITES_FROM_PHOTOWRITERS = "new_from_my_subscribers";
	public static final String EVT_NEW_IN_MY_PLACES = "new_from_my_places";
	public static final String EVT_PLACE_SHARED = "share_place";

	public static final String EVT_DISCARD = "discard_message";

	/**
	 * Shared by all instances and read-only after the static block; its keys decide which event
	 * types valid() accepts.
	 */
	private static Map<String, NotificationProps> _props;

	static {
		// Initial capacity 14 is only a sizing hint; the ArrayMap grows to hold the 19 entries
		// added below.
		_props = new ArrayMap<String, NotificationProps>(14);
		// Each notificationId in this table is distinct, while several types reuse the same icon
		// or color.
		_props.put(EVT_PHOTOWRITE_LIKED, new NotificationProps(R.drawable.ic_like_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_like, 1));
		_props.put(EVT_PHOTOWRITE_COMMENTED, new NotificationProps(R.drawable.ic_comment_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_comment, 2));
		_props.put(EVT_PHOTOWRITE_FAVORITED, new NotificationProps(R.drawable.ic_star_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_favorited, 3));
		_props.put(EVT_NEW_SUBSCRIBER, new NotificationProps(R.drawable.ic_add_subscriber_gcm_url_small, R.color.gcm_bg_small_icon_new_subscriber, 4));
		_props.put(EVT_NEW_PRIVATE_MESSAGE, new NotificationProps(R.drawable.ic_post_gcm_url_small, R.color.gcm_bg_small_icon_new_pm, 5));
		_props.put(EVT_NEW_PHOTOWRITES_IN_PHOTOTREK, new NotificationProps(R.drawable.ic_camera_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_in_phototrek, 7));
		_props.put(EVT_PHOTOTREK_INVITATION, new NotificationProps(R.drawable.ic_add_subscriber_gcm_url_small, R.color.gcm_bg_small_icon_phototrek_invitation, 8));
		_props.put(EVT_PHOTOTREK_COMMENTED, new NotificationProps(R.drawable.ic_comment_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_comment, 9));
		_props.put(EVT_PHOTOTREK_LIKED, new NotificationProps(R.drawable.ic_like_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_like, 10));
		_props.put(EVT_PHOTOTREK_FAVORITED, new NotificationProps(R.drawable.ic_star_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_favorited, 11));
		_props.put(EVT_COMMENT_LIKED, new NotificationProps(R.drawable.ic_like_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_like, 12));
		_props.put(EVT_PHOTOTREK_THANKS, new NotificationProps(R.drawable.ic_gratitude_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_like, 13));
		_props.put(EVT_PHOTOWRITE_SHARED, new NotificationProps(R.drawable.ic_share_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_like, 14));
		_props.put(EVT_PHOTOTREK_SHARED, new NotificationProps(R.drawable.ic_share_gcm_url_small, R.color.gcm_bg_small_icon_photowrite_in_phototrek, 15));
		_props.put(EVT_PROFILE_SHARED, new NotificationProps(R.drawable.ic_share_gcm_url_small, R.color.gcm_bg_small_icon_new_subscriber, 16));
		_props.put(EVT_NEW_PHOTOWRITES_FROM_PHOTOWRITERS, new NotificationProps(R.drawable.ic_subscribers_gcm_url_small, R.color.gcm_bg_small_icon_new_subscriber, 17));
		_props.put(EVT_PLACE_SHARED, new NotificationProps(R.drawable.ic_share_gcm_url_small, R.color.gcm_bg_small_icon_new_in_place, 18));
		_props.put(EVT_NEW_IN_MY_PLACES, new NotificationProps(R.drawable.ic_pin_gcm_url_small, R.color.gcm_bg_small_icon_new_in_place, 19));
		// The discard entry has zero icon and color and id -1. getNotificationId never reads this
		// id, but the entry lets valid() accept discard events.
		_props.put(EVT_DISCARD, new NotificationProps(0, 0, -1));
	}

	/**
	 * Plain holder of the three per-type values, set only through the constructor in the table
	 * above.
	 */
	private static class NotificationProps {
		public int smallIconId;
		public int smallIconBgColor;
		public int notificationId;

		public NotificationProps(int smallIconId, int smallIconBgColor, int notificationId) {
			this.smallIconId = smallIconId;
			this.smallIconBgColor = smallIconBgColor;
			this.notificationId = notificationId;
		}
	}

	private String mMessage;
	private String mEventType;
	private String mTargetId;
	private String mTargetText;
	private Author mUser;
    private Count mCount;
	/**
	 * Null unless a setter fills it. isDiscard() tests this field rather than the event type, so a
	 * discard is recognized by this value alone.
	 */
	private String mDiscardTypeString = null;

	/**
	 * True only when the event type is a key of the table, which includes discard_message.
	 */
	public boolean valid () {
		return _props.containsKey(mEventType);
	}

	public boolean isDiscard() {
		return mDiscardTypeString != null;
	}

	public Count getCount() {
		return mCount;
	}

	public void setCount(Count count) {
        mCount = count;
    }

	/**
	 * Counter fields with no logic of their own; any value absent from the payload stays 0.
	 */
	public static class Count implements Serializable {
		public int all;
		public int object;
		public int user;
    }

	/**
	 * The "userId" key is read as a whole Author object, so the payload value must deserialize
	 * into Author.
	 */
	@JsonProperty("userId")
	public Author getUser() {
		return mUser;
	}

	@JsonProperty("userId")
	public void setUser(Author user) {
		mUser = user;
	}

	public String getEventType() {
		return mEventType;
	}

	/**
	 * For a discard event this returns the id of the discarded type. For example, discard_message
	 * with discard type pr_comment yields 2, the same id a pr_comment event gets. Otherwise it
	 * returns the event's own id. It throws NullPointerException when the looked-up type is null
	 * or missing from the table.
	 */
	public int getNotificationId() {
		if (EVT_DISCARD.equals(mEventType))
			return _props.get(mDiscardTypeString).notificationId;
		else
			return _props.get(mEventType).notificationId;
	}

	public String getDiscardTypeString() {
		return mDiscardTypeString;
	}

	public void setDiscardTypeString(String discardTypeString) {
		mDiscardTypeString = discardTypeString;
	}

	public void setEventType(String eventType) {
		mEventType = eventType;
	}

	public String getTargetId() {
		return mTargetId;
	}

	public void setTargetId(String targetId) {
		mTargetId = targetId;
	}

	public String getTargetText() {
		return mTargetText;
	}

	public void setTargetText(String targetText) {
		this.mTargetText = targetText;
	}

	/**
	 * Uses mEventType directly, so a discard event gets the zero placeholder icon of the discard
	 * entry.
	 */
	public int getSmallIcon() {
		return _props.get(mEventType).smallIconId;
	}

	/**
	 * Same lookup as getSmallIcon; a discard event gets color 0.
	 */
	public int getSmallIconBgColor() {
		return _props.get(mEventType).smallIconBgColor;
	}

	public int getLargeIcon() {
		return R.drawable.agakat_logo_gcm_large;
	}

	/**
	 * Binds the "alert" key to mMessage for both reading and writing; generateDescription returns
	 * the same text.
	 */
	@JsonProperty("alert")
	public void setMessage(String message) {
		mMessage = message;
	}

	@JsonProperty("alert")
	public String getMessage() {
		return mMessage;
	}

	/**
	 * The title is always the app name from resources, whatever the event data.
	 */
	public String generateTitle(Context ctx) {
		return ctx.getResources().getString(R.string.app_name);
	}

	public String generateDescription() {
		return mMessage;
	}
}
