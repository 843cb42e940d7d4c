/*
 * Builds the list of cards shown for one photowrite: the photowrite itself, its tags, description,
 * albums, weather and map, wiki, comments, ads, and the author, subscriber, nearby-user and
 * nearby-publication feeds. The constructor builds what it can at once. For each shared DataStore
 * feed that is still empty, it registers as observer and starts a reload. onNotification matches
 * the sender against each feed in turn, rebuilds the matching card once that feed reports loaded,
 * and stops observing it. Rebuilt state is announced through notifyLoadingFinished, after which
 * buildItems returns the cards in a fixed order. Comments come in through loadLastComments,
 * loadMoreComments and addComment, all of which work on the shared comments feed for the current
 * photowrite.
 */
package com.evneza.app.agakat2.data;

import android.os.Bundle;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.model.CommentsLoaderItem;
import com.evneza.app.agakat2.data.model.PhotowriteAlbums;
import com.evneza.app.agakat2.data.model.PublicationDescription;
import com.evneza.app.agakat2.data.model.PublicationMap;
import com.evneza.app.agakat2.data.model.PublicationTags;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemAd;
import com.evneza.app.agakat2.data.model.aroundMe.AroundMeItemWiki;
import com.evneza.app.agakat2.data.model.aroundMe.GooglePlacesCategories;
import com.evneza.app.agakat2.data.model.aroundMe.PublicationsFeed;
import com.evneza.app.agakat2.data.model.aroundMe.UsersFeedItem;
import com.evneza.app.agakat2.data.model.aroundMe.WeatherAndGeoData;
import com.evneza.app.agakat2.data.model.v3.Advertisement;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.ResponsePhotowrite;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Model;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

import java.util.ArrayList;
import java.util.List;

public class PublicationDetailsFeed implements NotificationListener {
    private final PhotowriteAlbums albums = new PhotowriteAlbums(null);
    /**
     * Null when the photowrite has no comments or when the comments feed already holds all of
     * them; otherwise it is a loader card whose loading flag shows that a fetch is in progress.
     */
    private CommentsLoaderItem commentsLoader = null;
    /**
     * Filled only from the around feed's advertisements once that feed loads. buildItems shows the
     * first ad after the comments and the second after the place categories; any further ads are
     * not shown.
     */
    private List<AroundMeItemAd> ads = new ArrayList<>(2);
    public Photowrite photowrite;
    private WeatherAndGeoData weatherAndGeo;
    private GooglePlacesCategories placesCategories;
    private PublicationMap map;
    public PublicationTags tags;
    private PublicationDescription description;

    /**
     * Both are rebuilt in onNotification when their feeds load; locationSearchItem stays null
     * until its feed has data.
     */
    private UsersFeedItem subscribersItem, locationSearchItem;
    private AroundMeItemWiki wikiItem;

    private PublicationsFeed authorFeed, aroundFeed;

