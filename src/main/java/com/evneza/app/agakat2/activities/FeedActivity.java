/*
 * Hosts the app's screens as fragments in one container, with replaceFragment as the common path
 * for most screen changes: it asks the current fragment's runTask whether it may leave, pops or
 * clears the back stack as asked, then commits the new fragment. Location, camera, sharing,
 * profile and navigation events arrive through NotificationCenter. Observers are added in onResume
 * and removed in onPause. Actions that must wait until the activity is resumed are chained onto
 * registrationTaskSource, which onResume completes and onPause replaces with a fresh one. Launch
 * intents, notification taps and web links go through handleIntent, and the back-stack listener
 * reapplies the shown fragment's toolbar, drawer, FAB and soft-input settings through
 * applyFragmentLayout after each change.
 */
package com.evneza.app.agakat2.activities;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Continuation;
import bolts.Task;

import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PlacePhotowriteFeed;
import com.evneza.app.agakat2.data.SinglePhototrekFeed;
import com.evneza.app.agakat2.data.model.GcmAgakatEvent;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.AgakatBasePagerFragment;
import com.evneza.app.agakat2.fragments.AuthorizationFragment;
import com.evneza.app.agakat2.fragments.CameraFragment;
import com.evneza.app.agakat2.fragments.EditOwnProfileFragment;
import com.evneza.app.agakat2.fragments.GeolocationProblemsFragment;
import com.evneza.app.agakat2.fragments.MainScreenFragment;
import com.evneza.app.agakat2.fragments.OwnPlacesPagerFragment;
import com.evneza.app.agakat2.fragments.PhototrekCommentsFeedFragment;
import com.evneza.app.agakat2.fragments.PhototrekPagerFragment;
import com.evneza.app.agakat2.fragments.PhotowritePublicationFragment;
import com.evneza.app.agakat2.fragments.StartTutorialFragment;
import com.evneza.app.agakat2.fragments.PlacePagerFragment;
import com.evneza.app.agakat2.fragments.PublicationDetailsPagerFragment;
import com.evneza.app.agakat2.fragments.WebViewFragment;
import com.evneza.app.agakat2.fragments.agakatlocations.LocationsListFragment;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.UsersFeedFragment;
import com.evneza.app.agakat2.fragments.messages.DialogsListFragment;
import com.evneza.app.agakat2.fragments.notice.NotificationsPagerFragment;
import com.evneza.app.agakat2.services.upload.UploadService;
import com.evneza.app.agakat2.sharing.VKHelper;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.Analytics;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.PermissionsManager;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.SoftInputObserver;
import com.evneza.app.agakat2.utils.UINavigationNotificationsListener;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.utils.menus.BlacklistMenuCaller;
import com.evneza.app.agakat2.utils.menus.FilterMenuCaller;
import com.evneza.app.agakat2.utils.menus.NotificationsMenuCaller;
import com.evneza.app.agakat2.utils.menus.PhototrekMenuCaller;
import com.evneza.app.agakat2.utils.menus.PlaceFeedMenuCaller;
import com.evneza.app.agakat2.utils.menus.PlaceRemoveCaller;
import com.evneza.app.agakat2.utils.menus.ShareProfileMenuCaller;
import com.evneza.app.agakat2.utils.menus.UserProfileMenuCaller;
import com.evneza.app.agakat2.utils.menus.ViewAuthorCaller;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.utils.social.SocialHelper;
import com.evneza.app.agakat2.view.FabMenu;
import com.evneza.app.agakat2.view.NavigationDrawer;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.GcmManager;
import com.evneza.app.dsglib.ImageLoader;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.vk.sdk.VKSdk;
import com.yalantis.ucrop.UCrop;

import java.util.ArrayList;
import java.util.Date;

import javax.inject.Inject;

/**
 * Hosts every screen as a fragment in the container R.id.fragment_container, and routes app-wide
 * notifications, permission results and activity results to them.
 */
public class FeedActivity extends AppCompatActivity implements GcmManager.RegistrationListener, NotificationListener {

    // Request codes
    private static final int REQUEST_GOOGLE_PLAY_RESULT = 9000;
    /**
     * Request code whose OK result carries a picked image; onActivityResult asks for storage
     * permission and then starts a square UCrop crop of that image.
     */
    private static final int REQUEST_AVATAR_IMAGE_CODE = 9111;
    /**
     * Matches the request code that UCrop's start(Activity) reports its result under, so the
     * cropped avatar comes back to this case in onActivityResult.
     */
    private static final int REQUEST_UCROP_IMAGE_CODE = 69;
    /**
     * On this request code onActivityResult checks the GPS provider again, whatever the result
     * code, and posts gps_enabled when it is on, which resumes a camera opening waiting in
     * openCamera.
     */
    private static final int REQUEST_SETTINGS_IMAGE_CODE = 9901;

    /**
     * Filled by the inject call at the top of onCreate; handleIntent reads its two base URLs to
     * match incoming web links, so injection must happen before any intent is handled.
     */
    @Inject
    RuntimeConfigManager runtimeConfig;
    /**
     * Used only by applyFragmentLayout to log the shown screen's name.
     */
    @Inject
    public Analytics analytics;

    /**
     * Its topMargin is moved by dispatchTouchEvent to slide the toolbar away while scrolling, and
     * applyFragmentLayout resets it to 0.
     */
    public Toolbar toolbar;

    /**
     * Root of the feed content; package-private because SoftInputStateMachine hides the keyboard
     * through it, and applyFragmentLayout positions it below the toolbar or under it.
     */
    View contentView;

    private View fragmentContainer;

    /**
     * Hidden together with the toolbar, and otherwise shown only for fragments with the default
     * toolbar color that are not pagers.
     */
    private View bottomBar;

    /**
     * Its main button is hidden or shown by applyFragmentLayout and by the soft input machine, and
     * slid by dispatchTouchEvent.
     */
    public FabMenu fabMenu;

    /**
     * Copied from the fragment's isToolbarLocked in applyFragmentLayout, but only when the toolbar
     * is visible; with a hidden toolbar it keeps the previous fragment's value. When true,
     * dispatchTouchEvent skips the FAB and toolbar sliding.
     */
    private boolean fragmentScrollLocked;

    /**
     * Contract for screens that can go back to an initial state; canReset and reset are the same
     * pair of calls that showMainScreen and showNotifications make on a fragment already on
     * screen.
     */
    public interface Resettable {
        boolean canReset();
        void reset();
    }

    /**
     * Drives the soft keyboard from keyboard_show and keyboard_hide notifications. The constructor
     * subscribes it, onStop unsubscribes it and onRestart subscribes it again, so it listens only
     * while the activity is started.
     */
    public static class SoftInputStateMachine implements NotificationListener {

        /**
         * Holds the last value given to setState; it is only read for the transition log message.
         */
        int state = 0;

        /**
         * State of fragment when soft input hide
         */
        private static final int STATE_STABLE = 0;

        /**
         * State of fragment when soft input show on screen
         */
        private static final int STATE_FOCUSED = 1;

        /**
         * Strong reference to the host, used for its focused view, contentView and fabMenu.
         */
        FeedActivity activity;

        public SoftInputStateMachine(FeedActivity activity) {
            this.activity = activity;
            NotificationCenter.addObserver(this, "keyboard_show");
            NotificationCenter.addObserver(this, "keyboard_hide");
        }

        /**
         * Any value other than the two constants is logged as invalid but is still stored in
         * state.
         */
        private void setState(int newState, View changingContentView) {
            Log.info("AgakatApp", "Soft input state transition from: " + state + " to: " + newState);
            switch(newState) {
                case STATE_STABLE: {
                    Utils.hideKeyboard(changingContentView);
                    break;
                }
                case STATE_FOCUSED: {
                    Utils.showKeyboard(changingContentView);
                    break;
                }
                default: {
                    Log.error("AgakatApp", "Invalid state: " + newState);
                }
            }
            state = newState;
        }

        @Override
        public final void onNotification(Notification notification) {
            switch (notification.name) {
                case "keyboard_show": {
                    // Showing targets whatever view has focus, and the FAB's main button is
                    // hidden; the keyboard_hide case does not show it again, that is left to the
                    // next applyFragmentLayout.
                    setState(STATE_FOCUSED, activity.getCurrentFocus());
                    activity.fabMenu.hideMainButton(true);
                    break;
                }
                case "keyboard_hide": {
                    // Hiding goes through the content root rather than the focused view.
                    setState(STATE_STABLE, activity.contentView);
                    break;
                }
                default: {
                    Log.info("AgakatApp", "[" + getClass().getSimpleName() + ".onNotification()] Unhandled notification");
                }
            }
        }
    }

    /**
     * Created in onCreate after contentView is assigned, because the machine reads that field.
     */
    SoftInputStateMachine softInputStateMachine;

    /**
     * True in normal use. replaceFragment sets it false around its own pops, so the back-stack
     * listener does not read a stack emptied on the way to a new screen as the user leaving, which
     * would reset and finish the activity.
     */
    boolean finishOnEmptyBackStack;

