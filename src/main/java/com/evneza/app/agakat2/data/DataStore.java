/*
 * Holds the app's process-wide cache of content feeds, user lists, search filters and authors
 * behind static accessors that all go through a single instance, which init must create before
 * other calls. Most getters look a feed up in a keyed ArrayMap and, on a miss, build it with a
 * requester subclass that turns a DataRange into a web service request, then store it so later
 * callers share the same object. Update, remove and find methods walk those maps so that a
 * changed, uploaded or deleted photowrite or phototrek reaches every feed holding it. Search
 * filters and place categories are persisted locally and refreshed from the server when a
 * connection exists.
 */
package com.evneza.app.agakat2.data;

import android.content.Context;
import android.location.Location;
import android.support.v4.util.ArrayMap;
import android.support.v7.preference.PreferenceManager;

import com.android.volley.Request;
import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.CategoryList;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.EntityWrap;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.MessageThread;
import com.evneza.app.agakat2.data.model.v3.NotifyCommentEvent;
import com.evneza.app.agakat2.data.model.v3.PhotoItemEventGroup;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.PhototrekMap;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.PlaceCategory;
import com.evneza.app.agakat2.data.model.v3.PlaceMap;
import com.evneza.app.agakat2.data.model.v3.PlacePreview;
import com.evneza.app.agakat2.data.model.v3.PlaceSubcategory;
import com.evneza.app.agakat2.data.notifications.NotificationsContainer;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.utils.roomDB.daos.PlaceCategoryDao;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;
import com.fasterxml.jackson.databind.JavaType;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Singleton store that also listens for the "upload_finished" notification, registered for it at
 * the end of the constructor.
 */
public class DataStore implements NotificationListener {
    /**
     * Set only by init and cleared by reset; most static methods dereference it without a null
     * check, so they throw NullPointerException if called before init or after reset.
     */
    static DataStore instance = null;
    // user groups
    private final Map<Location, BaseUsersFeed> usersByLocation = new ArrayMap<>();
    /**
     * Author cache keyed by author id, filled by putAuthor and loadAuthor; loadAuthor re-inserts
     * the current user on each call.
     */
    ArrayMap<String, Author> authors;
    /**
     * Assigned by init right after construction, not in the constructor; OwnPhotowritesRequester
     * reads them when offline and in allowsOffline.
     */
    CachedPhotowriteFeed cachedPublishedPhotowrites;
    CachedPhotowriteFeed cachedUnpublishedPhotowrites;
    /**
     * Filled by the component injection in the constructor and used as the place category cache by
     * loadPlaceCategories.
     */
    PlaceCategoryDao placeCategoryDao;
    /**
     * photowriteCategoriesFilter is stored on the server under filter id "-1" and in the file
     * photowrite_categories_filter; aroundMeFilter under "-2" and around_me_filter.
     */
    CategoryList.CategoryFilter photowriteCategoriesFilter, aroundMeFilter;
    private final ArrayMap<String, PhotowriteFeed> ownPhotowriteSearchFeeds;
    private final ArrayMap<String, SearchFeed> searchFeeds;
    private final ArrayMap<String, PhototreksFeed> phototreksFeeds;
    /**
     * Shared by many kinds of photowrite feed: the fixed feeds registered in the constructor, user
     * feeds, hashtag, date-span and textual searches, place feeds and "all" single phototrek
     * feeds. Getters cast what they find to their own class, so one key must not be used by two of
     * these kinds.
     */
    private final ArrayMap<String, PhotowriteFeed> photowriteFeeds;
    private final ArrayMap<String, PhotowriteFeed> aroundPhotowriteFeeds;
    /**
     * Keyed by category id; filled through the "last_photos" type of getPhotowritesFeedByName.
     */
    private final ArrayMap<String, PhotowriteFeed> lastPhotowriteFeeds;
    /**
     * Holds AroundLocationPhotowriteFeed instances, reached by both the "around_photowrite_feed"
     * and "around_location_feed" types.
     */
    private final ArrayMap<String, PhotowriteFeed> aroundLocationFeeds;
    /**
     * Created lazily by getOwnPublishedPhotowritesFeed and distinct from the feed with the same
     * name registered in photowriteFeeds.
     */
    private PhotowriteFeed ownPublishedPhotowrites;
    private AroundMe aroundMe;
    /**
     * One AroundMe reused for whichever place was requested last; see getAroundMeFor.
     */
    private AroundMe aroundMeForPlace;
    private final ArrayMap<String, BaseUsersFeed> userSearchFeeds;
    private final ArrayMap<String, BaseUsersFeed> locationUsersFeeds;
    /**
     * Keyed by photowrite id, or by digest while the id is null or empty.
     */
    private final ArrayMap<String, PublicationDetailsFeed> publicationDetailsFeeds;
    private final ArrayMap<String, PhotowriteFeed> ownPhotowritesExceptPhototrekFeeds;
    /**
     * "my" variant of single phototrek feeds, kept apart from the "all" variant that lives in
     * photowriteFeeds under the same trek id.
     */
    private final ArrayMap<String, SinglePhototrekFeed> singlePhototrekMyFeeds;
    private final ArrayMap<String, BaseUsersFeed> userPhotowritersFeeds;
    private final NotificationsContainer notifications;
    private final ArrayMap<String, BaseUsersFeed> subscribersFeeds;
    private final ArrayMap<String, BaseUsersFeed> phototrekCoauthorsFeeds;
    private final BaseUsersFeed blacklistFeed;
    private final BaseUsersFeed popularPhotowritersFeed;
// places
    private final ArrayMap<String, AgakatLocationsFeed> locationsFeeds;
    /**
     * Keyed by photowrite id or phototrek id, in one map for both kinds.
     */
    private final ArrayMap<String, CommentsFeed> commentsFeeds;
    private final ArrayMap<String, BaseUsersFeed> placeVisitorsFeeds;
    /**
     * Keyed "listType:id" and holding likers, photowrite favoriters and comment likers; see
     * getUsersFeedByName.
     */
    private final ArrayMap<String, BaseUsersFeed> likersFeeds;
    private final ArrayMap<String, BaseUsersFeed> trekFavoritersFeeds;
    // Invitations
    private final ArrayMap<String, InvitedUsersFeed> invitedUsersFeeds;
// message threads
    private final FilterableFeed<MessageThread> messageThreadsFeed;
    /**
     * One feed per message thread id, created on demand by getMessageThreadFeed.
     */
    private final ArrayMap<String, MessageThreadFeed> messageThreadFeeds;

