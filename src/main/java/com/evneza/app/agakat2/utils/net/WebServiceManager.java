/*
 * Turns app actions into HTTP requests on one shared Volley queue. init must run first to build
 * the singleton, and every other static member reads it. Server calls pass name/value pairs to
 * post, which flattens them with fields (stored session token first) and hands the map to send.
 * send wraps the handler in an asynchronous wrapper and queues an AgakatRequest, or a
 * MultipartRequest when files are attached. Photowrite uploads go through upload instead: it
 * builds the full photowrite form, attaches the image and optional video, and blocks until the
 * synchronous wrapper reports back. The Google calls skip the form layer and queue plain GETs with
 * hand-built query strings.
 */
package com.evneza.app.agakat2.utils.net;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.CategoryList;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Client of the app's server API. Each member posts one form to apiUrlBase + its path, with the
 * current session token, and returns the queued request; the handler hears the reply through the
 * response wrappers. The three Google web-API calls are plain GETs to the Google base of the
 * runtime config. The paths and field names of the API are all written here.
 */
public class WebServiceManager {
    /**
     * Fallback base for the Google calls, used only when the runtime config gives no Google base
     * or an empty one.
     */
    private static final String GOOGLE_API_BASE = "https://maps.googleapis.com/";
    /**
     * Set only by init; send, google, upload and reverseGeocode dereference it, so any call before
     * init fails with a NullPointerException.
     */
    private static WebServiceManager instance;

    /**
     * Never assigned in this class outside the injection in init, yet send, google and upload all
     * read it, so injection must have filled it before the first request.
     */
    RuntimeConfigManager configManager;
    Analytics analytics;
    private RequestQueue queue;
    private String apiUrlBase;
    private Context context;

    /**
     * Must be called once before any request method; calling it again replaces the singleton and
     * its queue, and requests already queued stay on the old queue.
     */
    public static void init(Context context, String apiUrlBase) {
        WebServiceManager manager = new WebServiceManager();
        // Keeps the application context rather than the one passed in, so the long-lived singleton
        // does not hold onto a shorter-lived context.
        manager.context = context.getApplicationContext();
        // One queue serves every request this class makes, both server and Google calls.
        manager.queue = Volley.newRequestQueue(manager.context);
        manager.apiUrlBase = apiUrlBase;
        AgakatApp.getComponent().inject(manager);
        // Published last, after the queue, the base and injection are in place.
        instance = manager;
    }

    // ==============================
    // Transport
    // ==============================