    PublicationDetailsFeed(Photowrite photowrite) {
        this.photowrite = photowrite;
        // While the photowrite is still uploading, the constructor listens for upload_finished
        // from the uploader. onNotification then takes the remote id, which loadLastComments needs
        // before it will send a request.
        if (PhotowriteUploader.getInstance().isUploading(this.photowrite))
            NotificationCenter.addObserver(this, "upload_finished", PhotowriteUploader.getInstance());

        weatherAndGeo = new WeatherAndGeoData(this.photowrite);
        map = new PublicationMap(this.photowrite);
        // Kept as public and rebuilt from the photowrite's tags both here and in updatePhotowrite.
        tags = new PublicationTags(this.photowrite.getTags());
        description = new PublicationDescription(this.photowrite);

        albums.set(this.photowrite.getPhototreks());

        // A loader card in loading state appears only when the photowrite reports a comment count
        // above zero. loadLastComments later either drops it or clears its loading flag.
        if (this.photowrite.getComments() > 0) {
            commentsLoader = new CommentsLoaderItem(this.photowrite);
            commentsLoader.setLoading(true);
        }
        // The shared comments feed for this photowrite is emptied, so buildItems shows no old
        // comments until loadLastComments refills it.
        DataStore.getCommentsFeed(this.photowrite).clear();

        final PhotowriteFeed authorFeed1 = DataStore.getUserPhotowritesFeed(this.photowrite.getAuthor().getId());
        // Each shared feed is reloaded and observed only when empty. onNotification drops the
        // observer once that feed reports loaded.
        if (authorFeed1.isEmpty()) {
            NotificationCenter.addObserver(this, "data_loading_event", authorFeed1);
            authorFeed1.reload();
        }
        // Built at once from the feed's id and type, and rebuilt in onNotification after the feed
        // loads.
        authorFeed = new PublicationsFeed(this.photowrite.getAuthor(), authorFeed1.feedId, authorFeed1.feedType, this.photowrite);


        // Looked up with the author id and group "user_subscribers", the same pair onNotification
        // uses to recognise this feed as sender.
        final BaseUsersFeed subscribersFeed = DataStore.getUsersFeedByGroup(this.photowrite.getAuthor().getId(), "user_subscribers");
        if (subscribersFeed.isEmpty()) {
            NotificationCenter.addObserver(this, "data_loading_event", subscribersFeed);
            subscribersFeed.reload();
        }
        // Nearby data (the around feed, wiki, place categories and location search) is used only
        // when the author is the current user or isAccurate returns true. The same condition is
        // checked separately in each place.
        if (UserProfileManager.isCurrentUser(this.photowrite.getAuthor()) || this.photowrite.isAccurate()) {
            final PhotowriteFeed aroundFeed1 = DataStore.getAroundPhotowriteFeed(AroundPhotowriteFeed.toLocationString(this.photowrite));
            if (aroundFeed1.isEmpty()) {
                NotificationCenter.addObserver(this, "data_loading_event", aroundFeed1);
                aroundFeed1.reload();
            }
            // Built even while its feed is empty; buildItems leaves it out until getFeed() has
            // items.
            aroundFeed = new PublicationsFeed(aroundFeed1.feedId, aroundFeed1.feedType, this.photowrite);
        }

        // Reloaded and observed when empty, just like the other shared feeds.
        final BaseUsersFeed followersFeed = DataStore.getSubscribersFeed(this.photowrite.getAuthor().getId());
        if (followersFeed.isEmpty()) {
            NotificationCenter.addObserver(this, "data_loading_event", followersFeed);
            followersFeed.reload();
        }

        // Picks the label from the author: the current user gets ic_menu_subscribers, a gender
        // value of 2 gets i_f_illegible_05, and any other value gets i_m_illegible_05.
        // onNotification repeats the same choice when the subscribers feed loads.
        subscribersItem = new UsersFeedItem(this.photowrite.getAuthor().getId(),
                "user_subscribers",
                UserProfileManager.isCurrentUser(this.photowrite.getAuthor()) ? R.string.ic_menu_subscribers : (
                        this.photowrite.getAuthor().getGender() == 2 ? R.string.i_f_illegible_05 : R.string.i_m_illegible_05)
        );


        if (this.photowrite.getWiki() != null && (UserProfileManager.isCurrentUser(this.photowrite.getAuthor()) || this.photowrite.isAccurate())) {
            wikiItem = new AroundMeItemWiki(this.photowrite.getWiki());
        }
        if (UserProfileManager.isCurrentUser(this.photowrite.getAuthor()) || this.photowrite.isAccurate()) {
            // The result is used only when it is non-null. On a null result, with or without an
            // error, placesCategories stays unset and no notification is posted.
            DataStore.loadPlaceCategories(new DataStore.ObjectRequestHandler() {
                @Override
                public final void onResult(Object object, Throwable error) {
                    List categories = (List) object;
                    if (categories != null) {
                        placesCategories = new GooglePlacesCategories(categories,
                                PublicationDetailsFeed.this.photowrite,
                                PublicationDetailsFeed.this.photowrite.getLocation(),
                                false, AroundMe.getRadius());
                        notifyLoadingFinished();
                    }
                }
            });
        }

        if (UserProfileManager.isCurrentUser(this.photowrite.getAuthor()) || this.photowrite.isAccurate()) {
            // The key has the form "lat;lon=radius", for example "55.75;37.62=500" for radius 500.
            // onNotification rebuilds the same key to recognise this feed as sender.
            String key = SearchLocationUsersFeed.formatSearchKey(photowrite.getLocation(), AroundMe.getRadius());
            final BaseUsersFeed locationSearchFeed = DataStore.getLocationUsersFeed(
                    SearchLocationUsersFeed.formatSearchKey(photowrite.getLocation(), AroundMe.getRadius()));
            // With data already present the item is made here; otherwise onNotification makes it
            // after the reload.
            if (locationSearchFeed.isEmpty()) {
                NotificationCenter.addObserver(this, "data_loading_event", locationSearchFeed);
                locationSearchFeed.reload();
            } else {
                locationSearchItem = new UsersFeedItem(key,
                        "user_location_search_feed",
                        R.string.ic_menu_search);
            }
        }

        // Runs last, and sends a request only if the photowrite already has a non-empty id.
        loadLastComments();
    }