    /**
     * Restores both filters from the cache dir, starts server fetches for them when online,
     * registers every fixed feed with its requester and subscribes to upload notifications. It is
     * private and reached only through init.
     */
    private DataStore(Context context) {
        authors = new ArrayMap<>();
        // Injection fills placeCategoryDao, which loadPlaceCategories needs before any category
        // lookup.
        AgakatApp.getComponent().inject(this);
        photowriteCategoriesFilter = AgakatUtils.readObjectFromFile(
                new File(AgakatUtils.getCacheDir(), "photowrite_categories_filter"),
                CategoryList.CategoryFilter.class);
        // A missing or unreadable file yields null here, in which case an empty default filter is
        // used.
        if (photowriteCategoriesFilter == null)
            photowriteCategoriesFilter = new CategoryList.CategoryFilter();

        aroundMeFilter = AgakatUtils.readObjectFromFile(new File(AgakatUtils.getCacheDir(), "around_me_filter"),
                CategoryList.CategoryFilter.class);
        // The default around-me filter has newFirst off and takes its radius from the default
        // shared preferences via getNearbyRadius.
        if (aroundMeFilter == null) {
            aroundMeFilter = new CategoryList.CategoryFilter();
            aroundMeFilter.setNewFirst(false);
            aroundMeFilter.setRadius(AgakatUtils.getNearbyRadius(PreferenceManager.getDefaultSharedPreferences(context)));
        }
        // Offline, the cached or default filters stay in place; no fetch is retried from here.
        if (ConnectionManager.isConnected()) {
            JavaType type = PacketReader.wrapperJavaType(EntityWrap.class, CategoryList.CategoryFilter.class);
            // The server copy replaces the local filter and is written back to its cache file. The
            // handler writes through the static instance, which init assigns once this constructor
            // returns.
            WebServiceManager.getSearchFilter("-1", new ApiResponseHandler<EntityWrap<CategoryList.CategoryFilter>>(type) {
                @Override
                public final void onSuccess() {
                    super.onSuccess();
                    instance.photowriteCategoriesFilter = result.getEntity();
                    saveFilter(instance.photowriteCategoriesFilter, "photowrite_categories_filter");
                }
            });
            WebServiceManager.getSearchFilter("-2", new ApiResponseHandler<EntityWrap<CategoryList.CategoryFilter>>(type) {
                @Override
                public final void onSuccess() {
                    super.onSuccess();
                    instance.aroundMeFilter = result.getEntity();
                    // The radius is clamped to 16000 before saving: a server value of 20000 is
                    // stored as 16000, while 5000 is kept. Posting "around_me_filter_loaded"
                    // afterwards lets observers read the new filter.
                    if (instance.aroundMeFilter.getRadius() > 16000)
                        instance.aroundMeFilter.setRadius(16000);
                    saveFilter(instance.aroundMeFilter, "around_me_filter");
                    NotificationCenter.postNotification("around_me_filter_loaded", null, this);
                }
            });
        }
        // publications

        ownPhotowriteSearchFeeds = new ArrayMap<>();
        searchFeeds = new ArrayMap<>();
        phototreksFeeds = new ArrayMap<>();
        photowriteFeeds = new ArrayMap<>();
        aroundPhotowriteFeeds = new ArrayMap<>();
        lastPhotowriteFeeds = new ArrayMap<>();
        aroundLocationFeeds = new ArrayMap<>();
        // around me
        aroundMe = new AroundMe(context);
        // Fixed photowrite feeds are registered under their own names so getters such as
        // getPhotowritersFeed and getPublishedPhotowritesFeed find them by that key.
        PhotowriteFeed photowritersFeed = new PhotowriteFeed("", "photowriters_feed");
        photowritersFeed.requester = new PhotowritersRequester();
        photowriteFeeds.put("photowriters_feed", photowritersFeed);
        PhotowriteFeed everyoneFeed = new PhotowriteFeed("", "favorites_photowrites_feed");
        everyoneFeed.requester = new FavoritesPhotowritesRequester();
        photowriteFeeds.put("favorites_photowrites_feed", everyoneFeed);

        // The own published and unpublished feeds pass themselves to their requester, which sends
        // offline loading events to that feed.
        PhotowriteFeed ownPhotowrites = new PhotowriteFeed("", "own_published_photowrites_feed");
        ownPhotowrites.requester = new OwnPhotowritesRequester("published", ownPhotowrites, null);
        photowriteFeeds.put("own_published_photowrites_feed", ownPhotowrites);
        PhotowriteFeed ownUnpublishedPhotowrites = new PhotowriteFeed("", "own_unpublished_photowrites_feed");
        ownUnpublishedPhotowrites.requester = new OwnPhotowritesRequester("unpublished", ownUnpublishedPhotowrites, null);
        photowriteFeeds.put("own_unpublished_photowrites_feed", ownUnpublishedPhotowrites);
        // The selected feed is registered without a requester.
        photowriteFeeds.put("own_selected_photowrites_feed", new PhotowriteFeed("", "own_selected_photowrites_feed"));
        // treks feeds
        PhototreksFeed ownTreksFeed = new PhototreksFeed(20);
        ownTreksFeed.requester = new OwnPhototreksRequester();
        phototreksFeeds.put("own_phototreks_feed", ownTreksFeed);
        PhototreksFeed ownTreksFeedInCoauthorship = new PhototreksFeed(20);
        ownTreksFeedInCoauthorship.requester = new OwnPhototreksInCoauthorshipRequester();
        phototreksFeeds.put("own_phototreks_in_coauthorship_feed", ownTreksFeedInCoauthorship);
        PhototreksFeed subscribersTreksFeed = new PhototreksFeed(20);
        subscribersTreksFeed.requester = new SubscribedPhototreksRequester();
        phototreksFeeds.put("subscription_phototreks_feed", subscribersTreksFeed);

        PhototreksFeed everyoneTreksFeed = new PhototreksFeed(20);
        everyoneTreksFeed.requester = new FavoritesPhototreksRequester();
        phototreksFeeds.put("favorites_phototreks_feed", everyoneTreksFeed);
        PhototreksFeed allTreksFeed = new PhototreksFeed(20);
        allTreksFeed.requester = new PhototreksRequester();
        phototreksFeeds.put("all_phototreks_feed", allTreksFeed);
        //users feeds
        userSearchFeeds = new ArrayMap<>();
        locationUsersFeeds = new ArrayMap<>();
        //publication details
        publicationDetailsFeeds = new ArrayMap<>();
        //own photowrites not in phototrek
        ownPhotowritesExceptPhototrekFeeds = new ArrayMap<>();
        singlePhototrekMyFeeds = new ArrayMap<>();
        // photowriters of users
        userPhotowritersFeeds = new ArrayMap<>();
        notifications = new NotificationsContainer();
        subscribersFeeds = new ArrayMap<>();
        phototrekCoauthorsFeeds = new ArrayMap<>();
        // Blacklist and popular writers are single lists, so their requesters carry an empty id.
        blacklistFeed = new BaseUsersFeed();
        blacklistFeed.requester = new UsersListRequester("", "user_list_type_blacklist");
        popularPhotowritersFeed = new BaseUsersFeed();
        popularPhotowritersFeed.requester = new UsersListRequester("",
                "user_list_type_popular_photowriters");
        // places feeds
        locationsFeeds = new ArrayMap<>();
        commentsFeeds = new ArrayMap<>();
        placeVisitorsFeeds = new ArrayMap<>();
        // likers feeds
        likersFeeds = new ArrayMap<>();
        trekFavoritersFeeds = new ArrayMap<>();
        invitedUsersFeeds = new ArrayMap<>();
        // messages feed
        messageThreadsFeed = new FilterableFeed<>(20, MessageThread.class);
        messageThreadsFeed.requester = new DialogRequester();
        messageThreadFeeds = new ArrayMap<>();
        // Registered after every map exists, because onNotification iterates photowriteFeeds,
        // lastPhotowriteFeeds and aroundLocationFeeds.
        NotificationCenter.addObserver(this, "upload_finished");
    }

    /**
     * Creates the singleton on the first call, then adds the two cached phototrek feeds under
     * their keys and the two cached photowrite feeds; later calls only log. Returns true on both
     * paths.
     */
    public static boolean init(Context context) {
        if (instance == null) {
            instance = new DataStore(context);
            CachedPhototreksFeed cached = CachedPhototreksFeed.create("user");
            instance.phototreksFeeds.put("own_cached_phototreks_feed", cached);
            cached = CachedPhototreksFeed.create("coauthor");
            instance.phototreksFeeds.put("coauthor_cached_phototreks_feed", cached);
            instance.cachedPublishedPhotowrites = CachedPhotowriteFeed.create(context, "published",
                    "own_published_photowrites_feed");
            instance.cachedUnpublishedPhotowrites = CachedPhotowriteFeed.create(context, "unpublished",
                    "own_unpublished_photowrites_feed");
        } else
            Log.debug("AgakatApp", "[GcmManager] Secondary init");
        return true;
    }

    /**
     * Clears both cached phototrek feeds, calls performRequest on both cached photowrite feeds,
     * overwrites both filter files with defaults (around-me radius 16000, newFirst off) and drops
     * the instance. Every feed built so far is discarded, and the next init builds all maps again.
     */
    public static void reset() {
        if (instance != null) {
            instance.phototreksFeeds.get("own_cached_phototreks_feed").clear();
            instance.phototreksFeeds.get("coauthor_cached_phototreks_feed").clear();
            instance.cachedPublishedPhotowrites.performRequest();
            instance.cachedUnpublishedPhotowrites.performRequest();
            instance.photowriteCategoriesFilter = new CategoryList.CategoryFilter();
            saveFilter(instance.photowriteCategoriesFilter, "photowrite_categories_filter");
            instance.aroundMeFilter = new CategoryList.CategoryFilter();
            instance.aroundMeFilter.setNewFirst(false);
            instance.aroundMeFilter.setRadius(16000);
            saveFilter(instance.aroundMeFilter, "around_me_filter");
            instance = null;
        }
    }

