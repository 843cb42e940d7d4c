/*
 * Turns named navigation notifications into screen changes on one host activity. onNotification
 * switches on the notification name and reads its arguments from the extras bundle. Most cases
 * build a fragment, configure its title, screen name, menu callers and navigation button, and hand
 * it to the activity through replaceFragment or showFragment. Other cases start an asynchronous
 * load whose callback object, built with the activity, carries on the navigation, or they launch a
 * system intent. The activity given to the constructor is the only state, and a name with no case
 * is logged and otherwise ignored.
 */
package com.evneza.app.agakat2.utils;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.activities.GooglePlaceDetailsCallback;
import com.evneza.app.agakat2.activities.IAmHerePermissionsProcess;
import com.evneza.app.agakat2.activities.OpenPhotowriteFeedCallback;
import com.evneza.app.agakat2.activities.PlaceCategoryLoadedCallback;
import com.evneza.app.agakat2.activities.PlacesAroundLocationCallback;
import com.evneza.app.agakat2.activities.RestoreScreenNameListener;
import com.evneza.app.agakat2.activities.ShowPhototrekCommentsCallback;
import com.evneza.app.agakat2.activities.ShowSubscribersCallback;
import com.evneza.app.agakat2.activities.UserIdByNameCallback;
import com.evneza.app.agakat2.data.AroundLocationPhotowriteFeed;
import com.evneza.app.agakat2.data.AroundPhotowriteFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.SearchLocationUsersFeed;
import com.evneza.app.agakat2.data.model.GooglePlaceResult;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.data.model.v3.UserIdWrap;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.AgakatBasePagerFragment;
import com.evneza.app.agakat2.fragments.AroundMeFragment;
import com.evneza.app.agakat2.fragments.AutopublicationSettingsFragment;
import com.evneza.app.agakat2.fragments.CreatePhototrekFragment;
import com.evneza.app.agakat2.fragments.DeleteProfileFragment;
import com.evneza.app.agakat2.fragments.EditOwnProfileFragment;
import com.evneza.app.agakat2.fragments.FavoritesPagerFragment;
import com.evneza.app.agakat2.fragments.GlobalSearchPagerFragment;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.agakat2.fragments.OwnPhotowritesPagerFragment;
import com.evneza.app.agakat2.fragments.PhotoViewFragment;
import com.evneza.app.agakat2.fragments.PhototrekPagerFragment;
import com.evneza.app.agakat2.fragments.PhotowriteOnMapFragment;
import com.evneza.app.agakat2.fragments.PhotowritePublicationFragment;
import com.evneza.app.agakat2.fragments.SearchPhotowritesForPhototrekFragment;
import com.evneza.app.agakat2.fragments.ShareSocialFragment;
import com.evneza.app.agakat2.fragments.SocialNetworksSettingsFragment;
import com.evneza.app.agakat2.fragments.agakatlocations.SaveLocationFragment;
import com.evneza.app.agakat2.fragments.feeds.OwnPhototreksPagerFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.SelectPhotowritesController;
import com.evneza.app.agakat2.fragments.feeds.UserPhototreksFragment;
import com.evneza.app.agakat2.fragments.feeds.UsersFeedFragment;
import com.evneza.app.agakat2.fragments.help.HelpMainFragment;
import com.evneza.app.agakat2.fragments.help.HelpTextFragment;
import com.evneza.app.agakat2.fragments.map.AroundPlaceMapFragment;
import com.evneza.app.agakat2.fragments.messages.DialogFragment;
import com.evneza.app.agakat2.fragments.notice.EmailConfirmationFragment;
import com.evneza.app.agakat2.fragments.preferences.AgakatPreferenceFragment;
import com.evneza.app.agakat2.fragments.preferences.NotificationsCenterSettingsFragment;
import com.evneza.app.agakat2.fragments.preferences.PrivacySettingsFragment;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.utils.menus.BlacklistMenuCaller;
import com.evneza.app.agakat2.utils.menus.FeedModeCaller;
import com.evneza.app.agakat2.utils.menus.FilterMenuCaller;
import com.evneza.app.agakat2.utils.menus.HelpMenuCaller;
import com.evneza.app.agakat2.utils.menus.PhototrekMenuCaller;
import com.evneza.app.agakat2.utils.menus.PlaceRemoveCaller;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.utils.social.SocialHelper;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.agakat2.R;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Collections;

/**
 * Holds nothing but the activity it was built with, so the outcome of each notification depends
 * only on that notification and on global state such as DataStore and UserProfileManager.
 */
public class UINavigationNotificationsListener implements NotificationListener {

    /**
     * Serves as both the Context (string resources, layout inflater, package manager, starting
     * intents) and the navigator that every case calls into.
     */
    private final FeedActivity feedActivity;

    /**
     * The activity is stored without a null check; each case dereferences it, so a null activity
     * would fail on the first notification that reaches a case.
     */
    public UINavigationNotificationsListener(final FeedActivity activity) {
        feedActivity = activity;
    }