    /**
     * Swaps in a fresh photowrite and rebuilds the cards that depend only on its fields. The feed
     * cards, subscribersItem and locationSearchItem are left as they are.
     */
    public final void updatePhotowrite(Photowrite newPhotowrite) {
        photowrite = newPhotowrite;
        map = new PublicationMap(photowrite);
        tags = new PublicationTags(photowrite.getTags());
        description = new PublicationDescription(photowrite);
        albums.set(photowrite.getPhototreks());
        if (photowrite.getWiki() != null && (UserProfileManager.isCurrentUser(photowrite.getAuthor()) || photowrite.isAccurate())) {
            wikiItem = new AroundMeItemWiki(photowrite.getWiki());
        }
        weatherAndGeo = new WeatherAndGeoData(photowrite);
        notifyLoadingFinished();
    }

    /**
     * Posts data_loading_event with status 2 and result 1, sent by this object, so anything
     * observing this object sees that the cards have changed. The Bundle is sized for its two
     * entries.
     */
    public final void notifyLoadingFinished() {
        Bundle bundle = new Bundle(2);
        bundle.putInt("data_loading_status", 2);
        bundle.putInt("data_loading_result", 1);
        NotificationCenter.postNotification("data_loading_event", bundle, this);
    }

    /**
     * The photowrite is added unconditionally and always comes first. Each other card is skipped
     * when it is null or empty, so the order is: details, wiki, comment loader, comments, first
     * ad, author feed, subscribers, location search, around feed, categories, second ad.
     */
    public final List<Model> buildItems() {
        List<Model> cards = new ArrayList<>();
        cards.add(photowrite);

        if (tags != null) cards.add(tags);

        if (description != null) cards.add(description);

        if (!albums.isEmpty()) cards.add(albums);

        if (weatherAndGeo != null) cards.add(weatherAndGeo);

        if (map != null) cards.add(map);

        if (wikiItem != null) cards.add(wikiItem);

        if (commentsLoader != null) cards.add(commentsLoader);
        CommentsFeed commentsFeed = DataStore.getCommentsFeed(photowrite);
        // Each comment in the shared feed is added as its own card, directly below the loader
        // card.
        if (!commentsFeed.isEmpty()) cards.addAll(commentsFeed);

        if (ads.size() > 0) cards.add(ads.get(0));

        if (authorFeed != null) cards.add(authorFeed);

        if (subscribersItem != null) cards.add(subscribersItem);

        if (locationSearchItem != null) cards.add(locationSearchItem);

        if (aroundFeed != null && !aroundFeed.getFeed().isEmpty()) cards.add(aroundFeed);

        if (placesCategories != null) cards.add(placesCategories);

        if (ads.size() > 1) cards.add(ads.get(1));

        return cards;
    }

    /**
     * Requests the "last" comments for the photowrite, and does nothing when the id is null or
     * empty.
     */
    public final void loadLastComments() {
        String photowriteId = photowrite.getId();
        if (photowriteId != null && !photowriteId.isEmpty()) {
            WebServiceManager.setPhotoCommentsEnabled(photowriteId, "last",
                    new ApiResponseHandler<ResponsePhotowrite>(ResponsePhotowrite.class) {
                        @Override
                        public final void onSuccess() {
                            super.onSuccess();
                            // updatePhotowrite runs first, so the comments-feed lookup and the
                            // count comparison below both use the server's fresh photowrite.
                            updatePhotowrite(result.getPhotowrite());

                            CommentsFeed commentsFeed = DataStore.getCommentsFeed(PublicationDetailsFeed.this.photowrite);
                            // For 5 returned comments the sublist spans indices 2 to 5, i.e. the
                            // last three; for 2 comments Math.max clamps the start at 0, so both
                            // are kept.
                            List<Comment> lastComments = result.getComments();
                            commentsFeed.clear();
                            Photowrite updated = PublicationDetailsFeed.this.photowrite;
                            // The feed's own photowrite reference is replaced only when it already
                            // holds one.
                            if (commentsFeed.photowrite != null) {
                                commentsFeed.photowrite = updated;
                            }
                            // keep only the three most recent comments
                            commentsFeed.prependNew(lastComments.subList(
                                    Math.max(0, lastComments.size() - 3),
                                    lastComments.size()));

                            // Example: the server reports 5 comments and 3 are kept, so the loader
                            // stays with loading false. If it reports 2 and both are kept, the
                            // size equals the count and the loader is dropped.
                            if (commentsFeed.size() == PublicationDetailsFeed.this.photowrite.getComments()) {
                                commentsLoader = null;
                            } else {
                                if (commentsLoader == null)
                                    commentsLoader = new CommentsLoaderItem(PublicationDetailsFeed.this.photowrite);
                                commentsLoader.setLoading(false);
                            }
                            notifyLoadingFinished();
                        }
                    });
        }
    }

