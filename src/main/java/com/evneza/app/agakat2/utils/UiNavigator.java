/*
 * Turns each in-app navigation request into a named notification posted through
 * NotificationCenter, with a Bundle of arguments and the caller passed along as sender. Whatever
 * listens for that name chooses the screen, so no screen is opened here. The class is static and
 * holds no state, so its methods may be called in any order. Many public methods are thin
 * overloads that fill in defaults (false for open_as_root_fragment, or a null feed or comment) and
 * pass the work to one shared poster. handleDeepLink maps incoming web links onto the same
 * methods, and openGoogleNavigation is the only path that starts an Android activity directly.
 */
package com.evneza.app.agakat2.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;

import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.PlaceSubcategory;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.NotificationCenter;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class UiNavigator {

    /**
     * Delegates with openAsRootFragment set to false.
     */
    public static void showUserProfile(Author author, Object sender) {
        showUserProfileWithRoot(author, sender, false);
    }

    /**
     * A null author is logged and dropped, so no notification is posted; otherwise only the
     * author's id is sent, not the whole object.
     */
    public static void showUserProfileWithRoot(Author author, Object sender, boolean openAsRootFragment) {
        if (author == null) {
            Log.info("AgakatApp", "Request to show User Profile on null author ignored");
        }
        else {
            openUserProfile(author.getId(), sender, openAsRootFragment);
        }
    }

    public static void showUserProfileById(String userId, Object sender) {
        openUserProfile(userId, sender, false);
    }

    /**
     * Shared poster for both id-based profile requests; the keys user_id and open_as_root_fragment
     * are the contract with whichever listener handles ntf_transit_user_profile.
     */
    private static void openUserProfile(String userId, Object sender, boolean openAsRootFragment) {
        Bundle hash = new Bundle(2);
        hash.putString("user_id", userId);
        hash.putBoolean("open_as_root_fragment", openAsRootFragment);
        NotificationCenter.postNotification("ntf_transit_user_profile", hash, sender);
    }

    /**
     * Uses a separate notification name because only a user name is known, for example from a
     * one-segment deep link; open_as_root_fragment is always false here.
     */
    public static void showUserProfileByName(String userName, Object sender) {
        Bundle hash = new Bundle(2);
        hash.putString("user_name", userName);
        hash.putBoolean("open_as_root_fragment", false);
        NotificationCenter.postNotification("ntf_transit_user_profile_via_name", hash, sender);
    }

    /**
     * Posts the same name as showPhototrekDetails but carries only phototrek_id, so a receiver
     * gets either phototrek_id or phototrek, never both from these two methods.
     */
    public static void showPhototrekDetailsById(String phototrekId, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putString("phototrek_id", phototrekId);
        NotificationCenter.postNotification("ntf_transit_phototrek_details", hash, sender);
    }

    public static void showPhototrekDetails(Phototrek phototrek, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putSerializable("phototrek", phototrek);
        NotificationCenter.postNotification("ntf_transit_phototrek_details", hash, sender);
    }

    public static void showPhototrekMap(Phototrek phototrek, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putSerializable("phototrek", phototrek);
        NotificationCenter.postNotification("ntf_transit_phototrek_map", hash, sender);
    }

    /**
     * Branches on the photowrite's state: an advertisement opens its title through showLink, a
     * posted one goes to the id-based details path with no feed, and any other one is sent whole
     * as a Parcelable. The last two branches both post ntf_transit_show_photowrite_preview and
     * differ only in whether the bundle holds photowrite_id or photowrite. A null photowrite fails
     * at the first call on it.
     */
    public static void showPhotowrite(Photowrite photowrite, Object sender) {
        if (photowrite.isAdvertisement())
            showLink(photowrite.getTitle(), sender);
        else if (photowrite.isPosted())
            showPhotowriteDetails(photowrite.getId(), (PhotowriteFeed) null, sender);
        else {
            Bundle hash = new Bundle(1);
            hash.putParcelable("photowrite", photowrite);
            NotificationCenter.postNotification("ntf_transit_show_photowrite_preview", hash, sender);
        }
    }

    public static void showPhotowriteDetailsById(String photowriteId, Object sender) {
        showPhotowriteDetails(photowriteId, (PhotowriteFeed) null, sender);
    }

    /**
     * Passing a feed makes the receiver get datasource_name and photowrite_datasource_group from
     * its feedId and feedType; photowrite must be non-null because its id is read.
     */
    public static void showPhotowriteInFeed(Photowrite photowrite, PhotowriteFeed photowriteFeed, Object sender) {
        showPhotowriteDetails(photowrite.getId(), photowriteFeed, sender);
    }

    /**
     * Central poster for id-based photowrite views. A null id is logged and ignored. The feed keys
     * are added only when a feed is given, so a call without a feed sends a one-entry bundle.
     */
    private static void showPhotowriteDetails(String photowriteId, PhotowriteFeed photowriteFeed, Object sender) {
        if (photowriteId == null) {
            Log.info("AgakatApp", "Request to show Photowrite Details on null photowrite ignored");
        }
        else {
            Bundle hash = new Bundle(4);
            hash.putString("photowrite_id", photowriteId);
            if (photowriteFeed != null) {
                hash.putString("datasource_name", photowriteFeed.feedId);
                hash.putString("photowrite_datasource_group", photowriteFeed.feedType);
            }
            NotificationCenter.postNotification("ntf_transit_show_photowrite_preview", hash, sender);
        }
    }

    /**
     * Fixes the tab value to all.
     */
    public static void showGlobalSearchAll(String searchQuery, Object sender) {
        showGlobalSearch(searchQuery, "all", sender);
    }

    /**
     * The tab name is stored under the key search_action, next to the query under search_query.
     */
    public static void showGlobalSearch(String searchQuery, String searchTab, Object sender) {
        Bundle hash = new Bundle(2);
        hash.putString("search_query", searchQuery);
        hash.putString("search_action", searchTab);
        NotificationCenter.postNotification("ntf_transit_global_search", hash, sender);
    }

    /**
     * Fixes datasource_name to all and posts transit_last_photowrites_feed, a different name from
     * the one showPhotowriteFeed uses.
     */
    public static void showLastPhotowritesFeed(Object sender) {
        Bundle hash = new Bundle(1);
        hash.putString("datasource_name", "all");
        NotificationCenter.postNotification("transit_last_photowrites_feed", hash, sender);
    }

    public static void showPhotowriteFeedById(String feedId, Object sender) {
        showPhotowriteFeed(feedId, sender, false);
    }

    public static void showPhotowriteFeed(String feedId, Object sender, boolean openAsRootFragment) {
        Bundle hash = new Bundle(2);
        hash.putString("feed_id", feedId);
        hash.putBoolean("open_as_root_fragment", openAsRootFragment);
        NotificationCenter.postNotification("ntf_transit_photowrite_feed", hash, sender);
    }

    /**
     * actionResult is forwarded unchanged as list_type; which list that selects is left to the
     * receiver.
     */
    public static void showLikersFavouritersFeed(String photowriteId, int actionResult, Object sender) {
        Bundle hash = new Bundle(2);
        hash.putString("photowrite_id", photowriteId);
        hash.putInt("list_type", actionResult);
        NotificationCenter.postNotification("ntf_transit_likers_favouriters_feed", hash, sender);
    }

    public static void showPhototrekCoauthors(String phototrekId, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putString("phototrek_id", phototrekId);
        NotificationCenter.postNotification("transit_show_phototrek_coauthors", hash, sender);
    }

    /**
     * Requests with no arguments post a null bundle; showDeleteAccount and selectAvatarFromGallery
     * post an empty Bundle instead.
     */
    public static void showPrivateDialogList(Object sender) {
        NotificationCenter.postNotification("ntf_transit_private_dialog_list", null, sender);
    }

    public static void showPrivateDialog(Author user, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putSerializable("user", user);
        NotificationCenter.postNotification("ntf_transit_private_dialog", hash, sender);
    }

    public static void showSupportDialog(Object sender) {
        NotificationCenter.postNotification("ntf_transit_support_dialog", null, sender);
    }

    public static void showPhotowritersList(Author author, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putSerializable("user", author);
        NotificationCenter.postNotification("ntf_transit_photowriters_list", hash, sender);
    }

    /**
     * Shares its notification name with showSubscribersListById, which carries user_id as a string
     * in place of the user object.
     */
    public static void showSubscribersList(Author author, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putSerializable("user", author);
        NotificationCenter.postNotification("ntf_transit_subscribers_list", hash, sender);
    }

    public static void showSubscribersListById(String userId, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putString("user_id", userId);
        NotificationCenter.postNotification("ntf_transit_subscribers_list", hash, sender);
    }

    /**
     * Delegates with openAsRootFragment set to false.
     */
    public static void showUserPhototreks(Author author, Object sender) {
        showUserPhototreksFeed(author, sender, false);
    }

    public static void showUserPhototreksFeed(Author author, Object sender, boolean openAsRootFragment) {
        Bundle hash = new Bundle(2);
        hash.putSerializable("user", author);
        hash.putBoolean("open_as_root_fragment", openAsRootFragment);
        NotificationCenter.postNotification("ntf_transit_users_phototreks_feed", hash, sender);
    }

    public static void showEditUserProfile(Object sender) {
        NotificationCenter.postNotification("ntf_transit_edit_user_profile", null, sender);
    }

    public static void showHomeScreen(Object sender) {
        NotificationCenter.postNotification("transit_home_screen", null, sender);
    }

    public static void showAroundMeFeed(Object sender) {
        NotificationCenter.postNotification("ntf_transit_around_me_feed", null, sender);
    }

    public static void showEmailConfirm(Object sender) {
        NotificationCenter.postNotification("transit_email_confirm", null, sender);
    }

    /**
     * The place goes in as Serializable here, while showMapAroundPoint and showAroundPlaceFeed put
     * it as Parcelable, so a receiver needs the getter that matches the sender.
     */
    public static void showPlaceEditor(Object sender, Place place, String fragmentTag, String placeEditReturnTo) {
        Bundle hash = new Bundle(2);
        hash.putSerializable("place", place);
        hash.putString("place_edit_return_to", placeEditReturnTo);
        hash.putString("fragment_tag", fragmentTag);
        NotificationCenter.postNotification("ntf_transit_place_editor", hash, sender);
    }

    public static void showMapAroundPoint(Place place, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putParcelable("place", place);
        NotificationCenter.postNotification("ntf_transit_map_around_point", hash, sender);
    }

    /**
     * placeId is a String stored through putSerializable; deep-linked place feeds always pass
     * isUserPlace as true.
     */
    public static void showPlaceFeed(String placeId, boolean isUserPlace, Object sender) {
        Bundle hash = new Bundle(2);
        hash.putSerializable("place_id", placeId);
        hash.putBoolean("user_place", isUserPlace);
        NotificationCenter.postNotification("ntf_transit_place_feed", hash, sender);
    }

    public static void showSelectPhotowrites(Object sender, String actionMode, Phototrek phototrek) {
        Bundle hash = new Bundle(2);
        hash.putString("action_mode", actionMode);
        hash.putSerializable("phototrek", phototrek);
        NotificationCenter.postNotification("ntf_transit_select_photowrites", hash, sender);
    }

    /**
     * Carries two separate patterns: photowrites under search_query and places under
     * search_query2.
     */
    public static void showSearchSelectPhotowrites(Object sender, String searchType, Phototrek phototrek, String searchPhotowritesPattern,
                                             String searchPlacesPattern) {
        Bundle hash = new Bundle(4);
        hash.putString("search_type", searchType);
        hash.putSerializable("phototrek", phototrek);
        hash.putString("search_query", searchPhotowritesPattern);
        hash.putString("search_query2", searchPlacesPattern);
        NotificationCenter.postNotification("ntf_transit_search_select_photowrites", hash, sender);
    }

    /**
     * Requires an existing phototrek: a null one throws AssertionError and nothing is posted, even
     * though the bundle is built first.
     */
    public static void showCreatePhototrek(Object sender, Phototrek phototrek) {
        Bundle hash = new Bundle(1);
        hash.putSerializable("phototrek", phototrek);
        if (phototrek == null)
            throw new AssertionError("Phototrek must be already created");
        NotificationCenter.postNotification("ntf_transit_create_phototrek", hash, sender);
    }

    public static void showSearchPhotowrites(Object sender, Phototrek phototrek) {
        Bundle hash = new Bundle(1);
        hash.putSerializable("phototrek", phototrek);
        NotificationCenter.postNotification("ntf_transit_search_photowrites", hash, sender);
    }

    /**
     * Delegates with openAsRootFragment set to false.
     */
    public static void shareObject(Object sender, Serializable object, String shareType) {
        shareObjectWithRoot(sender, object, shareType, false);
    }

    public static void shareObjectWithRoot(Object sender, Serializable object, String shareType, boolean openAsRootFragment) {
        Bundle hash = new Bundle(3);
        hash.putSerializable("object", object);
        hash.putString("share_type", shareType);
        hash.putBoolean("open_as_root_fragment", openAsRootFragment);
        NotificationCenter.postNotification("ntf_transit_share_object", hash, sender);
    }

    public static void showPlaceMap(Place place, boolean isUserPlace, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putSerializable("place", place);
        hash.putBoolean("user_place", isUserPlace);
        NotificationCenter.postNotification("transit_show_place_map", hash, sender);
    }

    public static void showIAmHere(Object sender) {
        NotificationCenter.postNotification("transit_show_i_am_here", null, sender);
    }

    public static void showAllPhototreks(Object sender) {
        NotificationCenter.postNotification("transit_show_all_phototreks", null, sender);
    }

    public static void showUserPlaces(Author author, Object sender) {
        showUserPlacesFeed(author, sender, false);
    }

    public static void showUserPlacesFeed(Author author, Object sender, boolean openAsRootFragment) {
        Bundle hash = new Bundle(2);
        hash.putSerializable("user", author);
        hash.putBoolean("open_as_root_fragment", openAsRootFragment);
        NotificationCenter.postNotification("transit_show_user_places", hash, sender);
    }

    /**
     * goBackOnClick is autoboxed to Boolean and stored with putSerializable, not putBoolean.
     */
    public static void showPhotowriteMap(Photowrite photowrite, boolean goBackOnClick, Object sender) {
        Bundle args = new Bundle(2);
        args.putSerializable("photowrite", photowrite);
        args.putSerializable("go_back_on_click", goBackOnClick);
        NotificationCenter.postNotification("show_photowrite_map", args, sender);
    }

    /**
     * Both this method and showPhototrekCommentForm pass no comment; they differ only in the
     * open_comment_form flag.
     */
    public static void showPhototrekComments(Phototrek phototrek, Object sender) {
        showPhototrekCommentsWith(phototrek, null, false, sender);
    }

    public static void showPhototrekCommentForm(Phototrek phototrek, Object sender) {
        showPhototrekCommentsWith(phototrek, null, true, sender);
    }

    /**
     * comment_id is added only for a non-null comment, and only the comment's id is sent; the
     * phototrek itself goes as a whole object.
     */
    public static void showPhototrekCommentsWith(Phototrek phototrek, Comment comment, boolean openCommentForm, Object sender) {
        Bundle hash = new Bundle(3);
        hash.putSerializable("phototrek", phototrek);
        hash.putBoolean("open_comment_form", openCommentForm);
        if (comment != null)
            hash.putString("comment_id", comment.getId());
        NotificationCenter.postNotification("transit_show_phototrek_comments", hash, sender);
    }

    /**
     * Posts the same name as showPhototrekCommentsWith, but with only phototrek_id and no
     * open_comment_form key.
     */
    public static void showPhototrekCommentsById(String phototrekId, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putSerializable("phototrek_id", phototrekId);
        NotificationCenter.postNotification("transit_show_phototrek_comments", hash, sender);
    }

    public static void showHelp(Object sender) {
        NotificationCenter.postNotification("transit_help", null, sender);
    }

    public static void showSettings(Object sender) {
        NotificationCenter.postNotification("transit_settings", null, sender);
    }

    public static void showFavourites(Object sender) {
        NotificationCenter.postNotification("transit_favourites", null, sender);
    }

    public static void goBack(Object sender) {
        goBackBy(1, sender);
    }

    /**
     * offset is forwarded as number with no range check, so 0 or a negative value reaches the
     * receiver unchanged; goBack always passes 1.
     */
    public static void goBackBy(int offset, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putInt("number", offset);
        NotificationCenter.postNotification("transit_back", hash, sender);
    }

    /**
     * The three ints are resource ids passed through as they are; replacementMap may be null, as
     * showHelpContentNoParams passes it, and is stored as a Serializable HashMap.
     */
    public static void showHelpContent(int fragmentHeaderTextResource, int headerTextResource, int helpContentFilepath, HashMap<String, String> replacementMap, Object sender) {
        Bundle hash = new Bundle(4);
        hash.putInt("fragment_header_text_resource", fragmentHeaderTextResource);
        hash.putInt("header_text_resource", headerTextResource);
        hash.putInt("help_content_filepath", helpContentFilepath);
        hash.putSerializable("help_content_params", replacementMap);
        NotificationCenter.postNotification("transit_help_content", hash, sender);
    }

    public static void showHelpContentNoParams(int fragmentHeaderTextResource, int headerTextResource, int helpContentFilepath, Object sender) {
        showHelpContent(fragmentHeaderTextResource, headerTextResource, helpContentFilepath, null, sender);
    }

    public static void showNotifications(Object sender) {
        NotificationCenter.postNotification("transit_notifications", null, sender);
    }

    public static void showSocialNetworksSettings(Object sender) {
        NotificationCenter.postNotification("transit_show_social_networks_settings", null, sender);
    }

    public static void showNotificationsSettings(Object sender) {
        NotificationCenter.postNotification("transit_show_notifications_settings", null, sender);
    }

    /**
     * Returns true only when the link became a navigation notification; every other case returns
     * false so the caller can handle the link another way. Only http and https links are
     * considered, and only when the link's host equals the host of either server Uri. The number
     * of path segments then picks the target: none opens home, one opens the market link or a
     * profile, and two are handled only when AgakatUtils.isAgakatContentUri accepts the link.
     */
    public static boolean handleDeepLink(Uri link, Uri rpcServerHostname, Uri debugRpcServerHostname, Object sender) {
        List<String> segments = link.getPathSegments();

        String scheme = link.getScheme();
        if ("http".equals(scheme) || "https".equals(scheme)) {
            if (rpcServerHostname.getHost().equals(link.getHost())
                    || debugRpcServerHostname.getHost().equals(link.getHost())) {
                String feedId;
                // Three or more segments match no case and end at return false.
                switch (segments.size()) {
                    case 0:
                        showHomeScreen(sender);
                        return true;
                    case 1:
                        // Example: the path apps opens the market url through showLink, while any
                        // other single segment, such as somename, is treated as a user name for
                        // showUserProfileByName.
                        if (segments.get(0).equals("apps"))
                            showLink(AgakatUtils.getMarketUrl(), sender);
                        else
                            showUserProfileByName(segments.get(0), sender);
                        return true;
                    case 2:
                        // Example: the path trek/42 calls showPhototrekDetailsById with 42; an
                        // unknown first segment such as user/42 leaves the inner switch and
                        // returns false.
                        if (AgakatUtils.isAgakatContentUri(link)) {
                            switch (segments.get(0)) {
                                case "post":
                                    // The second segment is the photowrite id; the details
                                    // screen looks it up in DataStore.
                                    showPhotowriteDetails(segments.get(1), (PhotowriteFeed) null, sender);
                                    return true;
                                // Place links always pass isUserPlace as true to showPlaceFeed.
                                case "place":
                                    feedId = segments.get(1);
                                    showPlaceFeed(feedId, true, sender);
                                    return true;
                                case "trek":
                                    feedId = segments.get(1);
                                    showPhototrekDetailsById(feedId, sender);
                                    return true;
                            }
                        }
                        // else intentional fallthrough to return false
                }
            }
        }

        return false;
    }

    /**
     * The url is posted as given under link; how it is opened is left to the receiver.
     */
    public static void showLink(String url, Object sender) {
        Bundle hash = new Bundle(1);
        hash.putString("link", url);
        NotificationCenter.postNotification("transit_to_link", hash, sender);
    }

    /**
     * All three strings are forwarded as given, and none is checked for null.
     */
    public static void showPhotoView(String photowriteId, String photoUrl, String videoUrl, Object sender) {
        Bundle hash = new Bundle(4);
        hash.putString("photowrite_id", photowriteId);
        hash.putString("photo_url", photoUrl);
        hash.putString("video_url", videoUrl);
        NotificationCenter.postNotification("transit_photo_view", hash, sender);
    }

    public static void showFeedAroundPhotowrite(Photowrite photowrite, Object sender) {
        Bundle args = new Bundle(1);
        args.putSerializable("photowrite", photowrite);
        NotificationCenter.postNotification("show_feed_around_photowrite", args, sender);
    }

    public static void openGoogleNavigation(Context context, double lat, double lon) {
        // Double concatenation uses Double.toString, so lat 55.75 and lon 37.62 give
        // q=55.75,37.62, while very small magnitudes come out in exponent form such as 1.0E-4.
        String uri = "google.navigation:q=" + lat + "," + lon;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));

        PackageManager packageManager = context.getPackageManager();
        // Starts the activity only when at least one installed activity resolves the intent under
        // MATCH_DEFAULT_ONLY; otherwise the call does nothing and reports nothing, which avoids
        // ActivityNotFoundException from startActivity.
        List activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        boolean isIntentSafe = activities.size() > 0;

        // If it is safe, then the intent can be launched.
        if (isIntentSafe) {
            context.startActivity(intent);
        }
    }

    public static void showDeleteAccount(Object sender) {
        NotificationCenter.postNotification("delete_account", new Bundle(), sender);
    }

    public static void logout(Object sender) {
        NotificationCenter.postNotification("ntf_transit_logout", null, sender);
    }

    public static void showBlackList(Object sender) {
        NotificationCenter.postNotification("ntf_transit_my_black_list", null, sender);
    }

    public static void showPhotowritePublication(Object sender) {
        NotificationCenter.postNotification("transit_photowrite_publication", null, sender);
    }

    public static void showPrivacySettings(Object sender) {
        NotificationCenter.postNotification("transit_privacy_settings", null, sender);
    }

    public static void showPlaceVisitors(String placeId, Object sender) {
        Bundle args = new Bundle(1);
        args.putString("place_id", placeId);
        NotificationCenter.postNotification("transit_place_visitors", args, sender);
    }

    public static void showHashtagFeed(String text, Object sender) {
        Bundle args = new Bundle(1);
        args.putString("hashtag", text);
        NotificationCenter.postNotification("transit_hashtag_feed", args, sender);
    }

    public static void selectAvatarFromGallery(Object sender) {
        NotificationCenter.postNotification("transit_select_avatar_from_gallery", new Bundle(), sender);
    }

    /**
     * The timestamp is stored under the key expiration, the user goes as a Parcelable and the
     * registration flag is forwarded as given.
     */
    public static void finishLogin(ExtendedAuthor user, String token, long timestamp, boolean registration, Object sender) {
        Bundle args = new Bundle(4);
        args.putParcelable("user", user);
        args.putString("token", token);
        args.putLong("expiration", timestamp);
        args.putBoolean("registration", registration);
        NotificationCenter.postNotification("transit_finish_login", args, sender);
    }

    /**
     * showLoadDialog is stored under the generic key boolean_flag, the same key
     * showPlacesAroundLocation uses.
     */
    public static void showPlaceCategoryDialog(Photowrite photowrite, String category, Location geolocation, boolean showLoadDialog, int radius, Object sender) {
        Bundle args = new Bundle(5);
        args.putParcelable("photowrite", photowrite);
        args.putString("place_category_id", category);
        args.putParcelable("location", geolocation);
        args.putBoolean("boolean_flag", showLoadDialog);
        args.putInt("radius", radius);
        NotificationCenter.postNotification("show_place_category_dialog", args, sender);
    }

    public static void showRealPeople(Location location, int titleResourceId, Object sender) {
        Bundle args = new Bundle(2);
        args.putParcelable("location", location);
        args.putInt("screen_title", titleResourceId);
        NotificationCenter.postNotification("show_real_people", args, sender);
    }

    public static void showAroundLocationFeed(Location location, int radius, Object sender) {
        Bundle args = new Bundle(2);
        args.putParcelable("location", location);
        args.putInt("radius", radius);
        NotificationCenter.postNotification("show_around_location_feed", args, sender);
    }

    /**
     * placeSubcategory must be non-null because its id is read for place_category_id; the keys
     * match showPlaceCategoryDialog, but the notification name differs.
     */
    public static void showPlacesAroundLocation(Photowrite photowrite, Location location, boolean showLoadDialog, int radius, PlaceSubcategory placeSubcategory, Object sender) {
        Bundle args = new Bundle(5);
        args.putParcelable("photowrite", photowrite);
        args.putParcelable("location", location);
        args.putBoolean("boolean_flag", showLoadDialog);
        args.putInt("radius", radius);
        args.putString("place_category_id", placeSubcategory.getId());
        NotificationCenter.postNotification("show_places_around_location", args, sender);
    }

    /**
     * The external id goes under place_id, the same key showPlaceVisitors uses for its place id.
     */
    public static void showGooglePlaceExternal(String externalId, Object sender) {
        Bundle args = new Bundle(1);
        args.putString("place_id", externalId);
        NotificationCenter.postNotification("show_google_place_external", args, sender);
    }

    public static void showAroundPlaceFeed(Place place, Object sender) {
        Bundle args = new Bundle(1);
        args.putParcelable("place", place);
        NotificationCenter.postNotification("show_around_place_feed", args, sender);
    }

    public static void showDeveloperOptions(Object sender) {
        NotificationCenter.postNotification("show_developer_options", null, sender);
    }

    public static void showSystemAppSettings(Object sender) {
        NotificationCenter.postNotification("show_system_app_settings", null, sender);
    }

    public static void showEditPublication(Photowrite dataSourceSelectedPhowrite, Object sender) {
        Bundle args = new Bundle();
        args.putParcelable("photowrite", dataSourceSelectedPhowrite);
        NotificationCenter.postNotification("transit_edit_publication", args, sender);
    }

    public static void showNearbyPublications(Location location, Object sender) {
        Bundle args = new Bundle();
        args.putParcelable("location", location);
        NotificationCenter.postNotification("show_nearby_publications", args, sender);
    }
}