    /**
     * The theme, injection, DataStore, ImageLoader and PermissionsManager are all set up before
     * super.onCreate, which may restore fragments from a saved state, so those fragments find them
     * ready.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme_Feed);
        AgakatApp.getComponent().inject(this);
        // Resetting before init drops data stores kept from an earlier activity instance, so this
        // instance starts with fresh feeds.
        DataStore.reset();
        DataStore.init(this);
        ImageLoader.init(this);
        PermissionsManager.init(this);
        super.onCreate(savedInstanceState);

        Log.debug("AgakatApp", "[FeedActivity] onCreate@" + this);
        Log.debug("AgakatApp", "[FeedActivity] onCreate " + (savedInstanceState == null ? "without bundle" : "with bundle"));
        Log.debug("AgakatApp", "[FeedActivity] onCreate intent: " + (getIntent() == null ? "null" : getIntent()));

        setContentView(R.layout.activity_feed);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        this.toolbar = toolbar;
        bottomBar = findViewById(R.id.bottom_bar);
        // The toolbar uses its own toolbar_navigation view with an icon and an unread badge, and
        // updateToolbarIcons swaps the icon between menu and back.
        navigationIcon = (ImageView) toolbar.findViewById(R.id.toolbar_navigation).findViewById(R.id.toolbar_navigation_icon);
        notificationBadge = (ImageView) toolbar.findViewById(R.id.toolbar_navigation).findViewById(R.id.toolbar_badge);
        setSupportActionBar(toolbar);
        // The action bar's own title is blanked.
        getSupportActionBar().setTitle("");

        toolbar.findViewById(R.id.toolbar_navigation).setOnClickListener(new ToolbarNavigationClickListener(this));
        ((TextView)toolbar.findViewById(R.id.activity_main_tab_title)).setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));

        // The drawer must exist before any fragment is shown, since handleIntent and
        // applyFragmentLayout both use it.
        navigationDrawer = new NavigationDrawer(this);
        navigationDrawer.refresh();

        // Created on the main thread, so anything posted to it runs on the UI thread; it is handed
        // to GeoLocationHandler here and to UploadService in onStart.
        mainHandler = new Handler();

        final int playServiceStatus = AgakatApp.getInstance().playServicesResult;
        if (AgakatApp.getInstance().isPlayServicesAvailable()) {
            // Only with Play services does the activity get GCM registration callbacks;
            // onRegistered then sends the new id to the server.
            GcmManager.addRegistrationListener(this);

            GeoLocationHandler.setCallbackHandler(mainHandler);
        } else {
            // The error dialog finishes the activity if the user cancels it.
            showGooglePlayError(playServiceStatus);
        }

        // Opened here for the activity's lifetime; onDestroy releases it.
        LocalPhotowriteHandler.open();

        fragmentContainer = findViewById(R.id.fragment_container);
        fabMenu = new FabMenu(findViewById(R.id.fab), findViewById(R.id.fab_menu));
        navigationListener = new UINavigationNotificationsListener(this);

        // Set before the listener below is added, so a user popping the last entry finishes the
        // activity.
        finishOnEmptyBackStack = true;

        // Runs after each back-stack change. When the user pops the last entry, the main screen is
        // restored and the activity finishes. Otherwise the layout of whatever fragment now sits
        // in the container is reapplied, or the crash-log key is cleared when the container is
        // empty.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public final void onBackStackChanged() {
                // Finish activity when exit from all fragments
                if (getSupportFragmentManager().getBackStackEntryCount() == 0 && finishOnEmptyBackStack) {
                    resetToMainScreen();
                    finish();
                }
                final AgakatBaseFragment currentFragment = findFragment(AgakatBaseFragment.class);
                if(currentFragment != null) applyFragmentLayout(currentFragment);
                else Log.setKey("CURRENT_FRAGMENT", "");
                updateToolbarIcons();
            }});
        // Assigned before the soft input machine and the font pass, both of which use it.
        contentView = findViewById(R.id.feed_content);
        softInputObserver = new SoftInputObserver(this);
        softInputStateMachine = new SoftInputStateMachine(this);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), contentView);

        // A logged-in start with saved state relies on the FragmentManager to restore the
        // fragments, so only the drawer selection and the current layout are reapplied. A fresh
        // start lets the launch intent choose the first screen. A logged-out user gets the
        // authorization screen with the back stack cleared.
        if (UserProfileManager.isLoggedIn()) {
            UserProfileManager.refreshLastUserToken();
            if(savedInstanceState != null) {
                // A missing key gives 0, which selects no drawer item.
                navigationDrawer.selectItem(savedInstanceState.getInt("navigation_drawer_selected_item_id", 0));
                final AgakatBaseFragment currentFragment = findFragment(AgakatBaseFragment.class);
                if(currentFragment != null) applyFragmentLayout(currentFragment);
            } else {
                handleIntent(getIntent());
            }
        } else {
            showAuthorization(false, true);
        }

        // Called again so the toolbar icons are also right when no fragment has been committed
        // yet, for example on the logged-out path.
        updateToolbarIcons();

        // Listen for denied permissions
        NotificationCenter.addObserver(this, "ntf_permission_denied");

        // Removed from NotificationCenter in onDestroy.
        photowriteFlow = new PhotowriteMakingFlowController(this);

        // Starts fetching the photowrite accuracy setting during creation.
        AgakatUtils.fetchPhotowriteAccuracy();
    }

    /**
     * At the root level, meaning at most one back-stack entry, the fragment's menu icon is shown
     * and the badge appears when the unread message count is above 0. Deeper, the fragment's back
     * icon is shown and the badge is hidden; with a back stack of 2 the back icon appears. With no
     * fragment the default drawables are used, including for the overflow icon.
     */
    final void updateToolbarIcons() {
        final AgakatBaseFragment currentFragment = findFragment(AgakatBaseFragment.class);
        if (isAtRootLevel()) {
            int iconResource = currentFragment == null ? R.drawable.ic_toolbar_sandwich : currentFragment.toolbarSandwichButton;
            navigationIcon.setImageResource(iconResource);
            notificationBadge.setVisibility((UserProfileManager.getUnreadMessagesCount() > 0) ? View.VISIBLE : View.GONE);
        } else {
            int iconResource = currentFragment == null ? R.drawable.ic_toolbar_back : currentFragment.toolbarBackButton;
            navigationIcon.setImageResource(iconResource);
            notificationBadge.setVisibility(View.GONE);
        }
        toolbar.setOverflowIcon(ContextCompat.getDrawable(this, currentFragment == null ? R.drawable.ic_toolbar_overflow : currentFragment.toolbarOverflowButton));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Read back in onCreate with a default of 0 when the activity is recreated.
        outState.putInt("navigation_drawer_selected_item_id", navigationDrawer.selectedItemId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        switch(item.getItemId()) {
            // The home button opens the drawer; every other item is left to the superclass.
            case android.R.id.home: {
                navigationDrawer.open();
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Works out which location problem to show, checking in order: 2 when GPS is off, 3 when the
     * fine-location permission is missing, 0 when mock locations are not allowed (no problem).
     * Type stays 1 only when the first two checks pass and mock locations are allowed. Nothing
     * happens for a logged-out user.
     */
    private void checkLocationState() {
        int type = 1;

        if (UserProfileManager.isLoggedIn()) {
            if (GeoLocationHandler.isGpsProviderDisabled()) {
                type = 2;
            } else if (!PermissionsManager.hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION})) {
                type = 3;
            } else if (!GeoLocationHandler.isMockLocationAllowed()) {
                // Location is fine: leave the problems screen if it is shown
                AgakatBaseFragment currentFragment = findFragment(GeolocationProblemsFragment.class);
                if(currentFragment != null) {
                    popBackStackTo(1);
                } else if(getSupportFragmentManager().getBackStackEntryCount() == 0) {
                    resetToMainScreen();
                }
                type = 0;
            }

            // A problems screen that is already shown just switches type. Otherwise any open
            // AgakatDialogFragment is dismissed and the problems screen is pushed through a direct
            // transaction, so the current fragment's runTask is not consulted.
            if (type != 0) {
                GeolocationProblemsFragment currentFragment = findFragment(GeolocationProblemsFragment.class);
                if(currentFragment != null) {
                    currentFragment.applyType(type);
                } else {
                    // instanceof is false for a null entry, so null slots in the fragment list are
                    // skipped.
                    for (Fragment fragment : getSupportFragmentManager().getFragments()) {
                        if(fragment instanceof AgakatDialogFragment) {
                            ((AgakatDialogFragment) fragment).dismiss();
                        }
                    }
                    getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container,
                            GeolocationProblemsFragment.newInstance(type), null).addToBackStack(null).commit();
                }
            }
        }
    }

    /**
     * Handles the names subscribed in onCreate, onResume and onPause, plus data_loading_event from
     * the single feeds that showSinglePhototrek and showPlace subscribe to.
     */
    @Override
    public final void onNotification(Notification notification) {
        switch(notification.name) {
            case "data_loading_event": {
                // Any terminal loading state, whether loaded, failed, aborted or finished, ends
                // the progress indicator. Only an aborted load turns into a bundle with
                // status_code 404, which the show methods render as a not-found screen.
                if (BaseFeed.LoadingResult.isLoaded(notification.extras) || BaseFeed.LoadingResult.isLoadFailed(notification.extras) || BaseFeed.LoadingResult.isLoadAborted(notification.extras) || BaseFeed.LoadingResult.isLoadFinished(notification.extras)) {
                    Utils.hideProgress();
                    Bundle bundle = null;
                    if(BaseFeed.LoadingResult.isLoadAborted(notification.extras)) {
                        bundle = new Bundle();
                        bundle.putInt("status_code", 404);
                    }

                    // The page key that showSinglePhototrek stored in the activity intent is read
                    // and cleared, and the observer for this feed is removed, so a later reload of
                    // the same feed does not open the pager again.
                    if (notification.sender instanceof SinglePhototrekFeed) {
                        SinglePhototrekFeed feed = (SinglePhototrekFeed) notification.sender;
                        if (feed != null) {
                            Intent intent = getIntent();
                            showPhototrekPager(feed.phototrek, bundle,
                                    intent.getIntExtra("page_key", 0));
                            intent.removeExtra("page_key");
                            NotificationCenter.removeObserver(this, feed);
                        }
                    } else if (notification.sender instanceof PlacePhotowriteFeed) {
                        // Same pattern as the phototrek case; the user-context flag defaults to
                        // true and the page key to 0 when showPlace did not store them.
                        PlacePhotowriteFeed feed = (PlacePhotowriteFeed) notification.sender;
                        Intent intent = getIntent();
                        if(BaseFeed.LoadingResult.isLoadAborted(notification.extras)) {
                            bundle = new Bundle();
                            bundle.putInt("status_code", 404);
                        }
                        Utils.hideProgress();
                        NotificationCenter.removeObserver(this, feed);
                        showPlaceFeed(feed,
                                intent.getBooleanExtra("place_user_key", true),
                                intent.getIntExtra("page_key", 0), bundle);
                        intent.removeExtra("place_user_key");
                        intent.removeExtra("page_key");
                    } else {
                        // Senders other than the two feed types are logged and nothing is shown.
                        Log.error("AgakatApp", "Received notification from wrong datasource");
                    }
                }
                break;
            }
            case "ntf_permission_denied": {
                // The message waits until registrationTaskSource completes, so it is shown only
                // once the activity is resumed.
                registrationTaskSource.getTask().continueWith(new Continuation<Void, Object>() {
                    @Override
                    public Object then(Task<Void> task) throws Exception {
                        // Inform the user about denied permissions
                        UserNotifier.getInstance().notifyInfoByResource(R.string.permissions_denied, R.string.permissions_title, 0);
                        return null;
                    }
                });
                break;
            }
            // Both a connect and a disconnect of the location service re-run the problem check.
            case "glh_location_service_disconnected":
            case "glh_location_service_connected":
                checkLocationState();
                break;
            case "glh_location_mock_allowed":
                showDeveloperOptionsDialog();
                break;
            case "glh_connection_failed": {
                // The failure is rebuilt from the error code under "int" and the resolution
                // PendingIntent under "intent" in the extras. A resolvable failure starts the
                // resolution with REQUEST_GOOGLE_PLAY_RESULT, so its outcome returns to
                // onActivityResult. Otherwise the Play services error dialog is shown; a failed
                // send is only printed.
                ConnectionResult error = new ConnectionResult(notification.extras.getInt("int"), (PendingIntent) notification.extras.getParcelable("intent"));
                // Attempt to show the system-provided resolution for the failed connection
                if (error.hasResolution()) {
                    try {
                        // Start an Activity that tries to resolve the error
                        if (error.hasResolution()) {
                            startIntentSenderForResult(error.getResolution().getIntentSender(), REQUEST_GOOGLE_PLAY_RESULT, null, 0, 0, 0);
                        }
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                } else {
                    showGooglePlayError(error.getErrorCode());
                }
                break;
            }
            case "ntf_user_profile_updated": {
                // The badge depends on the profile's unread count, so the icons are refreshed
                // along with the drawer.
                updateToolbarIcons();
                navigationDrawer.refresh();
                break;
            }
            // Mode 1 is the avatar result posted by the UCrop case in onActivityResult; other
            // modes are ignored here. The new URI is written into the form state saved in the
            // fragment's "changes_key" argument, or into freshly collected form state, and the
            // form is restored from it. The key is then removed so the next result starts from the
            // live form. Nothing happens unless EditOwnProfileFragment is the current screen.
            case "camera_processing_finished": {
                Bundle data = notification.extras;
                int mode = data.getInt("capture_mode");
                if(mode == 1) {
                    EditOwnProfileFragment myProfileFragment = findFragment(EditOwnProfileFragment.class);
                    if (myProfileFragment != null) {
                        myProfileFragment.avatarUri = (Uri) data.getParcelable("output_uri");
                        Bundle changes = myProfileFragment.getArguments().getBundle("changes_key");
                        if(changes == null) changes = myProfileFragment.collectFormState();
                        changes.putString("user_avatar", myProfileFragment.avatarUri.toString());
                        myProfileFragment.restoreFromBundle(changes);
                        myProfileFragment.getArguments().remove("changes_key");
                    }
                }
                break;
            }
            case "share_notification": {
                // The share target, network code and network name all come from the notification
                // extras.
                Bundle bundle = notification.extras;
                SocialHelper.getInstance(this).share(
                        (SocialHelper.ShareInfo) bundle.getSerializable("social_share_info"),
                        bundle.getInt("social_net_code"),
                        bundle.getString("social_net_name"));
                break;
            }
            // Names subscribed in onResume without a case here, such as glh_connected and
            // glh_disconnected, end up here and are only logged.
            default:
                Log.info("AgakatApp", "[" + getClass().getSimpleName() + ".onNotification()] Unhandled notification");
        }
    }

    /**
     * Video is included only on API 18 or higher and when mode is not 1. Camera and fine location
     * are always requested, the microphone only with video, and storage with video or when the
     * pref_save_photos preference is on (default true). For example, mode 1 with that preference
     * off asks for 2 permissions, while another mode on API 21 asks for 4.
     */
    public final void openCamera(final int mode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        final boolean withVideo = AgakatUtils.isApi18OrHigher()
                && mode != 1;

        // Process permission request
        final ArrayList<PermissionsManager.PermissionRequest.Permission> permissions = new ArrayList<>(3);
        permissions.add(new PermissionsManager.PermissionRequest.Permission(
                withVideo ? R.string.permission_camera_video : R.string.permission_camera_photo,
                Manifest.permission.CAMERA));
        permissions.add(new PermissionsManager.PermissionRequest.Permission(
                R.string.permission_location_camera, Manifest.permission.ACCESS_FINE_LOCATION));

        if(withVideo) {
            permissions.add(new PermissionsManager.PermissionRequest.Permission(
                    R.string.permission_microphone, Manifest.permission.RECORD_AUDIO));
        }

        if(withVideo || prefs.getBoolean("pref_save_photos", true)) {
            permissions.add(new PermissionsManager.PermissionRequest.Permission(
                    withVideo ? R.string.permission_storage_video : R.string.permission_storage_photos,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE));
        }

        PermissionsManager.requestPermissions(new PermissionsManager.PermissionRequest(permissions) {
            @Override
            public final void onGranted() {
                // The grants are checked again here. Camera and fine location are always required,
                // while microphone and storage count only with video, so storage requested just
                // for saving photos may be refused without blocking the camera. Any missing grant
                // posts ntf_permission_denied, which shows the denied-permissions message.
                if(!PermissionsManager.hasPermissions(new String[]{Manifest.permission.CAMERA}) || !PermissionsManager.hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}) ||
                        (withVideo && (!PermissionsManager.hasPermissions(new String[]{Manifest.permission.RECORD_AUDIO}) || !PermissionsManager.hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})))) {
                    NotificationCenter.postNotification("ntf_permission_denied", null, FeedActivity.this);
                } else {
                    // Mode 1 opens the camera without any of the GPS checks below.
                    if(mode == 1) {
                        registrationTaskSource.getTask().continueWith(new Continuation<Void, Object>() {
                            @Override
                            public Object then(Task<Void> task) throws Exception {
                                NotificationCenter.postNotification("notification_on_camera_open", null, FeedActivity.this);
                                // The camera is pushed without clearing the back stack and is
                                // tagged with its class name; every path that opens the camera
                                // posts notification_on_camera_open just before.
                                replaceFragment(CameraFragment.newInstance(mode), false, CameraFragment.class.getSimpleName());
                                return null;
                            }
                        });
                    } else if (!GeoLocationHandler.hasGpsFeature()) {
                        UserNotifier.getInstance().notifyUserWithConfirm(R.string.no_gps_device, android.R.string.ok, (AgakatDialogFragment.OnClickListener) null);
                    } else if (!GeoLocationHandler.isGpsProviderDisabled()) {
                        // With GPS on, allowed mock locations lead to the developer options prompt
                        // instead of the camera.
                        if (GeoLocationHandler.isMockLocationAllowed()) {
                            showDeveloperOptionsDialog();
                        } else {
                            registrationTaskSource.getTask().continueWith(new Continuation<Void, Object>() {
                                @Override
                                public Object then(Task<Void> task) throws Exception {
                                    NotificationCenter.postNotification("notification_on_camera_open", null, FeedActivity.this);
                                    replaceFragment(CameraFragment.newInstance(mode), false, CameraFragment.class.getSimpleName());
                                    return null;
                                }
                            });
                        }
                    } else {
                        // With GPS off, the user is asked to turn it on. Confirming subscribes a
                        // one-shot listener to gps_enabled, which removes itself on first
                        // delivery, and then opens the location settings check. The
                        // REQUEST_SETTINGS_IMAGE_CODE case in onActivityResult posts gps_enabled
                        // once GPS is on, and the camera then opens after the activity resumes.
                        UserNotifier.getInstance().notifyUserWithConfirm(R.string.gps_off_confirm, R.string.turn_on, new AgakatDialogFragment.OnClickListener() {
                            @Override
                            public final void onButtonClick(DialogInterface dialog, String what, int which) {
                                NotificationCenter.addObserver(new NotificationListener() {
                                    @Override
                                    public final void onNotification(Notification notification) {
                                        NotificationCenter.removeObserver(this);
                                        registrationTaskSource.getTask().continueWith(new Continuation<Void, Object>() {
                                            @Override
                                            public Object then(Task<Void> task) throws Exception {
                                                NotificationCenter.postNotification("notification_on_camera_open", null, FeedActivity.this);
                                                replaceFragment(CameraFragment.newInstance(mode), false, CameraFragment.class.getSimpleName());
                                                return null;
                                            }
                                        });
                                    }
                                }, "gps_enabled");
                                GeoLocationHandler.checkLocationSettings(FeedActivity.this);
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Receives the transit and show notifications subscribed in onResume, and is unsubscribed in
     * onPause.
     */
    private UINavigationNotificationsListener navigationListener;

    // Completed while the activity is resumed; deferred UI actions wait for it
    Task.TaskCompletionSource registrationTaskSource = Task.create();

    // A handler for performing UI changes
    private Handler mainHandler;

    /**
     * Package-private; its drawerLayout, drawerView and selectedItemId are read directly by this
     * class.
     */
    NavigationDrawer navigationDrawer;

    /**
     * Receives incoming GCM push
     */
    private final BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        // Registered from onStart to onStop with priority 2 for the GCM receive action. Every push
        // refreshes the profile. A private-message event that carries a user id is re-posted as
        // private_message_received with that id.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Force profile updating
            UserProfileManager.refreshProfile();

            if (intent != null) {
                Bundle data = intent.getExtras();
                if (data != null) {
                    GcmAgakatEvent event = PacketReader.parseGcmEvent(data.getString("message"));
                    if (event != null && "pm".equals(event.getEventType()) && event.getUser() != null
                            && event.getUser().getId() != null) {
                        Bundle eventData = new Bundle(1);
                        eventData.putString("user_id", event.getUser().getId());
                        NotificationCenter.postNotification("private_message_received", eventData, FeedActivity.this);
                    }
                }
            }
            // Stop the ordered broadcast from reaching other receivers
            abortBroadcast();
        }
    };

    /**
     * First back press at the root sets this flag and arms a 2000 ms timer that clears it. A
     * second press within that window leaves the activity.
     */
    boolean exitPending = false;

    @Override
    protected void onStart() {
        // Set before super.onStart so dialogs raised during start have a host; onStop clears it
        // only if it still points here.
        UserNotifier.getInstance().activity = this;
        super.onStart();

        Log.verbose("AgakatApp", "FeedActivity start");
        // The push receiver, the ConnectionManager hold and the upload UI handler are all tied to
        // Play services, and onStop undoes them under the same check.
        if (AgakatApp.getInstance().isPlayServicesAvailable()) {
            IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
            filter.setPriority(2);
            registerReceiver(pushReceiver, filter);

            // Paired with the release in onStop.
            ConnectionManager.acquire();

            if(UserProfileManager.isLoggedIn()) {
                UploadService.registerUiHandler(mainHandler);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop unsubscribed the machine, so a restart subscribes it again; the first start
        // relies on the constructor's subscription.
        if(softInputStateMachine != null) {
            NotificationCenter.addObserver(softInputStateMachine, "keyboard_show");
            NotificationCenter.addObserver(softInputStateMachine, "keyboard_hide");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.debug("AgakatApp", "[FeedActivity] onResume@" + this);
        AppEventsLogger.activateApp(this);

        // These subscriptions last until onPause, which removes every subscription of this
        // activity.
        NotificationCenter.addObserver(this, "ntf_user_profile_updated");
        NotificationCenter.addObserver(this, "glh_connected");
        NotificationCenter.addObserver(this, "glh_connection_failed");
        NotificationCenter.addObserver(this, "glh_location_service_disconnected");
        NotificationCenter.addObserver(this, "glh_location_service_connected");
        NotificationCenter.addObserver(this, "glh_disconnected");
        NotificationCenter.addObserver(this, "glh_location_mock_allowed");
        NotificationCenter.addObserver(this, "share_notification");
        NotificationCenter.addObserver(this, "camera_processing_finished");

        // Navigation notifications are only routed when Play services are available; without them
        // the listener receives none of these.
        if(AgakatApp.getInstance().isPlayServicesAvailable()) {
            NotificationCenter.addObserver(navigationListener, "ntf_transit_show_photowrite_preview");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_photowrite_feed");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_around_me_feed");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_user_profile");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_user_profile_via_name");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_edit_user_profile");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_place_editor");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_view_on_map");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_map_around_point");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_place_feed");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_private_dialog");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_support_dialog");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_photowriters_list");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_subscribers_list");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_users_phototreks_feed");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_phototrek_details");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_phototrek_map");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_likers_favouriters_feed");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_select_photowrites");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_search_select_photowrites");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_create_phototrek");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_search_photowrites");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_global_search");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_share_object");
            NotificationCenter.addObserver(navigationListener, "transit_show_place_map");
            NotificationCenter.addObserver(navigationListener, "transit_show_i_am_here");
            NotificationCenter.addObserver(navigationListener, "transit_show_all_phototreks");
            NotificationCenter.addObserver(navigationListener, "transit_show_user_places");
            NotificationCenter.addObserver(navigationListener, "transit_to_link");
            NotificationCenter.addObserver(navigationListener, "show_photowrite_map");
            NotificationCenter.addObserver(navigationListener, "show_feed_around_photowrite");
            NotificationCenter.addObserver(navigationListener, "transit_show_phototrek_comments");
            NotificationCenter.addObserver(navigationListener, "transit_notifications");
            NotificationCenter.addObserver(navigationListener, "transit_show_social_networks_settings");
            NotificationCenter.addObserver(navigationListener, "transit_show_notifications_settings");
            NotificationCenter.addObserver(navigationListener, "transit_show_phototrek_coauthors");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_my_black_list");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_logout");
            NotificationCenter.addObserver(navigationListener, "transit_email_confirm");
            NotificationCenter.addObserver(navigationListener, "ntf_transit_private_dialog_list");
            NotificationCenter.addObserver(navigationListener, "transit_help");
            NotificationCenter.addObserver(navigationListener, "transit_help_content");
            NotificationCenter.addObserver(navigationListener, "transit_settings");
            NotificationCenter.addObserver(navigationListener, "transit_favourites");
            NotificationCenter.addObserver(navigationListener, "transit_back");
            NotificationCenter.addObserver(navigationListener, "transit_photo_view");
            NotificationCenter.addObserver(navigationListener, "transit_home_screen");
            NotificationCenter.addObserver(navigationListener, "delete_account");
            NotificationCenter.addObserver(navigationListener, "transit_last_photowrites_feed");
            NotificationCenter.addObserver(navigationListener, "transit_share_photowrite");
            NotificationCenter.addObserver(navigationListener, "transit_share_phototrek");
            NotificationCenter.addObserver(navigationListener, "transit_photowrite_publication");
            NotificationCenter.addObserver(navigationListener, "transit_privacy_settings");
            NotificationCenter.addObserver(navigationListener, "transit_place_visitors");
            NotificationCenter.addObserver(navigationListener, "transit_hashtag_feed");
            NotificationCenter.addObserver(navigationListener, "transit_select_avatar_from_gallery");
            NotificationCenter.addObserver(navigationListener, "transit_finish_login");
            NotificationCenter.addObserver(navigationListener, "show_place_category_dialog");
            NotificationCenter.addObserver(navigationListener, "show_real_people");
            NotificationCenter.addObserver(navigationListener, "show_around_location_feed");
            NotificationCenter.addObserver(navigationListener, "show_places_around_location");
            NotificationCenter.addObserver(navigationListener, "show_google_place_external");
            NotificationCenter.addObserver(navigationListener, "show_around_place_feed");
            NotificationCenter.addObserver(navigationListener, "show_developer_options");
            NotificationCenter.addObserver(navigationListener, "show_system_app_settings");

            NotificationCenter.addObserver(navigationListener, "transit_edit_publication");
            NotificationCenter.addObserver(navigationListener, "show_nearby_publications");

            // Location updates start only with the fine-location permission granted and stop in
            // onPause.
            if(PermissionsManager.hasPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}))
                GeoLocationHandler.startUpdates();
        }
        // Completing the source runs every deferred camera opening, permission result and message
        // chained to it while paused. trySetResult does not throw when the source is already
        // complete.
        registrationTaskSource.trySetResult(null);

        if(UserProfileManager.isLoggedIn()) {
            // Check the location state shortly after resuming
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run()
                {
                    checkLocationState();
                }
            }, 500L);
        }
    }

    @Override
    protected void onPause() {
        Log.debug("AgakatApp", "[FeedActivity] onPause@" + this);
        AppEventsLogger.deactivateApp(this);
        // Location updates are stopped under the same Play services check that onResume uses to
        // start them.
        if (AgakatApp.getInstance().isPlayServicesAvailable()) GeoLocationHandler.stopUpdates();
        // drop all Subscribers of UI events bound to this instance of activity
        NotificationCenter.removeObserver(navigationListener);
        // Removing this activity drops every name it subscribed to, so ntf_permission_denied is
        // added back right after.
        NotificationCenter.removeObserver(this);
        NotificationCenter.addObserver(this, "ntf_permission_denied");
        // A fresh, incomplete source makes actions chained from now on wait for the next onResume.
        registrationTaskSource = Task.create();
        super.onPause();
    }

    @Override
    protected void onStop() {
        Log.verbose("AgakatApp", "FeedActivity stop");
        if (AgakatApp.getInstance().isPlayServicesAvailable()) {
            // Mirrors the registrations made in onStart under the same Play services check.
            unregisterReceiver(pushReceiver);
            UploadService.unregisterUiHandler();
            ConnectionManager.release();
        }

        NotificationCenter.removeObserver(softInputStateMachine);

        UserNotifier notifier = UserNotifier.getInstance();
        // Cleared only when the notifier still points at this activity, so a newer activity that
        // already registered in its own onStart keeps its slot.
        if (notifier.activity != null && notifier.activity.equals(this)) {
            notifier.activity = null;
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        Log.debug("AgakatApp", "[FeedActivity] onDestroy@" + this);

        if (AgakatApp.getInstance().isPlayServicesAvailable()) {
            LocalPhotowriteHandler.release();
            GeoLocationHandler.clearCallbackHandler();
            // Passing null removes every pending callback and message on the UI handler.
            mainHandler.removeCallbacksAndMessages(null);
        }

        // The cached photowrite feeds and the flow controller are unsubscribed so they do not keep
        // receiving notifications after the activity is gone.
        NotificationCenter.removeObserver(DataStore.getCachedUnpublishedPhotowrites());
        NotificationCenter.removeObserver(DataStore.getCachedPublishedPhotowrites());
        NotificationCenter.removeObserver(photowriteFlow);
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.debug("AgakatApp", "[FeedActivity] ActivityResult: request code - " + requestCode + "; resultCode - " + resultCode);
        switch(requestCode) {
            // A cancelled Play services resolution finishes the activity; other non-OK results are
            // only logged.
            case REQUEST_GOOGLE_PLAY_RESULT: {
                if(resultCode == RESULT_OK) {
                    Log.info("AgakatApp", "[FeedActivity] Resolved google play error");
                } else if (resultCode == RESULT_CANCELED) {
                    Log.warn("AgakatApp", "[FeedActivity] google play must be installed and up-to-date");
                    Toast.makeText(this, "google play must be installed and up-to-date", Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Log.warn("AgakatApp", "[FeedActivity] google play error has no resolution");
                }
                break;
            }
            case REQUEST_SETTINGS_IMAGE_CODE: {
                // Reached after the location settings screen, whatever the result code; only an
                // enabled GPS provider resumes the waiting camera flow.
                if(!GeoLocationHandler.isGpsProviderDisabled())
                    NotificationCenter.postNotification("gps_enabled", null, this);
                break;
            }
            case REQUEST_AVATAR_IMAGE_CODE: {
                // The picked image is cropped only after storage permission, to a square capped at
                // 150 by 150 pixels, with the grid and bottom controls hidden. The output goes to
                // a photo URI built from the current time. data is final because the permission
                // callback reads it later.
                if(resultCode == RESULT_OK) {
                    PermissionsManager.requestPermissions(new PermissionsManager.PermissionRequest(new PermissionsManager.PermissionRequest.Permission(
                            R.string.permission_storage_avatar,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                        @Override
                        public final void onGranted() {
                            if(PermissionsManager.hasPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE})) {
                                UCrop.Options options = new UCrop.Options();
                                options.setToolbarColor(FeedActivity.this.getResources().getColor(R.color.toolbar_color));
                                options.setStatusBarColor(FeedActivity.this.getResources().getColor(R.color.status_bar_color));
                                options.setToolbarWidgetColor(FeedActivity.this.getResources().getColor(R.color.toolbar_widget_color));
                                // Hide the default title
                                options.setToolbarTitle("");
                                options.setAllowedGestures(1, 1, 1);
                                options.setShowCropGrid(false);
                                options.setHideBottomControls(true);
                                options.withMaxResultSize(150, 150);
                                options.withAspectRatio(1.0F, 1.0F);
                                UCrop.of(data.getData(), AgakatUtils.getPhotoUri(new Date())).withOptions(options).start(FeedActivity.this);
                            } else {
                                UserNotifier.getInstance().notifyUserInfo(R.string.permissions_denied);
                            }
                        }
                    });
                }
                break;
            }
            case REQUEST_UCROP_IMAGE_CODE: {
                // A successful crop is re-posted as camera_processing_finished with capture_mode
                // 1, which the notification handler writes into the profile editor.
                if(resultCode == RESULT_OK) {
                    Bundle data1 = new Bundle(2);
                    data1.putInt("capture_mode", 1);
                    data1.putParcelable("output_uri", UCrop.getOutput(data));
                    NotificationCenter.postNotification("camera_processing_finished", data1, this);
                }
                break;
            }
            default: {
                // All other request codes, including the 0 used by openDeveloperSettings, are
                // passed to both the VK and the Facebook callback handlers. A cancel on 10001 or
                // 10002 also shows a sharing-cancelled toast.
                SocialHelper socialHelper = SocialHelper.getInstance(this);
                VKHelper vkHelper = socialHelper.vkHelper;
                VKSdk.onActivityResult(requestCode, resultCode, data, new VKHelper.LoginResultCallback(vkHelper));
                socialHelper.callbackManager.onActivityResult(requestCode, resultCode, data);
                if(requestCode == 10001 || requestCode == 10002) {
                    if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(socialHelper.context, socialHelper.context.getResources().getString(R.string.sharing_cancelled), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * The drawer is refreshed first, and the main screen is then shown as from the root, which
     * uses feed mode 0.
     */
    public final void resetToMainScreen() {
        navigationDrawer.refresh();
        showMainScreen(true);
    }

    /**
     * A main screen that is already shown is kept and only handled through canReset and reset.
     * Otherwise a new one replaces everything with the back stack cleared. Feed mode is 2 only
     * when not coming from the root and the current user has more than 0 photowriter notices; for
     * example, fromRoot true gives 0 whatever the notices.
     */
    public final void showMainScreen(boolean fromRoot) {
        final MainScreenFragment currentFragment = findFragment(MainScreenFragment.class);
        if(currentFragment != null) {
            if(!currentFragment.canReset()) currentFragment.reset();
        } else {
            final ExtendedAuthor user = UserProfileManager.getCurrentUser();
            int feedMode = !fromRoot && user != null && user.getNotices().photowriters > 0 ?
                    2 : 0;
            AgakatBaseFragment fragment = MainScreenFragment.newInstance(feedMode);
            fragment.setNavigationButtonId(R.id.nav_feed);
            replaceFragment(fragment, true, null);
        }
    }

    /**
     * Cancelling the Play services dialog shows the error text for the same status and finishes
     * the activity.
     */
    private void showGooglePlayError(final int playServicesStatus) {
        final Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, playServicesStatus, REQUEST_GOOGLE_PLAY_RESULT, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Toast.makeText(FeedActivity.this, GoogleApiAvailability.getInstance().getErrorString(playServicesStatus), Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        dialog.show();
    }

    /**
     * The splash activity receives the tutorial flag, and this activity finishes so it does not
     * stay behind it.
     */
    public final void openSplashScreen(boolean isTutorial) {
        Intent intent = new Intent(FeedActivity.this, SplashActivity.class);
        intent.putExtra("tutorial_param", isTutorial);
        startActivity(intent);
        finish();
    }

    /**
     * The previous user is captured before the switch so that it names the account being left.
     * Only a successful switch with removePrevUser logs this device out on the server with the GCM
     * registration id and removes that account. The data stores are reset and set up again, and
     * the app restarts through the splash screen.
     */
    public final void switchAccount(ExtendedAuthor newUser, boolean removePrevUser) {
        // Clear previous data sources
        DataStore.reset();

        ExtendedAuthor prevUser = UserProfileManager.getCurrentUser();

        if(UserProfileManager.switchToUser(newUser) && removePrevUser) {
            WebServiceManager.deviceLogout(GcmManager.getRegistrationId(), new HttpResponseHandler());
            UserProfileManager.removeUser(prevUser);
        }

        // Reset cache providers
        DataStore.init(this);

        // Reopen the activity
        openSplashScreen(false);
    }

    /**
     * The same flag also goes to replaceFragment as clearBackStack, so true empties the back stack
     * before authorization is shown, and false stacks it above the current screen.
     */
    public final void showAuthorization(boolean isTutorial, boolean addToStack) {
        replaceFragment(AuthorizationFragment.newInstance(isTutorial, addToStack), addToStack, null);
    }

    @Override
    public final void onRegistered(final String registrationId) {
        // A new registration obtained from gcm service
        if(UserProfileManager.isLoggedIn()) {
            // The server update is posted to the UI handler and is skipped for a logged-out user.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    WebServiceManager.updateRegId(registrationId, AgakatUtils.getAppTitle(), new HttpResponseHandler());
                }
            });
        }
    }

    /**
     * Pushed on top of the current back stack.
     */
    public final void showPublicationDetails(Photowrite publication, String footerText, String headerText) {
        this.replaceFragment(PublicationDetailsPagerFragment.newInstance(publication, footerText, headerText), false, null);
    }

    @Override
    public void onBackPressed() {
        // Back first closes the drawer, then collapses the FAB menu. Only after that does it ask
        // the current fragment through runTask(true, false). A fragment reporting a custom title
        // gets no further handling, so the press is consumed. A false result from runTask keeps
        // the screen.
        final AgakatBaseFragment currentFragment = findFragment(AgakatBaseFragment.class);
        if (navigationDrawer.drawerLayout.isDrawerOpen(navigationDrawer.drawerView)) {
            navigationDrawer.close();
        } else if (fabMenu.isOpen()) {
            fabMenu.collapse();
        } else if(currentFragment != null) {
            if(!currentFragment.hasCustomTitle()) {
                currentFragment.runTask(true, false).onSuccess(new Continuation<Boolean, Object>() {
                    @Override
                    public Object then(Task<Boolean> task) throws Exception {
                        if(task.getResult().booleanValue()) {
                            // With exactly one entry left, leaving needs two presses within 2000
                            // ms. For example, a press at 0 ms shows the toast and a press at 1500
                            // ms exits, while a press at 2500 ms shows the toast again.
                            if (getSupportFragmentManager().getBackStackEntryCount() == 1 && finishOnEmptyBackStack) {
                                if (exitPending) {
                                    exitPending = false;
                                    FeedActivity.super.onBackPressed();
                                } else {
                                    exitPending = true;
                                    Toast.makeText(FeedActivity.this, R.string.press_back_again, Toast.LENGTH_SHORT).show();
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exitPending = false;
                                        }
                                    }, 2000L);
                                }
                            } else {
                                FeedActivity.super.onBackPressed();
                            }
                        }
                        return null;
                    }
                });
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * True for 0 or 1 entries, since the screen at the bottom of the stack is itself an entry.
     */
    public final boolean isAtRootLevel() {
        return getSupportFragmentManager().getBackStackEntryCount() <= 1;
    }

    /**
     * A bundle with status_code 404 shows a not-found feed at once. Otherwise the author loads
     * asynchronously, and nothing is shown if it fails.
     */
    public final void showUserProfile(final String userId, final boolean isAddToBackStack, final Bundle bundle) {
        if(bundle != null && bundle.getInt("status_code") == 404) {
            PhotowritesFeedFragment feedFragment = PhotowritesFeedFragment.newNotFoundInstance();
            feedFragment.setTitleStringId(R.string.title_user_not_found);
            feedFragment.saveBackgroundStub("error_404");
            feedFragment.setScreenName("Чужой профиль");
            replaceFragment(feedFragment, isAddToBackStack, null);
        } else {
            DataStore.loadAuthor(userId, false, new DataStore.ObjectRequestHandler() {
                @Override
                public final void onResult(Object object, Throwable error) {
                    Author author = (Author) object;
                    if (error == null) {
                        PhotowritesFeedFragment feedFragment = PhotowritesFeedFragment.newInstance(author.getId());
                        // The header type and user are also put into the fragment's arguments, so
                        // they survive the fragment being recreated from its arguments.
                        feedFragment.listHeaderType = "profile_header";
                        feedFragment.user = author;
                        Bundle args = feedFragment.getArguments();
                        args.putString("list_header_type", feedFragment.listHeaderType);
                        args.putParcelable("user", feedFragment.user);

                        // The own profile gets the own-profile title, while other users get their
                        // name, a user menu and a blacklist menu. Both get the share menu.
                        if (UserProfileManager.isCurrentUser(author)) {
                            feedFragment.setTitleStringId(R.string.title_my_profile);
                            feedFragment.setScreenName("Свой профиль");
                        } else {
                            feedFragment.setTitle(author.getName());
                            feedFragment.addMenuCaller(new UserProfileMenuCaller(author));
                            feedFragment.addMenuCaller(new BlacklistMenuCaller(author));
                            feedFragment.setScreenName("Чужой профиль");
                        }

                        // Share button for all users
                        feedFragment.addMenuCaller(new ShareProfileMenuCaller(author));

                        feedFragment.saveBackgroundStub("no_published_photowrites");

                        // The user's photowrite feed is reloaded before the screen that shows it
                        // is committed.
                        DataStore.getUserPhotowritesFeed(userId).reload();

                        replaceFragment(feedFragment, isAddToBackStack, null);
                    }
                }
            });
        }
    }

    public final void showPlacesOfAuthor(Author user, boolean isAddToBackStack) {
        AgakatBaseFragment fragment;

        // The current user sees the own-places pager, and anyone else gets a filterable list of
        // places titled with their name.
        if (UserProfileManager.isCurrentUser(user)) {
            fragment = OwnPlacesPagerFragment.newInstance();
            fragment.setTitleStringId(R.string.title_my_places);
        } else {
            fragment = LocationsListFragment.newInstance(user);
            fragment.addMenuCaller(new FilterMenuCaller(R.string.hint_search_places));
            fragment.setTitle(getString(R.string.title_user_places, user.getName()));
            fragment.setScreenName("Места пользователя");
        }

        replaceFragment(fragment, isAddToBackStack, null);
    }

    public final void showPhototrekComments(Phototrek phototrek, String footerText, boolean scrollNow) {
        // Pushed without clearing the back stack; scrollNow is handed to the fragment.
        AgakatBaseFragment fragment = PhototrekCommentsFeedFragment.newInstance(phototrek, footerText, scrollNow);
        fragment.setScreenName("Комментарии к фототреку");
        this.replaceFragment(fragment, false, null);
    }

    public final void showSinglePhototrek(String photootrekId, int pageKey) {
        SinglePhototrekFeed feed = DataStore.getSinglePhototrekFeed(photootrekId);
        // When the phototrek is not loaded yet, the activity subscribes only to this feed's
        // loading events and stores the page key in its own intent, since the notification does
        // not carry it. The load then finishes in onNotification. A cached phototrek opens the
        // pager at once.
        if(feed.phototrek == null) {
            NotificationCenter.addObserver(this, "data_loading_event", feed);
            Utils.showProgress(this);
            getIntent().putExtra("page_key", pageKey);
            feed.reload();
        } else {
            showPhototrekPager(feed.phototrek, null, pageKey);
        }
    }

    public final void showPhototrekPager(Phototrek phototrek, Bundle bundle, int pageKey) {
        // A 404 status gives a not-found stub instead of the pager.
        if(bundle != null && bundle.getInt("status_code") == 404) {
            PhotowritesFeedFragment feedFragment = PhotowritesFeedFragment.newNotFoundInstance();
            feedFragment.saveBackgroundStub("error_404");
            feedFragment.setTitleStringId(R.string.title_phototrek_not_found);
            feedFragment.setScreenName("Просмотр фототрека");
            replaceFragment(feedFragment, false, null);
        } else {
            PhototrekPagerFragment fragment = PhototrekPagerFragment.newInstance(phototrek, pageKey);

            // The owner gets the own menu. For others the read-only menu is chosen only when the
            // phototrek is closed and the user can neither add nor delete. For example, closed
            // with canDelete true still gives the other-user menu.
            int menuId = UserProfileManager.isCurrentUser(phototrek.getAuthor()) ?
                    R.menu.menu_phototrek_own
                    : (!phototrek.isOpen() && !phototrek.canAdd() && !phototrek.canDelete()) ?
                    R.menu.menu_phototrek_readonly
                    : R.menu.menu_phototrek_other;

            fragment.addMenuCaller(new PhototrekMenuCaller(phototrek, fragment, menuId));
            fragment.setTitle(getString(R.string.title_phototrek));
            fragment.setScreenName("Просмотр фототрека");
            this.replaceFragment(fragment, false, null);
        }
    }

    public final void showPlace(String placeId, boolean userContext, int pageKey) {
        PlacePhotowriteFeed feed = DataStore.getPlacePhotowriteFeed(placeId);
        // Same deferred path as showSinglePhototrek; the user-context flag and page key wait in
        // the activity intent until the place feed finishes loading.
        if(feed.place == null) {
            getIntent().putExtra("place_user_key", userContext);
            getIntent().putExtra("page_key", pageKey);
            NotificationCenter.addObserver(this, "data_loading_event", feed);
            Utils.showProgress(this);
            feed.reload();
        } else {
            showPlaceFeed(feed, userContext, pageKey, null);
        }
    }

    /**
     * A 404 status gives a not-found stub. Otherwise the tag is the fragment class's simple name
     * followed by the place id, such as PlacePagerFragment followed by 42, and it is passed to
     * both the menu and the transaction. The view-author action is added only in user context for
     * a place by someone else, and the remove action only for the current user's own place.
     */
    private void showPlaceFeed(PlacePhotowriteFeed feed, boolean placeUserContext, final int pageKey, Bundle bundle) {
        if(bundle != null && bundle.getInt("status_code") == 404) {
            PhotowritesFeedFragment feedFragment = PhotowritesFeedFragment.newNotFoundInstance();
            feedFragment.saveBackgroundStub("error_404");
            feedFragment.setTitleStringId(R.string.title_place_not_found);
            feedFragment.setScreenName("Лента места");
            replaceFragment(feedFragment, false, null);
        } else {
            PlacePagerFragment fragment = PlacePagerFragment.newInstance(feed.place.getId(), pageKey);
            fragment.setTitle(feed.place.getName());

            String title = fragment.getClass().getSimpleName() + feed.place.getId();

            Author placeAuthor = feed.author;
            // add action button to view author of place, if it is not current user
            if (placeUserContext && (placeAuthor != null && !UserProfileManager.isCurrentUser(placeAuthor))) {
                fragment.addMenuCaller(new ViewAuthorCaller(placeAuthor.getId()));
            }

            fragment.addMenuCaller(new PlaceFeedMenuCaller(UserProfileManager.isCurrentUser(placeAuthor), feed.place, placeUserContext, title));

            if (UserProfileManager.isCurrentUser(placeAuthor)) {
                fragment.addMenuCaller(new PlaceRemoveCaller(feed.place.getId(), 1));
            }

            fragment.setTitle(feed.place.getName());
            this.replaceFragment(fragment, false, title);
        }
    }

    /**
     * Pushes the fragment without clearing the back stack and without a tag.
     */
    public final Task<Void> showFragment(AgakatBaseFragment fragment) {
        return replaceFragment(fragment, false, null);
    }

    /**
     * Same as above, but lets the caller clear the back stack.
     */
    public final Task<Void> showFragment(AgakatBaseFragment fragment, boolean addToBackStack) {
        return replaceFragment(fragment, addToBackStack, null);
    }

    /**
     * Pops at most min(index, count - 1) times. With count 4 and index 1 that is 1, and
     * with count 1 it is 0.
     */
    public final void popBackStackTo(int index) {
        final FragmentManager fm = getSupportFragmentManager();
        int backStackCount = fm.getBackStackEntryCount();
        for (int i = 0; i < index && i < backStackCount - 1; i++) {
            // Immediate pops run synchronously and always leave at least one entry, so the
            // back-stack listener never sees an empty stack here and does not finish the activity.
            fm.popBackStackImmediate();
        }
    }

    /**
     * Looks only at the fragment in the container. A fragment of another type is logged and gives
     * null instead of throwing; for example, asking for MainScreenFragment while notifications are
     * shown returns null. An empty container also gives null, because casting null succeeds.
     */
    public final <T extends Fragment> T findFragment(Class<T> fragmentType) {
        T fragment = null;
        try {
            fragment = fragmentType.cast(getSupportFragmentManager().findFragmentById(R.id.fragment_container));
        } catch (ClassCastException e) {
            Log.warn("AgakatApp", "[FeedActivity] Cannot convert current fragment to " + fragmentType.getName() + "!");
        }
        return fragment;
    }

    /**
     * Returns null when a logged-out user is sent to authorization, so callers must expect null.
     * Otherwise it returns the new fragment's completionSource task.
     */
    public final Task<Void> replaceFragment(final AgakatBaseFragment fragment, final boolean clearBackStack, final String tag) {
        Task task;
        if (!UserProfileManager.isLoggedIn() && !(fragment instanceof AuthorizationFragment)) {
            showAuthorization(false, true);
            task = null;
        } else {
            Log.info("AgakatApp", "[FeedActivity] moving to fragment: " + fragment.getClass().getName());
            // While finishing, no transaction is attempted and callers get a failed task.
            if (isFinishing()) {
                Log.warn("AgakatApp", "[FeedActivity] Changing current fragment when Activity.isFinishing() is not allowed. Aborting.");
                task = Task.forError(new IllegalStateException("Changing current fragment when Activity.isFinishing() is not allowed"));
            } else {
                final AgakatBaseFragment current = findFragment(AgakatBaseFragment.class);
                // With no current fragment, leaving is allowed at once. Otherwise the current
                // fragment's runTask decides, and a false result yields a cancelled task with
                // nothing committed.
                final Task<Boolean> prevFragmentTask = current == null ? Task.forResult(Boolean.valueOf(true)) : current.runTask(clearBackStack, clearBackStack);
                task = prevFragmentTask.continueWithTask(new Continuation() {
                    @Override
                    public Object then(Task task) throws Exception {
                        if (!(Boolean) task.getResult()) {
                            Task.TaskCompletionSource source = Task.create();
                            source.setCancelled();
                            return source.getTask();
                        }

                        final FragmentManager fm = getSupportFragmentManager();

                        // If the new fragment is of the same type as the current one,
                        // pop the current one so the new one replaces it
                        if (current != null && current.isSameFragmentType(fragment)) {
                            finishOnEmptyBackStack = false;
                            fm.popBackStack();
                            finishOnEmptyBackStack = true;
                        }

                        // Every entry is popped synchronously with the finish check off, so
                        // briefly reaching 0 entries does not finish the activity.
                        if (clearBackStack) {
                            finishOnEmptyBackStack = false;
                            int backStackCount = fm.getBackStackEntryCount();
                            for (int i = 0; i < backStackCount; i++) {
                                fm.popBackStackImmediate();
                            }
                            finishOnEmptyBackStack = true;
                        }

                        final FragmentTransaction transaction = fm.beginTransaction()
                                .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);

                        if (tag == null) {
                            transaction.replace(R.id.fragment_container, fragment);
                        } else {
                            transaction.replace(R.id.fragment_container, fragment, tag);
                        }

                        // Leaving a PhotowritePublicationFragment commits without a new back-stack
                        // entry; every other change adds one.
                        if (current == null || !(current instanceof PhotowritePublicationFragment)) {
                            transaction.addToBackStack(null);
                        }

                        // commit is asynchronous, so the new fragment's layout is applied by the
                        // back-stack listener once the transaction runs.
                        transaction.commit();

                        Log.setKey("CURRENT_FRAGMENT", fragment.getClass().getName());
                        // Callers get the new fragment's completion task, so their continuations
                        // run when that fragment completes its source.
                        return fragment.completionSource.getTask();
                    }
                });
            }
        }
        return task;
    }

    /**
     * handleIntent passes 0 to 4 depending on the event type. When the notifications pager is
     * already shown it is kept, handled through canReset and reset, and offset is not applied. A
     * new pager replaces everything with the back stack cleared.
     */
    public final void showNotifications(int offset) {
        NotificationsPagerFragment fragment = findFragment(NotificationsPagerFragment.class);
        if(fragment != null) {
            if(!fragment.canReset()) fragment.reset();
        } else {
            NotificationsPagerFragment fr = NotificationsPagerFragment.newInstance(offset);
            fr.setNavigationButtonId(R.id.nav_notifications);
            fr.setTitleStringId(R.string.title_notifications);
            fr.addMenuCaller(new NotificationsMenuCaller());
            replaceFragment(fr, true, null);
        }
    }

    public final void showSubscribers(Author user) {
        // The title and empty-state text differ for the current user and for another user.
        final UsersFeedFragment fragment = UsersFeedFragment.newInstance(user.getId(), "user_subscribers");
        fragment.addMenuCaller(new FilterMenuCaller(R.string.hint_search_subscribers));
        fragment.setTitle(UserProfileManager.isCurrentUser(user) ?
                getString(R.string.title_my_subscribers) : getString(R.string.title_user_subscribers, user.getName()));
        fragment.setBackgroundText(UserProfileManager.isCurrentUser(user) ? "noone_reads_you" : "noone_reads_user");
        fragment.setUserAction("action_subscribe", "");
        fragment.setScreenName("Читатели");
        replaceFragment(fragment, false, null);
    }

    public final void showDialogsList() {
        DialogsListFragment fragment = DialogsListFragment.newInstance();
        fragment.addMenuCaller(new FilterMenuCaller(R.string.hint_search_dialogs));
        fragment.setTitle(getResources().getString(R.string.title_messages));
        fragment.setScreenName("Переписки");
        // The dialogs list replaces everything with the back stack cleared.
        replaceFragment(fragment, true, null);
    }

    public final void openDeveloperSettings() {
        // Request code 0 falls into the default branch of onActivityResult.
        startActivityForResult(new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS), 0);
    }

    final void showDeveloperOptionsDialog() {
        // Confirming the message opens the system developer settings.
        UserNotifier.getInstance().notifyUserWithConfirm(R.string.mock_locations_message, R.string.open_developer_options, new AgakatDialogFragment.OnClickListener() {
            @Override
            public final void onButtonClick(DialogInterface dialog, String what, int which) {
                openDeveloperSettings();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent is not called, so getIntent keeps returning the launch intent, which
        // showSinglePhototrek and showPlace use to store extras.
        super.onNewIntent(intent);

        Log.debug("AgakatApp", "FeedActivity onNewIntent");

        // Only a main-action intent aimed at the current user is ignored, so picking the active
        // account's shortcut keeps the current screen. Anything else is handled.
        if (intent == null || intent.getAction() == null || !Intent.ACTION_MAIN.equals(intent.getAction()) ||
                !UserProfileManager.isCurrentUserId(intent.getStringExtra("user_id"))) {
            handleIntent(intent);
        }
    }

    /**
     * A null action is treated as the main action. The drawer and FAB menu are closed before any
     * routing.
     */
    private void handleIntent(Intent intent) {
        if (intent != null) {
            navigationDrawer.close();
            fabMenu.collapse();
            switch (intent.getAction() != null ? intent.getAction() : Intent.ACTION_MAIN) {
                case "android.intent.action.VIEW": {
                    String scheme = intent.getData().getScheme();

                    boolean breakSwitch = false;
                    // Handle web links to the site
                    if ("http".equals(scheme) || "https".equals(scheme)) {
                        // A web link is routed by UiNavigator against the site's two base URLs.
                        // Only a link it handles stops here; any other view intent, including
                        // other schemes, falls through into the create-photowrite case below.
                        if (UiNavigator.handleDeepLink(intent.getData(), Uri.parse(runtimeConfig.config.agakatUrlBase), Uri.parse(runtimeConfig.config.mobileAgakatUrlBase), this)) {
                            breakSwitch = true;
                        }
                    }

                    if (breakSwitch) {
                        break;
                    }
                }
                case "action_create_photowrite": {
                    if(UserProfileManager.isLoggedIn()) {
                        resetToMainScreen();
                        PhotowriteMakingFlowController.openDefaultCamera();
                    } else {
                        showAuthorization(false, true);
                    }
                    break;
                }
                case "agk_ack": {
                    if (intent != null) {
                        Bundle extras = intent.getExtras();
                        if (extras != null && extras.containsKey("agk_event")) {
                            GcmAgakatEvent event = (GcmAgakatEvent) extras.get("agk_event");
                            if (event != null) {
                                // The tapped system notification is cancelled by its id before the
                                // event type picks a screen.
                                NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                notificationManager.cancel(event.getNotificationId());
                                switch (event.getEventType()) {
                                    case "new_from_my_places": {
                                        showPlacesOfAuthor((Author) UserProfileManager.getCurrentUser(), true);
                                        break;
                                    }
                                    case "pr_comment":
                                    case "ptrek_comment": {
                                        // Comment events open tab offset 1; likes open 0,
                                        // favourites 2, follows 3, and invitations, thanks and
                                        // phototrek events 4.
                                        showNotifications(1);
                                        break;
                                    }
                                    case "pr_like":
                                    case "ptrek_like":
                                    case "comment_like": {
                                        showNotifications(0);
                                        break;
                                    }
                                    case "my_pr_favorited":
                                    case "ptrek_favorite": {
                                        showNotifications(2);
                                        break;
                                    }
                                    case "iam_followed": {
                                        showNotifications(3);
                                        break;
                                    }
                                    case "invitation":
                                    case "thankyou":
                                    case "phototrek": {
                                        showNotifications(4);
                                        break;
                                    }
                                    case "pm": {
                                        showDialogsList();
                                        break;
                                    }
                                    case "new_from_my_subscribers": {
                                        // Opens the main screen directly in feed mode 2 with the
                                        // back stack cleared.
                                        MainScreenFragment fragment = MainScreenFragment.newInstance(2);
                                        fragment.setNavigationButtonId(R.id.nav_feed);
                                        replaceFragment(fragment, true, null);
                                        break;
                                    }
                                    case "share_photo": {
                                        UiNavigator.showPhotowriteDetailsById(event.getTargetId(), this);
                                        break;
                                    }
                                    case "share_phototrek": {
                                        UiNavigator.showPhototrekDetailsById(event.getTargetId(), this);
                                        break;
                                    }
                                    case "share_profile": {
                                        // The share-profile event opens the current user's own
                                        // profile, and only when a user is present.
                                        Author user = UserProfileManager.getCurrentUser();
                                        if(user != null) {
                                            UiNavigator.showUserProfileById(user.getId(), this);
                                        }
                                        break;
                                    }
                                    case "share_place": {
                                        UiNavigator.showPlaceFeed(event.getTargetId(), true, this);
                                        break;
                                    }
                                    default: {
                                        Log.info("AgakatApp", "[" + getClass().getSimpleName() + "] Unknown GcmAgakatEvent");
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
                case Intent.ACTION_MAIN:
                default: {
                    // Without a user id the main screen is shown, with the tutorial on top when
                    // tutorial_param is set. The shortcut id add_account_shortcut, when accounts
                    // exist, keeps the main screen under the authorization screen so back returns
                    // to it; with no accounts the stack is cleared. A stored id of another account
                    // switches to it through the splash screen, and an unknown or current id shows
                    // the main screen.
                    String userId = intent.getStringExtra("user_id");
                    if(userId == null) {
                        resetToMainScreen();
                        // The first start after a sign-up shows the intro over the main screen.
                        if (intent.getBooleanExtra("tutorial_param", false)) showFragment(new StartTutorialFragment());
                    } else {
                        if("add_account_shortcut".equals(userId)) {
                            if(UserProfileManager.getAllUsers().size() > 0) {
                                resetToMainScreen();
                                showAuthorization(false, false);
                            } else {
                                showAuthorization(false, true);
                            }
                        } else {
                            ExtendedAuthor user = UserProfileManager.getUserById(userId);
                            if(user == null || UserProfileManager.isCurrentUser((Author) user)) {
                                resetToMainScreen();
                            } else {
                                switchAccount(user, false);
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    // Posts the invalidation to the content view's message queue
    @Override
    public void supportInvalidateOptionsMenu() {
        if (contentView != null) {
            Log.debug("AgakatApp", "supportInvalidateOptionsMenu called!");

            contentView.post(new Runnable() {
                @Override
                public void run() {
                    FeedActivity.super.supportInvalidateOptionsMenu();
                }
            });
        }
    }

    public final void openUrl(final String url) {
        // Open market links in an external app
        final Uri uri = Uri.parse(url);
        // Links with the market scheme go to an external app, and any other URL opens in an in-app
        // web view titled with the URL.
        if ("market".equals(uri.getScheme())) {
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        } else {
            AgakatBaseFragment fr = WebViewFragment.newInstance(url);
            fr.setTitle(url);
            replaceFragment(fr, false, null);
        }
    }

    final void applyFragmentLayout(AgakatBaseFragment currentFragment) {
        final boolean hidesFab = currentFragment.isFabHidden();
        Log.setKey("CURRENT_FRAGMENT", currentFragment.getClass().getName());
        // Keep the soft input hidden when the fragment is shown
        getWindow().setSoftInputMode(currentFragment.getSoftInputMode() | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Fragments that lock the drawer keep it closed and unswipeable.
        if(currentFragment.isNavigationDrawerLocked()) {
            navigationDrawer.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        } else {
            navigationDrawer.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
        updateToolbarIcons();
        if (hidesFab) {
            fabMenu.hideMainButton(true);
            // The field is kept in step with hideMainButton because dispatchTouchEvent reads it
            // to decide whether to slide the FAB.
            fabMenu.mainButtonHidden = true;
        } else {
            fabMenu.hideMainButton(false);
            fabMenu.mainButtonHidden = false;
        }

        // A hidden toolbar also hides the bottom bar and leaves fragmentScrollLocked unchanged.
        if(currentFragment.isToolbarHidden()) {
            toolbar.setVisibility(View.GONE);
            bottomBar.setVisibility(View.GONE);
        } else {
            // reset toolbar
            currentFragment.applyToolbarStyle(toolbar);

            ((RelativeLayout.LayoutParams)contentView.getLayoutParams()).addRule(RelativeLayout.BELOW, currentFragment.isToolbarTranslucent() ? 0 : toolbar.getId());

            fragmentScrollLocked = currentFragment.isToolbarLocked();

            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
            // A toolbar slid away by scrolling on the previous screen is brought fully back.
            params.topMargin = 0;
            toolbar.setLayoutParams(params);
            toolbar.setVisibility(View.VISIBLE);

            bottomBar.setVisibility((currentFragment.getToolbarColor() == R.color.toolbar_color && !(currentFragment instanceof AgakatBasePagerFragment)) ? View.VISIBLE : View.GONE);
        }
        // Deeper than the root, item 0 clears the drawer selection.
        navigationDrawer.selectItem(isAtRootLevel() ? currentFragment.getNavigationButtonId() : 0);

        // Pager fragments are not logged here.
        if (!(currentFragment instanceof PublicationDetailsPagerFragment) && !(currentFragment instanceof AgakatBasePagerFragment)) {
            analytics.logScreen(currentFragment.getScreenName());
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
        // The permission result can arrive before onResume, so forwarding waits for
        // registrationTaskSource. The onGranted callbacks then run with the activity resumed and
        // its observers subscribed again.
        registrationTaskSource.getTask().continueWith(new Continuation<Void, Object>() {
            @Override
            public Object then(Task<Void> task) throws Exception {
                PermissionsManager.onRequestPermissionsResult(requestCode);
                return null;
            }
        });
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Coordinates of the previous event of any kind, so the first move of a gesture is measured
     * from its down event.
     */
    private float lastTouchX =  0;
    private float lastTouchY =  0;

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Differences are previous minus current, so a finger moving up gives a positive diffY,
        // which slides the FAB down and the toolbar up.
        float diffX = lastTouchX - ev.getX();
        float diffY = lastTouchY - ev.getY();
        lastTouchX = ev.getX();
        lastTouchY = ev.getY();

        boolean handled;
        // While the drawer or FAB menu is open, touches pass through unchanged.
        if(navigationDrawer.drawerLayout.isDrawerOpen(navigationDrawer.drawerView) || fabMenu.isOpen()) {
            handled = super.dispatchTouchEvent(ev);
        } else {
            // Only single-finger move events that are more vertical than horizontal slide
            // anything, and only when the fragment has not locked scrolling.
            if(ev.getPointerCount() == 1 && !fragmentScrollLocked && ev.getAction() == MotionEvent.ACTION_MOVE
                    && Math.abs(diffY) > Math.abs(diffX)) {
                // Slide the FAB out of view while scrolling
                if (!fabMenu.mainButtonHidden && !fabMenu.isOpen()) {
                    ViewGroup.MarginLayoutParams fabParams = (ViewGroup.MarginLayoutParams) fabMenu.mainButton.getLayoutParams();
                    // The FAB's translation is clamped between 0 and its height plus its top and
                    // bottom margins. For example, with a height of 56, top 0 and bottom 16, the
                    // cap is 72, so 60 plus diffY 20 stops at 72.
                    int fabHeight = fabMenu.mainButton.getHeight() + fabParams.topMargin;
                    float maxTranslation = fabParams.bottomMargin + fabHeight;
                    fabMenu.mainButton.setTranslationY(Math.min(maxTranslation, Math.max(fabMenu.mainButton.getTranslationY() + diffY, 0.0F)));
                }

                // Slide the toolbar out of view while scrolling
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) toolbar.getLayoutParams();
                // The toolbar margin moves opposite to the rounded diffY and is clamped between
                // minus the toolbar height and 0. With a height of 56, a margin of -10 and diffY 8
                // it becomes -18; with diffY -30 it would be 20 and is clamped to 0.
                int topMargin = params.topMargin - Math.round(diffY);
                if (topMargin < -toolbar.getHeight()) {
                    topMargin = -toolbar.getHeight();
                } else if (topMargin > 0) {
                    topMargin = 0;
                }
                if (params.topMargin != topMargin) {
                    params.topMargin = topMargin;
                    toolbar.setLayoutParams(params);

                    final AgakatBaseFragment currentFragment = findFragment(AgakatBaseFragment.class);

                    // When the toolbar actually moved, the event is consumed without reaching the
                    // views unless the current fragment has a translucent toolbar. A missing
                    // fragment also consumes it.
                    return currentFragment == null || !currentFragment.isToolbarTranslucent() || super.dispatchTouchEvent(ev);
                }
            }
            handled = super.dispatchTouchEvent(ev);
        }
        return handled;
    }

    /**
     * Created in onCreate with this activity.
     */
    private SoftInputObserver softInputObserver;

    /**
     * Both views sit inside the toolbar's custom navigation view and are found in onCreate;
     * updateToolbarIcons changes them.
     */
    private ImageView navigationIcon;
    private ImageView notificationBadge;

    /**
     * Created at the end of onCreate and unsubscribed from NotificationCenter in onDestroy.
     */
    private PhotowriteMakingFlowController photowriteFlow;
}