    public static void loadPlaceCategories(final ObjectRequestHandler<List<PlaceCategory>> handler) {
        // The DAO acts as the cache; only an empty table triggers a download. On success the
        // table is replaced with the list, then the handler receives it (loadPlaceCategory reads
        // the table there). A null result or entity returns without calling the handler, and a
        // failure calls it with null. On a cache hit the handler is called directly and must not
        // be null.
        List<PlaceCategory> list = instance.placeCategoryDao.getAll();
        if (list.isEmpty()) {
// load from the internet
            WebServiceManager.getObjectCategories(new ApiResponseHandler<EntityWrap<List<PlaceCategory>>>(PacketReader.wrapperJavaTypeOf(EntityWrap.class,
                    PacketReader.wrapperJavaType(List.class, PlaceCategory.class))) {
                @Override
                public final void onSuccess() {
                    if (result == null || result.getEntity() == null) return;
                    List<PlaceCategory> list = result.getEntity();
                    if (list != null) {
                        instance.placeCategoryDao.deleteAll();
                        instance.placeCategoryDao.insertAll(list);
                    }
                    if (handler != null) handler.onResult(list, null);
                }

                @Override
                public final void onFailure() {
                    if (handler != null) handler.onResult(null, null);
                }
            });
        } else {
            handler.onResult(list, null);
        }
    }

    /**
     * Makes sure the category table is loaded, then ignores the list and error it is given and
     * looks the id up in the DAO, whose rows were just replaced on a successful download. The
     * error passed on is null in every case.
     */
    public static void loadPlaceCategory(final String categoryId, final ObjectRequestHandler<PlaceCategory> handler) {
        loadPlaceCategories(new ObjectRequestHandler<List<PlaceCategory>>() {
            @Override
            public final void onResult(List<PlaceCategory> obj, Throwable err) {
                PlaceCategory category = instance.placeCategoryDao.findById(categoryId);
                handler.onResult(category, null);
            }
        });
    }

    /**
     * Walks categories in list order and hands over the first subcategory whose id equals
     * subcategoryId, which must be non-null since equals is called on it. A null list, as after a
     * failed download, is reported as a NullPointerException error.
     */
    public static void loadPlaceSubcategory(final String subcategoryId, final ObjectRequestHandler<PlaceSubcategory> handler) {
        loadPlaceCategories(new ObjectRequestHandler<List<PlaceCategory>>() {
            @Override
            public final void onResult(List<PlaceCategory> categories, Throwable error) {
                if(categories != null){
                    for (PlaceCategory category : categories) {
                        for (PlaceSubcategory subcategory : category.getSubcategories()) {
                            if (subcategoryId.equals(subcategory.getId())) {
                                handler.onResult(subcategory, null);
                                return;
                            }
                        }
                    }
                } else {
                    handler.onResult(null, new NullPointerException());
                }
            }
        });
    }

    public static PublicationDetailsFeed publicationDetailsFor(Photowrite photowrite) {
        return publicationDetailsFor(photowrite, true);
    }

    /**
     * Feeds are keyed by server id, falling back to the digest for a photowrite whose id is null
     * or empty; a local item with digest "d1" and no id is stored under "d1". With create false a
     * miss returns null, which lets updatePhotowrite touch only details feeds that already exist.
     */
    private static PublicationDetailsFeed publicationDetailsFor(Photowrite photowrite, boolean create) {
        String feedId = photowrite.getId();
        if (feedId == null || feedId.isEmpty())
            feedId = photowrite.getDigest();
        PublicationDetailsFeed feed = instance.publicationDetailsFeeds.get(feedId);
        if (feed == null && create) {
            feed = new PublicationDetailsFeed(photowrite);
            instance.publicationDetailsFeeds.put(feedId, feed);
        }
        return feed;
    }

    /**
     * Logs an error and returns null before init; otherwise returns the feed created by init.
     */
    public static CachedPhotowriteFeed getCachedPublishedPhotowrites() {
        if (instance == null)
            Log.error("AgakatApp", "Call init first");
        else
            return instance.cachedPublishedPhotowrites;
        return null;
    }

    /**
     * Same guard as the published getter, for the unpublished cached feed.
     */
    public static CachedPhotowriteFeed getCachedUnpublishedPhotowrites() {
        if (instance == null)
            Log.error("AgakatApp", "Call init first");
        else
            return instance.cachedUnpublishedPhotowrites;
        return null;
    }

    @Override
    public final void onNotification(Notification notification) {
        if ("upload_finished".equals(notification.name)) {
            String cachedId = notification.extras.getString("upload_info_remote_id");
            String digest = notification.extras.getString("upload_info_digest");
            for (PhotowriteFeed feed : instance.photowriteFeeds.values()) {
                if (feed == null) continue;
                feed.setIdByDigest(cachedId, digest);
            }
            for (PhotowriteFeed feed : instance.lastPhotowriteFeeds.values()) {
                if (feed == null) continue;
                feed.setIdByDigest(cachedId, digest);
            }
            for (PhotowriteFeed feed : instance.aroundLocationFeeds.values()) {
                if (feed == null) continue;
                feed.setIdByDigest(cachedId, digest);
            }
            Photowrite photowrite = notification.extras.getParcelable("upload_info_photowrite");
            updatePhotowrite(photowrite, false);
        }
    }

    /**
     * Replaces the around-me filter, writes it to the cache file and sends it to the server under
     * filter id "-2".
     */
    public static void setAroundMeFilter(CategoryList.CategoryFilter filter) {
        instance.aroundMeFilter = filter;
        saveFilter(instance.aroundMeFilter, "around_me_filter");
        WebServiceManager.saveSearchFilter("-2", instance.aroundMeFilter, new SimpleResponseHandler());
    }

    /**
     * Serialises the filter into the app cache dir under fileName, the same path the constructor
     * reads back; it does not need the instance, so reset and the constructor's callbacks can use
     * it.
     */
    static void saveFilter(CategoryList.CategoryFilter filter, String fileName) {
        File originalFile = new File(AgakatUtils.getCacheDir(), fileName);
        AgakatUtils.writeObjectToFile(filter, originalFile);
    }

    public static AroundMe getAroundMe() {
        return instance.aroundMe;
    }

    /**
     * One AroundMe is reused across places: asking for place A after place B stores A and calls
     * resetItems, while asking for A twice keeps the items already loaded. The shared object is
     * created on first use with the application context.
     */
    public static AroundMe getAroundMeFor(Place place) {
        if (instance.aroundMeForPlace == null)
            instance.aroundMeForPlace = new AroundMe(AgakatApp.getInstance().getApplicationContext());
        AroundMe items = instance.aroundMeForPlace;

        if (items.place == null || !items.place.getId().equals(place.getId())) {
            items.place = place;
            items.resetItems();
        }
        return instance.aroundMeForPlace;
    }

    public static CategoryList.CategoryFilter getAroundMeFilter() {
        return instance.aroundMeFilter;
    }

    /**
     * The key joins query and type with "@", so query "cats" with type "users" is stored as
     * "cats@users".
     */
    public static SearchFeed getSearchFeed(String query, String type) {
        SearchFeed feed = instance.searchFeeds.get(query + "@" + type);
        if (feed == null) {
            feed = new SearchFeed(query, type);
            instance.searchFeeds.put(query + "@" + type, feed);
        }
        return feed;
    }

    /**
     * Cached per query; the requester receives the query before the feed is stored.
     */
    public static BaseSearchFeed getOwnPhotowritesSearchFeed(String query) {
        BaseSearchFeed feed = (BaseSearchFeed) instance.ownPhotowriteSearchFeeds.get(query);
        if (feed == null) {
            feed = new BaseSearchFeed(query, "own_photowrites_search_feed");
            OwnPhotowritesSearchRequester requester = new OwnPhotowritesSearchRequester();
            requester.query = query;
            feed.requester = requester;
            instance.ownPhotowriteSearchFeeds.put(query, feed);
        }
        return feed;
    }

    /**
     * The hashtag query itself is the key in photowriteFeeds, so it shares key space with the
     * other feed kinds held there.
     */
    public static PhotowriteFeed getHashTagFeed(String query) {
        HashTagPublicationFeed feed = (HashTagPublicationFeed) instance.photowriteFeeds.get(query);
        if (feed == null) {
            feed = new HashTagPublicationFeed(query);
            instance.photowriteFeeds.put(query, feed);
        }
        return feed;
    }

    /**
     * A new feed binds hashTag into its requester; a later call with the same query returns the
     * first feed and ignores a different hashTag.
     */
    public static BaseSearchFeed getMyHashTagSearchFeed(final String query, String hashTag) {
        BaseSearchFeed feed = (BaseSearchFeed) instance.photowriteFeeds.get(query);
        if (feed == null) {
            feed = new BaseSearchFeed(query);
            MyPhotowritesByHashTagSearchExceptPhototrekRequester requester = new MyPhotowritesByHashTagSearchExceptPhototrekRequester(hashTag);
            requester.query = query;
            feed.requester = requester;
            instance.photowriteFeeds.put(query, feed);
        }
        return feed;
    }

