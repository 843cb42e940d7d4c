/*
 * Shows the comments notification feed as rows, one row per event group about a photowrite or
 * phototrek, with up to three comments from that group. The constructor takes the comments feed
 * from DataStore, and the base class counts rows from that same feed. createDataViewHolder
 * inflates a row whose holder binds its own views and three fixed comment slots, and bindItemView
 * then fills those slots from the group's events. Taps open the item or its comments through
 * UiNavigator, and a long press on a comment hands it to the reply listener.
 */
package com.evneza.app.agakat2.view.adapters.notice;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.activities.FeedActivity;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.data.model.v3.NotifyCommentEvent;
import com.evneza.app.agakat2.data.model.v3.PhotoItemEventGroup;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;

/**
 * Adapter for NotificationsFeed related to comments
 * In other words: list of notifications about new comments
 * Example: someone commented your picture
 *
 * @see NotifyCommentEvent
 */
public class CommentsNoticeAdapter extends BaseNoticeListAdapter {
    private final Context context2;
    /**
     * Passed to every row holder as actionIconRes, which sets the image of each slot's action icon
     * once, when the slot is bound.
     */
    private final int placeholderIconRes;
    /**
     * Gets each long-pressed comment together with its photowrite or phototrek and the pressed
     * slot view.
     */
    private final FastCommentReplyListener replyListener;

    public interface FastCommentReplyListener {
        void onReplyToWrite(final Photowrite pw, final Comment commentToReply, final View itemView);
        void onReplyToTrek(final Phototrek pt, final Comment commentToReply, final View itemView);
    }
    /**
     * @param context          to provide access to resources
     * @param replyListener for handling CommentItem reply
     */
    public CommentsNoticeAdapter(Context context, FastCommentReplyListener replyListener) {
        super(context, DataStore.getNotifications().commentsFeed);
        this.context2 = context;
        placeholderIconRes = R.drawable.notice_comment_icon;
        this.replyListener = replyListener;
        // The inherited feed field must be set here because getDataCount reads it; the same feed
        // object was also passed to the superclass.
        feed = DataStore.getNotifications().commentsFeed;
    }