    /**
     * @see NotificationListener
     */
    @Override
    public final void onNotification(final Notification notification) {
        // Read once and shared by every case. Apart from the preview case, which checks it, and
        // transit_back, which falls back to a default, each case that reads extras expects a
        // non-null bundle.
        Bundle extras = notification.extras;
        // A Java string switch compares with equals, so names must match exactly, including case;
        // a null name would throw NullPointerException before any case runs.
        switch (notification.name) {
            case "ntf_transit_show_photowrite_preview":
                // The missing bundle is rejected with an AssertionError, which is not caught here
                // and so propagates to whoever posted the notification.
                if (extras == null) {
                    throw new AssertionError("Transit notification must have userdata");
                }
                // A complete Photowrite in the bundle takes priority over an id lookup, and in
                // that path no datasource context is passed, so both screen arguments are null.
                if (extras.containsKey("photowrite")) {
                    Photowrite photowrite = (Photowrite) extras.getParcelable("photowrite");
                    feedActivity.showPublicationDetails(photowrite, null, null);
                } else {
                    // Without a full object, the photowrite is looked up by id in DataStore, and
                    // the datasource name and group are passed along so the details screen knows
                    // which list it was opened from.
                    String photowriteId = extras.getString("photowrite_id");
                    String openedForScreen = extras.getString("datasource_name");
                    String openedForScreenType = extras.getString("photowrite_datasource_group");
                    feedActivity.showPublicationDetails(DataStore.findPhotowrite(photowriteId), openedForScreen, openedForScreenType);
                }
                break;

            case "ntf_transit_photowrite_feed": {
                // feed_id is either the own-feed marker handled below or an author id that the
                // default branch loads; a missing key gives null, which the inner string switch
                // cannot take.
                String feedName = extras.getString("feed_id");
                // Missing key defaults to false, so the feed is opened as a normal screen unless
                // the sender asks for the root screen.
                boolean openAsRoot = extras.getBoolean("open_as_root_fragment", false);
                switch (feedName) {
                    case "own_photowrites_feed": {
                        Author currentUser = UserProfileManager.getCurrentUser();
                        if (currentUser != null) {
                            // Each count adds the server-side counter to the local queue entries
                            // selected by the boolean flag, so photos not yet synced still
                            // influence the page choice.
                            int unpublishedCount = currentUser.getCounter().getUnpublishedPhotos()
                                    + LocalPhotowriteHandler.getPhotowritesInQueue(false).size();
                            int publishedCount = currentUser.getCounter().getPublishedPhotos()
                                    + LocalPhotowriteHandler.getPhotowritesInQueue(true).size();
                            // open the published page when there is nothing unpublished but something published
                            OwnPhotowritesPagerFragment fragment = OwnPhotowritesPagerFragment.newInstance(unpublishedCount == 0
                                    && publishedCount != 0 ? 1 : 0);
                            fragment.setTitle(feedActivity.getString(R.string.title_my_photowrites));
                            fragment.setNavigationButtonId(R.id.nav_my_photowrites);
                            feedActivity.replaceFragment(fragment, openAsRoot, null);
                        }
                        // Return instead of break; nothing follows the outer switch, so the effect
                        // is the same. With no current user nothing is opened.
                        return;
                    }
                    default:
                        // Any other feed id is treated as an author id; the author is loaded
                        // asynchronously and OpenPhotowriteFeedCallback opens the feed, carrying
                        // the openAsRoot choice with it.
                        DataStore.loadAuthor(feedName, false, new OpenPhotowriteFeedCallback(feedActivity, openAsRoot));
                        return;
                }
            }

            case "ntf_transit_around_me_feed":
                // Same outcome as transit_home_screen.
                feedActivity.resetToMainScreen();
                break;

            case "ntf_transit_user_profile": {
                String authorId = extras.getString("user_id");
                boolean openAsRootFragment = extras.getBoolean("open_as_root_fragment", false);
                // The profile is opened by id; the third argument is passed as null.
                feedActivity.showUserProfile(authorId, openAsRootFragment, null);
            } break;

            case "ntf_transit_user_profile_via_name": {
                String username = extras.getString("user_name");
                // The name is first resolved to an id through the web service;
                // UserIdByNameCallback receives the response, with UserIdWrap as the type to parse
                // it into, and carries the navigation on from there.
                WebServiceManager.getUserIdByName(username, new UserIdByNameCallback(feedActivity, UserIdWrap.class));
            } break;

            case "ntf_transit_phototrek_details": {
                String phototrekDetailsId = extras.getString("phototrek_id");
                // A full Phototrek in the bundle opens the pager directly on the photowrites page;
                // without one, the trek is opened by id with page index 0.
                Phototrek phototrek = (Phototrek) extras.getSerializable("phototrek");
                if (phototrek == null) {
                    feedActivity.showSinglePhototrek(phototrekDetailsId, 0);
                } else {
                    feedActivity.showPhototrekPager(phototrek, null, PhototrekPagerFragment.PHOTOWRITES_PAGE);
                }
            } break;

            case "ntf_transit_phototrek_map": {
                String phototrekMapId = extras.getString("phototrek_id");
                // Same split as the details case, but the id path passes page index 1 and the
                // object path selects MAP_PAGE.
                Phototrek phototrek = (Phototrek) extras.getSerializable("phototrek");
                if (phototrek == null) {
                    feedActivity.showSinglePhototrek(phototrekMapId, 1);
                } else {
                    feedActivity.showPhototrekPager(phototrek, null, PhototrekPagerFragment.MAP_PAGE);
                }
            } break;

            case "ntf_transit_likers_favouriters_feed": {
                String entityId = extras.getString("photowrite_id");
                // Codes 1 and 3 list photowrite likers and favoriters, 10 and 11 trek likers and
                // favoriters, and 12 comment likers. A missing key reads as 0, which reaches the
                // default branch and throws IllegalStateException.
                int feedType = extras.getInt("list_type");
                UsersFeedFragment fragment;
                switch (feedType) {
                    case 1:
                        fragment = UsersFeedFragment.newInstance(entityId, "user_list_type_photowrite_likers");
                        fragment.setTitle(feedActivity.getString(R.string.title_photowrite_likers));
                        fragment.setScreenName("Кому понравилось");
                        break;
                    case 3:
                        fragment = UsersFeedFragment.newInstance(entityId, "user_list_type_photowrite_favoriters");
                        fragment.setTitle(feedActivity.getString(R.string.title_favoriters));
                        fragment.setScreenName("Кто добавил в избранное");
                        break;
                    case 10:
                        fragment = UsersFeedFragment.newInstance(entityId, "user_list_type_trek_likers");
                        fragment.setTitle(feedActivity.getString(R.string.title_trek_likers));
                        fragment.setScreenName("Кому понравилось");
                        break;
                    case 11:
                        fragment = UsersFeedFragment.newInstance(entityId, "user_list_type_trek_favoriters");
                        fragment.setTitle(feedActivity.getString(R.string.title_favoriters));
                        fragment.setScreenName("Кто добавил в избранное");
                        break;
                    case 12:
                        // The comment-likers list sets a title but no screen name, unlike the
                        // other four list kinds.
                        fragment = UsersFeedFragment.newInstance(entityId, "user_list_type_comment_likers");
                        fragment.setTitle(feedActivity.getString(R.string.title_comment_likers));
                        break;
                    default:
                        throw new IllegalStateException("Unknown likers/favoriters type: " + feedType);
                }
                // Every branch either assigns fragment or throws, so it is definitely assigned
                // here and these settings apply to all five list kinds.
                fragment.setBackgroundText("empty_likers_list");
                fragment.setUserAction("action_subscribe", "");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "ntf_transit_search_photowrites": {
                Phototrek phototrek = (Phototrek) extras.getSerializable("phototrek");
                // The phototrek is passed as read, so a missing one arrives as null.
                SearchPhotowritesForPhototrekFragment fragment = SearchPhotowritesForPhototrekFragment.newInstance(phototrek);
                fragment.setTitle(feedActivity.getString(R.string.title_search_photowrites));
                fragment.setScreenName("Поиск фоторайтов для фототрека");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "ntf_transit_global_search": {
                String searchAction = extras.getString("search_action");
                // Query and action are forwarded as read; the search screen opens as the root
                // screen with the search button as its navigation button and the floating button
                // hidden.
                GlobalSearchPagerFragment fragment = GlobalSearchPagerFragment.newInstance(extras.getString("search_query"),
                        searchAction);
                fragment.setNavigationButtonId(R.id.search_button);
                fragment.setFabHidden(true);
                feedActivity.replaceFragment(fragment, true, null);
            } break;

            case "ntf_transit_search_select_photowrites": {
                String searchType = extras.getString("search_type");
                Phototrek phototrek = (Phototrek) extras.getSerializable("phototrek");
                String searchParam1 = extras.getString("search_query");
                String searchParam2 = extras.getString("search_query2");
                // The controller chooses the fragment type from searchType and receives both query
                // strings; the result is pushed as a normal, non-root screen.
                AgakatBaseFragment fragment = SelectPhotowritesController.createForSearch(searchType, phototrek, searchParam1, searchParam2);
                fragment.setScreenName("Выбор фотораятов для фототрека");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "ntf_transit_edit_user_profile": {
                AgakatBaseFragment fragment = EditOwnProfileFragment.newInstance();
                fragment.setTitle(feedActivity.getString(R.string.title_edit_profile));
                fragment.setScreenName("Редактор профиля");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "ntf_transit_private_dialog_list":
                feedActivity.showDialogsList();
                break;

            case "ntf_transit_support_dialog": {
                // The support conversation is a DialogFragment whose counterpart is
                // DialogFragment.getCurrentUser(); it opens as root, bound to the support
                // navigation button, with its floating button shown.
                DialogFragment supportDialog = DialogFragment.newInstance(DialogFragment.getCurrentUser());
                supportDialog.setNavigationButtonId(R.id.nav_support);
                supportDialog.setTitleStringId(R.string.title_support);
                supportDialog.setScreenName("Переписка. Обратная связь");
                supportDialog.setFabHidden(false);
                feedActivity.replaceFragment(supportDialog, true, null);
            } break;

            case "ntf_transit_private_dialog": {
                // The counterpart Author is required, since its name becomes the title and it is
                // given to the blacklist menu for this conversation.
                Author opponent = (Author) extras.getSerializable("user");
                DialogFragment dialogFragment = DialogFragment.newInstance(opponent);
                dialogFragment.setTitle(opponent.getName());
                dialogFragment.setScreenName("Переписка");
                dialogFragment.addMenuCaller(new BlacklistMenuCaller(opponent));
                feedActivity.replaceFragment(dialogFragment, false, null);
            } break;

            case "ntf_transit_photowriters_list": {
                Author author = (Author) extras.getSerializable("user");
                // Splits on whether the requested author is the logged-in user: the own list can
                // fall back to popular users, while another user's list always shows whom that
                // user follows.
                if (UserProfileManager.isCurrentUser(author)) {
                    Author currentUser = UserProfileManager.getCurrentUser();
                    if (currentUser != null) {
                        UsersFeedFragment fragment;
                        // With zero followed users, the screen shows popular photowriters with a
                        // subscribe action instead of an empty list; otherwise it lists the users
                        // the current user follows, with a message action.
                        if (currentUser.getCounter().getFollowing() == 0) {
                            // nobody followed yet: offer popular photowriters instead
                            View header = LayoutInflater.from(feedActivity).inflate(R.layout.header_popular_users, null);
                            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), header);
                            fragment = UsersFeedFragment.newInstance("", "user_list_type_popular_photowriters");
                            // The header type travels in the fragment arguments, which are the
                            // part of the fragment that is kept when it is recreated.
                            fragment.getArguments().putString("header_type", "popular_users_header");
                            fragment.setUserAction("action_subscribe", "");
                            fragment.setScreenName("Популярные оторайтеры");
                        } else {
                            fragment = UsersFeedFragment.newInstance(currentUser.getId(), "user_photowriters");
                            fragment.setUserAction("action_message", "");
                            fragment.setScreenName("Фоторайтеры");
                        }
                        // Title, search filter and empty-list text are shared by both branches for
                        // the current user.
                        fragment.setTitle(feedActivity.getString(R.string.title_my_photowriters));
                        fragment.addMenuCaller(new FilterMenuCaller(R.string.hint_search_users));
                        fragment.setBackgroundText("empty_my_photowriters");
                        feedActivity.replaceFragment(fragment, false, null);
                    }
                } else {
                    UsersFeedFragment fragment = UsersFeedFragment.newInstance(author.getId(), "user_photowriters");
                    fragment.addMenuCaller(new FilterMenuCaller(R.string.hint_search_users));
                    // Gender value 2 picks the feminine title resource and any other value picks
                    // the masculine one; the author's name is formatted into it, so gender 2 with
                    // name N gives the _f title containing N.
                    fragment.setTitle(feedActivity.getString(author.getGender() == 2 ? R.string.title_user_photowriters_f : R.string.title_user_photowriters_m,
                            author.getName()));
                    fragment.setBackgroundText("empty_photowriters_list");
                    fragment.setUserAction("action_subscribe", "");
                    fragment.setScreenName("Фоторайтеры");
                    feedActivity.replaceFragment(fragment, false, null);
                }
            } break;

            case "ntf_transit_subscribers_list": {
                Author author = (Author) extras.getSerializable("user");
                // A full Author in the bundle is shown directly. Otherwise a progress indicator is
                // shown and the author is loaded by user_id, with ShowSubscribersCallback
                // finishing the navigation.
                if (author == null) {
                    String userId = extras.getString("user_id");
                    Utils.showProgress(feedActivity);
                    DataStore.loadAuthor(userId, new ShowSubscribersCallback(feedActivity));
                } else {
                    feedActivity.showSubscribers(author);
                }
            } break;

            case "ntf_transit_users_phototreks_feed": {
                Author author = (Author) extras.getSerializable("user");
                // Without an owner nothing can be listed, so the case logs an error and leaves the
                // switch.
                if (author == null) {
                    Log.error("AgakatApp", "Phototrek owner is null");
                    break;
                }
                String authorId = author.getId();
                String authorName = author.getName();
                boolean openAsRoot = extras.getBoolean("open_as_root_fragment", false);
                // For the logged-in user, the own phototreks pager opens, bound to its navigation
                // button and honouring openAsRoot; the break below leaves the switch so the
                // other-user screen is not built too.
                if (UserProfileManager.isCurrentUserId(authorId)) {
                    OwnPhototreksPagerFragment fragment = OwnPhototreksPagerFragment.newInstance();
                    fragment.setTitle(feedActivity.getString(R.string.title_my_phototreks));
                    fragment.setNavigationButtonId(R.id.nav_my_phototreks);
                    feedActivity.replaceFragment(fragment, openAsRoot, null);
                    break;
                }
                // Another user's treks always open as a normal screen, with the author name
                // formatted into the title.
                UserPhototreksFragment fragment = UserPhototreksFragment.createForUser(authorId, authorName);
                fragment.setTitle(String.format(feedActivity.getString(R.string.title_user_phototreks), authorName));
                fragment.setEmptyMessageKey("empty_trek_participants");
                fragment.setScreenName("Фототреки пользователя");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "ntf_transit_place_editor": {
                Place place = (Place) extras.getSerializable("place");
                String fragmentTag = extras.getString("fragment_tag");
                String placeEditReturnTo = extras.getString("place_edit_return_to");
                SaveLocationFragment fragment = SaveLocationFragment.newInstance(place, fragmentTag, placeEditReturnTo);
                // Constant-first equals also treats a null marker as creation. Only the my-places
                // sender opens in edit mode, which adds a removal menu for the existing place and
                // so needs a non-null place with an id.
                if ("save_place_sender_my_places".equals(placeEditReturnTo)) {
                    fragment.addMenuCaller(new PlaceRemoveCaller(place.getId(), 2));
                    fragment.setTitle(feedActivity.getString(R.string.title_edit_place));
                    fragment.setScreenName("Редактирование места");
                } else {
                    fragment.setTitle(feedActivity.getString(R.string.title_new_place));
                    fragment.setScreenName("Создание места");
                }
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "ntf_transit_view_on_map": {
                // Missing coordinate keys read as 0.0.
                float latitude = extras.getFloat("latitude");
                float longitude = extras.getFloat("longitude");
                String label = extras.getString("label");
                if (label != null) {
                    new StringBuilder().append(Uri.encode(label)).append("@");
                }
                // Worked example: latitude 55.75 and longitude 37.62 give
                // "geo:55.75,37.62?q=55.75,37.62", so the point is both shown and used as the
                // query.
                String coordinates = latitude + "," + longitude;
                Uri uri = Uri.parse("geo:" + coordinates + "?q=" + coordinates);
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                // no map application installed: send the user to the store instead
                if (feedActivity.getPackageManager().queryIntentActivities(intent, 65536).size() == 0) {
                    intent = new Intent("android.intent.action.VIEW",
                            Uri.parse("market://details?id=com.google.android.apps.maps"));
                }
                intent.addFlags(268435456);
                feedActivity.startActivity(intent);
            } break;

            case "ntf_transit_map_around_point":
                // The place is read as a Parcelable here, while the place editor and place map
                // cases use getSerializable, so senders must store it the matching way for each
                // name.
                feedActivity.replaceFragment(AroundPlaceMapFragment.newInstance((Place) extras.getParcelable("place")), false, null);
                break;

            case "ntf_transit_place_feed": {
                String placeId = extras.getString("place_id");
                boolean userPlace = extras.getBoolean("user_place");
                // Page index 0 here; transit_show_place_map passes 1 for the same screen.
                feedActivity.showPlace(placeId, userPlace, 0);
            } break;

            case "ntf_transit_select_photowrites": {
                String selectionMode = extras.getString("action_mode");
                Phototrek phototrek = (Phototrek) extras.getSerializable("phototrek");
                // Selecting photowrites needs a target trek, so a missing one fails fast with
                // AssertionError.
                if (phototrek == null) {
                    throw new AssertionError("No phototrek to select photowrites for");
                }
                // Two checks run in order: a user with no published photos gets one dialog; a user
                // who has published photos but none counted as accurate gets the same message with
                // a different title. Example: 3 published and 0 accurate reaches the second
                // dialog.
                if (UserProfileManager.getCurrentUser().getCounter().getPublishedPhotos() <= 0) {
                    UserNotifier.getInstance()
                            .notifyUserWithButtons(R.string.no_photowrites_message, R.string.no_photowrites_title, R.string.take_photo, new AgakatDialogFragment.OnClickListener() {
                        @Override
                        public final void onButtonClick(DialogInterface dialog, String tag, int which) {
                            // The handler ignores tag and which, so any button click it receives
                            // opens the camera with argument 0.
                            feedActivity.openCamera(0);
                        }
                    });
                    // Leaves the switch without opening the selection screen; the dialog is the
                    // whole outcome.
                    break;
                }
                if (UserProfileManager.getCurrentUser().getCounter().getAccuratePublishedPhotos() <= 0) {
                    UserNotifier.getInstance()
                            .notifyUserWithButtons(R.string.no_photowrites_message, R.string.no_accurate_photowrites_title, R.string.take_photo, new AgakatDialogFragment.OnClickListener() {
                        @Override
                        public final void onButtonClick(DialogInterface dialog, String tag, int which) {
                            feedActivity.openCamera(0);
                        }
                    });
                    break;
                }
                // The controller picks the fragment variant from action_mode for this trek.
                AgakatBaseFragment fragment = SelectPhotowritesController.createForMode(selectionMode, phototrek);
                fragment.setScreenName("Выбор фотораятов для фототрека");
                fragment.setFabHidden(true);
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "ntf_transit_create_phototrek": {
                Phototrek phototrek = (Phototrek) extras.getSerializable("phototrek");
                CreatePhototrekFragment fragment = CreatePhototrekFragment.newInstance(phototrek);
                fragment.addMenuCaller(new HelpMenuCaller(R.string.help_phototrek_title, R.string.help_phototrek_text));
                // The menu caller receives the fragment itself as well as the trek, so its menu
                // actions can reach the screen they are attached to.
                fragment.addMenuCaller(new PhototrekMenuCaller(phototrek, fragment, R.menu.menu_phototrek_create));
                // A non-null trek with a non-empty id counts as an edit; a null trek or one whose
                // id is empty gets the new-trek title.
                fragment.setTitleStringId(phototrek != null && !phototrek.getId().isEmpty() ? R.string.title_edit_phototrek : R.string.title_new_phototrek);
                fragment.setScreenName("Создание фототрека");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "ntf_transit_logout": {
                ExtendedAuthor thisUser = UserProfileManager.getCurrentUser();
                // Worked example: accounts A, B and C with B logged in leave A and C after the
                // removal, so A becomes the next account; with only B logged in the list is empty
                // and nextUser is null.
                List<ExtendedAuthor> users = UserProfileManager.getAllUsers();
                users.remove(thisUser);
                ExtendedAuthor nextUser = users.isEmpty() ? null : users.get(0);
                if (nextUser == null) {
                    // With no other account, everything is torn down in order: logout of all
                    // users, DataStore reset, social logout, DataStore re-initialised for this
                    // activity, then the splash screen without the first-time flag.
                    UserProfileManager.logoutAll();
                    DataStore.reset();
                    // The SocialHelper instance is obtained with the activity before the static
                    // logout is called.
                    SocialHelper.getInstance(feedActivity);
                    SocialHelper.logout();
                    DataStore.init(feedActivity);
                    feedActivity.openSplashScreen(false);
                } else {
                    // With another account available, the activity switches to it instead of
                    // logging out entirely.
                    feedActivity.switchAccount(nextUser, true);
                }
                // The leaving account is removed only after the switch or teardown has run, so it
                // is still registered while those calls execute.
                UserProfileManager.removeUser(thisUser);
            } break;

            case "ntf_transit_my_black_list": {
                // The blacklist feed is cleared before the screen is built, so the list starts
                // empty rather than showing earlier entries.
                DataStore.getBlacklistFeed().clear();
                UsersFeedFragment fragment = UsersFeedFragment.newInstance("", "user_list_type_blacklist");
                fragment.setFabHidden(true);
                fragment.addMenuCaller(new FilterMenuCaller(R.string.hint_search_users));
                fragment.setTitle(feedActivity.getString(R.string.title_blacklist));
                fragment.setBackgroundText("black_list_is_empty");
                fragment.setUserAction("action_blacklist", "");
                fragment.setScreenName("Черный список");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "ntf_transit_share_object": {
                // share_type maps to an internal kind: application 0 (the initial value, its case
                // just breaks), phototrek 1, photowrite 2, place 3, user 4, and anything else -1.
                // A missing key gives null, which the string switch cannot take.
                String fragmentType = extras.getString("share_type");
                Serializable shareObject = extras.getSerializable("object");
                boolean openAsRoot = extras.getBoolean("open_as_root_fragment", false);
                Log.info("AgakatApp", "call display fragment " + fragmentType);
                int shareKind = 0;
                switch (fragmentType) {
                    case "share_user":
                        shareKind = 4;
                        break;
                    case "share_photowrite":
                        shareKind = 2;
                        break;
                    case "share_application":
                        break;
                    case "share_place":
                        shareKind = 3;
                        break;
                    case "share_phototrek":
                        shareKind = 1;
                        break;
                    default:
                        shareKind = -1;
                        break;
                }
                AgakatBaseFragment fragment;
                // Each kind casts the shared object to its own type, so the object must match
                // share_type or the cast throws ClassCastException; only the application kind
                // ignores the object and binds the share navigation button.
                switch (shareKind) {
                    case 0:
                        fragment = ShareSocialFragment.newApplicationInstance();
                        fragment.setTitle(feedActivity.getString(R.string.title_share_app));
                        fragment.setNavigationButtonId(R.id.nav_share_app);
                        break;
                    case 1:
                        fragment = ShareSocialFragment.newPhototrekInstance((Phototrek) shareObject);
                        fragment.setTitle(feedActivity.getString(R.string.title_share_phototrek));
                        break;
                    case 2:
                        fragment = ShareSocialFragment.newPhotowriteInstance((Photowrite) shareObject);
                        fragment.setTitle(feedActivity.getString(R.string.title_share_photowrite));
                        break;
                    case 3:
                        fragment = ShareSocialFragment.newPlaceInstance((Place) shareObject);
                        fragment.setTitle(feedActivity.getString(R.string.title_share_place));
                        break;
                    case 4:
                        fragment = ShareSocialFragment.newAuthorInstance((Author) shareObject);
                        fragment.setTitle(feedActivity.getString(R.string.title_share_profile));
                        break;
                    default:
                        // Unknown kinds are logged and the method returns before any fragment is
                        // shown.
                        Log.error("AgakatApp", "Invalid share fragment type: " + fragmentType);
                        return;
                }
                fragment.setScreenName("Поделиться ...");
                // Shown through showFragment, which is also where the openAsRoot choice is
                // applied.
                feedActivity.showFragment(fragment, openAsRoot);
            } break;

            case "transit_show_place_map": {
                Place place = (Place) extras.getSerializable("place");
                boolean userPlace = extras.getBoolean("user_place");
                // The place must be present, because its id is read directly; page index 1 opens
                // the same place screen as ntf_transit_place_feed but on another page.
                feedActivity.showPlace(place.getId(), userPlace, 1);
            } break;

            case "transit_show_i_am_here":
                // Requests fine location with a rationale string; IAmHerePermissionsProcess
                // carries on after the permission request.
                PermissionsManager.requestPermissions(new IAmHerePermissionsProcess(feedActivity,
                        new PermissionsManager.PermissionRequest.Permission(R.string.permission_location_map,
                        "android.permission.ACCESS_FINE_LOCATION")));
                break;

            case "transit_show_all_phototreks":
                // Opens the main screen with argument 3 as the root screen.
                feedActivity.showFragment(MainScreenFragment.newInstance(3), true);
                break;

            case "transit_show_user_places": {
                Author author = (Author) extras.getSerializable("user");
                boolean openAsRoot = extras.getBoolean("open_as_root_fragment", false);
                feedActivity.showPlacesOfAuthor(author, openAsRoot);
            } break;

            case "transit_to_link":
                feedActivity.openUrl(extras.getString("link"));
                break;

            case "transit_help": {
                // Help, settings and favourites all open as root screens through showFragment.
                HelpMainFragment fragment = HelpMainFragment.newInstance();
                fragment.setTitle(feedActivity.getString(R.string.title_help));
                fragment.setScreenName("Помощь");
                fragment.setFabHidden(true);
                feedActivity.showFragment(fragment, true);
            } break;

            case "transit_settings": {
                AgakatBaseFragment fragment = AgakatPreferenceFragment.newInstance();
                fragment.setTitle(feedActivity.getString(R.string.title_settings));
                fragment.setNavigationButtonId(R.id.nav_settings);
                fragment.setScreenName("Настройки");
                fragment.setFabHidden(true);
                feedActivity.showFragment(fragment, true);
            } break;

            case "transit_favourites": {
                AgakatBasePagerFragment fragment = FavoritesPagerFragment.newInstance();
                fragment.setTitle(feedActivity.getString(R.string.title_favourites));
                fragment.setNavigationButtonId(R.id.nav_favourites);
                feedActivity.showFragment(fragment, true);
            } break;

            case "transit_back":
                // Back count defaults to 1 when there is no bundle or no number key; a number of 3
                // gives popBackStackTo(3).
                int goBackNum = extras != null ? extras.getInt("number", 1) : 1;
                feedActivity.popBackStackTo(goBackNum);
                break;

            case "show_photowrite_map": {
                Photowrite publicationOnMap = (Photowrite) extras.getSerializable("photowrite");
                // Missing key defaults to false.
                boolean goBackOnClick = extras.getBoolean("go_back_on_click", false);
                PhotowriteOnMapFragment fragment = PhotowriteOnMapFragment.newInstance(publicationOnMap, goBackOnClick);
                fragment.setScreenName("Карта фоторайта");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "show_feed_around_photowrite": {
                Photowrite photowrite = (Photowrite) extras.getSerializable("photowrite");
                // The feed is keyed by a location string derived from the photowrite, under the
                // geofeed source.
                PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance(AroundPhotowriteFeed.toLocationString(photowrite),
                        "geofeed");
                fragment.fragmentHeaderType = "around_photowrite_header";
                // The header type and the photowrite are also written into the fragment arguments,
                // since the field alone would be lost when the fragment is recreated from its
                // arguments.
                Bundle arguments = fragment.getArguments();
                arguments.putString("fragment_header_type", fragment.fragmentHeaderType);
                arguments.putParcelable("photowrite", photowrite);
                fragment.setTitleStringId(R.string.title_around_photowrite);
                fragment.saveBackgroundStub("no_photowrites_here");
                fragment.addMenuCaller(new FeedModeCaller());
                fragment.setScreenName("Вокруг этого места");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "transit_show_phototrek_comments": {
                Phototrek trek = (Phototrek) extras.getSerializable("phototrek");
                String commentToOpenId = extras.getString("comment_id");
                boolean showCommentForm = extras.getBoolean("open_comment_form");
                // The object path and the id path are independent: a bundle with both shows
                // comments at once and also loads the trek by id, and a bundle with neither does
                // nothing.
                if (trek != null) {
                    feedActivity.showPhototrekComments(trek, commentToOpenId, showCommentForm);
                }
                String trekId = extras.getString("phototrek_id");
                if (trekId != null) {
                    // The comment to open and the form flag are handed to the callback so the
                    // loaded trek opens in the same state as the direct path.
                    DataStore.loadPhototrek(trekId, new ShowPhototrekCommentsCallback(feedActivity, commentToOpenId, showCommentForm));
                }
            } break;

            case "transit_help_content": {
                // Three resource ids and an optional parameter map describe the help page; the
                // content resource id also decides the screen name.
                int fragmentTitleStringId = extras.getInt("fragment_header_text_resource");
                int titleStringId = extras.getInt("header_text_resource");
                int helpContentResource = extras.getInt("help_content_filepath");
                HashMap stringsMap = (HashMap) extras.getSerializable("help_content_params");
                HelpTextFragment fragment = HelpTextFragment.newInstance(titleStringId, helpContentResource, stringsMap);
                fragment.setTitleStringId(fragmentTitleStringId);
                // Switching on R.raw values compiles only while they are constants, as they are in
                // an application module. Any other content resource leaves the screen name unset.
                switch (helpContentResource) {
                    case R.raw.help_legal:
                        fragment.setScreenName("О программе");
                        break;
                    case R.raw.help_faq:
                        fragment.setScreenName("Политика конфединциальности");
                        break;
                    case R.raw.help_online:
                        fragment.setScreenName("Лицензионное соглашение");
                        break;
                    default:
                        break;
                }
                fragment.setFabHidden(true);
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "transit_notifications": {
                ExtendedAuthor currentUser = UserProfileManager.getCurrentUser();
                if (currentUser != null) {
                    // open the first page that has new notices
                    ExtendedAuthor.UserNotices notices = currentUser.getNotices();
                    int page = 1;
                    // Any likes go to page 0; otherwise any comments keep the initial 1; otherwise
                    // favourites 2, subscriptions 3, trek, invitation and thank-you notices 4,
                    // shares 5, and none at all 0. Example: 0 likes, 0 comments, 0 favourites, 2
                    // subscriptions gives page 3.
                    if (notices.likes + notices.likesComment + notices.likesPhototrek <= 0) {
                        if (notices.comments + notices.commentsPhototrek <= 0) {
                            if (notices.favorites + notices.favoritesPhototrek > 0) {
                                page = 2;
                            } else if (notices.subscribes > 0) {
                                page = 3;
                            } else if (notices.phototrek + notices.invitations + notices.thankyou > 0) {
                                page = 4;
                            } else if (notices.share_photo + notices.share_phototrek + notices.share_profile
                                    + notices.share_place > 0) {
                                page = 5;
                            } else {
                                page = 0;
                            }
                        }
                    } else {
                        page = 0;
                    }
                    feedActivity.showNotifications(page);
                }
            } break;

            case "transit_show_social_networks_settings": {
                AgakatBaseFragment fragment = SocialNetworksSettingsFragment.newInstance();
                fragment.setScreenName("Настройка профиля. Социальные сервисы");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "transit_show_notifications_settings":
                feedActivity.replaceFragment(NotificationsCenterSettingsFragment.newInstance(), false, null);
                break;

            case "transit_show_phototrek_coauthors": {
                String trekId = extras.getString("phototrek_id");
                // The first argument is true exactly when the trek id is empty, which selects the
                // other mode of the coauthors list for the same list type.
                UsersFeedFragment fragment = UsersFeedFragment.newInstanceWithMode(trekId.isEmpty(), trekId,
                        "user_list_type_phototrek_coauthors");
                fragment.setTitleStringId(R.string.title_coauthors);
                fragment.setUserAction("action_subscribe", "");
                fragment.setScreenName("Соавторы");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "transit_photo_view": {
                String photowriteId = extras.getString("photowrite_id");
                String url = extras.getString("photo_url");
                String videoUrl = extras.getString("video_url");
                // The soft keyboard is hidden first, because the viewer is shown over the current
                // screen, which keeps its focus.
                View currentFocus = feedActivity.getCurrentFocus();
                if (currentFocus != null) {
                    Utils.hideSoftInput(currentFocus.getWindowToken());
                }
                PhotoViewFragment fragment = PhotoViewFragment.newInstance(photowriteId, url, videoUrl);
                // the previous screen name is restored when the viewer closes
                String previousScreenName = feedActivity.analytics.getScreenName();
                fragment.dismissListener = new RestoreScreenNameListener(feedActivity, previousScreenName);
                feedActivity.analytics.logScreen("Просмотр фото");
                // The viewer is shown through its own show call with the class simple name as tag,
                // not through replaceFragment or showFragment.
                fragment.show(feedActivity.getSupportFragmentManager(), PhotoViewFragment.class.getSimpleName());
            } break;

            case "transit_home_screen":
                feedActivity.resetToMainScreen();
                break;

            case "transit_last_photowrites_feed": {
                String datasourceName = extras.getString("datasource_name");
                PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance(datasourceName, "last_photos");
                fragment.addMenuCaller(new FeedModeCaller());
                // Only the all source gets a title and a screen name; other sources keep the
                // fragment's defaults.
                if ("all".equals(datasourceName)) {
                    fragment.setTitle(feedActivity.getString(R.string.title_new_photowrites));
                    fragment.setScreenName("Новые фоторайты");
                }
                fragment.saveBackgroundStub("no_published_photowrites");
                // Opened as a normal, non-root screen through showFragment.
                feedActivity.showFragment(fragment, false);
            } break;

            case "delete_account": {
                AgakatBaseFragment fragment = DeleteProfileFragment.newInstance();
                fragment.setTitle(feedActivity.getString(R.string.title_delete_account));
                fragment.setScreenName("Удаление аккаунта");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "transit_share_photowrite": {
                // The photowrite is required; its id, description, author, coordinates and share
                // image fill the share data.
                Photowrite photowrite = (Photowrite) extras.getSerializable("photowrite");
                int socialCode = extras.getInt("social_net_code");
                String socialName = extras.getString("social_net_name");
                SocialHelper.ShareInfo info = new SocialHelper.ShareInfo();
                info.type = "share_photowrite";
                info.id = photowrite.getId();
                info.description = photowrite.getCompatDescription();
                info.authorName = photowrite.getAuthor().getName();
                info.authorImageUrl = photowrite.getAuthor().getImageUrl();
                // The caption is the photowrite's coordinates, formatted by AgakatUtils.
                info.caption = AgakatUtils.formatLatLng(photowrite.getLatitude(), photowrite.getLongitude());
                info.imageUrl = photowrite.getShareImageUrl();
                info.url = AgakatUtils.getPhotowriteUrl(photowrite);
                // The message text is the share string followed by a space and the photowrite URL,
                // and the full text uses the URL as a format argument.
                info.messageText = feedActivity.getResources().getString(R.string.share_photowrite_text) + " " + AgakatUtils.getPhotowriteUrl(photowrite);
                info.subject = feedActivity.getResources().getString(R.string.share_photowrite_subject);
                info.fullText = feedActivity.getResources().getString(R.string.share_photowrite_full, AgakatUtils.getPhotowriteUrl(photowrite));
                info.shareLink = AgakatUtils.getPhotowriteUrl(photowrite);
                // The prepared data goes to the network chosen by the code and name from the
                // bundle.
                SocialHelper.getInstance(feedActivity).share(info, socialCode, socialName);
            } break;

            case "transit_share_phototrek": {
                // The phototrek is required; the ShareInfo is filled the same way as for
                // photowrites, with a title added and a fixed caption.
                Phototrek phototrek = (Phototrek) extras.getSerializable("phototrek");
                int socialCode = extras.getInt("social_net_code");
                String socialName = extras.getString("social_net_name");
                SocialHelper.ShareInfo info = new SocialHelper.ShareInfo();
                info.type = "share_phototrek";
                info.id = phototrek.getId();
                info.title = phototrek.getTitle();
                info.description = phototrek.getDescription();
                info.authorName = phototrek.getAuthor().getName();
                info.authorImageUrl = phototrek.getAuthor().getImageUrl();
                info.caption = "PHOTOAPP.EXAMPLE";
                info.imageUrl = phototrek.getShareImageUrl();
                info.url = AgakatUtils.getPhototrekUrl(phototrek);
                info.messageText = feedActivity.getResources().getString(R.string.share_phototrek_text) + " " + AgakatUtils.getPhototrekUrl(phototrek);
                info.subject = feedActivity.getResources().getString(R.string.share_phototrek_subject);
                // The full text is built from share_phototrek_text with the trek URL as its format
                // argument.
                info.fullText = feedActivity.getResources().getString(R.string.share_phototrek_text, AgakatUtils.getPhototrekUrl(phototrek));
                info.shareLink = AgakatUtils.getPhototrekUrl(phototrek);
                SocialHelper.getInstance(feedActivity).share(info, socialCode, socialName);
            } break;

            case "transit_email_confirm": {
                AgakatBaseFragment fragment = EmailConfirmationFragment.newInstance();
                fragment.setTitle(feedActivity.getString(R.string.title_email_confirmation));
                fragment.setScreenName("Подтверждение почты");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "transit_photowrite_publication": {
                AgakatBaseFragment fragment = AutopublicationSettingsFragment.newInstance();
                fragment.setFabHidden(true);
                fragment.setTitleStringId(R.string.title_publication_settings);
                fragment.setScreenName("Настройки публикации");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "transit_privacy_settings":
                feedActivity.replaceFragment(PrivacySettingsFragment.newInstance(), false, null);
                break;

            case "transit_place_visitors": {
                UsersFeedFragment fragment = UsersFeedFragment.newInstance(extras.getString("place_id"),
                        "user_list_place_visitors");
                fragment.setTitleStringId(R.string.title_place_visitors);
                fragment.setBackgroundText("no_connection");
                fragment.setUserAction("action_subscribe", "");
                fragment.setScreenName("Были в этом месте");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "transit_hashtag_feed": {
                String hashtag = extras.getString("hashtag");
                // The hashtag is saved as a suggestion before its feed opens; the same hashtag is
                // the feed key and the title.
                AgakatUtils.saveHashtagSuggestions(Collections.singletonList(hashtag));
                PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance(hashtag, "hashtag_search_feed");
                fragment.addMenuCaller(new FeedModeCaller());
                fragment.setTitle(hashtag);
                fragment.saveBackgroundStub("empty_hashtag_search");
                fragment.setScreenName("Лента хештега");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "transit_select_avatar_from_gallery":
                Intent selectImageIntent = new Intent().setAction("android.intent.action.GET_CONTENT").setType("image/*");
                // The request code 9111 comes back in the activity's result callback, which has to
                // check for the same value to pick up the chosen image.
                feedActivity.startActivityForResult(Intent.createChooser(selectImageIntent, feedActivity.getString(R.string.choose_photo)), 9111);
                break;

            case "transit_finish_login": {
                ExtendedAuthor author = (ExtendedAuthor) extras.getParcelable("user");
                String userToken = extras.getString("token");
                long tokenExpirationTime = extras.getLong("expiration");
                boolean firstTimeAccount = extras.getBoolean("registration");
                // addUser reports success as a boolean. On success the account becomes current and
                // the splash opens, told whether this was a registration; on failure the user sees
                // a retry message and the authorization screen returns.
                if (UserProfileManager.addUser(author, userToken, tokenExpirationTime)) {
                    UserProfileManager.switchToUser(author);
                    feedActivity.openSplashScreen(firstTimeAccount);
                } else {
                    UserNotifier.getInstance().notifyUserInfo(R.string.error_try_again_later);
                    feedActivity.showAuthorization(true, false);
                }
            } break;

            case "show_place_category_dialog": {
                Photowrite categoryPhotowrite = (Photowrite) extras.getParcelable("photowrite");
                // A missing or null category id becomes an empty string rather than null.
                String categoryId = extras.getString("place_category_id", "");
                Location searchLocation = (Location) extras.getParcelable("location");
                boolean checkPotentials = extras.getBoolean("boolean_flag");
                int searchRadius = extras.getInt("radius");
                // The category is loaded asynchronously, and PlaceCategoryLoadedCallback receives
                // the photowrite, location, flag and radius to continue with.
                DataStore.loadPlaceCategory(categoryId,
                        new PlaceCategoryLoadedCallback(feedActivity, categoryPhotowrite, searchLocation, checkPotentials, searchRadius));
            } break;

            case "show_real_people": {
                Location searchLocation = (Location) extras.getParcelable("location");
                int titleStringId = extras.getInt("screen_title");
                // The search key combines the location from the bundle with the radius of the
                // around-me filter, not a radius from the bundle.
                UsersFeedFragment fragment = UsersFeedFragment.newInstance(SearchLocationUsersFeed.formatSearchKey(searchLocation,
                        DataStore.getAroundMeFilter().getRadius()), "user_location_search_feed");
                fragment.setTitleStringId(titleStringId);
                fragment.setUserAction("action_subscribe", "");
                fragment.setScreenName("Реальные люди");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "show_around_location_feed": {
                // Here the key combines the location with the radius from the bundle.
                PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance(
                        AroundLocationPhotowriteFeed.formatLocationKey((Location) extras.getParcelable("location"),
                        extras.getInt("radius")), "around_location_feed");
                fragment.setTitleStringId(R.string.title_photowrites_around);
                fragment.saveBackgroundStub("no_photowrites_here");
                fragment.setScreenName("Подтвержденные публикации");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            case "show_places_around_location": {
                Photowrite photowrite = (Photowrite) extras.getParcelable("photowrite");
                Location feedGeoPoint = (Location) extras.getParcelable("location");
                boolean checkPotentials = extras.getBoolean("boolean_flag");
                int feedRadius = extras.getInt("radius");
                // Loads the subcategory named by place_category_id; PlacesAroundLocationCallback
                // receives the location, radius, photowrite and flag.
                DataStore.loadPlaceSubcategory(extras.getString("place_category_id"),
                        new PlacesAroundLocationCallback(feedActivity, feedGeoPoint, feedRadius, photowrite, checkPotentials));
            } break;

            case "show_google_place_external": {
                String googlePlaceId = extras.getString("place_id");
                // A progress indicator is shown before the place details request, which sends the
                // API key from string resources; GooglePlaceDetailsCallback parses the reply as
                // GooglePlaceResult.
                Utils.showProgress(feedActivity);
                WebServiceManager.getGooglePlaceDetails(googlePlaceId, feedActivity.getString(R.string.google_api_key),
                        new GooglePlaceDetailsCallback(feedActivity, GooglePlaceResult.class));
            } break;

            case "show_around_place_feed": {
                Place pointViewPlace = (Place) extras.getParcelable("place");
                // The place is required, because its name becomes the title.
                AgakatBaseFragment aroundMeFragment = AroundMeFragment.newInstanceForPlace(pointViewPlace);
                aroundMeFragment.setTitle(pointViewPlace.getName());
                feedActivity.replaceFragment(aroundMeFragment, false, null);
            } break;

            case "show_developer_options":
                feedActivity.openDeveloperSettings();
                break;

            case "show_system_app_settings":
                // The package URI points the system settings screen at this application's own
                // details page.
                Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS",
                        Uri.parse("package:" + feedActivity.getPackageName()));
                feedActivity.startActivity(intent);
                break;

            case "transit_edit_publication":
                feedActivity.replaceFragment(PhotowritePublicationFragment.newInstance((Photowrite) extras.getParcelable("photowrite")), false, null);
                break;

            case "show_nearby_publications": {
                // The location is formatted into the geofeed key, with 20 passed as an extra
                // argument that the around-photowrite case does not pass.
                PhotowritesFeedFragment fragment = PhotowritesFeedFragment.newInstance(
                        AroundPhotowriteFeed.formatLocation((Location) extras.getParcelable("location")),
                        "geofeed", 20);
                fragment.setTitleStringId(R.string.title_nearby_publications);
                fragment.saveBackgroundStub("no_photowrites_here");
                fragment.setScreenName("Они это видели");
                feedActivity.replaceFragment(fragment, false, null);
            } break;

            default:
                // Unknown names are only logged with the class name; no screen changes and no
                // exception is raised.
                Log.info("AgakatApp", "[" + this.getClass().getSimpleName() + ".onNotification()]" + " Unhandled notification");
                break;
        }
    }
}