    /**
     * The query must split on ':' into exactly two parts: "a:b" gives start "a" and end "b", while
     * "a" or "a:b:c" throw IllegalArgumentException, as does "a:" because split drops the trailing
     * empty part. Validation runs only on a miss and before the put, so a bad query stores
     * nothing.
     */
    public static BaseSearchFeed getDateSpanSearchFeed(final String query) {
        BaseSearchFeed feed = (BaseSearchFeed) instance.photowriteFeeds.get(query);
        if (feed == null) {
            feed = new BaseSearchFeed(query);
            DateSpanSearchRequester requester = new DateSpanSearchRequester();
            String[] chunks = query.split("\\:");
            if (chunks.length != 2)
                throw new IllegalArgumentException("Requested query can't be split into two dates: " + query);
            requester.startDate = chunks[0];
            requester.endDate = chunks[1];
            feed.requester = requester;
            instance.photowriteFeeds.put(query, feed);
        }
        return feed;
    }

    public static BaseUsersFeed getUserPhotowritersFeed(String key) {
        return findOrCreateUsersFeed(instance.userPhotowritersFeeds, key, "user_photowriters");
    }

    public static PhotowriteFeed getOwnSelectedPhotowritesFeed() {
        return instance.photowriteFeeds.get("own_selected_photowrites_feed");
    }

    private static BaseUsersFeed getTrekFavoritersFeed(String phototrekId) {
        return findOrCreateUsersFeed(instance.trekFavoritersFeeds, phototrekId, "user_list_type_trek_favoriters");
    }

    /**
     * The phototrek id is stored in the feed's userId field; the get after the put returns the
     * object just stored.
     */
    public static InvitedUsersFeed getInvitedUsersFeed(String phototrekId) {
        InvitedUsersFeed users = instance.invitedUsersFeeds.get(phototrekId);
        if (users == null) {
            users = new InvitedUsersFeed();
            users.userId = phototrekId;
            instance.invitedUsersFeeds.put(phototrekId, users);
            users = instance.invitedUsersFeeds.get(phototrekId);
        }
        return users;
    }

    private static BaseUsersFeed getUsersFeedByName(String id, String name) {
        // Keyed by list and id, since a photo's likers and favouriters share the photo's id.
        String key = name + ":" + id;
        BaseUsersFeed feed = instance.likersFeeds.get(key);
        if (feed == null) {
            feed = new BaseUsersFeed();
            UsersListRequester requester = new UsersListRequester(id, name);
            feed.requester = requester;
            instance.likersFeeds.put(key, feed);
        }
        return feed;
    }

    public static BaseUsersFeed getSubscribersFeed(String key) {
        return findOrCreateUsersFeed(instance.subscribersFeeds, key, "user_subscribers");
    }

    public static BaseUsersFeed getPhototrekCoauthorsFeed(String id) {
        return findOrCreateUsersFeed(instance.phototrekCoauthorsFeeds, id, "user_list_type_phototrek_coauthors");
    }

    /**
     * Shared look-up-or-create for user lists; the key doubles as the id given to
     * UsersListRequester, so key "" asks for the current user's own photowriters or subscribers.
     */
    private static BaseUsersFeed findOrCreateUsersFeed(Map<String, BaseUsersFeed> feeds, String key, String groupType) {
        BaseUsersFeed feed = feeds.get(key);
        if (feed == null) {
            feed = new BaseUsersFeed();
            UsersListRequester requester = new UsersListRequester(key, groupType);
            feed.requester = requester;
            feeds.put(key, feed);
        }
        return feed;
    }

    public static BaseUsersFeed getBlacklistFeed() {
        return instance.blacklistFeed;
    }

    public static BaseUsersFeed getPopularPhotowritersFeed() {
        return instance.popularPhotowritersFeed;
    }

    public static SearchFeed getUsersSearchFeed() {
        return getSearchFeed("", "users");
    }

    /**
     * User feeds are keyed by the bare user id in photowriteFeeds and fetch that user's
     * photowrites through UsersFeedRequester.
     */
    public static PhotowriteFeed getUserPhotowritesFeed(String key) {
        PhotowriteFeed feed = instance.photowriteFeeds.get(key);
        if (feed == null) {
            feed = new PhotowriteFeed("user_feed", key);
            feed.requester = new UsersFeedRequester(key);
            instance.photowriteFeeds.put(key, feed);
        }
        return feed;
    }

    /**
     * Reached through getPhotowritesFeedByName; its feeds are searched, updated and cleaned
     * together with the other photowrite maps.
     */
    private static PhotowriteFeed getAroundLocationFeed(String key) {
        PhotowriteFeed feed = instance.aroundLocationFeeds.get(key);
        if (feed == null) {
            feed = new AroundLocationPhotowriteFeed(key);
            instance.aroundLocationFeeds.put(key, feed);
        }
        return feed;
    }

    /**
     * One feed per datasource id, with requester type "untrek": that requester skips queued
     * uploads and sets the untrek flag on the web request.
     */
    public static PhotowriteFeed getOwnPhotowritesExceptPhototrekFeed(String key) {
        PhotowriteFeed feed = instance.ownPhotowritesExceptPhototrekFeeds.get(key);
        if (feed == null) {
            feed = new PhotowriteFeed("own_photowrites_except_phototrek", key);
            feed.requester = new OwnPhotowritesRequester("untrek", feed, key);
            instance.ownPhotowritesExceptPhototrekFeeds.put(key, feed);
        }
        return feed;
    }

    /**
     * Built once and seeded with the current items of the registered published feed via addAll,
     * after which the two lists are separate. It sits outside every map, so updatePhotowrite,
     * removePhotowrite and findPhotowrite do not reach it.
     */
    public static PhotowriteFeed getOwnPublishedPhotowritesFeed() {
        PhotowriteFeed feed = instance.ownPublishedPhotowrites;
        if (feed == null) {
            feed = new PhotowriteFeed("", "own_published_photowrites_feed");
            feed.requester = new OwnPhotowritesRequester("published", feed, null);
            feed.addAll(getPublishedPhotowritesFeed());
            instance.ownPublishedPhotowrites = feed;
        }
        return feed;
    }

    /**
     * Returns null for a query that SearchLocationUsersFeed.isValidLocationQuery rejects; such
     * queries are not cached and are re-checked on each call, so callers, including
     * getUsersFeedByGroup, must handle null.
     */
    public static BaseUsersFeed getLocationUsersFeed(String query) {
        BaseUsersFeed feed = instance.locationUsersFeeds.get(query);
        if(feed == null) {
            if (SearchLocationUsersFeed.isValidLocationQuery(query)) {
                feed = new SearchLocationUsersFeed(query);
                instance.locationUsersFeeds.put(query, feed);
            }
        }
        return feed;
    }

    /**
     * The "all" variant is stored in photowriteFeeds under the trek id, where updatePhototrek and
     * findPhototrek look for it.
     */
    public static SinglePhototrekFeed getSinglePhototrekFeed(String phototrekId) {
        SinglePhototrekFeed feed = (SinglePhototrekFeed) instance.photowriteFeeds.get(phototrekId);
        if (feed == null) {
            instance.photowriteFeeds.put(phototrekId, new SinglePhototrekFeed(phototrekId, "all"));
            feed = (SinglePhototrekFeed) instance.photowriteFeeds.get(phototrekId);
        }
        return feed;
    }

    /**
     * The "my" variant has its own map, so it does not collide with the "all" feed for the same
     * trek id and is not reached by updatePhototrek.
     */
    public static SinglePhototrekFeed getMyPhototrekFeed(String phototrekId) {
        SinglePhototrekFeed feed = instance.singlePhototrekMyFeeds.get(phototrekId);
        if (feed == null) {
            instance.singlePhototrekMyFeeds.put(phototrekId, new SinglePhototrekFeed(phototrekId, "my"));
            feed = instance.singlePhototrekMyFeeds.get(phototrekId);
        }
        return feed;
    }

    /**
     * Place feeds are keyed by place id in photowriteFeeds, which is where updatePlace finds them
     * to attach a newer Place.
     */
    public static PlacePhotowriteFeed getPlacePhotowriteFeed(String key) {
        PlacePhotowriteFeed feed = (PlacePhotowriteFeed) instance.photowriteFeeds.get(key);
        if (feed == null) {
            feed = new PlacePhotowriteFeed(key);
            feed.requester = new PlacePhotowriteRequester(key);
            instance.photowriteFeeds.put(key, feed);
        }
        return feed;
    }