    @Override
    public final long getItemId(int position) {
        // Row ids are just positions, so an item's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    @Override
    protected final BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new ActionViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_notice_comments, parent, false), placeholderIconRes);
    }

    /* BaseNoticeListAdapter */

    @Override
    public final void reload() {
        // Asks the feed to perform its request, then redraws the list at once from whatever the
        // feed holds at that moment.
        feed.performRequest();
        notifyDataSetChanged();
    }

    @Override
    protected final void bindItemView(BaseViewHolder holder, int position, int viewType) {
        // Only view type 0 is filled here; a row of any other type is left as it is.
        switch (getItemViewType(position)) {
            case 0:
                // The context given to the constructor must be a FeedActivity, or this cast
                // throws; it is used below only to format the "more comments" text.
                final FeedActivity fa = (FeedActivity) getContext();
                final PhotoItemEventGroup group = (PhotoItemEventGroup<NotifyCommentEvent>) feed.get(position);
                final Photowrite photowrite = group.getPhotowrite();
                final Phototrek phototrek = group.getPhototrek();
                SpannableStringBuilder description;
                final ActionViewHolder vh = (ActionViewHolder) holder;

                // A phototrek takes precedence over a photowrite when a group has both. In the
                // rare case where neither is set, only the description is filled, and it is filled
                // with empty text.
                if (phototrek != null) {
                    vh.titleView.setVisibility(View.VISIBLE);
                    vh.titleView.setText(phototrek.getTitle());
                    description = SpannableStringBuilder.valueOf(phototrek.getDescription());
                    vh.videoIcon.setVisibility(View.GONE);
                    vh.favouriteBadge.setVisibility(phototrek.isInFavorites() ? View.VISIBLE : View.GONE);
                    AgakatUtils.loadImageWithColor(context2, phototrek.getImage(), 0,
                            phototrek.getAColor(), vh.previewImage);
                } else if (photowrite != null) {
                    vh.titleView.setVisibility(View.GONE);
                    description = SpannableStringBuilder.valueOf(photowrite.getCompatDescription());
                    vh.videoIcon.setVisibility(photowrite.isVideo() ? View.VISIBLE : View.GONE);
                    vh.favouriteBadge.setVisibility(photowrite.isInFavorites() ? View.VISIBLE : View.GONE);
                    AgakatUtils.loadImageWithColor(context2, photowrite.getImage(), 0,
                            photowrite.getAColor(), vh.previewImage);
                } else {
                    description = new SpannableStringBuilder();
                }
                vh.descriptionView.setText(AgakatUtils.stripUrlSpans(context2, description));

                // Only the first three events get a slot, since there are exactly three comment
                // holders. For example, 5 events fill slots 0 to 2, and 2 more are counted in
                // moreCommentsView below.
                final int eventsCount = group.getEvents().size();
                final OpenPhotoItemComments onLoadMoreListener = new OpenPhotoItemComments(group);
                for (int i = 0; i < 3; i++) {
                    final CommentHolder commentHolder = vh.commentHolders[i];
                    // Slots are reused between rows, so the "new" icon is hidden first and shown
                    // again only for an event marked new.
                    commentHolder.actionIcon.setVisibility(View.GONE);
                    if (i < eventsCount) {
                        final NotifyCommentEvent event = (NotifyCommentEvent) group.getEvents().get(i);
                        final Comment comment = event.getComment();

                        commentHolder.root.setVisibility(View.VISIBLE);
                        // Click listeners are set again on every bind so that they act on this
                        // row's group rather than on a group the recycled slot showed before.
                        commentHolder.root.setOnClickListener(onLoadMoreListener);
                        commentHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // For the reply, a photowrite is checked before a phototrek, which
                                // is the reverse of the order used for the description above.
                                if (photowrite != null) {
                                    replyListener.onReplyToWrite(photowrite, comment, commentHolder.root);
                                } else if (phototrek != null) {
                                    replyListener.onReplyToTrek(phototrek, comment, commentHolder.root);
                                }
                                // Returning true consumes the long press.
                                return true;
                            }
                        });
                        commentHolder.usernameView.setText(comment.getAuthor().getName());
                        SpannableStringBuilder commentText = SpannableStringBuilder.valueOf(comment.getText());
                        commentHolder.textView.setText(AgakatUtils.stripUrlSpans(context2, commentText));
                        commentHolder.datetimeView.setText(AgakatUtils.formatDateWithTime(comment.getTimeStamp(), false));
                        commentHolder.avatar.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                UiNavigator.showUserProfile(comment.getAuthor(), CommentsNoticeAdapter.this);
                            }
                        });
                        // The divider is hidden only under the last shown comment, and only when
                        // there are no hidden comments. With 2 events, slot 0 keeps it (1 <= 0
                        // fails) and slot 1 hides it; with 5 events, eventsCount <= 3 fails, so
                        // all three slots keep it.
                        commentHolder.divider.setVisibility(eventsCount - 1 <= i && eventsCount <= 3 ? View.GONE : View.VISIBLE);
                        AgakatUtils.loadImageWithPlaceholder(context2, comment.getAuthor().getImageUrl(), R.drawable.default_avatar_big, commentHolder.avatar);
                        if (event.isNew()) {
                            commentHolder.actionIcon.setVisibility(View.VISIBLE);
                        }

                    } else {
                        commentHolder.root.setVisibility(View.GONE);
                    }
                }
                // Here eventsCount - 3 is the number of comments not shown. It is passed as the
                // format argument of the more_comments string, for example 2 for 5 events.
                if (eventsCount > 3) {
                    vh.moreCommentsView.setVisibility(View.VISIBLE);
                    vh.moreCommentsView.setText(fa.getString(R.string.more_comments, eventsCount - 3));
                } else {
                    vh.moreCommentsView.setVisibility(View.GONE);
                }
                // A tap on the item block opens the item's details, while a tap on a comment or on
                // "more" opens its comments; for a photowrite both lead to showPhotowrite.
                vh.photowriteBlock.setOnClickListener(new OpenPhotoItemDetails(group));
                vh.moreCommentsView.setOnClickListener(onLoadMoreListener);
                break;
        }
    }

    /**
     * Opens the group's comments, checking photowrite first; it does nothing when the group has
     * neither.
     */
    private static class OpenPhotoItemComments implements View.OnClickListener {
        private final PhotoItemEventGroup<NotifyCommentEvent> group;

        /*package*/OpenPhotoItemComments(PhotoItemEventGroup<NotifyCommentEvent> group) {
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            if (group.getPhotowrite() != null) {
                UiNavigator.showPhotowrite(group.getPhotowrite(), this);
            } else if (group.getPhototrek() != null) {
                UiNavigator.showPhototrekComments(group.getPhototrek(), this);
            }
        }
    }

    /**
     * Opens the group's item details, with the same photowrite-first order as the comments
     * listener.
     */
    private static class OpenPhotoItemDetails implements View.OnClickListener {
        private final PhotoItemEventGroup<NotifyCommentEvent> group;

        /*package*/OpenPhotoItemDetails(PhotoItemEventGroup<NotifyCommentEvent> group) {
            this.group = group;
        }

        @Override
        public void onClick(View v) {
            if (group.getPhotowrite() != null) {
                UiNavigator.showPhotowrite(group.getPhotowrite(), this);
            } else if (group.getPhototrek() != null) {
                UiNavigator.showPhototrekDetails(group.getPhototrek(), this);
            }
        }
    }

    /* ViewHolders */

    /*package*/
    static class ActionViewHolder extends BaseViewHolder {
        /*package*/ View photowriteBlock;
        /*package*/ ImageView previewImage;
        /*package*/ View videoIcon;
        /*package*/ TextView titleView;
        /*package*/ TextView descriptionView;
        /*package*/ TextView moreCommentsView;
        ImageView favouriteBadge;

        /*package*/ final CommentHolder[] commentHolders = {
                new CommentHolder(), new CommentHolder(), new CommentHolder()
        };

        /*package*/ int actionIconRes;

        ActionViewHolder(View itemView, int actionIconRes) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // actionIconRes must be set before the slots are bound, because bindCommentHolder uses
            // it as each slot's icon image.
            this.actionIconRes = actionIconRes;
            // The row's own fields are bound first, and each slot is then bound within its own
            // root view, so the views of one slot never mix with those of another.
            bindCommentHolder(commentHolders[0], itemView, R.id.comment_1);
            bindCommentHolder(commentHolders[1], itemView, R.id.comment_2);
            bindCommentHolder(commentHolders[2], itemView, R.id.comment_3);

            // Fonts are applied last because they need the bound views. The regular face is
            // applied after the light one, so the more-comments view and the username views end
            // with the regular face.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), itemView);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), moreCommentsView,
                    commentHolders[0].usernameView, commentHolders[1].usernameView, commentHolders[2].usernameView);
        }

        private void bindCommentHolder(CommentHolder holder, View root, int id) {
            holder.root = root.findViewById(id);
            ButterKnife.bind(holder, holder.root);
            // The slot's divider is looked up again directly inside the slot root, after the
            // ButterKnife bind.
            holder.divider = holder.root.findViewById(R.id.divider);
            // actionIcon is already set at this point, because it was filled by the
            // ButterKnife.bind call just above.
            holder.actionIcon.setImageResource(actionIconRes);
        }
    }

    /*package*/
    static class CommentHolder {
        /**
         * root is the slot's container, found by id in bindCommentHolder; the other fields are
         * filled from inside it.
         */
        View root;
        public ImageView avatar;
        ImageView actionIcon;
        public TextView usernameView;
        TextView datetimeView;
        public TextView textView;
        public View divider;
    }

}
