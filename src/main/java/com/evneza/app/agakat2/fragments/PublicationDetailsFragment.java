/*
 * Shows one photowrite publication in a RecyclerView, with its details, comments and related
 * carousels. From this screen the user can post, reply to, edit, like, copy, delete and report
 * comments, and share, edit, delete or report the publication. newInstance stores the photowrite
 * in the arguments, and onCreate resolves a PublicationDetailsFeed from DataStore and subscribes
 * to its loading events; onNotification then rebuilds the adapter items from feed.buildItems()
 * whenever a load finishes. The selectedComment field is shared state: a comment tap sets it and
 * opens the context menu, and the send button reads it to choose between a new comment, an edit
 * and a reply. Video playback in the publication's view holder is started and paused from
 * lifecycle, visibility and dialog callbacks, each finding the holder at the photowrite's index in
 * the built items.
 */
package com.evneza.app.agakat2.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import bolts.Task;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.AroundPhotowriteFeed;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.BaseUsersFeed;
import com.evneza.app.agakat2.data.CachedPhotowriteFeed;
import com.evneza.app.agakat2.data.CommentsFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.PublicationDetailsFeed;
import com.evneza.app.agakat2.data.model.PublicationTags;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.EntityWrap;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.PhotowriteDeleter;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.VideoViewController;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.AgakatCommentInputField;
import com.evneza.app.agakat2.view.adapters.UsersHashtagsSuggestAdapter;
import com.evneza.app.agakat2.view.adapters.veiwRendererAdapter.Adapter;
import com.evneza.app.agakat2.view.menu.adapters.ComplaintsAdapter;
import com.evneza.app.agakat2.view.viewHolders.PublicationPhotoVideoDetailsViewHolder;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeAdViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeWeatherViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.AroundMeWikiViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.CommentViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.CommentsLoaderViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.GooglePlacesCategoriesViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.PhotowriteAlbumsViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.PhotowriteDetailsTagsViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.PublicationDetailsDescriptionViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.PublicationDetailsMapViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.PublicationPhotoVideoDetailsViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.PublicationsListViewRenderer;
import com.evneza.app.agakat2.view.viewRenderers.UsersListViewRenderer;
import com.evneza.app.agakat2.widget.BackgroundInfoView;
import com.evneza.app.dsglib.ConnectionManager;
import com.evneza.app.dsglib.Log;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.evneza.app.dsglib.receiver.HttpResponseHandler;
import com.evneza.app.dsglib.receiver.SimpleResponseHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Implements NotificationListener so that onNotification receives the data_loading_event
 * notifications of the feed it subscribes to in onCreate.
 */
public class PublicationDetailsFragment extends AgakatBaseFragment implements NotificationListener {

    private static final String TAG = "PublicationDetailsFragment";

    /**
     * Resets the arguments and hides the toolbar and FAB before storing the photowrite under
     * "photowrite_key", the key onCreate reads back. The Bundle from getArguments is written to
     * directly, so it relies on resetArguments leaving one in place.
     */
    public static PublicationDetailsFragment newInstance(Photowrite photowrite) {
        PublicationDetailsFragment frm = new PublicationDetailsFragment();
        frm.resetArguments();

        frm.lockToolbar();
        frm.setToolbarHidden(true);
        frm.setFabHidden(true);

        Bundle args = frm.getArguments();
        args.putParcelable("photowrite_key", photowrite);

        return frm;
    }


    /**
     * The four view fields below are assigned by the generated ViewBinder during ButterKnife.bind
     * in onCreateView. inputText and sendButton are then taken from commentInput.
     */
    BackgroundInfoView backgroundInfo;
    SwipeRefreshLayout swipeRefreshView;
    RecyclerView list;
    AgakatCommentInputField commentInput;
    EditText inputText;
    View sendButton;
    /**
     * Assigned in onCreate and read by nearly every callback. runTask, pauseVideo and
     * playVideoIfVisible check it for null before use, since they can run before onCreate has set
     * it.
     */
    PublicationDetailsFeed feed;
    Adapter adapter;
    /**
     * The comment picked through a tap in the comment renderer. Null makes the send button post a
     * top-level comment. The reply and edit menu items keep it for the next send; the other menu
     * items clear it.
     */
    Comment selectedComment;

    @Override
    public final boolean isToolbarTranslucent() {
        return true;
    }

    @Override
    public final int getDefaultPageLimit() {
        return 16;
    }