    public static AroundPhotowriteFeed getAroundPhotowriteFeed(String key) {
        AroundPhotowriteFeed feed = (AroundPhotowriteFeed) instance.aroundPhotowriteFeeds.get(key);
        if (feed == null) {
            feed = new AroundPhotowriteFeed(key);
            instance.aroundPhotowriteFeeds.put(key, feed);
        }
        return feed;
    }

    /**
     * The five listed keys were registered in the constructor and are returned as stored. Any
     * other key is treated as a user id and gets a per-user trek feed built on a miss; the cached
     * keys added by init also take this branch but are found in the map, so no feed is built for
     * them.
     */
    public static PhototreksFeed getPhototreksFeed(String key) {
        PhototreksFeed feed = null;
        switch (key) {
            case "own_phototreks_feed":
            case "own_phototreks_in_coauthorship_feed":
            case "favorites_phototreks_feed":
            case "all_phototreks_feed":
            case "subscription_phototreks_feed":
                feed = instance.phototreksFeeds.get(key);
                break;
            default:
                feed = instance.phototreksFeeds.get(key);
                if (feed == null) {
                    feed = new PhototreksFeed(20);
                    feed.requester = new UserPhototreksRequester(key);
                    instance.phototreksFeeds.put(key, feed);
                }
                break;
        }
        return feed;
    }

    /**
     * Picks the live or offline variant by current connectivity: with no connection this returns
     * the "own_cached_phototreks_feed" entry.
     */
    public static PhototreksFeed getOwnPhototreksFeed() {
        return instance.phototreksFeeds.get(ConnectionManager.isConnected() ? "own_phototreks_feed" : "own_cached_phototreks_feed");
    }

    /**
     * Same choice for treks in coauthorship, falling back to "coauthor_cached_phototreks_feed"
     * offline.
     */
    public static PhototreksFeed getCoauthorPhototreksFeed() {
        return instance.phototreksFeeds.get(ConnectionManager.isConnected() ? "own_phototreks_in_coauthorship_feed" : "coauthor_cached_phototreks_feed");
    }

    public static PhototreksFeed getFavoritesPhototreksFeed() {
        return instance.phototreksFeeds.get("favorites_phototreks_feed");
    }

    public static PhotowriteFeed getPhotowritersFeed() {
        return instance.photowriteFeeds.get("photowriters_feed");
    }

    public static PhotowriteFeed getFavoritesPhotowritesFeed() {
        return instance.photowriteFeeds.get("favorites_photowrites_feed");
    }

    public static PhotowriteFeed getPublishedPhotowritesFeed() {
        return instance.photowriteFeeds.get("own_published_photowrites_feed");
    }

    public static PhotowriteFeed getUnpublishedPhotowritesFeed() {
        return instance.photowriteFeeds.get("own_unpublished_photowrites_feed");
    }

    public static NotificationsContainer getNotifications() {
        return instance.notifications;
    }

    /**
     * Only a place feed already present under the place's id is updated, and that entry is cast to
     * PlacePhotowriteFeed.
     */
    public static void updatePlace(Place place) {
        if (instance.photowriteFeeds.containsKey(place.getId())) {
            ((PlacePhotowriteFeed) instance.photowriteFeeds.get(place.getId())).place = place;
        }
    }

    public static void addOrUpdatePhotowrite(Photowrite photowrite) {
        updatePhotowrite(photowrite, false);
    }

    /**
     * Each feed in the three photowrite maps gets replaceItem with its current item of the same id
     * (null if it has none), the new photowrite and addPlaceholder; then an existing details feed
     * is updated. A null photowrite is ignored, and aroundPhotowriteFeeds and search feeds are not
     * part of this pass.
     */
    public static void updatePhotowrite(Photowrite photowrite, boolean addPlaceholder) {
        if (photowrite != null) {
            for (PhotowriteFeed feed : instance.photowriteFeeds.values()) {
                if (feed == null) continue;
                feed.replaceItem(findPhotowriteInFeed(feed, photowrite.getId()), photowrite, addPlaceholder);
            }
            for (PhotowriteFeed feed : instance.lastPhotowriteFeeds.values()) {
                if (feed == null) continue;
                feed.replaceItem(findPhotowriteInFeed(feed, photowrite.getId()), photowrite, addPlaceholder);
            }
            for (PhotowriteFeed feed : instance.aroundLocationFeeds.values()) {
                if (feed == null) continue;
                feed.replaceItem(findPhotowriteInFeed(feed, photowrite.getId()), photowrite, addPlaceholder);
            }
            PublicationDetailsFeed details = publicationDetailsFor(photowrite, false);
            if (details != null) details.updatePhotowrite(photowrite);
        }
    }

    public static void updatePhototrek(Phototrek phototrek) {
        updatePhototrek(phototrek, false);
    }

    /**
     * Each phototrek feed refreshes the trek, then the "all" single trek feed for its id, if
     * present, takes the new object; the "my" variants in singlePhototrekMyFeeds are not touched.
     */
    public static void updatePhototrek(Phototrek phototrek, boolean addPlaceholder) {
        for (PhototreksFeed feed : instance.phototreksFeeds.values()) {
            if (feed == null) continue;
            feed.refresh(phototrek, addPlaceholder);
        }
        SinglePhototrekFeed feed = (SinglePhototrekFeed) instance.photowriteFeeds.get(phototrek.getId());
        if (feed != null)
            feed.phototrek = phototrek;
    }

    /**
     * Searches the phototrek feeds in map order, then the single trek feed's phototrek field,
     * returned as stored. If neither exists, a new Phototrek carrying only the id is returned, so
     * its other fields are unset.
     */
    public static Phototrek findPhototrek(String phototrekId) {
        Phototrek trek = null;
        for (PhototreksFeed feed : instance.phototreksFeeds.values()) {
            if (feed == null) continue;
            for (Phototrek item : feed) {
                if (item.getId().equals(phototrekId)) {
                    trek = item;
                    break;
                }
            }
            if (trek != null) return trek;
        }
        SinglePhototrekFeed feed = (SinglePhototrekFeed) instance.photowriteFeeds.get(phototrekId);
        if (feed != null) return feed.phototrek;
        trek = new Phototrek();
        trek.setId(phototrekId);
        return trek;
    }

    /**
     * Scans the location feeds for a preview with that id; otherwise returns a new preview
     * wrapping a Place that has only its id set.
     */
    public static PlacePreview findPlacePreview(String placeId) {
        PlacePreview preview;
        for (AgakatLocationsFeed feed : instance.locationsFeeds.values()) {
            for (PlacePreview item : feed)
                if (item.getId().equals(placeId))
                    return item;
        }
        preview = new PlacePreview();
        Place place = new Place();
        place.setId(placeId);
        preview.setPlace(place);
        return preview;
    }

    public static void putAuthor(Author author) {
        instance.authors.put(author.getId(), author);
    }

    /**
     * Removes from the same three maps that updatePhotowrite walks; details, search and
     * aroundPhotowriteFeeds entries keep their copies.
     */
    public static void removePhotowrite(Photowrite photowrite) {
        for (PhotowriteFeed feed : instance.photowriteFeeds.values()) {
            if (feed == null) continue;
            feed.remove(photowrite);
        }
        for (PhotowriteFeed feed : instance.lastPhotowriteFeeds.values()) {
            if (feed == null) continue;
            feed.remove(photowrite);
        }
        for (PhotowriteFeed feed : instance.aroundLocationFeeds.values()) {
            if (feed == null) continue;
            feed.remove(photowrite);
        }
    }

