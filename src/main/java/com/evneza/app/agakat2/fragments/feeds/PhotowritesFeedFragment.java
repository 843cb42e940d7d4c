/*
 * Shows one photowrite feed from DataStore in a RecyclerView, with optional header cards, an
 * optional fragment header above the list, sticky section headers and video autoplay. Factory
 * methods write the feed name, group, limit and mode into the arguments bundle; onCreate reads
 * them back, onCreateView builds the views and headers, and setupAdapter picks the column count,
 * decoration and header creator from the resolved mode. The displayed feed is always fetched
 * through currentFeed from dataSource and specialGroup, which setDataSource can swap at runtime.
 * The fragment reacts to feed loading, filter, profile, GPS and camera notifications from
 * NotificationCenter; it registers in onResume and setupAdapter and unregisters in onDestroy.
 */
package com.evneza.app.agakat2.fragments.feeds;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import bolts.Task;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.PlacePhotowriteFeed;
import com.evneza.app.agakat2.data.SinglePhototrekFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ExtendedAuthor;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.data.model.v3.Place;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.feeds.headers.AroundPhotowriteHeaderHolder;
import com.evneza.app.agakat2.fragments.feeds.headers.PhotowritesFragmentHeader;
import com.evneza.app.agakat2.fragments.feeds.headers.ProfileHeaderHolder;
import com.evneza.app.agakat2.fragments.feeds.headers.SinglePhototrekHeaderHolder;
import com.evneza.app.agakat2.fragments.feeds.headers.UpdatePhototrekFragmentHeader;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.BackgroundInfoController;
import com.evneza.app.agakat2.utils.DataLoadingIndicator;
import com.evneza.app.agakat2.utils.DialogUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.GeoLocationHandler;
import com.evneza.app.agakat2.utils.PhotowriteMakingFlowController;
import com.evneza.app.agakat2.utils.RecyclerViewScrollPrefetcher;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.adapters.BaseFeedAdapter;
import com.evneza.app.agakat2.view.adapters.PhotowritesFeedAdapter;
import com.evneza.app.agakat2.view.adapters.StickyRecyclerGridHeadersDecoration;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.ImageLoader;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersTouchListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Resettable supplies reset and canReset, FilterableDataRenderer supplies getFeed,
 * GeoBlockClickListener opens the location context menu, and NotificationListener routes every
 * NotificationCenter event through onNotification.
 */
public class PhotowritesFeedFragment extends AgakatBaseFragment implements FeedActivity.Resettable, FilterableFeed.FilterableDataRenderer, PhotowritesFeedAdapter.GeoBlockClickListener, NotificationListener {
    /**
     * Passed to the adapter only when it is first built, so changing it later affects only a
     * fragment whose adapter does not exist yet.
     */
    protected int choiceIconResource;

    /**
     * Stub card that showEmptyState appends as a list header for the trek and profile header
     * types; it stays null for the other header types.
     */
    protected View listHeaderView;
    /**
     * Header holder registered with NotificationCenter in onCreateView; kept here only so
     * onDestroy can remove it as an observer.
     */
    private NotificationListener profileHolder;
    /**
     * Inserted at index 0 of the feed_header layout above the list; it survives view recreation
     * and is then detached and reattached rather than rebuilt.
     */
    protected View fragmentHeader;
    /**
     * 0 allows swipe refresh and lets resolveFeedMode ask the feed for its mode; enableSelection
     * sets 2, which yields mode 22222 whenever feedMode is 0.
     */
    protected int choiceMode;
    /**
     * Default 1 enables date headers in mode 33333; 4 selects the place new-items headers in mode
     * 44444.
     */
    protected int listHeadersMode;
    protected boolean clearOnCreate;
    protected String dataSource;
    protected String specialGroup;
    /**
     * -1 when no limit was given; it is applied to the feed on every resume.
     */
    private int feedLimit;
    /**
     * Read only from the "connection_required" argument; when true, loading waits until GPS is
     * enabled and a last location exists.
     */
    private boolean connectionRequired;
    /**
     * When set, no feed is ever looked up: the view shows only the background info, and
     * recyclerView and adapter stay null.
     */
    private boolean notFoundDatasource;
    protected DataLoadingIndicator loadingIndicator;
    public String listHeaderType;
    Phototrek phototrek;
    Photowrite photowrite;
    public String fragmentHeaderType;
    public Author user;
    /**
     * Data position worked out in onGeoBlockClick and read by both context menu callbacks.
     */
    private int contextPosition;
    /**
     * Header cards built in onCreateView; every call to setupAdapter adds all of them to the
     * adapter again.
     */
    protected List<View> headerViews = new ArrayList<>();
    protected BackgroundInfoController backgroundInfo;
    protected PhotowritesFeedAdapter adapter;
    protected RecyclerView recyclerView;
    protected GridLayoutManager layoutManager;
    protected RecyclerViewScrollPrefetcher scrollPrefetcher;
    protected RecyclerView.ItemDecoration itemDecoration;
    protected RecyclerView.AdapterDataObserver adapterDataObserver;
    protected SwipeRefreshLayout swipeRefresh;
    /**
     * A nonzero value overrides whatever resolveFeedMode would derive from choiceMode and the
     * feed.
     */
    private int feedMode;
    /**
     * Set while a reset waits for the list to be scrolled back to the top.
     */
    private boolean resetPending = false;
    protected LinearLayout rootLayout;
    private boolean autoPlayVideos;
    private boolean videosVisible;
    /**
     * Clear-filter row appended to the adapter while the feed is filtering and removed when the
     * filter is reset.
     */
    private View trailerView;

    /**
     * Returns the feed selected by the current data source and group.
     */
    final PhotowriteFeed currentFeed() {
        // The AssertionError is thrown explicitly, so it fires whether or not assertions are
        // enabled; callers must not reach here on a not-found instance.
        PhotowriteFeed feed = DataStore.getPhotowritesFeedByName(dataSource, specialGroup);
        if (feed == null)
            throw new AssertionError(String.format("Selected DataSource not found in DataStore: Group: <%s> ID: <%s>", specialGroup, dataSource));
        return feed;
    }

    /**
     * Defaults for a fragment built without arguments; onCreate overwrites them from the bundle
     * when one exists.
     */
    public PhotowritesFeedFragment() {
        choiceMode = 0;
        listHeadersMode = 1;
        clearOnCreate = false;
        dataSource = "";
        specialGroup = "";
        notFoundDatasource = false;
        videosVisible = true;
        autoPlayVideos = false;
    }

    /**
     * Creates instance of PhotowritesFeedFragment with the given datasource.
     */
    public static PhotowritesFeedFragment newInstance(String datasource) {
        // Mode 0 leaves the layout choice to resolveFeedMode.
        return newInstance(datasource, 0);
    }

    public static PhotowritesFeedFragment newInstance(String datasource, int mode) {
        // Limit -1 means no feed limit is applied on resume.
        return new PhotowritesFeedFragment().withArguments(datasource, "", false, -1, mode);
    }

    public static PhotowritesFeedFragment newNotFoundInstance() {
        // The datasource name is null; the not-found flag keeps every method away from currentFeed
        // for this instance.
        return new PhotowritesFeedFragment().withArguments(null, "", true);
    }

    public static PhotowritesFeedFragment newInstance(String datasource, String datasourceGroup) {
        // Goes through the three-argument withArguments, which adds limit -1 and mode 0.
        return new PhotowritesFeedFragment().withArguments(datasource, datasourceGroup, false);
    }

    public static PhotowritesFeedFragment newInstanceWithoutLimit(String datasource, String datasourceGroup) {
        // Limit -1, while the three-argument newInstance still fixes the mode to 44444.
        return newInstance(datasource, datasourceGroup, -1);
    }

    public static PhotowritesFeedFragment newInstance(String datasource, String datasourceGroup, int limit) {
        // Mode 44444 is stored as feedMode, so resolveFeedMode returns it regardless of
        // choiceMode.
        return new PhotowritesFeedFragment().withArguments(datasource, datasourceGroup, false,  limit, 44444);
    }