    /**
     * Builds form fields from name/value pairs: nulls are left out, booleans become "1" or "0",
     * a location becomes "lat,lon", arrays and collections become lists of strings.
     */
    private static Map<String, Object> fields(Object... pairs) {
        // Token first, so a caller pair named "token" overwrites it; refreshToken relies on this
        // to send an explicit token.
        Map<String, Object> params = new ArrayMap<>();
        String token = UserProfileManager.getCurrentUserToken();
        if (token != null) params.put("token", token);
        // Walks key/value pairs; with an odd count the last, unpaired key is ignored, e.g. ("a",
        // 1, "b") yields only a=1 plus the token.
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            // Only null drops a field: false becomes "0" and a zero number becomes "0", so
            // primitives are always sent.
            if (value instanceof Boolean) {
                value = (Boolean) value ? "1" : "0";
            } else if (value instanceof Location) {
                value = ((Location) value).getLatitude() + "," + ((Location) value).getLongitude();
            } else if (value instanceof long[]) {
                List<String> list = new ArrayList<>();
                for (long item : (long[]) value) list.add(String.valueOf(item));
                value = list;
            } else if (value instanceof Object[] || value instanceof Collection) {
                List<String> list = new ArrayList<>();
                for (Object item : value instanceof Object[] ? Arrays.asList((Object[]) value) : (Collection<?>) value) {
                    list.add(String.valueOf(item));
                }
                value = list;
            } else if (value != null && !(value instanceof String)) {
                value = String.valueOf(value);
            }
            // Keys are cast to String, so a non-String key in an even slot throws
            // ClassCastException.
            if (value != null) params.put((String) pairs[i], value);
        }
        return params;
    }

    /**
     * Shortcut for form-only calls: no files, so send always builds an AgakatRequest here.
     */
    private static Request post(String path, HttpResponseHandler handler, Object... pairs) {
        return send(path, handler, fields(pairs), null);
    }

    /**
     * Queues the form, as a multipart upload when files are given.
     */
    private static Request send(String path, HttpResponseHandler handler, Map<String, Object> params,
                                Map<String, File> files) {
        // Paths carry no leading slash, so apiUrlBase must end with one; otherwise the last base
        // segment and the path run together.
        String url = instance.apiUrlBase + path;
        // The asynchronous wrapper lets the calling thread return at once; only upload uses the
        // synchronous wrapper.
        AsyncHttpResponseWrapper wrapper = new AsyncHttpResponseWrapper(handler);
        // Returns what the queue hands back for the added request, so callers can keep it, for
        // example to cancel it.
        return instance.queue.add(files == null ? new AgakatRequest(url, params, instance.configManager, wrapper)
                : new MultipartRequest(url, wrapper, params, files, instance.configManager));
    }

    /**
     * These requests bypass fields, so no session token or form is sent, and the handler serves
     * both as success listener and error listener of the StringRequest.
     */
    private static Request google(String path, ResponseHandler handler) {
        String base = instance.configManager.config.googleApiUrlBase;
        // The config base is used as given, so like the fallback it must end with a slash before
        // the relative path is appended.
        if (base == null || base.isEmpty()) base = GOOGLE_API_BASE;
        return instance.queue.add(new StringRequest(Request.Method.GET, base + path, handler, handler));
    }

    /**
     * Joins trek ids with commas and no spaces: ids 5 and 9 give "5,9", one trek gives "5". An
     * empty collection gives an empty string, which fields still sends.
     */
    private static String ids(Collection<Phototrek> treks) {
        StringBuilder result = new StringBuilder();
        for (Phototrek trek : treks) {
            if (result.length() > 0) result.append(',');
            result.append(trek.getId());
        }
        return result.toString();
    }

    /**
     * Keeps only the path part of the URI, so a file URI and a bare absolute path both map to the
     * same local file.
     */
    private static File localFile(String uri) {
        return new File(Uri.parse(uri).getPath());
    }

    /**
     * The fields of a photowrite as the server stores them, followed by the given pairs.
     */
    private static Map<String, Object> photowriteFields(Photowrite photowrite, Object... pairs) {
        // The caller's pairs go in first and the photowrite's own fields are put over them, so on
        // a shared key the photowrite's value wins; both maps carry the token.
        Map<String, Object> params = fields(pairs);
        // An altitude of Long.MIN_VALUE marks no altitude and becomes null, so the field is left
        // out; a real altitude goes as its decimal text.
        params.putAll(fields("id", photowrite.getId(), "title", photowrite.getTitle(),
                "description", photowrite.getDescription(), "tags", photowrite.getTags(),
                "time", photowrite.getTimeStamp(), "time_update", photowrite.getTimeUpdate(),
                "location", photowrite.getLocation(), "accuracy", photowrite.getAccuracy(),
                "altitude", photowrite.getAltitude() == Long.MIN_VALUE ? null : photowrite.getAltitude(),
                "category", photowrite.getCategory(), "digest", photowrite.getDigest(),
                "treks", ids(photowrite.getPhototreks())));
        return params;
    }

    /**
     * Sends a photowrite with its files. Uploads run on the upload thread, which waits here for
     * the reply.
     */
    private static Request upload(String path, Photowrite photowrite, HttpResponseHandler handler, Object... pairs) {
        // File parts are keyed "image" and "video"; the image is always attached, so a photowrite
        // with no LARGE image URL cannot go through here.
        Map<String, File> files = new ArrayMap<>();
        files.put("image", localFile(photowrite.getImage().get(ImageVideoUrl.LARGE)));
        // The video part is added only when isVideo is true, taken from element 2 of the video
        // list.
        if (photowrite.isVideo()) files.put("video", localFile(photowrite.getVideo().get(2)));
        // Unlike send, the synchronous wrapper is used so the caller gets the outcome before
        // upload returns.
        SyncHttpResponseWrapper wrapper = new SyncHttpResponseWrapper(handler);
        Request request = instance.queue.add(new MultipartRequest(instance.apiUrlBase + path, wrapper,
                photowriteFields(photowrite, pairs), files, instance.configManager));
        // Blocks the calling thread after queueing; running this on the thread that delivers
        // responses could stop the wait from ever ending.
        wrapper.waitForResponse();
        return request;
    }

    // ==============================
    // Accounts
    // ==============================

    public static Request login(String email, String password, String socialNetwork, String socialToken,
                                String socialUserId, String socialEmail, String regId, String appTitle,
                                HttpResponseHandler handler) {
        // Every argument is optional on this side: any null one is simply left out of the form, so
        // email login and social login share this one call.
        return post("auth/login", handler, "email", email, "password", password,
                "social_network", socialNetwork, "social_token", socialToken, "social_user_id", socialUserId,
                "social_email", socialEmail, "reg_id", regId, "app_title", appTitle);
    }

    public static Request signUp(String email, String regId, String appTitle, HttpResponseHandler handler) {
        return post("auth/signup", handler, "email", email, "reg_id", regId, "app_title", appTitle);
    }

    public static Request socialAuth(String network, String socialToken, String socialUserId, String socialEmail,
                                     String regId, String appTitle, HttpResponseHandler handler) {
        return post("auth/social", handler, "social_network", network, "social_token", socialToken,
                "social_user_id", socialUserId, "social_email", socialEmail, "reg_id", regId, "app_title", appTitle);
    }

    public static Request socialRegister(String network, String socialToken, String socialUserId, String socialEmail,
                                         String regId, String appTitle, HttpResponseHandler handler) {
        return post("auth/social_register", handler, "social_network", network, "social_token", socialToken,
                "social_user_id", socialUserId, "social_email", socialEmail, "reg_id", regId, "app_title", appTitle);
    }

    public static Request recoverPassword(String email, HttpResponseHandler handler) {
        return post("auth/recover", handler, "email", email);
    }

    public static Request refreshToken(String token, String regId, String email, String appTitle,
                                       HttpResponseHandler handler) {
        // The explicit token overwrites the stored one that fields put first; if the explicit
        // token is null it is skipped and the stored token is sent instead.
        return post("auth/refresh", handler, "token", token, "reg_id", regId, "email", email, "app_title", appTitle);
    }

    public static Request deviceLogout(String regId, HttpResponseHandler handler) {
        return post("device/logout", handler, "reg_id", regId);
    }

    public static Request updateRegId(String regId, String appTitle, HttpResponseHandler handler) {
        return post("device/register", handler, "reg_id", regId, "app_title", appTitle);
    }

    public static Request getHome(HttpResponseHandler handler) {
        return post("user/home", handler);
    }

    public static Request changeLogin(String login, HttpResponseHandler handler) {
        return post("user/change_login", handler, "login", login);
    }

    public static Request changeRegistrationEmail(String oldEmail, String newEmail, HttpResponseHandler handler) {
        return post("user/change_email", handler, "old_email", oldEmail, "new_email", newEmail);
    }

    public static Request sendConfirmEmail(HttpResponseHandler handler) {
        return post("user/confirm_email", handler);
    }

    public static Request deleteAccount(String password, String confirmation, HttpResponseHandler handler) {
        return post("user/delete", handler, "password", password, "confirmation", confirmation);
    }

    // ==============================
    // Profiles, settings, subscriptions
    // ==============================

    public static Request getUserProfile(String userId, HttpResponseHandler handler) {
        return post("user/profile", handler, "user_id", userId);
    }

    public static Request getUserIdByName(String name, HttpResponseHandler handler) {
        return post("user/id_by_name", handler, "name", name);
    }

    /**
     * Sends the changed profile fields under their bundle keys; a new avatar goes as a file.
     */
    public static Request saveSettings(Bundle changes, HttpResponseHandler handler) {
        // Starts from fields() with no pairs, which yields just the stored token.
        Map<String, Object> params = fields();
        Map<String, File> files = null;
        // Bundle values bypass the conversions in fields and are sent with toString, so a Boolean
        // goes as "true" or "false", not "1" or "0".
        for (String key : changes.keySet()) {
            Object value = changes.get(key);
            // Only a non-null user_avatar switches the call to multipart; its value is read as a
            // URI string and sent as a file under the same key.
            if ("user_avatar".equals(key) && value != null) {
                files = new ArrayMap<>();
                files.put(key, localFile(value.toString()));
            } else if (value != null) {
                params.put(key, value.toString());
            }
        }
        // files stays null when no avatar is given, which makes send queue a plain AgakatRequest
        // instead of a multipart one.
        return send("user/settings", handler, params, files);
    }

    public static Request deleteAvatar(HttpResponseHandler handler) {
        return post("user/delete_avatar", handler);
    }

    public static Request getAccuracyConfig(HttpResponseHandler handler) {
        return post("config/accuracy", handler);
    }

    public static Request getSearchFilter(String filterId, HttpResponseHandler handler) {
        return post("filter/get", handler, "id", filterId);
    }

    public static Request saveSearchFilter(String filterId, CategoryList.CategoryFilter filter, HttpResponseHandler handler) {
        // new_first goes as "1" or "0" through fields.
        return post("filter/save", handler, "id", filterId, "radius", filter.getRadius(), "new_first", filter.isNewFirst());
    }

    public static Request autopostPhototrek(Phototrek phototrek, HttpResponseHandler handler) {
        // A null trek leaves trek_id out entirely rather than sending an empty value.
        return post("settings/autopost", handler, "trek_id", phototrek == null ? null : phototrek.getId());
    }

    public static Request autoExportSocial(List<String> socialIds, HttpResponseHandler handler) {
        return post("settings/autoexport", handler, "social_ids", socialIds);
    }

    public static Request subscribeUser(String userId, HttpResponseHandler handler) {
        return post("user/subscribe", handler, "user_id", userId);
    }

    public static Request unsubscribeUser(String userId, HttpResponseHandler handler) {
        return post("user/unsubscribe", handler, "user_id", userId);
    }

    public static Request blacklistUser(String userId, HttpResponseHandler handler) {
        return post("user/blacklist", handler, "user_id", userId);
    }

    public static Request unblacklistUser(String userId, HttpResponseHandler handler) {
        return post("user/unblacklist", handler, "user_id", userId);
    }

    public static Request reportUser(String userId, long[] reasons, HttpResponseHandler handler) {
        // The reason codes go as a list of decimal strings; an empty array still sends an empty
        // list.
        return post("user/report", handler, "user_id", userId, "reasons", reasons);
    }

    public static Request getFollowing(String userId, int offset, int count, HttpResponseHandler handler) {
        return post("user/following", handler, "user_id", userId, "offset", offset, "count", count);
    }

    public static Request getFollowers(String userId, int offset, int count, HttpResponseHandler handler) {
        return post("user/followers", handler, "user_id", userId, "offset", offset, "count", count);
    }

    public static Request getBlacklist(int offset, int count, HttpResponseHandler handler) {
        return post("user/blacklisted", handler, "offset", offset, "count", count);
    }

    public static Request getPopularUsers(int offset, int count, HttpResponseHandler handler) {
        return post("user/popular", handler, "offset", offset, "count", count);
    }

    public static Request addSocialAccount(String network, String socialToken, HttpResponseHandler handler) {
        return post("social/add", handler, "social_network", network, "social_token", socialToken);
    }

    public static Request removeSocialAccount(String socialId, HttpResponseHandler handler) {
        return post("social/remove", handler, "social_network", socialId);
    }

    // ==============================
    // Photowrites
    // ==============================

    public static Request uploadPhotowrite(Photowrite photowrite, boolean publish, String addToTreks,
                                           String createTrek, HttpResponseHandler handler) {
        // Goes through upload, so this call blocks until the reply arrives; publish is sent as "1"
        // or "0", and null trek arguments are omitted.
        return upload("photo/upload", photowrite, handler, "publish", publish, "add_to_treks", addToTreks,
                "create_trek", createTrek);
    }

    public static Request reuploadPhotowrite(Photowrite photowrite, boolean publish, String addToTreks,
                                             String removeFromTreks, String createTrek, HttpResponseHandler handler) {
        return upload("photo/reupload", photowrite, handler, "publish", publish, "add_to_treks", addToTreks,
                "remove_from_treks", removeFromTreks, "create_trek", createTrek);
    }

    public static Request createPhotowriteWithTreks(Photowrite photowrite, boolean publish, HttpResponseHandler handler) {
        // New treks are sent by title, not id, as the new_treks list; with none it is an empty
        // list, which is still sent.
        List<String> newTreks = new ArrayList<>();
        for (Phototrek trek : photowrite.getNewPhototreks()) newTreks.add(trek.getTitle());
        // Sends the full photowrite fields as a plain form with no file parts, and through send,
        // so unlike upload it does not wait.
        return send("photo/update", handler, photowriteFields(photowrite, "publish", publish,
                "create_trek", photowrite.getCreateTrek(), "new_treks", newTreks), null);
    }

    public static Request deletePhotowrite(String photowriteId, HttpResponseHandler handler) {
        return post("photo/delete", handler, "id", photowriteId);
    }

    public static Request publishPhotowrite(Photowrite photowrite, HttpResponseHandler handler) {
        return post("photo/publish", handler, "id", photowrite.getId());
    }

    public static Request updatePhotowriteDescription(Photowrite photowrite, String description, HttpResponseHandler handler) {
        return post("photo/description", handler, "id", photowrite.getId(), "description", description);
    }

    public static Request hideNeurotags(String photowriteId, String[] tags, HttpResponseHandler handler) {
        return post("photo/hide_tags", handler, "id", photowriteId, "tags", tags);
    }

    public static Request setPhotoLike(String photowriteId, boolean liked, HttpResponseHandler handler) {
        return post("photo/like", handler, "id", photowriteId, "value", liked);
    }

    public static Request setPhotoFavorite(String photowriteId, boolean inFavorites, HttpResponseHandler handler) {
        return post("photo/favorite", handler, "id", photowriteId, "value", inFavorites);
    }

    /**
     * Fetches the photowrite with its latest comments ("last") and its likers.
     */
    public static Request setPhotoCommentsEnabled(String photowriteId, String comments, HttpResponseHandler handler) {
        return post("photo/details", handler, "id", photowriteId, "comments", comments);
    }

    public static Request reportPhotowrite(Photowrite photowrite, long[] reasons, HttpResponseHandler handler) {
        return post("photo/report", handler, "id", photowrite.getId(), "reasons", reasons);
    }

    public static Request getPhotoLikes(String photowriteId, int offset, int count, HttpResponseHandler handler) {
        return post("photo/likes", handler, "id", photowriteId, "offset", offset, "count", count);
    }

    public static Request getPhotoFavorites(String photowriteId, int offset, int count, HttpResponseHandler handler) {
        return post("photo/favorites", handler, "id", photowriteId, "offset", offset, "count", count);
    }

    // ==============================
    // Photowrite feeds
    // ==============================

    public static Request getNewFeed(int count, int offset, boolean reverse, HttpResponseHandler handler) {
        // reverse goes as "1" or "0"; count and offset are sent even when zero.
        return post("feed/new", handler, "count", count, "offset", offset, "reverse", reverse);
    }

    public static Request getPhotowritersFeed(String filter, long timeFrom, long timeTo, int count, int offset,
                                              boolean reverse, HttpResponseHandler handler) {
        return post("feed/photowriters", handler, "filter", filter, "time_from", timeFrom, "time_to", timeTo,
                "count", count, "offset", offset, "reverse", reverse);
    }

    public static Request getFavoritesFeed(int count, int offset, HttpResponseHandler handler) {
        return post("feed/favorites", handler, "count", count, "offset", offset);
    }

    public static Request getTrekPhotoFeed(String kind, String trekId, int count, int offset, long timeFrom, long timeTo,
                                           boolean exceptTrek, HttpResponseHandler handler) {
        return post("feed/own", handler, "filter", kind, "trek_id", trekId, "count", count, "offset", offset,
                "time_from", timeFrom, "time_to", timeTo, "except_trek", exceptTrek);
    }

    public static Request getUserPhotoFeed(String userId, String filter, int count, long timeFrom, long timeTo,
                                           int offset, HttpResponseHandler handler) {
        return post("feed/user", handler, "user_id", userId, "filter", filter, "count", count,
                "time_from", timeFrom, "time_to", timeTo, "offset", offset);
    }

    public static Request getPhotoFeed(String kind, long lastUpdate, long timeTo, HttpResponseHandler handler) {
        // Shares the feed/own path with getTrekPhotoFeed but sends only the filter and the time
        // range, with lastUpdate as time_from.
        return post("feed/own", handler, "filter", kind, "time_from", lastUpdate, "time_to", timeTo);
    }

    public static Request getMyPhotoFeed(String startDate, String endDate, int offset, int count, boolean exact,
                                         HttpResponseHandler handler) {
        return post("feed/own_dates", handler, "start", startDate, "end", endDate, "offset", offset, "count", count,
                "exact", exact);
    }

    public static Request searchMyPhotos(String query, int offset, int count, boolean exact, HttpResponseHandler handler) {
        return post("feed/own_search", handler, "query", query, "offset", offset, "count", count, "exact", exact);
    }

    public static Request searchMyTags(String tag, int offset, int count, String exceptTrekId, boolean exact,
                                       HttpResponseHandler handler) {
        return post("feed/own_tags", handler, "query", tag, "offset", offset, "count", count,
                "trek_id", exceptTrekId, "exact", exact);
    }

    public static Request searchPhotos(String hashTag, int offset, int count, HttpResponseHandler handler) {
        return post("search/tag", handler, "query", hashTag, "offset", offset, "count", count);
    }

    public static Request searchPhotosNearby(int radius, Location location, int offset, int count,
                                             HttpResponseHandler handler) {
        return post("search/photos_nearby", handler, "radius", radius, "location", location,
                "offset", offset, "count", count);
    }

    public static Request getPointMapFeed(double latitude, double longitude, int radius, HttpResponseHandler handler) {
        // Builds the same "lat,lon" text that fields makes from a Location, e.g. 10.0 and 20.5
        // give "10.0,20.5".
        return post("map/point", handler, "location", latitude + "," + longitude, "radius", radius);
    }

    // ==============================
    // Phototreks
    // ==============================

    public static Request getTrekFeed(String filter, int count, long timeFrom, long timeTo, int offset,
                                      HttpResponseHandler handler) {
        return post("trek/feed", handler, "filter", filter, "count", count, "time_from", timeFrom,
                "time_to", timeTo, "offset", offset);
    }

    public static Request getUserTrekFeed(String userId, String filter, int count, long timeFrom, long timeTo,
                                          int offset, HttpResponseHandler handler) {
        return post("trek/feed", handler, "user_id", userId, "filter", filter, "count", count,
                "time_from", timeFrom, "time_to", timeTo, "offset", offset);
    }

    public static Request getTrekFavoritesFeed(int count, int offset, HttpResponseHandler handler) {
        return post("trek/feed", handler, "filter", "favorites", "count", count, "offset", offset);
    }

    public static Request getUserTimeline(String filter, int count, int offset, HttpResponseHandler handler) {
        return post("trek/timeline", handler, "filter", filter, "count", count, "offset", offset);
    }

    public static Request getPhototrek(String trekId, HttpResponseHandler handler) {
        return post("trek/get", handler, "id", trekId);
    }

    public static Request getPhototrekFeed(String trekId, String filter, boolean autoLoad, boolean ascending, int timestamp,
                                           int count, int offset, HttpResponseHandler handler) {
        return post("trek/photos", handler, "id", trekId, "filter", filter, "auto", autoLoad, "ascending", ascending,
                "timestamp", timestamp, "count", count, "offset", offset);
    }

    public static Request getPhototrekMap(String trekId, HttpResponseHandler handler) {
        return post("trek/map", handler, "id", trekId);
    }

    public static Request getPhototrekGpsTrack(String trekId, HttpResponseHandler handler) {
        return post("trek/gps", handler, "id", trekId);
    }

    public static Request savePhototrek(Phototrek phototrek, String photowriteIds, boolean draft, boolean create,
                                       HttpResponseHandler handler) {
        // A null allowed list still yields an empty list, which fields sends rather than dropping.
        List<String> allowed = new ArrayList<>();
        if (phototrek.getAllowed() != null) {
            for (Author author : phototrek.getAllowed()) allowed.add(author.getId());
        }
        // When creating, id is null and so omitted, which keeps this a create rather than an
        // update; publish is the inverse of draft, so draft true sends "0".
        return post("trek/save", handler, "id", create ? null : phototrek.getId(), "name", phototrek.getTitle(),
                "description", phototrek.getDescription(), "open", phototrek.isOpen(), "allowed", allowed,
                "photos", photowriteIds, "publish", !draft);
    }

    public static Request deletePhototrek(String trekId, HttpResponseHandler handler) {
        return post("trek/delete", handler, "id", trekId);
    }

    public static Request updatePhototrekPhotos(Phototrek phototrek, String photowriteIds, int count, boolean add,
                                                HttpResponseHandler handler) {
        // The add flag picks the endpoint; both send the same id, photos and count fields.
        return post(add ? "trek/add_photos" : "trek/remove_photos", handler, "id", phototrek.getId(),
                "photos", photowriteIds, "count", count);
    }

    public static Request acceptPhototrek(String trekId, boolean accept, HttpResponseHandler handler) {
        return post("trek/accept", handler, "id", trekId, "value", accept);
    }

    public static Request thankPhototrek(String photowriteId, String trekId, HttpResponseHandler handler) {
        // The trek goes in id and the photowrite in photo_id, the reverse of the argument order.
        return post("trek/thank", handler, "id", trekId, "photo_id", photowriteId);
    }

    public static Request reversePhototrek(String trekId, String photowriteId, HttpResponseHandler handler) {
        // Uses the same endpoint as updatePhototrekPhotos with add false, but with a single
        // photowrite id and no count.
        return post("trek/remove_photos", handler, "id", trekId, "photos", photowriteId);
    }

    public static Request setPhototrekLike(String trekId, boolean liked, HttpResponseHandler handler) {
        return post("trek/like", handler, "id", trekId, "value", liked);
    }

    public static Request setPhototrekFavorite(String trekId, boolean inFavorites, HttpResponseHandler handler) {
        return post("trek/favorite", handler, "id", trekId, "value", inFavorites);
    }

    public static Request setPhototrekCommentSubscription(Phototrek phototrek, boolean subscribe, HttpResponseHandler handler) {
        return post("trek/comment_subscription", handler, "id", phototrek.getId(), "value", subscribe);
    }

    public static Request getPhototrekLikes(String trekId, int offset, int count, HttpResponseHandler handler) {
        return post("trek/likes", handler, "id", trekId, "offset", offset, "count", count);
    }

    public static Request getPhototrekFavorites(String trekId, int offset, int count, HttpResponseHandler handler) {
        return post("trek/favorites", handler, "id", trekId, "offset", offset, "count", count);
    }

    public static Request getPhototrekCoauthors(String trekId, int offset, int count, HttpResponseHandler handler) {
        return post("trek/coauthors", handler, "id", trekId, "offset", offset, "count", count);
    }

    public static Request getPhototrekInvitedUsers(String trekId, int offset, int count, HttpResponseHandler handler) {
        return post("trek/invited", handler, "id", trekId, "offset", offset, "count", count);
    }

    public static Request deletePhototrekUsers(String trekId, String userId, HttpResponseHandler handler) {
        return post("trek/remove_user", handler, "id", trekId, "user_id", userId);
    }

    // ==============================
    // Comments
    // ==============================

    public static Request getPhotoComments(String photowriteId, int count, int offset, HttpResponseHandler handler) {
        // Photowrite and phototrek comments share comment/list and differ only in the fixed
        // object_type.
        return post("comment/list", handler, "object_type", "photowrite", "object_id", photowriteId,
                "count", count, "offset", offset);
    }

    public static Request getPhototrekComments(String trekId, int count, int offset, HttpResponseHandler handler) {
        return post("comment/list", handler, "object_type", "phototrek", "object_id", trekId,
                "count", count, "offset", offset);
    }

    public static Request createComment(String objectId, String objectType, String text, String replyTo,
                                        HttpResponseHandler handler) {
        return post("comment/create", handler, "object_id", objectId, "object_type", objectType, "text", text,
                "reply_to", replyTo);
    }

    public static Request updateComment(String commentId, String text, HttpResponseHandler handler) {
        return post("comment/update", handler, "id", commentId, "text", text);
    }

    public static Request deleteComment(String commentId, HttpResponseHandler handler) {
        return post("comment/delete", handler, "id", commentId);
    }

    public static Request setCommentLike(Comment comment, boolean liked, HttpResponseHandler handler) {
        return post("comment/like", handler, "id", comment.getId(), "value", liked);
    }

    public static Request reportComment(Comment comment, long[] reasons, HttpResponseHandler handler) {
        return post("comment/report", handler, "id", comment.getId(), "reasons", reasons);
    }

    public static Request getCommentLikes(String commentId, int offset, int count, HttpResponseHandler handler) {
        return post("comment/likes", handler, "id", commentId, "offset", offset, "count", count);
    }

    // ==============================
    // Places
    // ==============================

    public static Request getPlacesFeed(String authorId, String filter, String order, int offset,
                                        HttpResponseHandler handler) {
        return post("place/list", handler, "user_id", authorId, "filter", filter, "order", order, "offset", offset);
    }

    public static Request getPlaceFeed(String placeId, boolean reverse, long timeFrom, long timeTo, int count,
                                       int offset, HttpResponseHandler handler) {
        return post("place/feed", handler, "id", placeId, "reverse", reverse, "time_from", timeFrom,
                "time_to", timeTo, "count", count, "offset", offset);
    }

    public static Request getPlaceMap(String placeId, HttpResponseHandler handler) {
        return post("place/map", handler, "id", placeId);
    }

    public static Request savePlace(Place place, HttpResponseHandler handler) {
        // Same fields as updatePlace minus the id.
        return post("place/save", handler, "name", place.getName(), "location", place.getLocation(),
                "radius", place.getRadius());
    }

    public static Request updatePlace(Place place, HttpResponseHandler handler) {
        return post("place/update", handler, "id", place.getId(), "name", place.getName(),
                "location", place.getLocation(), "radius", place.getRadius());
    }

    public static Request deletePlace(String placeId, HttpResponseHandler handler) {
        return post("place/delete", handler, "id", placeId);
    }

    public static Request publishPlace(String placeId, HttpResponseHandler handler) {
        return post("place/publish", handler, "id", placeId);
    }

    public static Request setPlaceSubscription(String placeId, boolean subscribed, HttpResponseHandler handler) {
        return post("place/subscribe", handler, "id", placeId, "value", subscribed);
    }

    public static Request clearPlaceCounters(String filter, HttpResponseHandler handler) {
        return post("place/clear_counters", handler, "filter", filter);
    }

    public static Request getPlaceWhoWas(String placeId, int count, int offset, HttpResponseHandler handler) {
        return post("place/who_was", handler, "id", placeId, "count", count, "offset", offset);
    }

    public static Request getObjectCategories(HttpResponseHandler handler) {
        return post("place/categories", handler);
    }

    // ==============================
    // Search
    // ==============================

    public static Request search(String query, String type, Location location, int radius, String adv, int count,
                                 int offset, HttpResponseHandler handler) {
        // A null location or adv leaves that field out; radius, count and offset are always sent.
        return post("search/all", handler, "query", query, "type", type, "location", location,
                "radius", radius, "adv", adv, "count", count, "offset", offset);
    }

    public static Request searchByAction(String query, String type, int offset, int count, HttpResponseHandler handler) {
        return post("search/list", handler, "query", query, "type", type, "offset", offset, "count", count);
    }

    public static Request searchUsersNearby(Location location, int radius, int offset, int count,
                                            HttpResponseHandler handler) {
        return post("search/users_nearby", handler, "location", location, "radius", radius,
                "offset", offset, "count", count);
    }

    public static Request suggestSearch(String text, HttpResponseHandler handler) {
        return post("search/suggest", handler, "query", text);
    }

    /**
     * Suggests users for an "@name" prefix.
     */
    public static Request m(String prefix, HttpResponseHandler handler) {
        return post("search/suggest_users", handler, "query", prefix);
    }

    /**
     * Suggests hashtags for a "#tag" prefix.
     */
    public static Request n(String prefix, HttpResponseHandler handler) {
        return post("search/suggest_tags", handler, "query", prefix);
    }

    // ==============================
    // Messages and notifications
    // ==============================

    public static Request getMessages(int offset, int count, HttpResponseHandler handler) {
        return post("message/threads", handler, "offset", offset, "count", count);
    }

    public static Request getMessageTopic(String companionId, long timeFrom, long timeTo, int offset, int count,
                                          HttpResponseHandler handler) {
        return post("message/topic", handler, "user_id", companionId, "time_from", timeFrom, "time_to", timeTo,
                "offset", offset, "count", count);
    }

    public static Request sendMessage(String companionId, String text, HttpResponseHandler handler) {
        return post("message/send", handler, "user_id", companionId, "text", text);
    }

    public static Request deleteMessage(String companionId, String messageTime, HttpResponseHandler handler) {
        return post("message/delete", handler, "user_id", companionId, "time", messageTime);
    }

    public static Request getNotifications(int mask, int count, int offset, int pageSize, HttpResponseHandler handler) {
        return post("notices/list", handler, "mask", mask, "count", count, "offset", offset, "page_size", pageSize);
    }

    public static Request markNotificationsViewed(int mask, HttpResponseHandler handler) {
        return post("notices/viewed", handler, "mask", mask);
    }

    // ==============================
    // Around a place
    // ==============================

    public static Request getWeather(Location location, HttpResponseHandler handler) {
        return post("geo/weather", handler, "location", location);
    }

    public static Request getWikiNearby(Location location, HttpResponseHandler handler) {
        return post("geo/wiki", handler, "location", location);
    }

    /**
     * The Google key is the app's own; the title that callers pass is not sent.
     */
    public static Request reverseGeocode(Location location, String title, ResponseHandler handler) {
        // Latitude and longitude go as raw double text; the key comes from the app's resources and
        // is URL-encoded.
        return google("maps/api/geocode/json?latlng=" + location.getLatitude() + "," + location.getLongitude()
                + "&key=" + Uri.encode(instance.context.getString(R.string.google_api_key)), handler);
    }

    public static Request searchPlacesNearby(Location location, int radius, String placeType, String apiKey,
                                             ResponseHandler handler) {
        // The caller supplies the key here, unlike reverseGeocode; placeType and key are
        // URL-encoded, radius is plain integer text.
        return google("maps/api/place/nearbysearch/json?location=" + location.getLatitude() + ","
                + location.getLongitude() + "&radius=" + radius + "&type=" + Uri.encode(placeType)
                + "&key=" + Uri.encode(apiKey), handler);
    }

    public static Request getGooglePlaceDetails(String placeId, String apiKey, ResponseHandler handler) {
        // The place id is URL-encoded before it goes into the query string.
        return google("maps/api/place/details/json?placeid=" + Uri.encode(placeId) + "&key=" + Uri.encode(apiKey),
                handler);
    }
}