    /**
     * Maps a feed type name and datasource id to a photowrite feed, creating it wherever the
     * chosen getter does. A null datasourceId is logged and yields null, and an unknown type falls
     * back to the user feed for that id.
     */
    public static PhotowriteFeed getPhotowritesFeedByName(String datasourceId, String feedType) {
        PhotowriteFeed feed = null;
        if (datasourceId == null) {
            Log.debug("AgakatApp", "Null datasourceId request");
        } else
            switch (feedType) {
                case "hashtag_search_feed":
                    feed = getHashTagFeed(datasourceId);
                    break;
                case "own_photowrites_except_phototrek":
                    feed = DataStore.getOwnPhotowritesExceptPhototrekFeed(datasourceId);
                    break;
                case "own_photowrites_in_phototrek":
                    feed = DataStore.getMyPhototrekFeed(datasourceId);
                    break;
                case "my_photowrites_hashtag_search_feed_except_phototreks":
                    // No hashtag is known here, so a feed built through this path has a null
                    // hashTag; an existing feed for the id keeps its own.
                    feed = DataStore.getMyHashTagSearchFeed(datasourceId, null);
                    break;
                case "single_phototrek_feed":
                    feed = DataStore.getSinglePhototrekFeed(datasourceId);
                    break;
                // Textual searches over "photos.all" are cached in photowriteFeeds under the
                // search text.
                case "textual_search_feed":
                    feed = instance.photowriteFeeds.get(datasourceId);
                    if (feed == null) {
                        feed = new PhotowriteFeed("textual_search_feed", datasourceId);
                        feed.requester = new SearchRequester(datasourceId, "photos.all");
                        instance.photowriteFeeds.put(datasourceId, feed);
                    }
                    break;
                case "own_photowrites_search_feed":
                    feed = DataStore.getOwnPhotowritesSearchFeed(datasourceId);
                    break;
                case "date_span_search_feed":
                    feed = DataStore.getDateSpanSearchFeed(datasourceId);
                    break;
                case "place_feed":
                    feed = DataStore.getPlacePhotowriteFeed(datasourceId);
                    break;
                // "around_photowrite_feed" and "around_location_feed" both lead to
                // aroundLocationFeeds, whereas "geofeed" uses aroundPhotowriteFeeds.
                case "around_photowrite_feed":
                    feed = DataStore.getAroundLocationFeed(datasourceId);
                    break;
                case "geofeed":
                    feed = DataStore.getAroundPhotowriteFeed(datasourceId);
                    break;
                // The datasource id is taken as a category id for a new LastPhotowriteFeed.
                case "last_photos":
                    feed = instance.lastPhotowriteFeeds.get(datasourceId);
                    if (feed == null) {
                        CategoryList.Category category = new CategoryList.Category();
                        category.setId(datasourceId);
                        feed = new LastPhotowriteFeed(category);
                        instance.lastPhotowriteFeeds.put(datasourceId, feed);
                    }
                    break;
                case "around_location_feed":
                    feed = DataStore.getAroundLocationFeed(datasourceId);
                    break;
                default:
                    feed = getUserPhotowritesFeed(datasourceId);
                    break;
            }
        return feed;
    }

    /**
     * Maps a group type and id to its users feed and throws IllegalArgumentException for an
     * unknown group. Likers and photowrite favoriters share likersFeeds under group-prefixed keys,
     * trek favoriters have their own map, blacklist and popular writers ignore the id, and
     * "user_location_search_feed" can return null.
     */
    public static BaseUsersFeed getUsersFeedByGroup(String id, String groupType) {
        BaseUsersFeed feed = null;
        switch (groupType) {
            case "user_list_type_comment_likers":
                feed = getUsersFeedByName(id, "user_list_type_comment_likers");
                break;
            case "user_photowriters":
                feed = getUserPhotowritersFeed(id);
                break;
            case "user_list_type_photowrite_likers":
                feed = getUsersFeedByName(id, "user_list_type_photowrite_likers");
                break;
            case "user_list_type_photowrite_favoriters":
                feed = getUsersFeedByName(id, "user_list_type_photowrite_favoriters");
                break;
            case "user_list_type_popular_photowriters":
                feed = getPopularPhotowritersFeed();
                break;
            case "user_list_type_trek_likers":
                feed = getUsersFeedByName(id, "user_list_type_trek_likers");
                break;
            case "user_list_type_trek_favoriters":
                feed = getTrekFavoritersFeed(id);
                break;
            case "user_list_type_blacklist":
                feed = getBlacklistFeed();
                break;
            case "user_list_type_phototrek_coauthors":
                feed = getPhototrekCoauthorsFeed(id);
                break;
            case "user_list_place_visitors":
                feed = findOrCreateUsersFeed(instance.placeVisitorsFeeds, id, "user_list_place_visitors");
                break;
            case "user_subscribers":
                feed = getSubscribersFeed(id);
                break;
            case "user_phototrek_participants":
                feed = getInvitedUsersFeed(id);
                break;
            // User search is cached by query and uses SearchRequester with type "users", not
            // UsersListRequester.
            case "user_search_feed":
                feed = instance.userSearchFeeds.get(id);
                if (feed == null) {
                    feed = new BaseUsersFeed();
                    feed.requester = new SearchRequester(id, "users");
                    instance.userSearchFeeds.put(id, feed);
                }
                break;
            case "user_location_search_feed":
                feed = getLocationUsersFeed(id);
                break;
            default:
                throw new IllegalArgumentException("Unknown Users feed group: " + groupType);
        }
        return feed;
    }

    /**
     * Search order: the three photowrite maps, then the notification like, favorite, comment and
     * phototrek groups, then search feeds of type "all" or "photos", then aroundPhotowriteFeeds.
     * The first match wins; with no match a new Photowrite carrying only the id is returned, so
     * the result is never null.
     */
    public static Photowrite findPhotowrite(String photowriteId) {
        Photowrite photo = null;
        for (PhotowriteFeed feed : instance.photowriteFeeds.values()) {
            if (feed == null)
                continue;
            photo = findPhotowriteInFeed(feed, photowriteId);
            if (photo != null) return photo;
        }
        for (PhotowriteFeed feed : instance.lastPhotowriteFeeds.values()) {
            if (feed == null)
                continue;
            photo = findPhotowriteInFeed(feed, photowriteId);
            if (photo != null) return photo;
        }
        for (PhotowriteFeed feed : instance.aroundLocationFeeds.values()) {
            if (feed == null)
                continue;
            photo = findPhotowriteInFeed(feed, photowriteId);
            if (photo != null) return photo;
        }
        NotificationsContainer notifications = instance.notifications;
        // Each later notification list is scanned only while nothing has been found, and entries
        // without a photowrite are skipped.
        int count = notifications.likesFeed.size();
        for (int i = 0; i < count; i++) {
            if (notifications.likesFeed.get(i).getPhotowrite() != null
                    && notifications.likesFeed.get(i).getPhotowrite().getId().equals(photowriteId)) {
                photo = notifications.likesFeed.get(i).getPhotowrite();
                break;
            }
        }
        if (photo == null) {
            count = notifications.favoritesFeed.size();
            for (int i = 0; i < count; i++) {
                if (notifications.favoritesFeed.get(i).getPhotowrite() != null
                        && notifications.favoritesFeed.get(i).getPhotowrite().getId().equals(photowriteId)) {
                    photo = notifications.favoritesFeed.get(i).getPhotowrite();
                    break;
                }
            }
        }
        if (photo == null) {
            count = notifications.commentsFeed.size();
            for (int i = 0; i < count; i++) {
                if (notifications.commentsFeed.get(i).getPhotowrite() != null
                        && notifications.commentsFeed.get(i).getPhotowrite().getId().equals(photowriteId)) {
                    photo = notifications.commentsFeed.get(i).getPhotowrite();
                    break;
                }
            }
        }
        if (photo == null) {
            count = notifications.phototreksFeed.size();
            for (int i = 0; i < count; i++) {
                if (notifications.phototreksFeed.get(i).getPhotowrite() != null
                        && notifications.phototreksFeed.get(i).getPhotowrite().getId().equals(photowriteId)) {
                    photo = notifications.phototreksFeed.get(i).getPhotowrite();
                    break;
                }
            }
        }
        if (photo != null)
            return photo;
        for (SearchFeed feed : instance.searchFeeds.values()) {
            if (feed == null) continue;
            photo = null;
            if ("all".equals(feed.type) ||
                    "photos".equals(feed.type)) {
                // Only items typed "photo" are cast to Photowrite; other item types in the same
                // feed are passed over.
                for (int i = 0, count2 = feed.size(); i < count2; i++) {
                    if ("photo".equals(feed.get(i).getType()) &&
                            ((Photowrite) feed.get(i).getScheme()).getId().equals(photowriteId)) {
                        photo = (Photowrite) feed.get(i).getScheme();
                        break;
                    }
                }
            }

            if (photo != null)
                return photo;
        }

        for (PhotowriteFeed feed : instance.aroundPhotowriteFeeds.values()) {
            if (feed == null) continue;
            photo = findPhotowriteInFeed(feed, photowriteId);
            if (photo != null) return photo;
        }

        photo = new Photowrite();
        photo.setId(photowriteId);
        return photo;
    }

    /**
     * Linear scan comparing getId() with id; returns null on no match, which updatePhotowrite
     * hands on to replaceItem.
     */
    private static Photowrite findPhotowriteInFeed(PhotowriteFeed feed, String id) {
        for (Photowrite photowrite : feed)
            if (photowrite.getId().equals(id))
                return photowrite;
        return null;
    }