    private PhotowritesFeedFragment withArguments(String datasource, String datasourceGroup, boolean notFound) {
        return withArguments(datasource, datasourceGroup, notFound, -1, 0);
    }

    private PhotowritesFeedFragment withArguments(String datasource, String datasourceGroup, boolean notFound, int limit, int mode) {
        // The bundle is reset and every value is written into it, so that onCreate can read them
        // back even when the system recreates the fragment.
        super.resetArguments();
        Bundle args = getArguments();
        args.putString("datasource", datasource);
        args.putString("special_group", datasourceGroup);
        args.putBoolean("not_found_datasource", notFound);
        args.putInt("feed_limit", limit);
        args.putInt("feed_mode", mode);
        // Built from the same bundle; onCreate creates another only when this field is null, as
        // after a recreation.
        backgroundInfo = new BackgroundInfoController(args);
        return this;
    }

    /**
     * Must run before onCreateView, which reads "list_header_type" and "phototrek" from the
     * arguments; this setter and setFragmentHeader write the same "phototrek" key, so the later
     * call wins.
     */
    public final void setListHeader(String headerType, Phototrek phototrek) {
        listHeaderType = headerType;
        this.phototrek = phototrek;
        Bundle args = getArguments();
        args.putString("list_header_type", listHeaderType);
        args.putParcelable("phototrek", this.phototrek);
    }

