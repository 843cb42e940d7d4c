/*
 * Shows one users feed from the DataStore, chosen by a data source id and group, in a
 * RecyclerView, with an optional per-row action button and row-click behaviour. The factory
 * methods store launch parameters in the fragment arguments. onCreate reads them back, reloads the
 * feed, builds the adapter and installs the action listener picked by the user action argument.
 * onCreateView inflates the view once and reuses it afterwards. Loading and filter notifications
 * from the feed, received through NotificationCenter, switch between the list, the background info
 * view and a clear-filter trailer row; observers are removed in onDestroy.
 */
package com.evneza.app.agakat2.fragments.feeds;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.BaseUsersFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.data.InvitedUsersFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.fragments.feeds.headers.ProfileHeaderHolder;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.BackgroundInfoController;
import com.evneza.app.agakat2.utils.DataLoadingIndicator;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.RecyclerViewScrollPrefetcher;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.adapters.BaseUsersListAdapter;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;
import com.evneza.app.agakat2.R;

public class UsersFeedFragment extends AgakatBaseFragment implements FilterableFeed.FilterableDataRenderer, NotificationListener {

    /**
     * When true, onCreateView creates no DataLoadingIndicator, and an aborted load with an empty
     * feed shows the empty state.
     */
    private boolean alterCorruptedDataMode = false;
    /**
     * Together with specialGroup, this is the key that getFeed3 uses to look the feed up in
     * DataStore; both are read from the arguments in onCreate.
     */
    protected String dataSource = "";
    protected String specialGroup = "";
    protected BaseUsersListAdapter adapter;
    protected BackgroundInfoController backgroundController;
    protected RecyclerViewScrollPrefetcher scrollPrefetcher;
    protected DataLoadingIndicator loadingIndicator;
    protected RecyclerView recyclerView;
    protected View rootView;
    protected View headerView;
    /**
     * Selects the action listener in onCreate; the values handled are action_message,
     * action_blacklist, action_subscribe, action_take_part and action_participation, and any other
     * value makes onCreate throw an AssertionError.
     */
    protected String userItemAction = "";
    /**
     * Id of the item the action applies to; it keys the invited users feed and the co-author
     * removal request.
     */
    protected String userItemActionTargetId = "";

    private View footerView;
    /**
     * Page limit applied to the feed in onResume; the factory methods store -1 except
     * newLimitedInstance, which stores 20, and onPause resets the feed to -1.
     */
    private int feedLimit;
    /**
     * Author whose row was last clicked through ParticipantClickListener; it is read by
     * onContextItemSelected and cleared there after each selection.
     */
    private Author pendingAuthor;


    /**
     * Returns new instance of this fragment for the provided arguments.
     *
     * @param dataSource   id of the users data source in the DataStore
     * @param specialGroup group of the users data source in the DataStore
     * @return A new instance of UsersFeedFragment.
     */
    public static UsersFeedFragment newInstance(String dataSource,
                                                String specialGroup) {
        // A limit of -1 is passed, the same value onPause restores on the feed.
        return new UsersFeedFragment().configure(false, dataSource, specialGroup, -1);
    }

    public static UsersFeedFragment newInstanceWithMode(boolean alterCorruptedData,
                                                        String dataSource,
                                                        String specialGroup) {
        return new UsersFeedFragment().configure(alterCorruptedData, dataSource, specialGroup, -1);
    }

    /**
     * Same as newInstance, but the feed is limited to 20 items while the fragment is resumed.
     */
    public static UsersFeedFragment newLimitedInstance(String dataSource, String specialGroup) {
        return new UsersFeedFragment().configure(false, dataSource, specialGroup, 20);
    }

    /**
     * Stores the launch parameters in the fragment arguments.
     */
    private UsersFeedFragment configure(boolean alterCorruptedData, String dataSource,
                                        String specialGroup, int limit) {
        // The arguments are reset first, so keys from an earlier configuration, such as
        // user_item_action, are not carried over.
        super.resetArguments();
        Bundle args = getArguments();
        args.putBoolean("mode_alter_corrupted_data_processing", alterCorruptedData);
        args.putString("datasource", dataSource);
        args.putString("special_group", specialGroup);
        args.putInt("feed_limit", limit);

        // The controller is built from the same Bundle here, while onCreate builds one only when
        // this field is still null, for example when the fragment is recreated from saved
        // arguments.
        backgroundController = new BackgroundInfoController(args);

        return this;
    }