    /**
     * Checks comment feeds first, then the comment events inside each notification comment group,
     * returning null when none match. Each notification comment entry is cast to
     * PhotoItemEventGroup and each of its events to NotifyCommentEvent.
     */
    public static Comment findComment(String commentId) {
        Comment comment;
        for (CommentsFeed commentsFeed : instance.commentsFeeds.values()) {
            if (commentsFeed == null) continue;
            for (Comment item : commentsFeed) {
                if (item.getId().equals(commentId))
                    return item;
            }
        }
        NotificationsContainer notifContainer = instance.notifications;
        for (int i = 0, count = notifContainer.commentsFeed.size(); i < count; i++) {
            if (notifContainer.commentsFeed.get(i) == null) continue;
            for (int j = 0; j < ((PhotoItemEventGroup) notifContainer.commentsFeed.get(i)).getEvents().size(); j++) {
                if (((NotifyCommentEvent) ((PhotoItemEventGroup) notifContainer.commentsFeed.get(i)).getEvents().get(j))
                        .getComment().getId().equals(commentId)) {
                    return ((NotifyCommentEvent) ((PhotoItemEventGroup) notifContainer.commentsFeed.get(i)).getEvents().get(j))
                            .getComment();
                }
            }
        }
        comment = null;
        return comment;
    }

    /**
     * Photowrite and phototrek comments share commentsFeeds keyed by item id, so the first caller
     * for an id decides which kind of feed is stored there.
     */
    public static CommentsFeed getCommentsFeed(Photowrite photowrite) {
        CommentsFeed commentsFeed = instance.commentsFeeds.get(photowrite.getId());
        if (commentsFeed == null) {
            commentsFeed = new CommentsFeed(photowrite);
            instance.commentsFeeds.put(photowrite.getId(), commentsFeed);
        }
        return commentsFeed;
    }

    public static CommentsFeed getCommentsFeed(Phototrek phototrek) {
        CommentsFeed commentsFeed = instance.commentsFeeds.get(phototrek.getId());
        if (commentsFeed == null) {
            commentsFeed = new CommentsFeed(phototrek);
            instance.commentsFeeds.put(phototrek.getId(), commentsFeed);
        }
        return commentsFeed;
    }

    public static AgakatLocationsFeed getLocationsFeed(Author author) {
        return getLocationsFeed(author, "user");
    }

    /**
     * The key is author id, "@" and name, so author "42" with the default name "user" gives
     * "42@user".
     */
    public static AgakatLocationsFeed getLocationsFeed(Author author, String name) {
        String key = author.getId() + "@" + name;
        AgakatLocationsFeed feed = instance.locationsFeeds.get(key);
        if (feed == null) {
            feed = new AgakatLocationsFeed(author, name);
            instance.locationsFeeds.put(key, feed);
        }
        return feed;
    }

    public static FilterableFeed<MessageThread> getMessageThreads() {
        return instance.messageThreadsFeed;
    }

    public static MessageThreadFeed getMessageThreadFeed(final String threadId) {
        MessageThreadFeed feed = instance.messageThreadFeeds.get(threadId);
        if (feed == null) {
            feed = new MessageThreadFeed(threadId);
            instance.messageThreadFeeds.put(threadId, feed);
        }
        return feed;
    }

    public static void loadAuthor(String userId, ObjectRequestHandler<Author> handler) {
        loadAuthor(userId, true, handler);
    }

    /**
     * The current user is written into the cache first, so a request for their id finds them
     * there. Another user's cached profile is used when allowCached is true; otherwise the profile
     * is fetched, stored by id on a result without error, and handed on with the error, or null
     * when no result arrived. The handler is called from the onStart override.
     */
    public static void loadAuthor(final String userId, final boolean allowCached, final ObjectRequestHandler<Author> handler) {
        Author currentUser = UserProfileManager.getCurrentUser();
        if (currentUser != null) {
            instance.authors.put(currentUser.getId(), UserProfileManager.getCurrentUser());
        }
        Author cachedAuthor = instance.authors.get(userId);
        if (cachedAuthor != null && (UserProfileManager.isCurrentUser(cachedAuthor) || allowCached)) {
            handler.onResult(cachedAuthor, null);
        } else {
            JavaType javaType = PacketReader.wrapperJavaType(EntityWrap.class, Author.class);
            WebServiceManager.getUserProfile(userId, new ApiResponseHandler<EntityWrap<Author>>(javaType) {
                @Override
                public final void onStart() {
                    if (result != null && error == null) {
                        Author user = result.getEntity();
                        instance.authors.put(user.getId(), user);
                    }
                    handler.onResult(result == null ? null : result.getEntity(), error);
                }
            });
        }
    }

    /**
     * Passes the raw response and error to the handler without caching either.
     */
    public static void loadPhototrekMap(String trekId, final ObjectRequestHandler<PhototrekMap> handler) {
        WebServiceManager.getPhototrekMap(trekId, new ApiResponseHandler<PhototrekMap>(PhototrekMap.class) {
            @Override
            public final void onStart() {
                handler.onResult(result, error);
            }
        });
    }

    public static void loadPlaceMap(String placeId, final ObjectRequestHandler<PlaceMap> handler) {
        WebServiceManager.getPlaceMap(placeId, new ApiResponseHandler<PlaceMap>(PlaceMap.class) {
            @Override
            public final void onStart() {
                handler.onResult(result, error);
            }
        });
    }

    /**
     * Unwraps the EntityWrap; a null result gives the handler null along with the error.
     */
    public static void loadPhototrek(String trekId, final ObjectRequestHandler<Phototrek> handler) {
        JavaType javaType = PacketReader.wrapperJavaType(EntityWrap.class, Phototrek.class);
        WebServiceManager.getPhototrek(trekId, new ApiResponseHandler<EntityWrap<Phototrek>>(javaType) {
            @Override
            public final void onStart() {
                handler.onResult(result == null ? null : result.getEntity(), error);
            }
        });
    }

    /**
     * Builds paged requests for one user list type; the id field holds a user, photowrite, trek,
     * comment or place id depending on the type, and most types return a null request when
     * offline.
     */
    private static class UsersListRequester extends BaseFeed.FeedRequester {
        String listType;
        String userId;

        UsersListRequester(String userId, String listType) {
            this.listType = listType;
            this.userId = userId;
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            Request request = null;
            switch (listType) {
                // An empty id means the current user: the first request with someone signed in
                // writes their id into userId, so later pages keep that id, and with nobody signed
                // in the request is null. This type has no connectivity check.
                case "user_photowriters":
                    if ("".equals(userId)) {
                        ExtendedAuthor user = UserProfileManager.getCurrentUser();
                        if (user == null) break;
                        userId = user.getId();
                    }
                    request = WebServiceManager.getFollowing(userId, range.offset, range.count, receiver);
                    break;
                case "user_subscribers":
                    if ("".equals(userId)) {
                        ExtendedAuthor user = UserProfileManager.getCurrentUser();
                        if (user == null) break;
                        userId = user.getId();
                    }
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getFollowers(userId, range.offset, range.count, receiver);
                    break;
                case "user_list_type_blacklist":
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getBlacklist(range.offset, range.count, receiver);
                    break;
                case "user_list_type_popular_photowriters":
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getPopularUsers(range.offset, range.count, receiver);
                    break;
                case "user_list_type_photowrite_likers":
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getPhotoLikes(userId, range.offset, range.count, receiver);
                    break;
                case "user_list_type_photowrite_favoriters":
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getPhotoFavorites(userId, range.offset, range.count, receiver);
                    break;
                // Expects a non-empty query and throws AssertionError otherwise; it has no
                // connectivity check.
                case "user_search_feed":
                    if (userId.isEmpty()) throw new AssertionError("Query must be set at this time");
                    request = WebServiceManager.searchByAction(userId, "users", range.offset, range.count, receiver);
                    break;
                case "user_list_type_trek_likers":
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getPhototrekLikes(userId, range.offset, range.count, receiver);
                    break;
                case "user_list_type_trek_favoriters":
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getPhototrekFavorites(userId, range.offset, range.count, receiver);
                    break;
                case "user_list_type_comment_likers":
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getCommentLikes(userId, range.offset, range.count, receiver);
                    break;
                case "user_list_type_phototrek_coauthors":
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getPhototrekCoauthors(userId, range.offset, range.count, receiver);
                    break;
                case "user_list_place_visitors":
                    if (ConnectionManager.isConnected())
                        request = WebServiceManager.getPlaceWhoWas(userId, range.count, range.offset, receiver);
                    break;
                // An unknown list type fails here, at request time, not when the requester is
                // built.
                default:
                    throw new AssertionError("Users list type is invalid");
            }

            return request;
        }
    }