    /**
     * onCreateView reads "fragment_header_type" and "phototrek" back from the arguments only when
     * no fragmentHeader exists yet.
     */
    public final void setFragmentHeader(String headerType, Phototrek phototrek) {
        fragmentHeaderType = headerType;
        Bundle args = getArguments();
        args.putString("fragment_header_type", fragmentHeaderType);
        args.putParcelable("phototrek", phototrek);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Clears the own selected and published feeds only on first creation, not on restore; the
        // flag comes from markClearOnCreate and is not stored in the arguments.
        if (savedInstanceState == null && clearOnCreate) {
            DataStore.getOwnSelectedPhotowritesFeed().clear();
            DataStore.getOwnPublishedPhotowritesFeed().clear();
        }
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // Without arguments, every field keeps the constructor default.
        if (args != null) {
            dataSource = args.getString("datasource");
            specialGroup = args.getString("special_group");
            // Each read supplies the same default the constructor uses, so a missing key behaves
            // like no argument at all.
            feedLimit = args.getInt("feed_limit", -1);
            connectionRequired = args.getBoolean("connection_required", false);
            choiceMode = args.getInt("choice_mode", 0);
            choiceIconResource = args.getInt("choice_icon_resource", 0);
            listHeadersMode = args.getInt("list_headers_mode", 1);
            feedMode = args.getInt("feed_mode", 0);
            notFoundDatasource = args.getBoolean("not_found_datasource");
            // Only built here when the factory did not build it, for example after the system
            // recreated the fragment.
            if (this.backgroundInfo == null)
                backgroundInfo = new BackgroundInfoController(args);
            fragmentHeaderType = args.getString("fragment_header_type");
            ExtendedAuthor user = UserProfileManager.getCurrentUser();
            // The first-phototrek notice appears when the current user has zero phototreks and the
            // header type is mode_create_phototrek.
            if (user != null
                    && user.getCounter().getPhototreks() == 0
                    && "mode_create_phototrek".equals(fragmentHeaderType))
                UserNotifier.getInstance().notifyUserOnDismiss(R.string.first_phototrek_message, R.string.first_phototrek_title, (DialogInterface.OnDismissListener) null);
        }
        // Read once per creation; the idle scroll listener in onCreateView is only added when this
        // is true, and updateVideoPlayback does nothing otherwise.
        autoPlayVideos = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_videos_autoplay", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // If we already have bundled view, we can use it
        // further adjustments isn't needed.
        if (AgakatUtils.removeFromParent(rootLayout))
            return rootLayout;
        // A fresh layout: everything below builds headers, adapter and listeners once for this new
        // root.
        rootLayout = (LinearLayout)inflater.inflate(R.layout.fragment_photowrites_feed, container, false);

        swipeRefresh = (SwipeRefreshLayout)rootLayout.findViewById(R.id.swipe_refresh);
        // Not-found screens bind the background info to no feed and hide the list, so nothing
        // list-related is created.
        if (notFoundDatasource) {
            backgroundInfo.bind(null, (BackgroundInfoView)rootLayout.findViewById(R.id.background_info));
            swipeRefresh.setVisibility(View.GONE);
            backgroundInfo.show();
        } else {
            backgroundInfo.bind(currentFeed(), (BackgroundInfoView)rootLayout.findViewById(R.id.background_info));

            recyclerView = (RecyclerView)rootLayout.findViewById(R.id.recycler_view);
            // Span count starts at 1; setupAdapter resets span count and lookup for the resolved
            // mode.
            layoutManager = new GridLayoutManager(getContext(), 1);
            recyclerView.setLayoutManager(layoutManager);
            if (autoPlayVideos) {
                recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                        super.onScrollStateChanged(recyclerView, newState);
                        // Playback is re-evaluated only when scrolling comes to rest, not on every
                        // scroll frame.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE)
                            updateVideoPlayback(true);
                    }
                });
            }

            // Uses the listHeaderType field as it stands at this point; the value from the
            // arguments is read a few lines below.
            swipeRefresh.setEnabled(choiceMode == 0
                    && !"profile_header".equals(listHeaderType));
            swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A user who follows nobody gets the home screen instead of a reload of the
                    // photowriters feed.
                    if ("photowriters_feed".equals(dataSource) && UserProfileManager.getCurrentUser().getCounter().getFollowing() == 0)
                        UiNavigator.showHomeScreen(this);
                    else
                        reloadFeed();
                }
            });
            swipeRefresh.setColorSchemeResources(R.color.dialog_body_text);
            // Registered against the feed by registerObservers; setDataSource later points its
            // feed at the new one.
            loadingIndicator = new DataLoadingIndicator(getActivity(), backgroundInfo.infoView, currentFeed());

            Bundle b = getArguments();
            listHeaderType = b.getString("list_header_type");
            phototrek = b.getParcelable("phototrek");
            user = b.getParcelable("user");
            // Cleared because the cards are rebuilt below, and setupAdapter adds every entry in
            // this list to the adapter.
            headerViews.clear();
            if (listHeaderType != null)
                switch (listHeaderType) {
                    case "single_trek_header": {
                        // The single trek header needs a "phototrek" argument, normally stored by
                        // setListHeader.
                        if (phototrek == null)
                            throw new AssertionError("Phototrek cant be null for single trek header");
                        // Adding phototrek information card to the feed
                        SinglePhototrekFeed feed = DataStore.getSinglePhototrekFeed(phototrek.getId());
                        SinglePhototrekHeaderHolder h = new SinglePhototrekHeaderHolder(LayoutInflater.from(getActivity()).inflate(R.layout.header_single_phototrek, null), phototrek, this);
                        h.commentsClickListener = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiNavigator.showPhototrekCommentsWith(phototrek, null, true, this);
                            }
                        };
                        // The holder listens to the trek's SinglePhototrekFeed, not to the feed
                        // selected by dataSource.
                        NotificationCenter.addObserver(h, "data_loading_event", feed);
                        profileHolder = h;
                        headerViews.add(h.itemView);
                        // The add button appears only when the user may add and the trek already
                        // holds items; an empty trek instead shows the add button inside the
                        // listHeaderView stub.
                        if (phototrek.canAdd() && phototrek.getCount() > 0) {
                            View addPhotoButton = LayoutInflater.from(getContext()).inflate(R.layout.item_add_photowrite_button, null);
                            addPhotoButton.setOnClickListener(new PhototrekAddPhotowriteClickListener(getContext(), phototrek));
                            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), addPhotoButton);
                            headerViews.add(addPhotoButton);
                        }
                        // This stub is only put on screen by showEmptyState.
                        listHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.header_empty_phototrek, null);
                        listHeaderView.findViewById(R.id.add_photowrites_button).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiNavigator.showSelectPhotowrites(this, "mode_add_to__phototrek", phototrek);
                            }
                        });
                        break;
                    }
                    case "email_confirm_header": {
                        View confirmEmailHeader = LayoutInflater.from(getContext()).inflate(R.layout.header_email_confirm, null);
                        // onNotification finds this card by its tag and removes it once the email
                        // is confirmed.
                        confirmEmailHeader.setTag("email_confirm_header");
                        TextView emailAddress = (TextView)confirmEmailHeader.findViewById(R.id.email_address);
                        emailAddress.setText(UserProfileManager.getCurrentUser().getEmail());
                        confirmEmailHeader.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiNavigator.showEmailConfirm(this);
                            }
                        });
                        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), confirmEmailHeader);
                        emailAddress.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
                        // Needed so the fragment hears when the email becomes confirmed.
                        NotificationCenter.addObserver(this, "ntf_user_profile_updated");
                        headerViews.add(confirmEmailHeader);
                        break;
                    }
                    case "profile_header": {
                        // The profile header needs a "user" argument; a missing one fails here
                        // instead of later.
                        if (user == null)
                            throw new AssertionError("User cant be null for profile header");
                        // Adding profile information card to the feed
                        PhotowriteFeed feed = DataStore.getUserPhotowritesFeed(user.getId());
                        ProfileHeaderHolder profileHeader = new ProfileHeaderHolder(LayoutInflater.from(getActivity()).inflate(R.layout.header_profile, null), user);
                        profileHolder = profileHeader;
                        // Only the current user's own profile card follows profile updates.
                        if (UserProfileManager.isCurrentUser(user))
                            NotificationCenter.addObserver(profileHeader, "ntf_user_profile_updated");
                        NotificationCenter.addObserver(profileHeader, "data_loading_event", feed);
                        headerViews.add(profileHeader.itemView);
                        listHeaderView = LayoutInflater.from(getActivity()).inflate(R.layout.view_background_own_unpublished, null);
                        View b1 = listHeaderView.findViewById(R.id.button);
                        b1.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                PhotowriteMakingFlowController.openDefaultCamera();
                            }
                        });
                        // INVISIBLE keeps the button's space, so the stub looks the same on other
                        // users' profiles.
                        b1.setVisibility(UserProfileManager.isCurrentUser(user) ? View.VISIBLE : View.INVISIBLE);
                        // Lets onNotification refresh the stored user when this is the current
                        // user's profile.
                        NotificationCenter.addObserver(this, "ntf_user_profile_updated");
                        break;
                    }
                    default:
                        break;
                }
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), listHeaderView);
            if (listHeaderView != null) {
                View message = listHeaderView.findViewById(R.id.secondary_view);
                if (message != null)
                    FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), message);
            }

            // setupAdapter relies on recyclerView, layoutManager, headerViews and listHeaderType,
            // all set above.
            setupAdapter();
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootLayout);

            LinearLayout headerLayout = (LinearLayout)rootLayout.findViewById(R.id.feed_header);
            if (fragmentHeader != null) {
                // An existing header is detached from its old parent and reinserted at index 0
                // rather than rebuilt.
                AgakatUtils.removeFromParent(fragmentHeader);
                headerLayout.addView(fragmentHeader, 0);
            } else {
                Bundle fragmentArgs = getArguments();
                fragmentHeaderType = fragmentArgs.getString("fragment_header_type");
                phototrek = fragmentArgs.getParcelable("phototrek");
                photowrite = fragmentArgs.getParcelable("photowrite");
                if (fragmentHeaderType != null)
                    switch (fragmentHeaderType) {
                        // Requires a "phototrek" argument; the header observes loading of that
                        // trek's single feed.
                        case "phototrek_update_header":
                            UpdatePhototrekFragmentHeader phototrekHeaderView = new UpdatePhototrekFragmentHeader(getContext(), phototrek);
                            NotificationCenter.addObserver(phototrekHeaderView, "data_loading_event", DataStore.getSinglePhototrekFeed(phototrek.getId()));
                            fragmentHeader = phototrekHeaderView;
                            break;
                        case "around_photowrite_header":
                            AroundPhotowriteHeaderHolder holder = new AroundPhotowriteHeaderHolder(getActivity());
                            // Requires a "photowrite" argument; its mini image and title fill the
                            // header.
                            ImageLoader.loadInto(photowrite.getImage().get(ImageVideoUrl.MINI), holder.icon);
                            holder.title.setText(photowrite.getCompatTitle());
                            holder.subtitle.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The place editor opens with a new Place at the photowrite's
                                    // coordinates.
                                    Place place = new Place();
                                    place.setLatitude(photowrite.getLatitude());
                                    place.setLongitude(photowrite.getLongitude());
                                    UiNavigator.showPlaceEditor(PhotowritesFeedFragment.this, place, null, "save_place_sender_current_location");
                                }
                            });
                            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), holder);
                            holder.title.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
                            fragmentHeader = holder;
                            break;
                        case "mode_search_for_phototrek":
                            // Find-more and select-more listeners both receive the phototrek from
                            // the arguments.
                            final PhotowritesFragmentHeader photowritesFragmentHeader = new PhotowritesFragmentHeader(getActivity(),
                                    R.string.header_choose_photowrites,
                                    R.string.header_find_more, new PhotowritesFragmentHeader.FindMoreClickListener(phototrek),
                                    new PhotowritesFragmentHeader.SelectMoreClickListener(phototrek));
                            fragmentHeader = photowritesFragmentHeader;
                            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), fragmentHeader);
                            break;
                        case "mode_create_phototrek":
                            PhotowritesFragmentHeader header = new PhotowritesFragmentHeader(getActivity(),
                                    R.string.header_choose_photowrites,
                                    R.string.header_create_phototrek, new PhotowritesFragmentHeader.CreateTrekSelector(this, phototrek),
                                    null);
                            fragmentHeader = header;
                            NotificationCenter.addObserver((NotificationListener)fragmentHeader, "", DataStore.getOwnSelectedPhotowritesFeed());
                            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), fragmentHeader);
                            break;
                        case "mode_remove_from_phototrek":
                            fragmentHeader = new PhotowritesFragmentHeader(getActivity(), R.string.header_choose_to_remove,
                                    R.string.remove_action, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Compares the trek's stored count with the selection size:
                                    // for a trek of 4, selecting 4 asks for confirmation first,
                                    // selecting 2 sends the request directly, and selecting 0
                                    // shows the nothing-selected dialog.
                                    if (phototrek.getCount() == DataStore.getOwnSelectedPhotowritesFeed().size())
                                        UserNotifier.getInstance().notifyUserWithButtons(R.string.remove_all_message, R.string.remove_all_title, R.string.yes, new AgakatDialogFragment.OnClickListener() {
                                            // The request is sent when the confirmation dialog
                                            // reports a button click.
                                            @Override
                                            public void onButtonClick(android.content.DialogInterface dialog, String tag, int button) {
                                                // If user agrees, removing selected entries from phototrek
                                                WebServiceManager.updatePhototrekPhotos(phototrek,
                                                        DataStore.getOwnSelectedPhotowritesFeed().joinIds(),
                                                        DataStore.getOwnSelectedPhotowritesFeed().size(),
                                                        false, new RemovePhotowritesResponseHandler(phototrek));
                                            }
                                        });
                                    else
                                        if (DataStore.getOwnSelectedPhotowritesFeed().isEmpty())
                                            UserNotifier.getInstance().notifyUserWithButtons(R.string.nothing_selected_message, R.string.nothing_selected_title, R.string.yes, new AgakatDialogFragment.OnClickListener() {
                                                @Override
                                                public void onButtonClick(android.content.DialogInterface dialog, String tag, int button) {
                                                    // Leaves the screen after the nothing-selected
                                                    // dialog is answered.
                                                    getActivity().onBackPressed();
                                                }
                                            });
                                        else
                                            // Otherwise we simply adjusting destination phototrek.
                                            WebServiceManager.updatePhototrekPhotos(phototrek,
                                                    DataStore.getOwnSelectedPhotowritesFeed().joinIds(),
                                                    DataStore.getOwnSelectedPhotowritesFeed().size(),
                                                    false, new RemovePhotowritesResponseHandler(phototrek));
                                }
                            }, null);
                            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), fragmentHeader);
                            break;
                        case "mode_add_to__phototrek":
                            fragmentHeader = new PhotowritesFragmentHeader(getActivity(), R.string.header_choose_photowrites,
                                    R.string.header_add_to_phototrek, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // An empty selection is reported and the screen closed instead
                                    // of sending a request.
                                    if (DataStore.getOwnSelectedPhotowritesFeed().isEmpty())
                                        UserNotifier.getInstance().notifyUserWithButtons(R.string.nothing_selected_message, R.string.nothing_selected_title, R.string.yes, new AgakatDialogFragment.OnClickListener() {
                                            @Override
                                            public void onButtonClick(android.content.DialogInterface dialog, String tag, int button) {
                                                getActivity().onBackPressed();
                                            }
                                        });
                                    else {
                                        // The progress shown here is hidden in onStart, which
                                        // runs once the request ends.
                                        Utils.showProgress(getActivity());
                                        // Sends the joined ids and the selection size; the flag is
                                        // true here and false in the remove paths.
                                        WebServiceManager.updatePhototrekPhotos(phototrek,
                                                DataStore.getOwnSelectedPhotowritesFeed().joinIds(),
                                                DataStore.getOwnSelectedPhotowritesFeed().size(),
                                                true, new SimpleResponseHandler() {
                                                    @Override
                                                    public final void onSuccess() {
                                                        // The local updates below read the selection before
                                                        // clearing it, so the order of the final clear
                                                        // matters.
                                                        UiNavigator.goBack(1);
                                                        UserNotifier.getInstance().notifyInfoByResource(R.string.photowrites_added, 0, 1);
                                                        phototrek.setCanDelete(true);
                                                        // The selection size is added before the selection
                                                        // is cleared: a count of 5 with 3 selected becomes
                                                        // 8, while clearing first would add 0.
                                                        phototrek.setCount(phototrek.getCount() + DataStore.getOwnSelectedPhotowritesFeed().size());
                                                        // Marking that phototrek were updated.
                                                        phototrek.setTimeUpdate(System.currentTimeMillis() / 1000L);
                                                        DataStore.updatePhototrek(phototrek);
                                                        // Copies the selected photowrites into the trek's
                                                        // feed so it reflects the addition without a reload.
                                                        DataStore.getSinglePhototrekFeed(phototrek.getId()).addAll(DataStore.getOwnSelectedPhotowritesFeed());
                                                        DataStore.getOwnPhotowritesExceptPhototrekFeed(phototrek.getId()).clear();
                                                        DataStore.getOwnSelectedPhotowritesFeed().clear();
                                                        super.onSuccess();
                                                    }

                                                    @Override
                                                    public final void onStart() {
                                                        super.onStart();
                                                        Utils.hideProgress();
                                                    }
                                                });
                                    }
                                }
                            }, null);
                            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), fragmentHeader);
                            break;
                        default:
                            break;
                    }
                if (fragmentHeader != null)
                    headerLayout.addView(fragmentHeader, 0);
            }

            // The clear-filter row is built for every feed, but onNotification only shows it while
            // a filter is active.
            trailerView = inflater.inflate(R.layout.view_clear_filter, null);
            trailerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removing the row from the adapter happens when the filter_reset or
                    // filter_set_empty notification arrives in onNotification.
                    currentFeed().clearFilter();
                }
            });
        }
        return rootLayout;
    }

    /**
     * Reloads at once unless connectionRequired is set; then it either waits for GPS, waits for a
     * first location fix, or reloads when a location already exists.
     */
    protected final void reloadFeed() {
        if (connectionRequired) {
            // With GPS off, the list is cleared, swipe refresh is disabled and the GPS-disabled
            // info is shown until gps_enabled and location_changes arrive.
            if (GeoLocationHandler.isGpsProviderDisabled()) {
                NotificationCenter.addObserver(this, "gps_enabled");
                NotificationCenter.addObserver(this, "location_changes");
                backgroundInfo.infoView.setGPSDisabled(getActivity());
                backgroundInfo.infoView.setVisibility(View.VISIBLE);
                swipeRefresh.setEnabled(false);
                currentFeed().clear();
            } else if (GeoLocationHandler.getLastLocation() == null) {
                // No fix yet: a loading row is shown and onNotification reloads once
                // location_changes brings a location.
                NotificationCenter.addObserver(this, "location_changes");
                if (adapter != null)
                    adapter.setLoadingVisible(true);
            } else
                currentFeed().killAndReload();
        } else
            currentFeed().killAndReload();
    }

    /**
     * Mark that the own selected and published feeds will be cleared in onCreate()
     */
    public final void markClearOnCreate() {
        clearOnCreate = true;
    }

    private int resolveFeedMode() {
        // A nonzero feedMode wins; otherwise choiceMode 0 asks the feed for its mode and any other
        // choiceMode gives 22222. Example: enableSelection with feedMode 0 gives 22222, while
        // newInstance with a limit always gives 44444.
        return feedMode != 0 ?
                feedMode :
                choiceMode == 0 ?
                        AgakatUtils.getFeedMode(currentFeed()) : 22222;
    }

    /**
     * Persisted in the arguments; it takes effect the next time setupAdapter runs and affects
     * swipe refresh at the next view creation.
     */
    public final void enableSelection() {
        choiceMode = 2;
        getArguments().putInt("choice_mode", choiceMode);
    }

    /**
     * Read by setupAdapter when choosing the sticky header creator, and only when the adapter is
     * first built.
     */
    public final void setListHeadersMode(int mode) {
        listHeadersMode = mode;
        getArguments().putInt("list_headers_mode", listHeadersMode);
    }

    /**
     * The icon of the empty-feed stub, shown in place of the one the stub picks.
     */
    public final void setEmptyImage(int iconResource) {
        // Read by showEmptyState; 0 means the stub keeps its own icon.
        getArguments().putInt("empty_feed_icon", iconResource);
    }

    public final void setChoiceIconResource(int choiceIconResource) {
        this.choiceIconResource = choiceIconResource;
        getArguments().putInt("choice_icon_resource", choiceIconResource);
    }

    @Override
    public final void onNotification(final Notification notification) {
        // This block needs the feed, the list and the adapter, so it only runs while attached on a
        // real feed; the profile, GPS, location and camera branches below run regardless.
        if (isAdded() && !notFoundDatasource) {
            PhotowriteFeed feed = currentFeed();
            if ("data_loading_event".equals(notification.name)) {
                if (BaseFeed.LoadingResult.isLoadFinished(notification.extras)) {
                    // A finished pull-to-refresh zeroes the new-items count, which makes
                    // NewItemsFeedStickyHeadersCreator return -1 for every position.
                    if (swipeRefresh.isRefreshing()) {
                        PhotowritesFeedAdapter.StickyHeadersCreator creator = adapter.headersCreator;
                        if (creator instanceof NewItemsFeedStickyHeadersCreator)
                            ((NewItemsFeedStickyHeadersCreator)creator).newItemsCount = 0;
                    }
                    swipeRefresh.setRefreshing(false);
                    // Swipe refresh is re-enabled whenever a load finishes, including after
                    // reloadFeed disabled it for GPS.
                    swipeRefresh.setEnabled(true);
                }
                // No connection or a load still in progress skips the loaded, failed and error
                // handling below.
                boolean faulted = !ConnectionManager.isConnected()
                        || BaseFeed.LoadingResult.isLoading(notification.extras);
                if (!faulted) {
                    // Loaded data hides the background stub and shows the list and fragment
                    // header, then re-checks which video should play.
                    if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                        Log.debug("AgakatApp", "[PhotowritesFeedFragment] Received update, showing feed");
                        backgroundInfo.hide();
                        swipeRefresh.setVisibility(View.VISIBLE);
                        if (fragmentHeader != null)
                            fragmentHeader.setVisibility(View.VISIBLE);
                        updateVideoPlayback(true);
                    } else if (BaseFeed.LoadingResult.isLoadFailed(notification.extras) && feed.isEmpty()) {
                        Log.info("AgakatApp", "[PhotowritesFeedFragment] Received no data, setting corresponding background");
                        showEmptyState();
                    } else
                        Log.error("AgakatApp", "Error receiving photowrite feed update");
                } else if (BaseFeed.LoadingResult.isNoConnection(notification.extras) || BaseFeed.LoadingResult.isLoadAborted(notification.extras)) {
                    if (fragmentHeader != null)
                        fragmentHeader.setVisibility(View.GONE);
                } else if (BaseFeed.LoadingResult.isLoading(notification.extras)) {
                    if (fragmentHeader != null)
                        fragmentHeader.setVisibility(View.VISIBLE);
                }
            } else if ("filter_set".equals(notification.name) && feed.isFiltering())
                adapter.addTrailer(trailerView);
            else if ("filter_reset".equals(notification.name) || "filter_set_empty".equals(notification.name))
                adapter.removeTrailer(trailerView);
        }
        // Handled even when detached, so the stored user is refreshed regardless; only the header
        // removal needs isAdded.
        if ("ntf_user_profile_updated".equals(notification.name)) {
            if (isAdded()) {
                if ("email_confirm_header".equals(listHeaderType) && UserProfileManager.getCurrentUser().isEmailConfirmed())
                    for (View header : headerViews)
                        if ("email_confirm_header".equals(header.getTag())) {
                            headerViews.remove(header);
                            adapter.removeHeader(header);
                            NotificationCenter.removeObserver(this, "ntf_user_profile_updated");
                            break;
                        }
            }
            // Ensuring that user on the already cached feed equivalent to profile.
            if (user != null && UserProfileManager.isCurrentUser(user)) {
                // Stored back in the arguments so a recreated view reads the updated user.
                user = UserProfileManager.getCurrentUser();
                getArguments().putParcelable("user", user);
            }
        } else if ("gps_enabled".equals(notification.name)) {
            // The location_changes subscription made with gps_enabled stays active and triggers
            // the reload once a fix arrives.
            NotificationCenter.removeObserver(this, "gps_enabled");
            if (connectionRequired) {
                backgroundInfo.hide();
                if (adapter != null)
                    adapter.setLoadingVisible(true);
            }
        } else if ("location_changes".equals(notification.name)) {
            // Ignores location events without a fix; the observer is removed only once a location
            // exists, so the reload runs once.
            if (GeoLocationHandler.getLastLocation() != null) {
                NotificationCenter.removeObserver(this, "location_changes");
                // If current location changed, reloading data to obtain new Geo.
                currentFeed().reload();
            }
        } else if ("notification_on_camera_open".equals(notification.name))
            updateVideoPlayback(false);
    }

    private void showEmptyState() {
        // Trek and profile screens keep the list visible and append the stub card as a header;
        // other screens hide the list and show the background info.
        if ("single_trek_header".equals(listHeaderType)
                || "profile_header".equals(listHeaderType)) {
            backgroundInfo.hide();
            swipeRefresh.setVisibility(View.VISIBLE);
            adapter.addHeader(listHeaderView);
        } else {
            swipeRefresh.setVisibility(View.GONE);
            backgroundInfo.show();
            // An icon set through setEmptyImage replaces the stub icon only when the info view has
            // an icon to replace.
            int emptyIcon = getArguments().getInt("empty_feed_icon", 0);
            if (emptyIcon != 0 && backgroundInfo.infoView.icon != null)
                backgroundInfo.infoView.setIcon(emptyIcon);
            if (fragmentHeader != null)
                fragmentHeader.setVisibility(View.GONE);
        }
    }

    private void registerObservers() {
        // Each observer is tied to this feed object, so after setDataSource only the new feed's
        // events are delivered.
        PhotowriteFeed feed = currentFeed();
        NotificationCenter.addObserver(loadingIndicator, "data_loading_event", feed);
        NotificationCenter.addObserver(this, "data_loading_event", feed);
        NotificationCenter.addObserver(this, "filter_set", feed);
        NotificationCenter.addObserver(this, "filter_set_empty", feed);
        NotificationCenter.addObserver(this, "filter_reset", feed);
    }

    private void unregisterObservers() {
        // Removal is by name without a feed, so it works whichever feed was registered.
        NotificationCenter.removeObserver(loadingIndicator);
        NotificationCenter.removeObserver(this, "data_loading_event");
        NotificationCenter.removeObserver(this, "filter_set");
        NotificationCenter.removeObserver(this, "filter_set_empty");
        NotificationCenter.removeObserver(this, "filter_reset");
    }

    @Override
    public void onResume() {
        if (!notFoundDatasource) {
            // The limit is applied on every resume. runTask with resume set clears it to -1. A
            // not-found screen has no feed.
            currentFeed().setLimit(feedLimit);
            // Registration is repeated on every resume with the current feed.
            registerObservers();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
                // Posted so playback is decided after notifyDataSetChanged has rebound the
                // holders.
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        updateVideoPlayback(true);
                    }
                });
            }
        }

        // Posts the current selection size so the selection header shows the right count after
        // returning to the screen.
        if (fragmentHeader instanceof PhotowritesFragmentHeader) {
            NotificationCenter.addObserver((NotificationListener)fragmentHeader, "selected_photowrites_feed_changed");
            Bundle extra = new Bundle(1);
            extra.putInt("selected_photowrites_feed_size", DataStore.getOwnSelectedPhotowritesFeed().size());
            NotificationCenter.postNotification("selected_photowrites_feed_changed", extra, this);
        }
        NotificationCenter.addObserver(this, "notification_on_camera_open");
        updateVideoPlayback(true);
        super.onResume();
    }

    /**
     * Callers can hide videos without pausing the fragment; the next check stops any playing one.
     */
    public final void setVideosVisible(boolean videosVisible) {
        this.videosVisible = videosVisible;
        updateVideoPlayback(true);
    }

    /**
     * With discoveryMode the check is posted until after layout. A single visible item plays when
     * videos are visible and the fragment is resumed. With several visible items, at most the first
     * fully visible, prepared video plays, and only while the fragment is resumed; every other
     * visible holder is stopped.
     * Without discoveryMode, every visible holder is stopped at once.
     */
    private void updateVideoPlayback(final boolean discoveryMode) {
        // A not-found screen has no list.
        if (autoPlayVideos && recyclerView != null) {
            // Posted so the visible positions come from a completed layout.
            if (discoveryMode) {
                recyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        int firstVisible = layoutManager.findFirstVisibleItemPosition();
                        int lastVisible = layoutManager.findLastVisibleItemPosition();

                        // Both positions -1 means no item is laid out and nothing is changed.
                        if (firstVisible != -1 || lastVisible != -1) {
                            // Check is first visible and last visible are equals
                            if (firstVisible != -1 && firstVisible == lastVisible) {
                                // With exactly one item on screen, that item plays even if only
                                // part of it is visible.
                                RecyclerView.ViewHolder firstHolder = recyclerView.findViewHolderForAdapterPosition(firstVisible);
                                if (firstHolder instanceof PhotowritesFeedAdapter.PhotowriteViewHolder)
                                    ((PhotowritesFeedAdapter.PhotowriteViewHolder)firstHolder).setVideoPlaying(videosVisible && isResumed());
                            } else {
                                // We should find videos which can be played.
                                int firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
                                int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();
                                PhotowritesFeedAdapter.PhotowriteViewHolder firstPlayableVisible = null;
                                // Example: items 4 to 7 visible, 5 and 6 fully visible, 5 not a
                                // video, 6 a prepared video; holder 6 is chosen and 4, 5 and 7 are
                                // stopped.
                                if (firstCompletelyVisible != -1) {
                                    visibleCycle:
                                    for (int i = firstCompletelyVisible; i <= lastCompletelyVisible; i++) {
                                        RecyclerView.ViewHolder cH = recyclerView.findViewHolderForAdapterPosition(i);
                                        if (cH instanceof PhotowritesFeedAdapter.PhotowriteViewHolder) {
                                            PhotowritesFeedAdapter.PhotowriteViewHolder cH_ = (PhotowritesFeedAdapter.PhotowriteViewHolder)cH;
                                            if (cH_.prepared && cH_.photowrite.isVideo()) {
                                                firstPlayableVisible = cH_;
                                                break visibleCycle;
                                            }
                                        }
                                    }
                                }

                                // Stops every visible holder except the chosen one; with none
                                // chosen, all of them stop.
                                for (int i = firstVisible; i <= lastVisible; i++) {
                                    RecyclerView.ViewHolder cH = recyclerView.findViewHolderForAdapterPosition(i);
                                    if (cH instanceof PhotowritesFeedAdapter.PhotowriteViewHolder) {
                                        PhotowritesFeedAdapter.PhotowriteViewHolder cH_ = (PhotowritesFeedAdapter.PhotowriteViewHolder)cH;
                                        cH_.setVideoPlaying(videosVisible && isResumed() && cH_ == firstPlayableVisible);
                                    }
                                }
                            }
                        }
                    }
                });
            } else {
                // Immediate, unposted stop of every visible holder.
                for (int i = layoutManager.findFirstVisibleItemPosition(); i <= layoutManager.findLastVisibleItemPosition(); i++) {
                    RecyclerView.ViewHolder cH = recyclerView.findViewHolderForAdapterPosition(i);
                    if (cH instanceof PhotowritesFeedAdapter.PhotowriteViewHolder)
                        ((PhotowritesFeedAdapter.PhotowriteViewHolder)cH).setVideoPlaying(false);
                }
            }
        }
    }

    @Override
    public void onPause() {
        // The header stops receiving selection updates until onResume registers it again.
        if (fragmentHeader instanceof PhotowritesFragmentHeader)
            NotificationCenter.removeObserver((NotificationListener)fragmentHeader);
        NotificationCenter.removeObserver(this, "notification_on_camera_open");
        // Discovery mode is used here because the posted check runs after the pause, when
        // isResumed is false, so every visible video stops.
        updateVideoPlayback(true);
        super.onPause();
    }

    @Override
    public final Task<Boolean> runTask(boolean resume, boolean requestForRefreshIndicator) {
        // onResume sets feedLimit on the feed again, so the limit is lifted only until the next
        // resume.
        if (resume && !notFoundDatasource) {
            // Clearing limit.
            currentFeed().setLimit(-1);
        }
        return super.runTask(resume, requestForRefreshIndicator);
    }

    @Override
    public void onDestroy() {
        // Feed observers are dropped before the adapter is discarded.
        unregisterObservers();
        if (!notFoundDatasource)
            currentFeed().clearFilter();
        NotificationCenter.removeObserver(adapter);
        adapter = null;
        // Releases the trek or profile header card registered in onCreateView.
        if (profileHolder != null) NotificationCenter.removeObserver(profileHolder);
        if (fragmentHeader instanceof PhotowritesFragmentHeader)
            NotificationCenter.removeObserver((NotificationListener)fragmentHeader);
        super.onDestroy();
    }

    public final void setupAdapter() {
        // The profile header forces mode 22222 whatever resolveFeedMode would return.
        int viewMode = listHeaderType != null
                && listHeaderType.equals("profile_header") ? 22222 :
                resolveFeedMode();
        PhotowriteFeed feed = currentFeed();
        // Detaches the adapter and the old decoration first, so re-running this method never
        // leaves an earlier decoration on the list.
        recyclerView.setAdapter(null);
        recyclerView.removeItemDecoration(itemDecoration);
        itemDecoration = null;
        adapterDataObserver = null;

        // The adapter and its header creator are built only once; later calls reuse them, and
        // setDataSource only swaps the feed.
        if (adapter == null) {
            adapter = new PhotowritesFeedAdapter(getActivity(), feed, choiceMode, choiceIconResource, this);
            // Mode 44444 with listHeadersMode 4 requires a PlacePhotowriteFeed and shows new-items
            // headers if the user authored or subscribed to the place; mode 44444 on the
            // photowriters feed uses new-items headers without the zero id; mode 33333 with
            // listHeadersMode 1 uses date headers; every other case has none.
            adapter.headersCreator = resolveFeedMode() == 44444 ?
                    listHeadersMode == 4 ?
                            UserProfileManager.isCurrentUser(((PlacePhotowriteFeed)currentFeed()).place.getAuthor()) ||
                                    ((PlacePhotowriteFeed)currentFeed()).place.isSubscribed() ?
                                    new NewItemsFeedStickyHeadersCreator(getArguments().getInt("new_items_count", 0)) :
                                    null :
                            "photowriters_feed".equals(dataSource) ?
                                    new NewItemsFeedStickyHeadersCreator(getArguments().getInt("new_items_count", 0), false) :
                                    null :
                    resolveFeedMode() == 33333 && listHeadersMode == 1 ? new DateStickyHeadersCreator() : null;
        }

        // Footers go first because their range starts at headers.size(), which must still hold the
        // old header count.
        if (!adapter.footers.isEmpty()) {
            adapter.notifyItemRangeRemoved(adapter.headers.size(), adapter.footers.size());
            adapter.footers.clear();
        }
        if (!adapter.headers.isEmpty()) {
            adapter.notifyItemRangeRemoved(0, adapter.headers.size());
            adapter.headers.clear();
        }
        // Unregistering before registering keeps repeated calls from adding the same observers
        // again.
        unregisterObservers();
        registerObservers();
        adapter.defaultViewType = viewMode;
        switch (viewMode) {
            case 33333:
                // Mode 33333 is a single column with date sticky headers.
                layoutManager.setSpanCount(1);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
                itemDecoration = new StickyRecyclerHeadersDecoration(adapter);
                break;
            case 44444:
                // Mode 44444 uses two columns, and each item's width in spans comes from the
                // adapter.
                layoutManager.setSpanCount(2);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return adapter.getSpanSize(position);
                    }
                });
                itemDecoration = new MainFeedSpacesItemDecoration(adapter);
                break;
            case 22222:
                // Mode 22222 uses three columns with adapter-defined span sizes.
                layoutManager.setSpanCount(3);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return adapter.getSpanSize(position);
                    }
                });
                itemDecoration = new SmallFeedSpacesItemDecoration(adapter);
                break;
            case 11111:
                // Mode 11111 is a single column with a top gap between items.
                layoutManager.setSpanCount(1);
                layoutManager.setSpanSizeLookup(new GridLayoutManager.DefaultSpanSizeLookup());
                itemDecoration = new RecyclerView.ItemDecoration() {
                    private int topSpacing = Utils.dpToPx(14.67f);
                    @Override
                    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                        super.getItemOffsets(outRect, view, parent, state);
                        int position = parent.getChildAdapterPosition(view);
                        // Headers, trailers and the first item after the headers (position equal
                        // to the header count) get no top gap; every other item gets 14.67 dp.
                        if ((adapter == null || (!adapter.isHeaderPosition(position) && !adapter.isTrailerPosition(position))) && position != adapter.getHeaderCount())
                            outRect.top = topSpacing;
                    }
                };
                break;
            default:
                break;
        }

        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
            if (itemDecoration instanceof StickyRecyclerHeadersDecoration) {
                // Sticky headers are cached by the decoration, so they are invalidated whenever
                // the adapter reports a change.
                adapterDataObserver = new RecyclerView.AdapterDataObserver() {
                    @Override
                    public void onChanged() {
                        if (itemDecoration instanceof StickyRecyclerHeadersDecoration)
                            ((StickyRecyclerHeadersDecoration)itemDecoration).invalidateHeaders();
                    }
                };
                // The decoration draws headers rather than adding them as children, so taps reach
                // them only through this touch listener, which forwards them as a click on the
                // header view.
                StickyRecyclerHeadersTouchListener touchListener = new StickyRecyclerHeadersTouchListener(recyclerView, (StickyRecyclerHeadersDecoration)itemDecoration);
                touchListener.setOnHeaderClickListener(new StickyRecyclerHeadersTouchListener.OnHeaderClickListener() {
                    @Override
                    public final void onHeaderClick(View header, int position, long headerId) {
                        header.performClick();
                    }
                });
                recyclerView.addOnItemTouchListener(touchListener);
            }
        }

        if (adapterDataObserver != null) adapter.registerAdapterDataObserver(adapterDataObserver);
        // The prefetcher holds the feed directly; setDataSource repoints it.
        scrollPrefetcher = new RecyclerViewScrollPrefetcher(feed);
        recyclerView.addOnScrollListener(scrollPrefetcher);

        // Header cards are added before the adapter is attached, so the first layout already
        // includes them.
        for (View h : headerViews)
            adapter.addHeader(h);
        recyclerView.setAdapter(adapter);

        boolean empty = feed.isEmpty();
        // The current user's own feed has an empty group and the user's id as its name.
        boolean currentUserFeed = "".equals(specialGroup) && UserProfileManager.isCurrentUserId(dataSource);
        // A current user with zero published photos sees the empty state without any load;
        // otherwise only an empty feed triggers loading.
        if (currentUserFeed && UserProfileManager.getCurrentUser().getCounter().getPublishedPhotos() == 0)
            showEmptyState();
        else if (empty) {
            // Same GPS and location gating as reloadFeed, except that the feed is not cleared and
            // reload is used instead of killAndReload.
            if (connectionRequired) {
                if (GeoLocationHandler.isGpsProviderDisabled()) {
                    NotificationCenter.addObserver(this, "gps_enabled");
                    NotificationCenter.addObserver(this, "location_changes");
                    backgroundInfo.infoView.setGPSDisabled(getActivity());
                    backgroundInfo.infoView.setVisibility(View.VISIBLE);
                    swipeRefresh.setEnabled(false);
                } else if (GeoLocationHandler.getLastLocation() == null) {
                    NotificationCenter.addObserver(this, "location_changes");
                    if (adapter != null) {
                        adapter.setLoadingVisible(true);
                    }
                } else
                    feed.reload();
            } else
                feed.reload();
        }
        // Runs after layout so the initially visible video can start.
        updateVideoPlayback(true);
    }

    public final boolean setDataSource(String datasource, String datasourceGroup) {
        Log.info("AgakatApp", String.format("[%s] setting datasource: <%s> group: <%s>", this.getClass().getSimpleName(), datasource, datasourceGroup));
        // Only the name is compared: switching group with the same name returns false even though
        // the feed changes.
        boolean changed = !this.dataSource.equals(datasource);
        unregisterObservers();
        // A name and group pair unknown to DataStore is only logged, leaving dataSource and
        // specialGroup as they were.
        if (DataStore.getPhotowritesFeedByName(datasource, datasourceGroup) == null)
            Log.error("AgakatApp", "dataSource must exist and be of PhotowriteFeed type");
        else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Written back so a recreated fragment reopens on the new feed.
                bundle.putString("datasource", datasource);
                bundle.putString("special_group", datasourceGroup);
            }
            dataSource = datasource;
            specialGroup = datasourceGroup;
            registerObservers();
            // The adapter, prefetcher and loading indicator each hold the feed directly, so each
            // is repointed.
            PhotowriteFeed feed = currentFeed();
            if (adapter != null)
                adapter.setFeed(feed);
            if (scrollPrefetcher != null)
                scrollPrefetcher.feed = feed;
            if (loadingIndicator != null)
                loadingIndicator.feed = feed;
            return changed;
        }
        // Returned when the requested feed does not exist.
        return false;
    }

    @Override
    public final FilterableFeed getFeed() {
        // Throws on a not-found instance, like every currentFeed call.
        return currentFeed();
    }

    public final void saveBackgroundStub(final String info) {
        // Stored in the arguments, so the stub survives fragment recreation.
        backgroundInfo.saveStub(getArguments(), info);
    }

    @Override
    public final boolean isSameFragmentType(Fragment fragment) {
        // Always false, so this fragment never reports matching another one.
        return false;
    }

    @Override
    public final void onGeoBlockClick(int position) {
        // Converts the adapter position into the data position that both context menu callbacks
        // pass to getPhotowrite.
        contextPosition = position - adapter.getHeaderCount() - adapter.getFooterCount();
        // The list is registered only for this opening; onCreateContextMenu unregisters it, so a
        // long press on the list does not open the menu otherwise.
        registerForContextMenu(recyclerView);
        getActivity().openContextMenu(recyclerView);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Context item selections are offered to every fragment until one handles them, so only
        // the visible fragment acts on them.
        if (!getUserVisibleHint())
            return false;

        // The adapter reads the data position as it laid it out: the ad wrapped as a Photowrite at
        // slot 0 where its layout holds one, the feed's items after it.
        Photowrite photowrite = adapter.getPhotowrite(contextPosition);
        switch (item.getItemId()) {
            case R.id.menu_feed_around:
                UiNavigator.showFeedAroundPhotowrite(photowrite, this);
                break;
            case R.id.menu_route:
                UiNavigator.openGoogleNavigation(getActivity(), photowrite.getLatitude(), photowrite.getLongitude());
                break;
            case R.id.menu_show_on_map:
                UiNavigator.showPhotowriteMap(photowrite, false, this);
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Builds the menu for the photowrite chosen in onGeoBlockClick.
        new MenuInflater(getActivity()).inflate(R.menu.menu_photowrite_context, menu);
        Photowrite photowrite = adapter.getPhotowrite(contextPosition);
        MenuItem showInGeo = menu.findItem(R.id.menu_show_on_map);
        // An accurate photowrite shows its formatted coordinates in the map item; an inaccurate
        // one gets a separate title.
        if (showInGeo != null)
            showInGeo.setTitle((photowrite.isAccurate()? getString(R.string.menu_show_on_map_at, AgakatUtils.formatLatLng(photowrite.getLatitude(), photowrite.getLongitude())) : getString(R.string.menu_show_on_map_inaccurate)));
        // Route and around-feed actions need an exact position, so they are removed for inaccurate
        // photowrites.
        if (!photowrite.isAccurate()) {
            menu.removeItem(R.id.menu_route);
            menu.removeItem(R.id.menu_feed_around);
        }
        unregisterForContextMenu(recyclerView);
        super.onCreateContextMenu(menu, v, menuInfo);
    }

    @Override
    public final void reset() {
        if (recyclerView != null) {
            // If the list is scrolled down, the reload waits until it is back at the top;
            // otherwise it starts at once.
            if (recyclerView.canScrollVertically(-1)) {
                resetPending = true;
                // The listener is added before scrolling so it sees the scroll changes caused by
                // scrollToPosition.
                recyclerView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        // Fires once at the top, removes itself, then shows the refresh spinner
                        // and reloads.
                        if (!recyclerView.canScrollVertically(-1)) {
                            recyclerView.getViewTreeObserver().removeOnScrollChangedListener(this);
                            swipeRefresh.setRefreshing(true);
                            reloadFeed();
                            resetPending = false;
                        }
                    }
                });
                recyclerView.scrollToPosition(0);
            } else {
                swipeRefresh.setRefreshing(true);
                reloadFeed();
            }
        }
    }

    @Override
    public final boolean canReset() {
        // True only while a reset is waiting for the scroll back to the top.
        return resetPending;
    }

    @Override
    public final int getDefaultPageLimit() {
        // Fixed page size for this fragment.
        return 16;
    }

    /**
     * Offers two choices for adding to a phototrek: index 0 makes a new photowrite in the album,
     * index 1 opens selection of existing photowrites in add mode.
     */
    public static class PhototrekAddPhotowriteClickListener implements View.OnClickListener {
        private final Context context;
        private final Phototrek phototrek;

        public PhototrekAddPhotowriteClickListener(Context context, Phototrek phototrek) {
            this.context = context;
            this.phototrek = phototrek;
        }

        @Override
        public void onClick(View v) {
            DialogUtils.showChoiceDialog(context, R.array.phototrek_add_photowrite_choices,
                    -1, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0:
                                    PhotowriteMakingFlowController.makeInAlbum(phototrek);
                                    break;
                                case 1:
                                    UiNavigator.showSelectPhotowrites(this, "mode_add_to__phototrek", phototrek);
                                    break;
                            }
                            // Any choice, including an index with no case, dismisses the dialog.
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Spacing for the two-column mode, computed from the adapter's span index and span size for
     * each position.
     */
    public static class MainFeedSpacesItemDecoration extends StickyRecyclerGridHeadersDecoration {
        private final int spacing;
        private PhotowritesFeedAdapter adapter;

        public MainFeedSpacesItemDecoration(PhotowritesFeedAdapter adapter) {
            // The span count of 2 matches the span count setupAdapter sets for mode 44444.
            super(adapter, 2);
            this.adapter = adapter;
            this.spacing = Utils.dpToPx(2.0f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            if (adapter != null) {
                int position = parent.getChildAdapterPosition(view);
                // Trailer rows get only the base class offsets.
                if (adapter.isTrailerPosition(position))
                    return;
                int spanIndex = adapter.getSpanIndex(position);
                int spanSize = adapter.getSpanSize(position);
                // Example: a full-width item has spanIndex 0 and size 2, so end is 1: left and
                // right get the spacing and the top grows by half of it; a right-column item with
                // spanIndex 1 and size 1 gets only the right spacing.
                int end = spanIndex + spanSize - 1;
                outRect.left = spanIndex == 0 ? spacing : 0;
                outRect.right = end == 1 ? spacing : 0;
                outRect.top += spanIndex == end ? 0 : spacing / 2;
            }
        }
    }

    /**
     * Spacing for the three-column mode, spreading the gaps so each cell gives up the same width.
     */
    public static class SmallFeedSpacesItemDecoration extends StickyRecyclerGridHeadersDecoration {
        private final int bottomSpacing;
        private final int smallSpacing;
        private final int largeSpacing;
        private BaseFeedAdapter adapter;

        public SmallFeedSpacesItemDecoration(PhotowritesFeedAdapter adapter) {
            // The span count of 3 matches setupAdapter's span count for mode 22222.
            super(adapter, 3);
            this.adapter = adapter;
            this.bottomSpacing = Utils.dpToPx(2.0f);
            // In dp as passed to dpToPx: column 0 gives up large on the right, column 1 small on
            // both sides, column 2 large on the left, so each cell loses 2/1.5 dp and every gap
            // between cells is large plus small, 2 dp, equal to the bottom spacing.
            this.largeSpacing = Utils.dpToPx(2.0f / 1.5f);
            this.smallSpacing = Utils.dpToPx(1.0f / 1.5f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int position = parent.getChildAdapterPosition(view);
            // Headers and trailers get only the base class offsets.
            if (adapter != null && (adapter.isHeaderPosition(position) || adapter.isTrailerPosition(position)))
                return;
            int spanIndex = adapter.getSpanIndex(position);
            int spanSize = adapter.getSpanSize(position);
            int end = spanIndex + spanSize - 1;
            outRect.bottom = bottomSpacing;
            // spanIndex 0 keeps the left offset at zero.
            switch (spanIndex) {
                case 1:
                    outRect.left = smallSpacing;
                    break;
                case 2:
                    outRect.left = largeSpacing;
                    break;
            }
            // end 2, the last column, keeps the right offset at zero.
            switch (end) {
                case 0:
                    outRect.right = largeSpacing;
                    break;
                case 1:
                    outRect.right = smallSpacing;
                    break;
            }
        }
    }

    /**
     * Groups items under one sticky header per 86400-second day, computed from each item's
     * timestamp.
     */
    public class DateStickyHeadersCreator implements PhotowritesFeedAdapter.StickyHeadersCreator {

        @Override
        public long getHeaderId(int position, int viewMode) {
            // -1 is returned outside mode 33333 or when the feed is empty.
            long headerId = -1L;
            if (33333 == viewMode && !currentFeed().isEmpty()) {
                // Adapter positions are shifted by the header and footer counts to index the feed.
                position = position - adapter.getHeaderCount() - adapter.getFooterCount();
                long timestamp = currentFeed().itemAt(position).getTimeStamp();
                // Timestamps are in seconds, so dividing by 86400 gives a day number: 172800 and
                // 200000 both give 2 and share a header, while 259200 gives 3.
                timestamp /= 86400l;
                headerId = timestamp;
            }
            return headerId;
        }

        @Override
        public PhotowritesFeedAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new PhotowritesFeedAdapter.HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticky_header, parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(PhotowritesFeedAdapter.HeaderViewHolder holder, int position) {
            position = position - (adapter.getHeaderCount() + adapter.getFooterCount());
            // Seconds converted to milliseconds for a Date.
            long timestampMillis = currentFeed().itemAt(position).getTimeStamp();
            timestampMillis *= 1000;
            // get today
            Calendar c = Calendar.getInstance();
            c.setTime(new Date(System.currentTimeMillis()));

            Calendar c2 = Calendar.getInstance();
            c2.setTime(new Date(timestampMillis));

            boolean iCalendarDateTime = true;
            // The header text comes from formatRelativeDate on the item's seconds timestamp, in
            // upper case.
            String headerText = AgakatUtils.formatRelativeDate(currentFeed().itemAt(position).getTimeStamp(), iCalendarDateTime).toUpperCase();
            if (holder.text != null)
                holder.text.setText(headerText);
        }
    }

    /**
     * Splits the feed into a new block and an earlier block, using the count of new items given at
     * construction.
     */
    public class NewItemsFeedStickyHeadersCreator implements PhotowritesFeedAdapter.StickyHeadersCreator {

        /**
         * When true the new block gets header id 0; when false the new block gets -1.
         */
        boolean useZeroId;

        /**
         * onNotification sets this to 0 after a pull-to-refresh, which removes both blocks.
         */
        public int newItemsCount = 0;

        public NewItemsFeedStickyHeadersCreator(int newItemsCount) {
            this(newItemsCount, true);
        }

        public NewItemsFeedStickyHeadersCreator(int newItemsNum, boolean useZeroId) {
            super();
            newItemsCount = newItemsNum;
            this.useZeroId = useZeroId;
        }

        @Override
        public long getHeaderId(int position, int viewMode) {
            // One position is subtracted when the feed has advertisements, so the count starts
            // after the ad slot.
            if (currentFeed().hasAdvertisements()) --position;
            // Example with 3 new items and no ads: positions 0 to 2 get 0 (or -1 without the zero
            // id), position 3 onward gets 1; a count of 0 gives -1 everywhere.
            return newItemsCount == 0 ? -1 :
                    position < newItemsCount ? useZeroId ? 0 : -1L : 1l;
        }

        @Override
        public PhotowritesFeedAdapter.HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
            return new PhotowritesFeedAdapter.HeaderViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_sticky_header, parent, false));
        }

        @Override
        public void onBindHeaderViewHolder(PhotowritesFeedAdapter.HeaderViewHolder holder, int position) {
            // Positions below the new-items count get the new label; the rest get the earlier
            // label.
            int textResource = position < newItemsCount ? R.string.sticky_new :
                    R.string.sticky_earlier;
            if (holder.text != null) holder.text.setText(textResource);
        }
    }
}
