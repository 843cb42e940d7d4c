/*
 * Shows the comments of one phototrek as a list with the phototrek as header, a tap-to-comment
 * footer and an input field at the bottom. onCreate reads the phototrek, an optional comment to
 * reply to and the saved form flag from the arguments, then takes the shared comments feed from
 * DataStore. onCreateView builds the view tree once. onStart reloads the feed, and the feed's
 * loading notifications, subscribed in onResume, drive the adapter refresh, pending scrolls and
 * the deferred opening of the form. New comments and likes are applied locally first and undone if
 * the server call fails. List positions passed to scrolling and adapter updates are the feed index
 * plus the adapter's header and footer counts.
 */
package com.evneza.app.agakat2.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.CommentsFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.EntityWrap;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.dialog.AgakatDialogFragment;
import com.evneza.app.agakat2.fragments.feeds.headers.SinglePhototrekHeaderHolder;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.BackgroundInfoController;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UserNotifier;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.net.ApiResponseHandler;
import com.evneza.app.agakat2.utils.net.PacketReader;
import com.evneza.app.agakat2.utils.net.WebServiceManager;
import com.evneza.app.agakat2.view.AgakatCommentInputField;
import com.evneza.app.agakat2.view.LimitedEditText;
import com.evneza.app.agakat2.view.adapters.CommentsAdapter;
import com.evneza.app.agakat2.view.menu.adapters.ComplaintsAdapter;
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

public class PhototrekCommentsFeedFragment extends AgakatBaseFragment implements CommentsAdapter.CommentActionListener, NotificationListener {

    /**
     * Feed held by DataStore for this phototrek; it is reloaded from scratch on every onStart and
     * after edits, and its loading events are the only trigger for adapter refreshes here.
     */
    CommentsFeed commentsFeed;
    CommentsAdapter commentsAdapter;

    RecyclerView commentsList;

    /**
     * Binds the phototrek into the list header; rebound after every finished or failed load and
     * after refreshPhototrek gets a new phototrek.
     */
    SinglePhototrekHeaderHolder headerHolder;

    AgakatCommentInputField commentInputField;
    private View sendButton;
    /**
     * Boxed flag read from the "comment_form_showed" argument in onCreate and written back there
     * in onSaveInstanceState, so a recreated fragment restores the field's visibility in
     * onCreateView.
     */
    private Boolean commentFormShown;

    Phototrek phototrek;

    /**
     * Feed index, not adapter position, of the comment last tapped; set by onCommentClicked and
     * read by the context menu callbacks.
     */
    private int selectedPosition;

    /**
     * Comment being answered; set by showCommentForm, cleared by clearCommentForm, and its id is
     * sent as the quote id when posting.
     */
    Comment replyTarget;

    private SwipeRefreshLayout refreshLayout;

    boolean scrollToEndPending = false;

    // Root view, inflated once and reused on later onCreateView calls
    private View rootView;

    /**
     * Set in newInstance, but a fragment recreated by the system skips newInstance, so onCreate
     * builds it again from the arguments when it is still null.
     */
    protected BackgroundInfoController backgroundInfoController;