    /**
     * Resolves the feed on every call instead of caching it, so each lifecycle method and
     * notification sees whatever DataStore currently holds for the data source and group.
     */
    private BaseUsersFeed getFeed3() {
        BaseUsersFeed userList = DataStore.getUsersFeedByGroup(dataSource, specialGroup);

        // A missing feed is treated as a programming error and ends the call with an
        // AssertionError rather than showing an empty list.
        if (userList == null) {
            throw new AssertionError(String.format("Selected DataSource not found in DataStore: Group: <%s> ID: <%s>",
                                                   specialGroup, dataSource));
        }

        return userList;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arguments = getArguments();

        // With no arguments nothing is configured, and adapter stays null.
        if (arguments != null) {
            this.alterCorruptedDataMode = arguments.getBoolean("mode_alter_corrupted_data_processing");
            this.dataSource = arguments.getString("datasource");
            this.specialGroup = arguments.getString("special_group");
            this.feedLimit = arguments.getInt("feed_limit", -1);

            userItemAction = arguments.getString("user_item_action");
            userItemActionTargetId = arguments.getString("user_item_action_target_id");

            if (backgroundController == null) {
                backgroundController = new BackgroundInfoController(arguments);
            }

            // The feed is reloaded on every creation, before the adapter is built, so loading has
            // already started when onCreateView runs.
            getFeed3().reload();

            // Only the header_type value popular_users_header adds a header row; it gets the light
            // typeface throughout and the regular one on its title.
            if ("popular_users_header".equals(getArguments().getString("header_type"))) {
                headerView = LayoutInflater.from(getActivity()).inflate(R.layout.header_popular_users, null);
                FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), headerView);
                FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), headerView.findViewById(R.id.title));
            }

            Log.info("AgakatApp", String.format("[%s] setting datasource: <%s> group: <%s>",
                                                this.getClass().getSimpleName(), dataSource, specialGroup));

            BaseUsersFeed feed = getFeed3();

            // This registration starts before any view exists; onNotification checks recyclerView
            // for null because loading events can arrive before onCreateView.
            NotificationCenter.addObserver(this, "data_loading_event", feed);

            // An adapter that already exists is kept and pointed at the current feed instead of
            // being rebuilt.
            if (adapter == null) {
                adapter = new BaseUsersListAdapter(getActivity(), feed);
            } else {
                adapter.setFeed(feed);
            }

            if (headerView != null) {
                adapter.addHeader(headerView);
            }

            // recyclerView is only set once onCreateView has run, so this covers onCreate being
            // called again on a fragment whose view was kept.
            if (recyclerView != null) {
                recyclerView.setAdapter(adapter);
            }

            adapter.notifyDataSetChanged();

            // Each case installs an isActivated test, which picks between the two drawables passed
            // with it, and an onActionClicked handler. action_take_part and a failed
            // action_participation set no rowClickListener.
            switch (userItemAction) {
                case "action_message":
                    adapter.setActionListener(new BaseUsersListAdapter.UserActionListener() {
                        @Override
                        public final boolean isActivated(Author data) {
                            return true;
                        }

                        @Override
                        public final void onActionClicked(Author data, int position) {
                            UiNavigator.showPrivateDialog(data, UsersFeedFragment.this);
                        }
                    }, R.drawable.ic_user_message, R.drawable.ic_user_message);
                    adapter.rowClickListener = new UserRowClickedListener();
                    break;
                case "action_blacklist":
                    adapter.setActionListener(new BaseUsersListAdapter.UserActionListener() {
                        @Override
                        public final boolean isActivated(Author data) {
                            return data.isInMyBlacklist();
                        }

                        @Override
                        public final void onActionClicked(final Author data, int position) {
                            // On success the author is marked as not blacklisted locally and
                            // removed from the blacklist feed before the info dialog is shown.
                            WebServiceManager.unblacklistUser(data.getId(), new HttpResponseHandler() {
                                @Override
                                public final void onSuccess() {
                                    data.setInMyBlacklist(false);
                                    DataStore.getBlacklistFeed().remove(data);
                                    UserNotifier.getInstance().showInfoDialog(UsersFeedFragment.this.getContext().getString(R.string.user_unblacklisted, data.getName()), null, 0);
                                }

                                @Override
                                public final void onFailure() {
                                    UserNotifier.getInstance().notifyUserDelayed(R.string.action_failed, R.string.error_title);
                                }
                            });
                        }
                    }, R.drawable.ic_user_unblock, R.drawable.ic_user_unblock);
                    adapter.rowClickListener = new UserRowClickedListener();
                    break;
                case "action_subscribe":
                    adapter.setActionListener(new BaseUsersListAdapter.UserActionListener() {
                        @Override
                        public final boolean isActivated(Author data) {
                            return data.isFollowHim();
                        }

                        @Override
                        public final void onActionClicked(final Author data, final int position) {
                            // The new follow state comes back through the callback, and only that
                            // row is redrawn.
                            ProfileHeaderHolder.toggleSubscription(data, new ProfileHeaderHolder.ToggleSubscriptionListener() {
                                @Override
                                public final void onFollowed(Author user) {
                                    data.setFollowHim(user.isFollowHim());
                                    adapter.notifyItemChanged(position + adapter.getHeaderCount() + adapter.getFooterCount());
                                }
                            });
                        }
                    }, R.drawable.ic_user_follow, R.drawable.ic_user_following);
                    adapter.rowClickListener = new UserRowClickedListener();
                    break;
                case "action_take_part":
                    adapter.setActionListener(new BaseUsersListAdapter.UserActionListener() {
                        @Override
                        public boolean isActivated(Author data) {
                            // A row is shown as invited when the invited users feed for
                            // userItemActionTargetId contains the author; a click only redraws the
                            // row.
                            return DataStore.getInvitedUsersFeed(userItemActionTargetId).contains(data);
                        }

                        @Override
                        public void onActionClicked(Author data, int position) {
                            adapter.notifyItemChanged(position + adapter.getHeaderCount() + adapter.getFooterCount());
                        }
                    }, R.drawable.ic_user_invite, R.drawable.ic_user_invited);
                    break;
                case "action_participation":
                    BaseUsersFeed feed2 = getFeed3();
                    // The accepted state comes from acceptedUserIds, which only InvitedUsersFeed
                    // has; any other feed logs an error and gets no action listener.
                    if (feed2 instanceof InvitedUsersFeed) {
                        final InvitedUsersFeed invitedUsersFeed = (InvitedUsersFeed) feed2;
                        adapter.setActionListener(new BaseUsersListAdapter.UserActionListener() {
                            @Override
                            public final boolean isActivated(Author data) {
                                return invitedUsersFeed.acceptedUserIds.contains(data.getId());
                            }

                            @Override
                            public final void onActionClicked(Author data, int position) {
                                // nothing
                            }
                        }, R.drawable.ic_user_accepted, R.drawable.ic_user_invited);
                        // Rows open the context menu for removing a co-author instead of the user
                        // profile.
                        adapter.rowClickListener = new ParticipantClickListener();
                        break;
                    } else {
                        Log.error("AgakatApp", "data source must be InvitedUsersFeed");
                        break;
                    }
                default:
                    throw new AssertionError("Unknown user action: " + userItemAction);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once a root view has been inflated it is returned again, with its adapter, prefetcher
        // and footer as they were; removeFromParent is evaluated first in either case.
        if (AgakatUtils.removeFromParent(rootView) || rootView != null) {
            return rootView;
        }

        final BaseUsersFeed feed = getFeed3();

        rootView = inflater.inflate(R.layout.fragment_users_feed, container, false);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), rootView);

        // The info view bound here is the one that showEmptyState reveals and that the
        // DataLoadingIndicator is given.
        backgroundController.bind(feed, (BackgroundInfoView) rootView.findViewById(R.id.feed_state_indicator));

        recyclerView = (RecyclerView) rootView.findViewById(R.id.photo_items_recyclerview);
        registerForContextMenu(recyclerView);
        recyclerView.setLongClickable(false); // context menu will be opened manually when user clicks on a row
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        // The prefetcher is given the feed and registered as a scroll listener, so scrolling the
        // list can request more data.
        scrollPrefetcher = new RecyclerViewScrollPrefetcher(feed);
        recyclerView.addOnScrollListener(scrollPrefetcher);

        // In alter-corrupted-data mode no indicator is created, so loadingIndicator keeps its
        // earlier value when registered below and in onResume.
        if (!alterCorruptedDataMode) {
            loadingIndicator = new DataLoadingIndicator(this.getActivity(), backgroundController.infoView, feed);
        }

        NotificationCenter.addObserver(loadingIndicator, "data_loading_event", feed);

        // The footer is only inflated here; onNotification adds it as a trailer when a filter is
        // set, and clicking it clears the feed's filter.
        footerView = inflater.inflate(R.layout.view_clear_filter, null);

        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                feed.clearFilter();
            }
        });

        // An empty InvitedUsersFeed with a null userId shows the background at once instead of
        // reloading; any other empty feed is reloaded, and a feed that already has data hides the
        // background.
        if (feed.isEmpty()) {
            if (feed instanceof InvitedUsersFeed && ((InvitedUsersFeed)feed).userId == null) {
                backgroundController.show();
            } else {
                feed.reload();
            }
        } else {
            backgroundController.hide();
        }

        return rootView;
    }

    @Override
    public final FilterableFeed getFeed() {
        return getFeed3();
    }

    @Override
    public void onResume() {
        super.onResume();
        BaseUsersFeed feed = getFeed3();

        // The limit is applied only while resumed; onPause restores -1, so other screens sharing
        // the same feed from DataStore do not keep this limit.
        feed.setLimit(feedLimit);

        // Registrations are repeated on every resume; onDestroy is the only place in this class
        // that removes them.
        NotificationCenter.addObserver(loadingIndicator, "data_loading_event", feed);
        NotificationCenter.addObserver(this, "data_loading_event", feed);
        NotificationCenter.addObserver(this, "filter_set", feed);
        NotificationCenter.addObserver(this, "filter_set_empty", feed);
        NotificationCenter.addObserver(this, "filter_reset", feed);
    }

    private void showEmptyState() {
        backgroundController.show();
        if (recyclerView != null) {
            recyclerView.setVisibility(View.GONE);
        }
    }

    /**
     * The limit is reset before the superclass call.
     */
    @Override
    public void onPause() {
        getFeed3().setLimit(-1);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes this fragment's and the loading indicator's registrations made in onCreate,
        // onCreateView and onResume.
        NotificationCenter.removeObserver(this);
        NotificationCenter.removeObserver(loadingIndicator);
        super.onDestroy();
    }

    @Override
    public final void onNotification(Notification notification) {
        BaseUsersFeed feed = getFeed3();
        switch (notification.name) {
            case "data_loading_event":
                // After a completed load the list is hidden only when the feed is empty and no
                // filter is active; an empty filtered result keeps the list visible so the
                // clear-filter trailer can still be used.
                if (BaseFeed.LoadingResult.isLoaded(notification.extras)) {
                    if (feed.isEmpty() && !feed.isFiltering()) {
                        showEmptyState();
                    } else {
                        adapter.notifyDataSetChanged();
                        backgroundController.hide();
                        if (recyclerView != null) {
                            recyclerView.setVisibility(View.VISIBLE);
                        }
                    }
                } else if (BaseFeed.LoadingResult.isLoadFailed(notification.extras) && feed.isEmpty()) {
                    Log.info("AgakatApp", "[PhotowritesFeedFragment] Received no data, setting corresponding background");
                    showEmptyState();
                } else if (BaseFeed.LoadingResult.isLoadAborted(notification.extras) && alterCorruptedDataMode) {
                    if (feed.isEmpty()) {
                        showEmptyState();
                    }
                }
                break;

            case "filter_set":
                // The trailer is added only if the feed reports an active filter when the
                // notification is handled.
                if (feed.isFiltering()) {
                    this.adapter.addTrailer(footerView);
                }
                break;

            // Both a reset filter and a filter set to empty remove the clear-filter trailer.
            case "filter_reset":
            case "filter_set_empty":
                this.adapter.removeTrailer(footerView);
                break;

            default:
                Log.info("AgakatApp", "[" + this.getClass().getSimpleName() + ".onNotification()] Unhandled notification");
        }

    }

    /**
     * The text goes into the fragment arguments through the controller, so it is kept with the
     * arguments that onCreate later reads.
     */
    public final void setBackgroundText(String text) {
        this.backgroundController.saveStub(getArguments(), text);
    }

    /**
     * The values are only read in onCreate, so this must be called before onCreate to have any
     * effect; without arguments the call does nothing.
     */
    public final void setUserAction(String action, String targetId) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            arguments.putString("user_item_action", action);
            arguments.putString("user_item_action_target_id", targetId);
        }
    }

    /**
     * The menu is opened from ParticipantClickListener, since long clicks on the list are disabled
     * in onCreateView.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        new MenuInflater(getActivity()).inflate(R.menu.menu_user_context, menu);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.user_profile:
                // pendingAuthor is the author set by the most recent ParticipantClickListener
                // click.
                UiNavigator.showPrivateDialog(pendingAuthor, this);
                break;
            case R.id.user_remove: {
                // The author is copied into a local, because pendingAuthor is cleared at the end
                // of this method, before the dialog's button can be pressed.
                final Author author = pendingAuthor;
                AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(getActivity())
                        .setTitle(R.string.remove_coauthor_title);
                builder.message = getActivity().getString(R.string.remove_coauthor_message, author.getName());
                AgakatDialogFragment dialog = builder
                        .setPositiveText(R.string.remove_action)
                        .setButtonsVisible(true).create();
                dialog.positiveListener = new AgakatDialogFragment.OnClickListener() {
                    @Override
                    public final void onButtonClick(DialogInterface dialog, String text, int which) {
                        // With an empty target id the positive button sends no request and nothing
                        // changes.
                        if (!userItemActionTargetId.isEmpty()) {
                            WebServiceManager.deletePhototrekUsers(userItemActionTargetId, author.getId(), new SimpleResponseHandler() {
                                @Override
                                public final void onSuccess() {
                                    super.onSuccess();
                                    // After the server accepts the deletion, local state is
                                    // updated: the author leaves the invited users feed and the
                                    // list is redrawn.
                                    DataStore.getInvitedUsersFeed(userItemActionTargetId).remove(author);
                                    adapter.notifyDataSetChanged();

                                    Phototrek photowrek = DataStore.findPhototrek(userItemActionTargetId);

                                    if (photowrek != null) {
                                        // Entries are matched by id, not by object, and the loop
                                        // stops at the first match, so at most one allowed entry
                                        // is removed and the allowed count goes down by exactly
                                        // one.
                                        for (Author allowed : photowrek.getAllowed()) {
                                            if (allowed.getId().equals(author.getId())) {
                                                photowrek.getAllowed().remove(allowed);
                                                photowrek.setCountAllowed(photowrek.getCountAllowed() - 1);
                                                break;
                                            }
                                        }
                                    }

                                    DataStore.updatePhototrek(photowrek);

                                    UserNotifier.getInstance().notifyInfoByResource(R.string.coauthor_removed, 0, 0);
                                }
                            });
                        }
                    }
                };
                dialog.show(getActivity().getSupportFragmentManager(), "NotifyUser");
                break;
            }
        }
        // The pending author is cleared for every menu item, handled or not, so a later selection
        // cannot act on a stale row.
        pendingAuthor = null;
        return super.onContextItemSelected(item);
    }

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    protected static class UserRowClickedListener implements BaseUsersListAdapter.RowClickedListener {
        @Override
        public final void onRowClicked(Author data) {
            // Rows of the message, blacklist and subscribe actions open the clicked user's
            // profile.
            UiNavigator.showUserProfile(data, this);
        }
    }

    /**
     * Not static, because the click writes this fragment's pendingAuthor and opens the context
     * menu on its recyclerView.
     */
    public class ParticipantClickListener implements BaseUsersListAdapter.RowClickedListener {
        @Override
        public final void onRowClicked(Author user) {
            pendingAuthor = user;
            getActivity().openContextMenu(recyclerView);
        }
    }
}