    @Override
    public final boolean isSameFragmentType(Fragment fragment) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The feed is looked up from the photowrite passed to newInstance. The observer registered
        // against it drives onNotification.
        feed = DataStore.publicationDetailsFor(getArguments().<Photowrite>getParcelable("photowrite_key"));
        NotificationCenter.addObserver(this, "data_loading_event", feed);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.publication_photo_frm, container, false);
        // Must run before commentInput is used below, because the bind call is what assigns the
        // view fields.
        ButterKnife.bind(this, rootView);

        // Both views are parts of the composite comment input and are fetched once per view
        // creation; the send listener checks inputText for null before anything else.
        inputText = commentInput.getInputTextView();
        sendButton = commentInput.getSendButton();
        // Validates the text first: empty text is ignored and overlong text is rejected. It then
        // hides the keyboard, requires a connection and shows progress. Finally it branches on
        // selectedComment: null posts a new comment, the current user's own comment is updated,
        // and anyone else's comment gets a new comment with that comment's id passed to
        // createComment.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (inputText == null) {
                    UserNotifier.getInstance().notifyUserInfo(R.string.error_try_again);
                    return;
                }
                final String text = commentInput.getText().toString();
                if (text.isEmpty()) return;
                // The limit is inclusive. A 3000-character text passes, while a 3001-character
                // text shows the wrong-length dialog and nothing is sent.
                if (text.length() > 3000) {
                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.wrong_message_length, R.string.ok, null);
                    return;
                }

                Utils.hideKeyboard(commentInput);

                if (!ConnectionManager.isConnected()) {
                    UserNotifier.getInstance().notifyUserDelayed(R.string.error_no_connection, R.string.ok);
                    return;
                }

                // Each of the three request handlers below hides this progress in its onStart
                // callback.
                Utils.showProgress(getContext());
                if (selectedComment == null) {
                    WebServiceManager.createComment(feed.photowrite.getId(), "photowrite", text, null,
                            new ApiResponseHandler<EntityWrap<Comment>>(PacketReader.wrapperJavaType(EntityWrap.class, Comment.class)) {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    Utils.hideProgress();
                                }

                                @Override
                                public void onSuccess() {
                                    super.onSuccess();

                                    // The comment is added to the feed first so that a fresh
                                    // buildItems() list contains it. Its index there is then used
                                    // as the adapter position to insert, which assumes the
                                    // adapter's items line up with that list.
                                    Comment comment = result.getEntity();
                                    feed.addComment(comment);

                                    adapter.notifyItemInserted(feed.buildItems().indexOf(comment));
                                    commentInput.setText("");

                                    // Update comments-count
                                    Photowrite updatedPhotowrite = feed.photowrite;
                                    // Increments the local comment count (for example 4 becomes 5)
                                    // and marks the publication as commented by the user. It then
                                    // redraws the photowrite's row at its index in the built
                                    // items.
                                    updatedPhotowrite.setComments(updatedPhotowrite.getComments() + 1);
                                    updatedPhotowrite.setICommented(true);
                                    adapter.notifyItemChanged(feed.buildItems().indexOf(updatedPhotowrite));
                                }

                                @Override
                                public void onFailure() {
                                    super.onFailure();
                                    Log.error("AgakatApp", "[CommentEditFrmFragment] Failed to postComment! " + error.getMessage());

                                    // On HTTP 400 the error body is parsed, and error code 171
                                    // gets its own message and returns early. A body that cannot
                                    // be read, any other code or any other status falls through to
                                    // the generic post-failure dialog.
                                    if (statusCode == 400) {
                                        try {
                                            if (171 == PacketReader.readError(body).getCode()) {
                                                UserNotifier.getInstance().notifyUserDelayed(R.string.comment_failed_on_old_client, R.string.ok);
                                                return;
                                            }
                                        } catch (IOException e) {
                                            Log.debug("AgakatApp", "[CommentEditFrmFragment] Unknown error package received!");
                                        }
                                    }

                                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_comment_post_failed, R.string.ok, null);
                                }
                            });
                } else if (UserProfileManager.isCurrentUser(selectedComment.getAuthor())) {
                    // Own comment selected: edit it
                    WebServiceManager.updateComment(selectedComment.getId(), text, new SimpleResponseHandler() {
                        // The input is emptied and the selection cleared in onStart, which runs
                        // for success and failure alike.
                        @Override
                        public void onStart() {
                            super.onStart();
                            Utils.hideProgress();
                            commentInput.setText("");
                            selectedComment = null;
                        }

                        @Override
                        public void onSuccess() {
                            super.onSuccess();

                            selectedComment.setText(text);
                            selectedComment.setSpannedText(null);
                            adapter.notifyItemChanged(feed.buildItems().indexOf(selectedComment));
                        }

                        @Override
                        public void onFailure() {
                            super.onFailure();
                            Log.error(TAG, "Failed to edit comment");
                            UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_comment_update_failed, R.string.important_error, null);
                        }
                    });
                } else {
                    // Someone else's comment selected: reply to it
                    WebServiceManager.createComment(feed.photowrite.getId(), "photowrite", text, selectedComment.getId(),
                            new ApiResponseHandler<EntityWrap<Comment>>(PacketReader.wrapperJavaType(EntityWrap.class, Comment.class)) {

                                @Override
                                public void onStart() {
                                    super.onStart();
                                    Utils.hideProgress();
                                }

                                @Override
                                public void onSuccess() {
                                    super.onSuccess();

                                    // The same handling as a new top-level comment: the reply is
                                    // added to the feed, inserted into the adapter at its
                                    // built-item index, and the publication's count goes up by
                                    // one.
                                    Comment comment = result.getEntity();
                                    feed.addComment(comment);

                                    adapter.notifyItemInserted(feed.buildItems().indexOf(comment));
                                    commentInput.setText("");

                                    // Update comments-count
                                    Photowrite updatedPhotowrite = feed.photowrite;
                                    updatedPhotowrite.setComments(updatedPhotowrite.getComments() + 1);
                                    updatedPhotowrite.setICommented(true);
                                    adapter.notifyItemChanged(feed.buildItems().indexOf(updatedPhotowrite));
                                }

                                @Override
                                public void onFailure() {
                                    super.onFailure();
                                    Log.error("AgakatApp", "[CommentEditFrmFragment] Failed to postComment! " + error.getMessage());

                                    // The same 400 / code 171 handling as the top-level post, with
                                    // the generic failure dialog for every other case.
                                    if (statusCode == 400) {
                                        try {
                                            if (171 == PacketReader.readError(body).getCode()) {
                                                UserNotifier.getInstance().notifyUserDelayed(R.string.comment_failed_on_old_client, R.string.ok);
                                                return;
                                            }
                                        } catch (IOException e) {
                                            Log.debug("AgakatApp", "[CommentEditFrmFragment] Unknown error package received!");
                                        }
                                    }

                                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_comment_post_failed, R.string.ok, null);
                                }
                            });
                }
            }
        });

        FontsManager.INSTANCE.applyLightFont(inputText);

        adapter = new Adapter();

        // With no item animator, the insert and change notifications in this class redraw rows
        // without animation.
        list.setItemAnimator(null);
        list.setLayoutManager(new LinearLayoutManager(getContext()));


        // Each renderer is registered under an integer key. These keys are the link between this
        // adapter and the items that feed.buildItems() produces.
        adapter.registerRenderer(3, new AroundMeWeatherViewRenderer());
        // The photo/video renderer reads the autoplay preference (default true) once, when the
        // view is created. Its click listener shows the keyboard and focuses the comment input.
        adapter.registerRenderer(10,
                new PublicationPhotoVideoDetailsViewRenderer(
                        PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("pref_videos_autoplay", true),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(final View v) {
                                Utils.showKeyboard(inputText);
                                inputText.requestFocus();
                            }
                        }));
        adapter.registerRenderer(4, new AroundMeAdViewRenderer());
        adapter.registerRenderer(13, new PublicationDetailsMapViewRenderer());
        adapter.registerRenderer(12, new PhotowriteDetailsTagsViewRenderer());
        adapter.registerRenderer(14, new PhotowriteAlbumsViewRenderer());
        adapter.registerRenderer(15, new CommentsLoaderViewRenderer());
        // A comment tap stores the comment, registers the list for a context menu and opens the
        // menu at once. onCreateContextMenu unregisters the list again, so the list is registered
        // only while that menu is being built.
        adapter.registerRenderer(16, new CommentViewRenderer(new CommentViewRenderer.CommentClickListener() {
            @Override
            public final void onCommentClicked(Comment comment) {
                selectedComment = comment;

                registerForContextMenu(list);
                getActivity().openContextMenu(list);
            }

            @Override
            public final void onLikeClicked(Comment comment) {
                PublicationDetailsFragment.this.toggleLike(comment);
            }
        }));
        // Tapping the description row opens the same editor as the edit-description menu item. For
        // anyone but the author, that editor returns without showing anything.
        adapter.registerRenderer(11, new PublicationDetailsDescriptionViewRenderer(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                showEditDescriptionDialog();
            }
        }));
        adapter.registerRenderer(9, new GooglePlacesCategoriesViewRenderer());
        adapter.registerRenderer(5, new PublicationsListViewRenderer(false));
        adapter.registerRenderer(6, new UsersListViewRenderer(false));
        adapter.registerRenderer(8, new AroundMeWikiViewRenderer());

        // Items are built once here. Later loads replace them through onNotification.
        adapter.setItems(feed.buildItems());
        list.setAdapter(adapter);

        // Reloads the latest comments, then refreshes two carousel feeds: the author's subscribers
        // and the photos around the publication's location. Each carousel feed is cleared, the
        // details feed is added as an observer of its loading events and its load restarts, so its
        // completion is reported to the details feed.
        swipeRefreshView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                feed.loadLastComments();

                // refresh author's subscribers carousel
                BaseUsersFeed aroundUsersFeed = DataStore.getUsersFeedByGroup(feed.photowrite.getAuthor().getId(), "user_subscribers");
                aroundUsersFeed.clear();
                NotificationCenter.addObserver(feed, "data_loading_event", aroundUsersFeed);
                aroundUsersFeed.killAndReload();

                // refresh photos around carousel
                PhotowriteFeed feed1 = DataStore.getAroundPhotowriteFeed(AroundPhotowriteFeed.toLocationString(feed.photowrite));
                feed1.clear();
                NotificationCenter.addObserver(feed, "data_loading_event", feed1);
                feed1.killAndReload();
            }
        });
        swipeRefreshView.setColorSchemeResources(R.color.colorPrimary);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming restarts the video only when this page is visible, a context is attached and
        // autoplay is on.
        playVideoIfVisible();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.publication_menu, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        Photowrite photowrite = feed.photowrite;
        // Share is removed when the photowrite is not accurate. The author loses the report item,
        // and everyone else loses the edit-description and delete items.
        if (!photowrite.isAccurate()) {
            menu.removeItem(R.id.menu_share);
        }

        if (UserProfileManager.isCurrentUser(photowrite.getAuthor())) {
            menu.removeItem(R.id.menu_report_photowrite);
        } else {
            menu.removeItem(R.id.menu_edit_description);
            menu.removeItem(R.id.menu_delete_post);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Photowrite photowrite = feed.photowrite;

        // Every branch falls through to the superclass call, so the return value is always the
        // base class's result, handled item or not.
        switch (item.getItemId()) {
            case R.id.menu_share:
                // Sharing is only offered for published photowrites; otherwise a short toast
                // explains that it isn't posted.
                if (photowrite.isPublished()) {
                    UiNavigator.shareObject(this, photowrite, "share_photowrite");
                } else {
                    Toast.makeText(getContext(), R.string.publication_not_posted, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.menu_edit_description:
                showEditDescriptionDialog();
                break;
            case R.id.menu_delete_post:
                // Deletion is allowed only when the photowrite belongs to no phototreks. The
                // confirmation's positive button runs a PhotowriteDeleter for it.
                if (photowrite.getPhototreks().isEmpty()) {
                    AgakatDialogFragment fragment = new AgakatDialogFragment.Builder(getActivity())
                            .setTitle(R.string.delete_publication)
                            .setMessage(R.string.photowrite_delete_confirmation)
                            .setPositiveText(R.string.delete)
                            .setDefaultNegativeText()
                            .setButtonsVisible(true)
                            .create();

                    fragment.positiveListener = new PhotowriteDeleter(getActivity(), photowrite);
                    fragment.show(getActivity().getSupportFragmentManager(), "NotifyUser");
                } else {
                    UserNotifier.getInstance().notifyUserInfo(R.string.cannot_delete_photowrite_with_phototreks);
                }
                break;
            case R.id.menu_report_photowrite:
                // Pairs each complaint label resource with a numeric value for ComplaintsAdapter:
                // flood 1, obscene 2, offtopic 4, fraud 3. SparseIntArray.append still stores keys
                // that arrive out of order, just through a slower insert.
                final SparseIntArray complaints = new SparseIntArray(4);
                complaints.append(R.string.complaint_label_flood, 1);
                complaints.append(R.string.complaint_label_obscene, 2);
                complaints.append(R.string.complaint_label_offtopic, 4);
                complaints.append(R.string.complaint_label_fraud, 3);
                final ComplaintsAdapter adapter = new ComplaintsAdapter(getActivity(), complaints);

                final AgakatDialogFragment.Builder dialogBuilder = new AgakatDialogFragment.Builder(getActivity())
                        .setTitle(R.string.complaint_photo_title)
                        .setMessage(R.string.complaint_select);
                dialogBuilder.listAdapter = adapter;
                final AgakatDialogFragment fragment = dialogBuilder
                        .setPositiveText(R.string.sendBtn)
                        .create();

                fragment.positiveListener = new AgakatDialogFragment.OnClickListener() {
                    @Override
                    public void onButtonClick(DialogInterface dialog, String text, int which) {
                        // getCheckedItemIds returns the stable ids of the checked rows. An empty
                        // selection shows a message and sends no report.
                        long[] idx = fragment.listView.getCheckedItemIds();
                        if (idx.length == 0) {
                            UserNotifier.getInstance().notifyUserOnDismiss(R.string.complaint_nothing_selected, R.string.ok, null);
                            return;
                        }

                        WebServiceManager.reportPhotowrite(photowrite, idx, new HttpResponseHandler() {
                            @Override
                            public void onSuccess() {
                                super.onSuccess();
                                UserNotifier.getInstance().notifyUserOnDismiss(R.string.report_complaint_success, R.string.report_complaint_caption, null);
                            }

                            @Override
                            public void onFailure() {
                                super.onFailure();
                                try {
                                    // Error code 90 gets the too-many-photo-reports message. Any
                                    // other code, or a body that cannot be read, shows the generic
                                    // report failure.
                                    if (PacketReader.readError(body).getCode() == 90) {
                                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_too_many_photo_reports, R.string.ok, null);
                                    } else {
                                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_report_failed, R.string.ok, null);
                                    }
                                } catch (IOException e) {
                                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_report_failed, R.string.ok, null);
                                }
                            }
                        });
                    }
                };

                fragment.show(getActivity().getSupportFragmentManager(), "NotifyUser");
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        if (selectedComment != null) {
            MenuInflater inflater = new MenuInflater(getContext());
            inflater.inflate(
                    UserProfileManager.isCurrentUser(selectedComment.getAuthor()) ? R.menu.comment_menu_user : R.menu.comment_menu,
                    menu);
            MenuItem item = menu.findItem(R.id.menu_comment_like);
            if (item != null) {
                item.setTitle(selectedComment.isILiked() ? R.string.menu_comment_dislike : R.string.menu_comment_like);
            }
            unregisterForContextMenu(list);
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // A page that is not the visible one declines the event by returning false, leaving it to
        // the fragment that is showing.
        if (!getUserVisibleHint()) {
            return false;
        }

        // Reply and edit keep the selected comment for the next send
        switch (item.getItemId()) {
            case R.id.menu_comment_reply_to:
                // Prefills the input with a reply prefix built from the author's name.
                // selectedComment stays set, so the next send goes through the branch chosen for
                // that comment.
                commentInput.setText(getString(R.string.comment_reply_to_format, selectedComment.getAuthor().getName()));
                commentInput.moveCursorToEnd();
                Utils.showKeyboard(inputText);
                break;
            case R.id.menu_comment_like:
                // Like and copy act on the selection at once and then clear it.
                toggleLike(selectedComment);
                selectedComment = null;
                break;
            case R.id.menu_comment_copy:
                Utils.copyToClipboard(selectedComment.getText());
                Toast.makeText(getContext(), R.string.label_copied_to_clipboard, Toast.LENGTH_SHORT).show();
                selectedComment = null;
                break;
            case R.id.menu_comment_anothIcon:
                // The comment is copied into a local because selectedComment is cleared right
                // after the dialog is shown, before the user confirms.
                final Comment comment = selectedComment;
                if (UserProfileManager.isCurrentUser(comment.getAuthor())) {
                    final AgakatDialogFragment fragment = new AgakatDialogFragment.Builder(getContext())
                            .setTitle(R.string.comment_delete_title)
                            .setMessage(R.string.comment_delete_confirmation)
                            .setPositiveText(R.string.delete)
                            .create();

                    fragment.positiveListener = new AgakatDialogFragment.OnClickListener() {
                        @Override
                        public final void onButtonClick(DialogInterface dialog, String text, int which) {
                            if (!ConnectionManager.isConnected()) {
                                UserNotifier.getInstance().notifyUserDelayed(R.string.error_no_connection, R.string.ok);
                                return;
                            }
                            Utils.showProgress(getContext());

                            // The connection is checked only when the user confirms. Progress is
                            // shown from then until the handler's onStart.
                            WebServiceManager.deleteComment(comment.getId(), new SimpleResponseHandler() {
                                @Override
                                public void onStart() {
                                    super.onStart();
                                    Utils.hideProgress();
                                }

                                @Override
                                public void onSuccess() {
                                    super.onSuccess();


                                    // Update comments-count
                                    Photowrite updatedPhotowrite = PublicationDetailsFragment.this.feed.photowrite;
                                    // Decrements the local count; when it reaches zero (for
                                    // example 1 becomes 0), the commented-by-me flag is cleared as
                                    // well.
                                    updatedPhotowrite.setComments(updatedPhotowrite.getComments() - 1);
                                    if (updatedPhotowrite.getComments() == 0) {
                                        updatedPhotowrite.setICommented(false);
                                    }
                                    adapter.notifyItemChanged(feed.buildItems().indexOf(updatedPhotowrite));

                                    // Delete comment
                                    PublicationDetailsFeed detailedFeed = PublicationDetailsFragment.this.feed;
                                    CommentsFeed commentsFeed = DataStore.getCommentsFeed(detailedFeed.photowrite);
                                    // Only when the comment was present in the photowrite's
                                    // comments feed is the details feed told that loading
                                    // finished, which makes onNotification rebuild the adapter
                                    // items. If that removal emptied the comments feed while the
                                    // count is still above zero, more comments are requested so
                                    // the list isn't left empty.
                                    if (commentsFeed.remove(comment)) {

                                        detailedFeed.notifyLoadingFinished();
                                        if (commentsFeed.isEmpty() && detailedFeed.photowrite.getComments() > 0) {
                                            detailedFeed.loadMoreComments();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure() {
                                    super.onFailure();
                                    Log.error("AgakatApp", "PhotowriteDerailsFragment Failed to delete comment! " + error.getMessage());
                                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_comment_delete_failed, R.string.ok, null);
                                }
                            });
                        }

                    };
                    fragment.show(getChildFragmentManager(), "confirm_comment_delete_notification");
                } else {
                    // Deleting another user's comment is not done here; a retry message is shown
                    // instead.
                    UserNotifier.getInstance().notifyUserInfo(R.string.error_try_again);
                }
                selectedComment = null;
                break;
            case R.id.menu_comment_edit:
                // Prefills the input with the comment's current text. selectedComment stays set,
                // so the send button takes its update branch for the user's own comment.
                commentInput.setText(selectedComment.getText());
                commentInput.moveCursorToEnd();
                Utils.showKeyboard(inputText);
                break;
            case R.id.menu_comment_complain:
                final Comment illegalComment = selectedComment;
                // Only comments by other users can be reported, with two options: flood 1 and
                // offtopic 4. The connection is checked after a selection is confirmed, not before
                // the dialog opens.
                if (!UserProfileManager.isCurrentUser(illegalComment.getAuthor())) {
                    final Context context = getContext();
                    final SparseIntArray complaints = new SparseIntArray(2);
                    complaints.append(R.string.complaint_label_flood, 1);
                    complaints.append(R.string.complaint_label_offtopic, 4);
                    final ComplaintsAdapter adapter = new ComplaintsAdapter(context, complaints);

                    final AgakatDialogFragment.Builder dialogBuilder = new AgakatDialogFragment.Builder(context)
                            .setTitle(R.string.complaint_comment_title)
                            .setMessage(R.string.complaint_comment_select);

                    dialogBuilder.listAdapter = adapter;
                    final AgakatDialogFragment fragment = dialogBuilder.create();
                    fragment.positiveListener = new AgakatDialogFragment.OnClickListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, String text, int which) {
                            long[] idx = fragment.listView.getCheckedItemIds();
                            if (idx.length == 0) {
                                UserNotifier.getInstance().notifyUserOnDismiss(R.string.complaint_nothing_selected, R.string.ok, null);
                                return;
                            } else if (!ConnectionManager.isConnected()) {
                                UserNotifier.getInstance().notifyUserDelayed(R.string.error_no_connection, R.string.ok);
                                return;
                            }

                            WebServiceManager.reportComment(illegalComment, idx, new HttpResponseHandler() {
                                @Override
                                public void onSuccess() {
                                    super.onSuccess();
                                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.report_complaint_success, R.string.report_complaint_caption, null);
                                }

                                @Override
                                public void onFailure() {
                                    super.onFailure();
                                    try {
                                        // Error code 91 gets the too-many-comment-reports message;
                                        // any other code or an unreadable body shows the generic
                                        // report failure.
                                        if (PacketReader.readError(body).getCode() == 91) {
                                            UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_too_many_comment_reports, R.string.ok, null);
                                        } else {
                                            UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_report_failed, R.string.ok, null);
                                        }
                                    } catch (IOException e) {
                                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_report_failed, R.string.ok, null);
                                    }
                                }
                            });
                        }
                    };

                    fragment.show(getActivity().getSupportFragmentManager(), "ComplainComment");
                }
                selectedComment = null;
                break;
            default:
                selectedComment = null;
                Log.debug(TAG, "unknown context menu item");
                break;
        }
        return true;
    }

    /**
     * Applies the like optimistically: it flips isILiked, adds 1 to the likes when now liked or
     * subtracts 1 when not, redraws the row, then sends the new state. Example: 3 likes, not
     * liked, becomes 4 liked. On failure the same flip runs again, bringing it back to 3 and not
     * liked.
     */
    private void toggleLike(final Comment comment) {
        comment.setILiked(!comment.isILiked());
        comment.setLikes(comment.getLikes() + (comment.isILiked() ? 1 : -1));
        adapter.notifyItemChanged(feed.buildItems().indexOf(comment));

        WebServiceManager.setCommentLike(comment, comment.isILiked(), new SimpleResponseHandler() {
            @Override
            public void onFailure() {
                super.onFailure();

                comment.setILiked(!comment.isILiked());
                comment.setLikes(comment.getLikes() + (comment.isILiked() ? 1 : -1));
                adapter.notifyItemChanged(feed.buildItems().indexOf(comment));
            }
        });
    }

    @Override
    public final Task<Boolean> runTask(boolean runImmediately, boolean isVisible) {
        // When runImmediately is true, scrolling stops and the publication holder's video
        // controller is stopped. Otherwise the video is only paused. The superclass result is
        // returned in both cases.
        if (runImmediately) {
            if (feed != null) {
                list.stopScroll();
                RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(feed.buildItems().indexOf(feed.photowrite));
                if (holder instanceof PublicationPhotoVideoDetailsViewHolder) {
                    PublicationPhotoVideoDetailsViewHolder viewHolder = (PublicationPhotoVideoDetailsViewHolder) holder;
                    if (viewHolder.getVideoController() != null) {
                        viewHolder.getVideoController().stop();
                    }
                }
            }
        } else {
            pauseVideo();
        }
        return super.runTask(runImmediately, isVisible);
    }

    /**
     * Only the author may edit; for anyone else it returns without showing a dialog. tagCount
     * snapshots the tag count, so that a tag removed while the dialog is open enables the save
     * button and refreshes the tag row. That removal goes through TagAdapter and ends in a loading
     * notification.
     */
    final void showEditDescriptionDialog() {
        final Photowrite photowrite = feed.photowrite;

        if (!UserProfileManager.isCurrentUser(photowrite.getAuthor())) {
            return;
        }

        final int tagCount = feed.photowrite.getTags().size();

        final AgakatDialogFragment.Builder dialogBuilder = new AgakatDialogFragment.Builder(getContext());
        dialogBuilder.theme = R.style.Dialog_HashtagsEditor;
        dialogBuilder.negativeText = "";
        dialogBuilder.positiveText = "";

        final AgakatDialogFragment dialog = dialogBuilder.create();

        final TagAdapter tagAdapter = new TagAdapter(photowrite.getTags());

        // Registered on the feed's loading events only while the dialog exists; dismissListener
        // removes it again.
        final NotificationListener listener = new NotificationListener() {
            @Override
            public final void onNotification(Notification notification) {
                if (tagCount != feed.photowrite.getTags().size()) {
                    dialog.setPositiveButtonEnabled(true);
                    tagAdapter.notifyDataSetChanged();
                }
            }
        };
        NotificationCenter.addObserver(listener, "data_loading_event", feed);

        dialog.addOnDialogViewCreatedListener(new AgakatDialogFragment.OnDialogViewCreatedListener() {
            @Override
            public final void onDialogViewCreated(View dialogView) {
                // Save starts disabled. Only the text watcher or the tag listener below enables
                // it, once something differs from the stored state.
                dialog.setPositiveButtonEnabled(false);

                // A tap on the dialog's root view dismisses it.
                dialogView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        dialog.dismiss();
                    }
                });

                RecyclerView list = (RecyclerView) dialogView.findViewById(R.id.list);
                list.setLayoutManager(new LinearLayoutManager(dialogView.getContext(), LinearLayoutManager.HORIZONTAL, false));
                list.setAdapter(tagAdapter);

                final AutoCompleteTextView descriptionInput = (AutoCompleteTextView) dialogView.findViewById(R.id.description);
                descriptionInput.setText(photowrite.getCompatDescription());
                // Suggestions from UsersHashtagsSuggestAdapter start after two typed characters.
                descriptionInput.setThreshold(2);
                descriptionInput.addTextChangedListener(new TextWatcher() {
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    public void afterTextChanged(Editable s) {
                        // Save stays disabled only while the tag count equals the snapshot and the
                        // text equals the stored description. For example, typing a letter and
                        // deleting it again disables the button once more.
                        dialog.setPositiveButtonEnabled(!(tagCount == feed.photowrite.getTags().size()
                                && feed.photowrite.getCompatDescription().equals(s.toString())));
                    }
                });

                descriptionInput.setAdapter(new UsersHashtagsSuggestAdapter());
                descriptionInput.setDropDownBackgroundResource(R.color.agakat_suggest_drop_down);
                descriptionInput.setDropDownAnchor(descriptionInput.getId());
                descriptionInput.setDropDownWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                descriptionInput.setDropDownVerticalOffset(0);

                Utils.showKeyboard(descriptionInput);
                FontsManager.INSTANCE.applyLightFont(descriptionInput);
            }
        });

        dialog.positiveListener = new AgakatDialogFragment.OnClickListener() {
            @Override
            public void onButtonClick(DialogInterface dialog, String input, int which) {
                // The editor's text field is its description view, not the dialog's plain input.
                final String text = ((TextView) ((android.app.Dialog) dialog).findViewById(R.id.description)).getText().toString();
                // The new description is written to the photowrite and pushed to the feed before
                // any network call. oldDescription lets the online path roll both back when the
                // request fails.
                final String oldDescription = photowrite.getCompatDescription();
                photowrite.setDescription(text);
                feed.updatePhotowrite(photowrite);

                final String newDescription = photowrite.getCompatDescription();

                // There are three paths. A posted photowrite is updated on the server when online,
                // or cached for later when offline. An unposted one is handed to the uploader
                // unless it is uploading. Every path that reports success picks the removed or
                // added message from whether the new description is empty.
                if (photowrite.isPosted()) {    // Loaded to server
                    if (ConnectionManager.isConnected()) {    // We can post changes
                        WebServiceManager.updatePhotowriteDescription(photowrite, photowrite.getCompatDescription(),
                                new ApiResponseHandler<Photowrite>(Photowrite.class) {
                                    @Override
                                    public void onSuccess() {
                                        super.onSuccess();
                                        UserNotifier.getInstance().notifyUserMessage(newDescription.isEmpty() ? R.string.text_tag_removed : R.string.text_tag_added);
                                    }

                                    @Override
                                    public void onFailure() {
                                        super.onFailure();
                                        photowrite.setDescription(oldDescription);
                                        feed.updatePhotowrite(photowrite);
                                        Toast.makeText(getContext(), R.string.error_try_again, Toast.LENGTH_SHORT).show();
                                    }
                                });
                    } else {                // We should cache it and post it later when we have connection
                        // This local named feed shadows the details feed and refers to the cache
                        // of published photowrites. The changed photowrite is marked changed,
                        // refreshed in or added to that cache, and queued in pendingChanges. The
                        // cache then subscribes to connection_state_changed and is saved.
                        CachedPhotowriteFeed feed = DataStore.getCachedPublishedPhotowrites();
                        if (feed == null) {
                            UserNotifier.getInstance().notifyUserInfo(R.string.error_try_again);
                            return;
                        }

                        Photowrite updated = photowrite;
                        updated.setChanged(true);
                        if (feed.contains(updated)) {
                            feed.refresh(updated, false);
                        } else {
                            feed.add(updated);
                        }
                        feed.pendingChanges.add(updated);

                        NotificationCenter.addObserver(feed, "connection_state_changed");
                        feed.saveCache(null);

                        UserNotifier.getInstance().notifyUserMessage(newDescription.isEmpty() ? R.string.text_tag_removed : R.string.text_tag_added);
                    }
                } else {    // this photowrite not posted to server
                    // While the photowrite is uploading, an info dialog is shown and the uploader
                    // is not called; the local description change made above stays in place.
                    // Otherwise the uploader gets the photowrite with its published flag and an
                    // empty set.
                    if (PhotowriteUploader.getInstance().isUploading(photowrite)) {
                        UserNotifier.getInstance().showInfoDialog("\u0414\u043e\u0436\u0434\u0438\u0442\u0435\u0441\u044c \u0437\u0430\u0432\u0435\u0440\u0448\u0435\u043d\u0438\u044f \u0437\u0430\u0433\u0440\u0443\u0437\u043a\u0438",
                                null, 0);
                    } else {
                        PhotowriteUploader.getInstance().updatePhotowrite(photowrite, photowrite.isPublished(), new HashSet<>(0));
                        UserNotifier.getInstance().notifyUserMessage(newDescription.isEmpty() ? R.string.text_tag_removed : R.string.text_tag_added);
                    }
                }
            }
        };

        // resumeVideo becomes true when the controller's target state or current state equals its
        // pause state, and pauseVideo is then called. wasPlaying carries that result into
        // onDismiss, which calls playVideoIfVisible.
        boolean resumeVideo = false;

        if (feed != null) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(feed.buildItems().indexOf(feed.photowrite));
            if (holder instanceof PublicationPhotoVideoDetailsViewHolder) {
                PublicationPhotoVideoDetailsViewHolder viewHolder = (PublicationPhotoVideoDetailsViewHolder) holder;
                if (viewHolder.getVideoController() != null) {
                    VideoViewController videoController = viewHolder.getVideoController();
                    resumeVideo =    videoController.targetState == videoController.pauseState
                                        || videoController.currentState == videoController.pauseState;

                }
            }
        }

        if (resumeVideo) {
            pauseVideo();
        }

        final boolean wasPlaying = resumeVideo;
        dialog.dismissListener = new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialog) {
                NotificationCenter.removeObserver(listener);

                if (wasPlaying) {
                    PublicationDetailsFragment.this.playVideoIfVisible();
                }
            }
        };

        dialog.show(getChildFragmentManager(), "edit_description_dialog");
    }

    @Override
    public final void onNotification(Notification notification) {
        if ("data_loading_event".equals(notification.name)
                && BaseFeed.LoadingResult.isLoadFinished(notification.extras)) {

            adapter.setItems(feed.buildItems());
            getArguments().putParcelable("photowrite_key", feed.photowrite);     // update parcelable

            swipeRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // The old value is read before the superclass updates it, so playback is touched only when
        // visibility actually flips; true followed by true does nothing.
        boolean oldValue = getUserVisibleHint();
        super.setUserVisibleHint(isVisibleToUser);
        if (oldValue == isVisibleToUser) return;

        if (isVisibleToUser) {
            playVideoIfVisible();
        } else {
            pauseVideo();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        pauseVideo();
    }

    private void playVideoIfVisible() {
        // Plays only when the feed exists, the page is visible, a context is attached and the
        // autoplay preference (default true) is on. The preference is read fresh on every call.
        if (feed == null || !getUserVisibleHint()) {
            return;
        }

        Context context = getContext();
        if (context == null || !PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_videos_autoplay", true)) {
            return;
        }

        final RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(feed.buildItems().indexOf(feed.photowrite));
        // A null holder means the photowrite's row is not laid out yet, so scrolling stops and a
        // one-shot attach listener is added. When the child at that index attaches, the listener
        // removes itself and posts the lookup, so the holder is fetched after the attach callback
        // returns.
        if (holder == null) {
            list.stopScroll();
            // Wait until the video item is attached, then start it
            list.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
                @Override
                public final void onChildViewAttachedToWindow(View view) {
                    final RecyclerView recyclerView = PublicationDetailsFragment.this.list;

                    if (recyclerView.getChildAdapterPosition(view) == feed.buildItems().indexOf(feed.photowrite)) {
                        recyclerView.removeOnChildAttachStateChangeListener(this);
                        recyclerView.post(new Runnable() {
                            @Override
                            public void run() {
                                RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(feed.buildItems().indexOf(feed.photowrite));
                                if (holder instanceof PublicationPhotoVideoDetailsViewHolder) {
                                    PublicationPhotoVideoDetailsViewHolder viewHolder = (PublicationPhotoVideoDetailsViewHolder) holder;
                                    if (viewHolder.getVideoController() != null) {
                                        viewHolder.getVideoController().play();
                                    }
                                }
                            }
                        });
                    }
                }

                @Override
                public final void onChildViewDetachedFromWindow(View view) {
                }
            });
        } else if (holder instanceof PublicationPhotoVideoDetailsViewHolder) {
            PublicationPhotoVideoDetailsViewHolder viewHolder = (PublicationPhotoVideoDetailsViewHolder) holder;
            if (viewHolder.getVideoController() != null) {
                viewHolder.getVideoController().play();
            }
        }
    }

    private void pauseVideo() {
        // Pauses the video controller of the publication's holder when that row is laid out. When
        // the holder is absent or of another type, nothing happens.
        if (feed != null) {
            list.stopScroll();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(feed.buildItems().indexOf(feed.photowrite));
            if (holder instanceof PublicationPhotoVideoDetailsViewHolder) {
                PublicationPhotoVideoDetailsViewHolder viewHolder = (PublicationPhotoVideoDetailsViewHolder) holder;
                if (viewHolder.getVideoController() != null) {
                    viewHolder.getVideoController().pause();
                }
            }
        }
    }


    /**
     * Shows the tags list it was given, uppercased with the default locale, in the description
     * editor's horizontal list. The editor's notification listener calls notifyDataSetChanged when
     * the photowrite's tag count changes.
     */
    private class TagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements NotificationListener {

        private final List<String> tags;

        TagAdapter(final List<String> tags) {
            this.tags = tags;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tag_item_frm, parent, false);
            FontsManager.INSTANCE.applyLightFont(view);
            return new RecyclerView.ViewHolder(view) {
                @Override
                public String toString() {
                    return super.toString();
                }
            };
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            final String tag = tags.get(position);
            ((TextView) holder.itemView.findViewById(R.id.text)).setText(tag.toUpperCase(Locale.getDefault()));
            // The remove button asks for confirmation, requires a connection, then asks the server
            // to hide that one tag.
            holder.itemView.findViewById(R.id.remove).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {

                    UserNotifier.getInstance().notifyUserWithButtons(R.string.delete_tags, R.string.delete_tags_confirmation, R.string.remove, new AgakatDialogFragment.OnClickListener() {
                        @Override
                        public void onButtonClick(DialogInterface dialog, String text, int which) {
                            if (!ConnectionManager.isConnected()) {
                                UserNotifier.getInstance().notifyUserOnDismiss(R.string.error_no_connection, R.string.ok, null);
                                return;
                            }
                            Utils.showProgress(getContext());
                            final String[] uTags = new String[]{tag};
                            WebServiceManager.hideNeurotags(feed.photowrite.getId(), uTags,
                                    new ApiResponseHandler<EntityWrap<Boolean>>(PacketReader.wrapperJavaType(EntityWrap.class, Boolean.class)) {
                                        @Override
                                        public void onStart() {
                                            super.onStart();
                                            Utils.hideProgress();
                                        }

                                        @Override
                                        public void onSuccess() {
                                            super.onSuccess();
                                            // Only a true result removes the tag from the
                                            // photowrite's tags and rebuilds feed.tags from them.
                                            // notifyLoadingFinished then reaches both
                                            // onNotification and the editor's tag listener. A
                                            // false result shows a retry toast.
                                            if (result.getEntity()) {
                                                PublicationDetailsFeed detailedFeed = feed;
                                                detailedFeed.photowrite.getTags().removeAll(Arrays.asList(uTags));
                                                detailedFeed.tags = new PublicationTags(detailedFeed.photowrite.getTags());
                                                detailedFeed.notifyLoadingFinished();
                                            } else {
                                                Toast.makeText(getContext(), R.string.error_try_again, Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onFailure() {
                                            super.onFailure();
                                            Toast.makeText(getContext(), R.string.error_try_again, Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    });
                }
            });
        }

        @Override
        public final int getItemCount() {
            return tags.size();
        }

        @Override
        public final void onNotification(Notification notification) {
            notifyDataSetChanged();
        }
    }


}