    /**
     * Builds the fragment with its state in the arguments bundle, which onCreate reads back.
     */
    public static PhototrekCommentsFeedFragment newInstance(Phototrek phototrek, String commentIdToEdit, boolean openForm){
        PhototrekCommentsFeedFragment fragment = new PhototrekCommentsFeedFragment();
        fragment.resetArguments();
        Bundle args = fragment.getArguments();
        args.putParcelable("phototrek_key", phototrek);
        args.putString("comment_to_reply_id", commentIdToEdit);
        // Passing a comment id forces the form open: openForm false with id "x" still stores true.
        args.putBoolean("open_comment_form", openForm | commentIdToEdit != null);
        fragment.setTitleStringId(R.string.comments);
        // The controller shares the same arguments bundle, into which saveStub later writes its
        // stub key.
        fragment.backgroundInfoController = new BackgroundInfoController(fragment.getArguments());
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            phototrek = args.getParcelable("phototrek_key");
            // The comment to reply to is resolved once and kept only in memory; the id argument is
            // removed so it is not applied again later.
            pendingReplyComment = DataStore.findComment(args.getString("comment_to_reply_id"));
            args.remove("comment_to_reply_id");
            // Missing key reads as false, so the field starts hidden.
            commentFormShown = args.getBoolean("comment_form_showed");
        }
        commentsFeed = DataStore.getCommentsFeed(phototrek);
        // Null after system recreation, because the field set in newInstance is not restored.
        if (backgroundInfoController == null) {
            backgroundInfoController = new BackgroundInfoController(args);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view tree is inflated only while rootView is null; on later calls the existing tree
        // is detached from its old parent and returned, so every view field keeps pointing into
        // the first inflation.
        if(!AgakatUtils.removeFromParent(rootView) && rootView == null){
            rootView = inflater.inflate(R.layout.fragment_feed_comments, container, false);

            refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.activity_routes_swipe_layout);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshPhototrek();
                }
            });
            // Configure the refreshing colors
            refreshLayout.setColorSchemeResources(R.color.green_main);

            commentsList = (RecyclerView) rootView.findViewById(R.id.rcv_comments);
            commentsList.setLongClickable(false);
            // Couples the background stub to the feed so it can reflect the feed's state, with
            // "no_connection" saved as its stub in the arguments.
            backgroundInfoController.bind(commentsFeed, (BackgroundInfoView) rootView.findViewById(R.id.bib_info_stub));
            backgroundInfoController.saveStub(getArguments(), "no_connection");

            commentsList.setLayoutManager(new LinearLayoutManager(getContext()));
            commentsAdapter = new CommentsAdapter(getContext(), commentsFeed, this);

            // The header gets this fragment as its listener and the phototrek current at view
            // creation; refreshPhototrek replaces that phototrek later.
            headerHolder = new SinglePhototrekHeaderHolder(inflater.inflate(R.layout.header_single_phototrek, container, false), phototrek, this);
            headerHolder.commentsClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Targets the slot after the last comment: 5 comments, 1 header and 1 footer
                    // give position 7.
                    showCommentForm(null, commentsFeed.size() + commentsAdapter.getHeaderCount() + commentsAdapter.getFooterCount(), null);
                }
            };
            commentsAdapter.addHeader(headerHolder.itemView);
            // Add comment field as a footer
            View footer = inflater.inflate(R.layout.item_comment_create_footer, null);
            footer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCommentForm(null, commentsFeed.size() + commentsAdapter.getHeaderCount() + commentsAdapter.getFooterCount(), null);
                }
            });
            Typeface robotoRegular = FontsManager.INSTANCE.getTypeface("roboto_regular");
            FontsManager.INSTANCE.applyTypeface(robotoRegular, footer);
            commentsAdapter.addTrailer(footer);

            commentsList.setAdapter(commentsAdapter);

            //bind field
            commentInputField = (AgakatCommentInputField) rootView.findViewById(R.id.comment_field);
            commentInputField.setVisibility(commentFormShown ? View.VISIBLE : View.GONE);
            // Same 3000-character cap that SendCommentListener checks before posting.
            commentInputField.setMaxTextLength(3000);
            commentInputField.setCommentTextOverflowListener(new LimitedEditText.TextOverflowListener() {
                @Override
                public void onOverflow() {
                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.comment_is_too_long, R.string.ok, (DialogInterface.OnDismissListener) null);
                }
            });
            sendButton = commentInputField.getSendButton();
            // Default mode is posting a new comment; showCommentForm swaps in the edit listener
            // when needed.
            sendButton.setOnClickListener(new SendCommentListener());

            Typeface robotoLight = FontsManager.INSTANCE.getTypeface("roboto_light");
            // Light face for the root tree; the footer got the regular face above and lives in the
            // adapter, outside this tree at this point.
            FontsManager.INSTANCE.applyTypeface(robotoLight, rootView);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every start discards the feed's contents and reloads it; the results arrive through
        // onNotification.
        commentsFeed.killAndReload();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes to loading events of this feed only; the observer is removed in onDestroy.
        NotificationCenter.addObserver(this, "data_loading_event", commentsFeed);
    }

    @Override
    public void onDestroy() {
        NotificationCenter.removeObserver(this);
        // The header and the list, made once with the view, listen to feeds DataStore keeps.
        NotificationCenter.removeObserver(headerHolder);
        NotificationCenter.removeObserver(commentsAdapter);
        super.onDestroy();
    }

    private Comment pendingReplyComment;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        Context context = getContext();
        // selectedPosition is a feed index, and the comment may be null, which the menu choice and
        // like title below allow for.
        Comment comment = commentsFeed.get(selectedPosition);
        boolean isCurrentUserComment = comment != null && UserProfileManager.isCurrentUser(comment.getAuthor());
        // The current user's own comments get a separate menu resource.
        int menuResource = isCurrentUserComment ? R.menu.comment_actions_my : R.menu.comment_actions_other;

        MenuInflater inflater = new MenuInflater(context);
        inflater.inflate(menuResource, menu);
        MenuItem likeButton = menu.findItem(R.id.comment_action_like);
        if(likeButton != null && comment != null){
            // The like item reads as dislike when the user already likes the comment.
            likeButton.setTitle(comment.isILiked() ? R.string.dislike_action : R.string.like_action);
        }
        // Unregistering right after the menu is built means a later long press on the list opens
        // nothing; only onCommentClicked, which registers again, shows it.
        unregisterForContextMenu(commentsList);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Comment comment = commentsFeed.get(selectedPosition);
        switch (item.getItemId()) {
            case R.id.comment_action_like:
                onLikeClicked(selectedPosition);
                return true;
            case R.id.comment_action_reply:
                // Reply keeps the form in send mode with the tapped comment as reply target.
                showCommentForm(comment, selectedPosition + commentsAdapter.getHeaderCount() + commentsAdapter.getFooterCount(), null);
                return true;
            case R.id.comment_action_edit:
                // Edit uses no reply target and passes the comment as the one to update.
                showCommentForm(null, selectedPosition + commentsAdapter.getHeaderCount() + commentsAdapter.getFooterCount(), comment);
                return true;
            case R.id.comment_action_delete:
                confirmDelete(comment);
                return true;
            case R.id.comment_action_copy:
                Utils.copyToClipboard(comment.getText());
                Toast.makeText(getContext(), R.string.copied_to_clipboard, Toast.LENGTH_SHORT).show();
                return true;
            case R.id.comment_action_complain:
                showComplaintsDialog(comment);
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    public final void showCommentForm(Comment replyTarget, int position, Comment editedComment){
        if(editedComment == null){
            sendButton.setOnClickListener(new SendCommentListener());
        } else {
            sendButton.setOnClickListener(new UpdateCommentListener(editedComment));
        }
        this.replyTarget = replyTarget;
        commentInputField.setVisibility(View.VISIBLE);
        commentFormShown = true;
        commentInputField.getInputTextView().requestFocus();
        Utils.showKeyboard(commentInputField.getInputTextView());
        // For an author named Ann the field becomes "@Ann, " with the cursor after the space.
        if(this.replyTarget != null){
            commentInputField.setText("@"+this.replyTarget.getAuthor().getName() + ", ");
        } else if(editedComment != null){
            commentInputField.setText(editedComment.getText());
        }
        commentInputField.moveCursorToEnd();
        // Copied into a final local so the anonymous Runnable can read it.
        final int pos = position;
        commentsList.postDelayed(new Runnable() {
            @Override
            public void run() {
                commentsList.smoothScrollToPosition(pos);
            }
        }, 1000);
        commentInputField.getInputTextView().requestFocus();

    }

    /**
     * Resets reply state, text and visibility together; the send listener is left for
     * showCommentForm to set.
     */
    public final void clearCommentForm(){
        replyTarget = null;
        commentInputField.setText("");
        commentInputField.setVisibility(View.GONE);
        commentFormShown = false;
    }

    /**
     * Pull-to-refresh and post-delete path: closes the form, fetches a fresh phototrek and on
     * success updates the header, reloads the coauthors feed and reloads the comments feed with
     * the new phototrek; on error only the background info is shown.
     */
    final void refreshPhototrek(){
        if(commentInputField.hasFocus()) {
            Utils.hideKeyboard(commentInputField);
        }
        clearCommentForm();
        DataStore.loadPhototrek(phototrek.getId(), new DataStore.ObjectRequestHandler() {
            @Override
            public void onResult(Object object, Throwable error) {
                if(error == null){
                    phototrek = (Phototrek) object;
                    headerHolder.phototrek = phototrek;
                    headerHolder.bind();
                    DataStore.getPhototrekCoauthorsFeed(phototrek.getId()).killAndReload();
                    // The feed gets the new phototrek before its reload.
                    commentsFeed.updatePhototrek(phototrek);
                    commentsFeed.killAndReload();
                } else {
                    backgroundInfoController.show();
                }
            }
        });
    }

    /**
     * Posts a new comment optimistically: it is appended and counted locally before the request,
     * then swapped for the server's copy on success or removed on failure.
     */
    private class SendCommentListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            final String commentText = commentInputField.getText().toString();
            // Empty text is ignored without any message.
            if (commentText.length() == 0){
                return;
            }
            if (commentText.length() > 3000){
                UserNotifier.getInstance().notifyUserOnDismiss(R.string.comment_is_too_long, R.string.ok, (DialogInterface.OnDismissListener) null);
                return;
            }
            // Quote ID of the comment being replied
            final String quoteId = replyTarget != null ? replyTarget.getId() : null;

            // The keyboard is hidden before the connection check, so it also closes when offline.
            Utils.hideKeyboard(view);
            if ( !ConnectionManager.isConnected() ) {
                UserNotifier.getInstance().notifyUser(R.string.no_connection, R.string.ok);
                return;
            }
            // Runs only after every check has passed, so on too-long text or no connection the
            // typed text stays in the field; quoteId must be read before this, because it nulls
            // replyTarget.
            clearCommentForm();

            // Create new comment
            final Comment newComment = new Comment();
            newComment.setAuthor(UserProfileManager.getCurrentUser());
            newComment.setText(commentText);
            newComment.setCommentedObjectId(phototrek.getId());
            newComment.setCommentedObjectType("phototrek");

            // Timestamp in seconds
            newComment.setTimeStamp(System.currentTimeMillis() / 1000);
            // Local placeholder shown at once; onSuccess finds it again by this reference.
            commentsFeed.addLast(newComment);
            phototrek.setICommented(true);
            // Comment count goes up by one now and back down in onFailure.
            phototrek.setComments(phototrek.getComments() + 1);
            // This is consumed by the next finished or failed load in onNotification, which
            // scrolls to the last comment.
            scrollToEndPending = true;
            commentsFeed.updatePhototrek(phototrek);
            // Both the feed's copy and DataStore's copy of the phototrek are updated, and
            // onFailure repeats the same two calls.
            DataStore.updatePhototrek(phototrek);

            // Actual sending to backend
            WebServiceManager.createComment(phototrek.getId(), "phototrek",
                    commentText, quoteId, new ApiResponseHandler<EntityWrap<Comment>>(PacketReader.wrapperJavaType(EntityWrap.class, Comment.class)) {
                        @Override
                        public void onSuccess() {
                            EntityWrap<Comment> data = result;
                            Comment updatedComment = data.getEntity();
                            // The server entity takes the placeholder's slot in the feed.
                            commentsFeed.replace(newComment, updatedComment);
                        }

                        @Override
                        public void onFailure() {
                            // Undoes the optimistic steps: count back down, placeholder removed
                            // and the pending scroll cancelled.
                            phototrek.setComments(phototrek.getComments() - 1);
                            commentsFeed.remove(newComment);
                            scrollToEndPending = false;
                            commentsFeed.updatePhototrek(phototrek);
                            DataStore.updatePhototrek(phototrek);

                            Utils.hideProgress();

                            Log.error("AgakatApp", "[CommentEditFrmFragment] Failed to postComment! " + error.getMessage());

                            // Only a 400 response whose error body has code 171 shows the guest
                            // message; other codes, other statuses or an unreadable body all end
                            // in the generic notice below.
                            if (statusCode == 400) { // Read response contents
                                try {
                                    if (171 == PacketReader.readError(body).getCode()) {
                                        UserNotifier.getInstance().notifyUser(R.string.guests_cant_create_comments, R.string.ok);
                                        return;
                                    } // else fall back to default fallback
                                } catch (IOException e) {
                                    Log.debug("AgakatApp", "[CommentEditFrmFragment] Unknown error package received!");
                                }
                            } // else fall back to default fallback
                            UserNotifier.getInstance().notifyUserOnDismiss(R.string.firebird_unexpected_error_notice, R.string.ok, (DialogInterface.OnDismissListener) null);
                        }
                    }
            );
        }

    };

    /**
     * Sends the edited text of an existing comment, then reloads the whole feed on success instead
     * of changing the comment locally.
     */
    private class UpdateCommentListener implements View.OnClickListener {

        private final Comment comment;

        public UpdateCommentListener(Comment comment) {
            this.comment = comment;
        }

        @Override
        public void onClick(View view) {
            final String commentText = commentInputField.getText().toString();
            // Empty text is ignored; the length cap here comes only from the field's maximum
            // length.
            if (commentText.length() == 0) return;
            Utils.hideKeyboard(view);
            Utils.showProgress(getActivity());
            WebServiceManager.updateComment(comment.getId(), commentText, new SimpleResponseHandler() {
                @Override
                public void onSuccess() {
                    // The form is cleared only on success, so after a failure the edited text
                    // stays for another try.
                    clearCommentForm();
                    Utils.hideProgress();
                    commentsFeed.killAndReload();
               }

                @Override
                public void onFailure() {
                    Utils.hideProgress();
                    Log.error("AgakatApp", "[CommentEditFrmFragment] Failed to postComment! " + error.getMessage());
                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.fb_unexpected_error_title, R.string.fb_unexpected_error_text, (DialogInterface.OnDismissListener) null);
                }
            });
        }
    }

    /**
     * Handles only loading events. Each event hides the background info. A finished or failed load
     * refreshes the adapter, runs any pending scroll to the newest comment, stops the refresh
     * spinner and rebinds the header. A finished load also opens the form once if the arguments
     * asked for it.
     */
    @Override
    public final void onNotification(Notification notification) {
        if("data_loading_event".equals(notification.name)){
            backgroundInfoController.hide();
            if ( BaseFeed.LoadingResult.isLoaded(notification.extras) || BaseFeed.LoadingResult.isLoadFailed(notification.extras) ) {
                commentsAdapter.notifyDataSetChanged();
                if (scrollToEndPending) {
                    scrollToEndPending = false;
                    commentsList.post(new Runnable() {
                        @Override
                        public void run() {
                            // Last comment before the trailers: with 7 items of which 1 is a
                            // trailer, the target is position 5.
                            commentsList.smoothScrollToPosition(commentsAdapter.getItemCount() - commentsAdapter.getTrailerCount() - 1);
                        }
                    });
                }
                refreshLayout.setRefreshing(false);
                headerHolder.bind();
            }
            if(isAdded()) {
                if (BaseFeed.LoadingResult.isLoadFinished(notification.extras)
                        && getArguments().getBoolean("open_comment_form", false)) {
                    // The flag is removed so the form opens only for the first finished load.
                    getArguments().remove("open_comment_form");

                    // Without a match (-1), including when no reply comment was given, the form
                    // targets the end: 4 comments, 1 header and 1 footer give position 6.
                    int commentPos = commentsFeed.indexOf(pendingReplyComment);
                    if (commentPos == -1) {
                        commentPos = commentsFeed.size();
                    }

                    // A null pending comment opens a plain new-comment form.
                    showCommentForm(pendingReplyComment, commentPos + commentsAdapter.getHeaderCount() + commentsAdapter.getFooterCount(), null);
                    pendingReplyComment = null;
                }
            }
        }
    }

    @Override
    public final int getDefaultPageLimit() {
        // Page size 16 for this feed.
        return 16;
    }


    @Override
    public final boolean hasCustomTitle() {
        // While the form is visible it is closed and true is returned in place of the base class's
        // answer.
        if(commentInputField.isShown()){
            clearCommentForm();
            return true;
        } else {
            return super.hasCustomTitle();
        }
    }

    @Override
    public final void onCommentClicked(int position) {
        // Stores the feed index, registers the list and opens its menu; onCreateContextMenu
        // unregisters it again.
        selectedPosition = position;
        registerForContextMenu(commentsList);
        getActivity().openContextMenu(commentsList);
    }

    @Override
    public final void onLikeClicked(final int position) {
        final Comment comment = commentsFeed.get(position);
        if ( ConnectionManager.isConnected() ) {
            // Like state flips at once: 3 likes, not liked, becomes liked with 4; onFailure flips
            // back to 3.
            comment.setILiked(!comment.isILiked());
            comment.setLikes(comment.getLikes() + (comment.isILiked() ? 1 : -1));
            commentsAdapter.notifyItemChanged(position + commentsAdapter.getHeaderCount() + commentsAdapter.getFooterCount());
            // Actually update the object on backend
            WebServiceManager.setCommentLike(comment, comment.isILiked(), new SimpleResponseHandler() {
                @Override
                public void onFailure() {
                    comment.setILiked(!comment.isILiked());
                    comment.setLikes(comment.getLikes() + (comment.isILiked() ? 1 : -1));
                    commentsAdapter.notifyItemChanged(position + commentsAdapter.getHeaderCount() + commentsAdapter.getFooterCount());
                }
            });
        } else {
            UserNotifier.getInstance().notifyUser(R.string.no_connection, R.string.ok);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored in the arguments, not in outState, because onCreate reads the flag back from the
        // arguments.
        getArguments().putBoolean("comment_form_showed", commentFormShown);
    }

    /**
     * Offers a multi-choice list of complaint reasons and reports the comment with the checked
     * ones.
     */
    private void showComplaintsDialog(final Comment comment) {
        Context context = getContext();

        SparseIntArray complaintTypes = new SparseIntArray(2);
        // Each label's string resource maps to a complaint code: 1 for spam, 4 for abusive.
        complaintTypes.append(R.string.complaint_type_spam, 1);
        complaintTypes.append(R.string.complaint_type_abusive, 4);

        final ComplaintsAdapter complaintsAdapter = new ComplaintsAdapter(context, complaintTypes);

        final AgakatDialogFragment.Builder dlgBuilder
            = new AgakatDialogFragment.Builder(context)
                .setTitle(R.string.complain_dialog_title)
                .setMessage(R.string.complain_dialog_message)
            ;
        dlgBuilder.listAdapter = complaintsAdapter;
        final AgakatDialogFragment complaintDialog = dlgBuilder.create();

        complaintDialog.positiveListener = new AgakatDialogFragment.OnClickListener() {
            @Override
            public void onButtonClick(DialogInterface dialog, String inputText /*not used*/, int button) {
                // The checked items' ids are sent as the complaint types, so nothing is sent when
                // none is checked.
                long[] complaintIntTypes = complaintDialog.listView.getCheckedItemIds();
                if (complaintIntTypes.length == 0) {
                    UserNotifier.getInstance().notifyUserOnDismiss(R.string.nothing_has_been_checked, R.string.ok, (DialogInterface.OnDismissListener) null);
                    return;
                }
                WebServiceManager.reportComment(comment, complaintIntTypes, new HttpResponseHandler(){
                    @Override
                    public void onSuccess() {
                        super.onSuccess();
                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.complained_pls_use_resp_aly, R.string.complained_successfully, (DialogInterface.OnDismissListener) null);
                    }

                    @Override
                    public void onFailure() {
                        super.onFailure();
                        try {
                            // Error code 91 means already complained; any other code or an
                            // unreadable body shows the generic failure.
                            if(PacketReader.readError(body).getCode() == 91){
                                UserNotifier.getInstance().notifyUserOnDismiss(R.string.already_complained, R.string.ok, (DialogInterface.OnDismissListener) null);
                            } else {
                                UserNotifier.getInstance().notifyUserOnDismiss(R.string.complained_not_complained, R.string.ok, (DialogInterface.OnDismissListener) null);
                            }
                        } catch (IOException ie){
                            UserNotifier.getInstance().notifyUserOnDismiss(R.string.complained_not_complained, R.string.ok, (DialogInterface.OnDismissListener) null);
                        }
                    }
                });
            }
        };

        complaintDialog.show(getActivity().getSupportFragmentManager(), "ComplainComment");
    }

    /**
     * Asks for confirmation, then deletes on the server; the local count is lowered only after
     * success.
     */
    private void confirmDelete(final Comment comment) {
        final FragmentActivity activity = getActivity();
        if (activity == null){
            Log.error("AgakatApp","[PhototrekCommentsFeedFragment] getFeedActivity() returned null. Something is going wrong!");
            // A detached fragment has no activity to host the dialog, so this throws.
            throw new IllegalStateException("getFeedActivity() returned null. Something is going wrong!");
        }
        AgakatDialogFragment.Builder builder = new AgakatDialogFragment.Builder(activity)
                .setTitle(R.string.delete_comment_dialog_title)
                .setMessage(R.string.delete_comment_dialog_message)
                .setPositiveText(R.string.delete_comment);

        AgakatDialogFragment confirmDialog = builder.create();
        confirmDialog.positiveListener = new AgakatDialogFragment.OnClickListener(){
            @Override
            public void onButtonClick(DialogInterface dialog, String inputText, int button) {
                Utils.showProgress(activity);
                WebServiceManager.deleteComment(comment.getId(), new HttpResponseHandler(){
                    @Override
                    public void onSuccess() {
                        Utils.hideProgress();
                        UserNotifier.getInstance().notifyInfoByResource(R.string.deleted_successfully, 0, 0);
                        phototrek.setComments(phototrek.getComments() - 1);
                        DataStore.updatePhototrek(phototrek);
                        commentsFeed.updatePhototrek(phototrek);
                        // Also closes the form and reloads both the phototrek and the comments
                        // feed.
                        refreshPhototrek();
                    }

                    @Override
                    public void onFailure() {
                        Utils.hideProgress();
                        Log.error("AgakatApp", "[CommentEditFormFragment] Failed to delComment! " + error.getMessage());
                        UserNotifier.getInstance().notifyUserOnDismiss(R.string.comment_not_deleted, R.string.ok, (DialogInterface.OnDismissListener) null);
                    }
                });
            }
        };
        confirmDialog.show(activity.getSupportFragmentManager(), "confirm_comment_delete_notification");
    }

}