    /**
     * Observes the comments feed and publishes the loader in loading state before loadPrevious
     * starts. onNotification settles the loader once the feed reports loaded.
     */
    public final void loadMoreComments() {
        CommentsFeed commentsFeed = DataStore.getCommentsFeed(photowrite);
        NotificationCenter.addObserver(this, "data_loading_event", commentsFeed);
        if (commentsLoader == null) {
            commentsLoader = new CommentsLoaderItem(photowrite);
        }
        commentsLoader.setLoading(true);
        notifyLoadingFinished();

        commentsFeed.loadPrevious();
    }

    /**
     * Appends a single comment to the end of the shared feed. The loader and its count comparison
     * are not touched here.
     */
    public final void addComment(Comment comment) {
        Feed commentsFeed = DataStore.getCommentsFeed(photowrite);
        List<Comment> newComments = new ArrayList<>(1);
        newComments.add(comment);
        commentsFeed.appendList(newComments);

        notifyLoadingFinished();
    }

    /**
     * Each feed is looked up again from the current photowrite and compared by identity with the
     * sender; the first match handles the notification. A notification that does not report loaded
     * leaves the observer registered.
     */
    @Override
    public final void onNotification(Notification notification) {
        PhotowriteFeed authorFeed1 = DataStore.getUserPhotowritesFeed(photowrite.getAuthor().getId());
        if (authorFeed1 == notification.sender) {
            if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                NotificationCenter.removeObserver(this, authorFeed1);
                authorFeed = new PublicationsFeed(photowrite.getAuthor(), authorFeed1.feedId, authorFeed1.feedType, photowrite);
                notifyLoadingFinished();
            }
        } else {
            final BaseUsersFeed subscribersFeed = DataStore.getUsersFeedByGroup(photowrite.getAuthor().getId(), "user_subscribers");
            if (subscribersFeed == notification.sender) {
                if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                    NotificationCenter.removeObserver(this, subscribersFeed);
                    subscribersItem = new UsersFeedItem(photowrite.getAuthor().getId(),
                            "user_subscribers",
                            UserProfileManager.isCurrentUser(photowrite.getAuthor()) ? R.string.ic_menu_subscribers : (
                                    photowrite.getAuthor().getGender() == 2 ? R.string.i_f_illegible_05 : R.string.i_m_illegible_05));
                    notifyLoadingFinished();
                }
            } else {
                CommentsFeed commentsFeed = DataStore.getCommentsFeed(photowrite);
                if (commentsFeed == notification.sender) {
                    if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                        NotificationCenter.removeObserver(this, commentsFeed);
                        if (commentsFeed.size() == photowrite.getComments()) {
                            commentsLoader = null;
                        } else {
                            if (commentsLoader == null)
                                commentsLoader = new CommentsLoaderItem(photowrite);
                            commentsLoader.setLoading(false);
                        }
                        notifyLoadingFinished();
                    }
                } else {
                    final PhotowriteFeed aroundFeed1 = DataStore.getAroundPhotowriteFeed(AroundPhotowriteFeed.toLocationString(photowrite));
                    if (aroundFeed1 == notification.sender) {
                        if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                            NotificationCenter.removeObserver(this, aroundFeed1);
                            // Ads are replaced, not added to, each time the around feed reports
                            // loaded.
                            ads.clear();
                            for (Advertisement advertisement : aroundFeed1.advertisements)
                                ads.add(new AroundMeItemAd(advertisement));
                            notifyLoadingFinished();
                        }
                    } else {
                        // Rebuilt exactly as in the constructor, so the same DataStore feed is
                        // found.
                        String key = SearchLocationUsersFeed.formatSearchKey(photowrite.getLocation(), AroundMe.getRadius());
                        final BaseUsersFeed locationSearchFeed = DataStore.getLocationUsersFeed(
                                SearchLocationUsersFeed.formatSearchKey(photowrite.getLocation(), AroundMe.getRadius()));
                        if (locationSearchFeed == notification.sender) {
                            if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                                NotificationCenter.removeObserver(this, locationSearchFeed);
                                locationSearchItem = new UsersFeedItem(key,
                                        "user_location_search_feed",
                                        R.string.ic_menu_search);
                                notifyLoadingFinished();
                            }
                        } else if ("upload_finished".equals(notification.name)
                                && photowrite.getDigest().equals(notification.extras.getString("upload_info_digest"))) {
                            // Once this photowrite's own upload finishes, its remote id from the
                            // extras replaces the current id, which lets loadLastComments run; the
                            // observer is then removed so this happens once.
                            photowrite.setId(notification.extras.getString("upload_info_remote_id"));
                            loadLastComments();
                            NotificationCenter.removeObserver(this, "upload_finished");
                        }
                    }
                }
            }
        }
    }
}