    /**
     * Requester for the user's own published, unpublished or "untrek" photowrites; feed receives
     * the offline loading events and datasourceId is passed through to the web call.
     */
    private static class OwnPhotowritesRequester extends BaseFeed.FeedRequester {
        private final PhotowriteFeed feed;
        private final String datasourceId;
        private final String photowriteType;
        private final boolean published;

        OwnPhotowritesRequester(String photowriteType, final PhotowriteFeed feed, String datasourceId) {
            this.photowriteType = photowriteType;
            this.feed = feed;
            published = "published".equals(this.photowriteType);
            this.datasourceId = datasourceId;
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            Request request;
            boolean connected = ConnectionManager.isConnected();
            // On a reverse range, photowrites still in the local upload queue come before the
            // server's answer. The "untrek" feed skips this. When offline, the matching cached
            // feed is appended after the queued items, so the list reads queue first, then cache.
            // The queued items become the receiver's pending items, added with the first page in
            // one change at position 0, which the cached feed copies.
            if (range.reverse && !"untrek".equals(photowriteType)) {
                ArrayList<Photowrite> photos = LocalPhotowriteHandler.getPhotowritesInQueue(published);
                if (published) for (Photowrite photo : photos) photo.setPublished(true);
                if (!connected)
                    photos.addAll(published ? instance.cachedPublishedPhotowrites : instance.cachedUnpublishedPhotowrites);
                if (!photos.isEmpty()) {
                    receiver.pendingItems = photos;
                }
            }
            // Offline no request is built and null is returned, the feed gets a loading event
            // instead.
            if (!connected) {
                // offline: report whether locally available items can be shown
                BaseFeed.sendLoadingEvent(2, (receiver.parseBody(null, null) || allowsOffline() ? 1 : -3), feed);
                request = null;
            } else {
                // Reverse loads ask for 50 items, overwriting the count in the range object
                // itself.
                if (range.reverse)
                    range.count = 50;
                request = WebServiceManager.getTrekPhotoFeed(photowriteType, datasourceId, range.count, range.offset, range.timeFrom, range.timeTo, "untrek".equals(photowriteType), receiver);
            }
            return request;
        }

        @Override
        public final boolean allowsOffline() {
            return !LocalPhotowriteHandler.getPhotowritesInQueue(published).isEmpty()
                    || !(published ? instance.cachedPublishedPhotowrites : instance.cachedUnpublishedPhotowrites).isEmpty();
        }
    }

    private static class FavoritesPhototreksRequester extends BaseFeed.FeedRequester {
        FavoritesPhototreksRequester() {
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getTrekFavoritesFeed(range.count, range.offset, receiver);
        }
    }

    /**
     * Returns null when nobody is signed in; otherwise requests the current user's treks with role
     * "coauthor".
     */
    private static class OwnPhototreksInCoauthorshipRequester extends BaseFeed.FeedRequester {
        OwnPhototreksInCoauthorshipRequester() {
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            Request request;
            ExtendedAuthor user = UserProfileManager.getCurrentUser();
            if (user == null)
                request = null;
            else
                request = WebServiceManager.getUserTrekFeed(user.getId(), "coauthor", range.count, range.timeFrom, range.timeTo, range.offset, receiver);
            return request;
        }
    }

    /**
     * Like the coauthorship requester but with role "user", returning null when nobody is signed
     * in.
     */
    private static class OwnPhototreksRequester extends BaseFeed.FeedRequester {
        OwnPhototreksRequester() {
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            ExtendedAuthor user = UserProfileManager.getCurrentUser();
            return user == null ? null : WebServiceManager.getUserTrekFeed(user.getId(), "user", range.count, range.timeFrom, range.timeTo, range.offset, receiver);
        }
    }

    /**
     * Trek feed of the user whose id is the key passed to getPhototreksFeed.
     */
    private static class UserPhototreksRequester extends BaseFeed.FeedRequester {
        private final String userId;

        UserPhototreksRequester(String str) {
            this.userId = str;
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getUserTrekFeed(this.userId, "user", range.count, range.timeFrom, range.timeTo, range.offset, receiver);
        }
    }

    /**
     * Trek feed filtered to "subscribed"; PhototreksRequester below uses "all" with the same range
     * fields.
     */
    private static class SubscribedPhototreksRequester extends BaseFeed.FeedRequester {
        SubscribedPhototreksRequester() {
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getTrekFeed("subscribed", range.count, range.timeFrom, range.timeTo, range.offset, receiver);
        }
    }

    private static class PhototreksRequester extends BaseFeed.FeedRequester {
        PhototreksRequester() {
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getTrekFeed("all", range.count, range.timeFrom, range.timeTo, range.offset, receiver);
        }
    }

    private static class DialogRequester extends BaseFeed.FeedRequester {
        DialogRequester() {
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getMessages(range.offset, range.count, receiver);
        }
    }

    /**
     * Generic search; searchType selects what is searched, such as "photos.all" or "users" in this
     * class.
     */
    private static class SearchRequester extends BaseFeed.FeedRequester {
        String query;
        String searchType;

        SearchRequester(String query, String searchType) {
            this.query = query;
            this.searchType = searchType;
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.searchByAction(query, searchType, range.offset, range.count, receiver);
        }
    }

    /**
     * startDate and endDate are filled by getDateSpanSearchFeed from the two halves of the query;
     * exactMatch comes from the base search requester.
     */
    private static class DateSpanSearchRequester extends BaseSearchFeed.SearchFeedRequester {
        String startDate;
        String endDate;

        DateSpanSearchRequester() {
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getMyPhotoFeed(startDate, endDate, range.offset, range.count, exactMatch, receiver);
        }
    }

    /**
     * The query is the inherited field set by getMyHashTagSearchFeed after construction; hashTag
     * may be null when built from getPhotowritesFeedByName.
     */
    private static class MyPhotowritesByHashTagSearchExceptPhototrekRequester extends BaseSearchFeed.SearchFeedRequester {
        private final String hashTag;

        MyPhotowritesByHashTagSearchExceptPhototrekRequester(String hashTag) {
            this.hashTag = hashTag;
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.searchMyTags(query, range.offset, range.count, hashTag, exactMatch, receiver);
        }
    }

    /**
     * Forwards the range's reverse flag, time bounds and paging for one place's photowrites.
     */
    private static class PlacePhotowriteRequester extends BaseFeed.FeedRequester {
        private final String placeId;

        PlacePhotowriteRequester(String placeId) {
            this.placeId = placeId;
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getPlaceFeed(placeId, range.reverse, range.timeFrom, range.timeTo,
                    range.count, range.offset, receiver);
        }
    }

    /**
     * Fetches one user's photowrites with the "all" filter and the range's time bounds.
     */
    private static class UsersFeedRequester extends BaseFeed.FeedRequester {
        String userId;

        UsersFeedRequester(String userId) {
            this.userId = userId;
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getUserPhotoFeed(userId, "all", range.count,
                    range.timeFrom, range.timeTo, range.offset, receiver);
        }
    }

    /**
     * Searches the current account's photos with the inherited query and exactMatch.
     */
    private static class OwnPhotowritesSearchRequester extends BaseSearchFeed.SearchFeedRequester {
        OwnPhotowritesSearchRequester() {
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.searchMyPhotos(this.query, range.offset, range.count, exactMatch, receiver);
        }
    }

    /**
     * Package-visible requester for the photowriters feed, forwarding time bounds, paging and the
     * reverse flag.
     */
    static class PhotowritersRequester extends BaseFeed.FeedRequester {
        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getPhotowritersFeed("all", range.timeFrom, range.timeTo, range.count,
                    range.offset, range.reverse, receiver);
        }
    }

    /**
     * Favorites photowrite feed, paged by count and offset only.
     */
    private static class FavoritesPhotowritesRequester extends BaseFeed.FeedRequester {
        FavoritesPhotowritesRequester() {
        }

        @Override
        public final Request createRequest(DataRange range, BaseFeed.AbstractFeedReceiver receiver) {
            return WebServiceManager.getFavoritesFeed(range.count, range.offset, receiver);
        }
    }

    /**
     * Callback for the load methods; the result may be null with or without an error, depending on
     * the method that calls it.
     */
    public interface ObjectRequestHandler<T> {
        void onResult(T result, Throwable error);
    }
}
