/*
 * Shows the comments of a CommentsFeed, each row with the author's avatar and name, a timestamp,
 * the comment text, a like icon and a like count. Comment text first appears plain. A background
 * AsyncTask then builds a processed Editable and caches it by raw text, so later binds of the same
 * text skip that work, and the holder cancels a pending task when recycled. There is no loading
 * trailer. Instead, a clickable "load more" header asks the feed for previous comments, and each
 * loaded event inserts or removes that header depending on how many comments are still unloaded.
 */
package com.evneza.app.agakat2.view.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.util.ArrayMap;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.CommentsFeed;
import com.evneza.app.agakat2.data.model.v3.Comment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.spans.LinkTouchMovementMethod;
import com.evneza.app.dsglib.notifications.Notification;

import java.util.Map;

public class CommentsAdapter extends BaseFeedAdapter {

    public interface CommentActionListener {
        void onLikeClicked(int position);
        void onCommentClicked(int position);
    }

    final CommentsFeed feed;
    final CommentActionListener actionListener;
    private final TextView footerView;
    /**
     * Keyed by raw comment text, so identical texts share one processed result. Nothing here
     * removes entries.
     */
    final Map<String, Editable> spannedTextCache = new ArrayMap<>();

    public CommentsAdapter(Context context, CommentsFeed feed, CommentActionListener actionListener) {
        super(context, feed);
        this.feed = feed;
        this.actionListener = actionListener;

        // Inflated once and reused. Because the same view is passed every time, insertHeader's
        // duplicate check keeps it from being added twice.
        footerView = (TextView) LayoutInflater.from(context).inflate(R.layout.header_loading_more_comments, null);
        footerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommentsAdapter.this.feed.loadPrevious();
            }
        });
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), footerView);
        // Removing the loading trailer means no loading row appears. The base class still toggles
        // the detached view's visibility.
        removeTrailer(loadingView);
    }

    @Override
    protected final BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new CommentViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_comments_row, parent, false));
    }

    @Override
    protected final void bindItemView(BaseViewHolder holder, final int position, int dataViewType) {
        final CommentViewHolder viewHolder = (CommentViewHolder) holder;
        final Context context = viewHolder.itemView.getContext();

        View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) actionListener.onCommentClicked(position);
            }
        };

        viewHolder.itemView.setOnClickListener(itemClickListener);

        // position here is a data index, which is what feed.get expects.
        final Comment comment = feed.get(position);

        View.OnClickListener authorClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiNavigator.showUserProfile(comment.getAuthor(), this);
            }
        };

        AgakatUtils.loadImageWithPlaceholder(context, comment.getAuthor().getImageUrl(), R.drawable.comment_avatar_placeholder,
                viewHolder.avatar);

        viewHolder.username.setText(comment.getAuthor().getName());
        viewHolder.avatar.setOnClickListener(authorClickListener);
        viewHolder.username.setOnClickListener(authorClickListener);

        viewHolder.timestamp.setText(AgakatUtils.formatDateWithTime(comment.getTimeStamp(), false));
        Editable cachedText = spannedTextCache.get(comment.getText());
        if (cachedText == null) {
            // set a default plain text first
            viewHolder.commentText.setText(comment.getText());
            // The task captures this holder. If reset cancels it on recycle, onPostExecute does
            // not run, so a recycled row cannot receive another comment's text.
            viewHolder.loadTask = new AsyncTask<Void, Void, Editable>() {
                @Override
                protected Editable doInBackground(Void[] params) {
                    return AgakatUtils.processText(SpannableStringBuilder.valueOf(comment.getText()), context);
                }

                @Override
                protected void onPostExecute(Editable result) {
                    // onPostExecute runs on the main thread, as does the lookup during bind, so
                    // the map is only used from that thread.
                    spannedTextCache.put(comment.getText(), result);
                    viewHolder.commentText.setText(result);
                    viewHolder.loadTask = null;
                }
            };
            viewHolder.loadTask.execute();

        } else { // if it's cached, it's already processed
            viewHolder.commentText.setText(cachedText);
        }

        viewHolder.commentText.setMovementMethod(new LinkTouchMovementMethod(itemClickListener));
        viewHolder.commentText.setLongClickable(false);

        viewHolder.likeIcon.setImageResource(comment.isILiked() ? R.drawable.voodoo_on : R.drawable.iconfinder_voodoo);

        viewHolder.likeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (actionListener != null) actionListener.onLikeClicked(position);
            }
        });

        // A count of zero leaves the label empty. Any other count is formatted into the
        // comment_likes string.
        viewHolder.likedText.setText(comment.getLikes() == 0 ? "" : context.getString(R.string.comment_likes, comment.getLikes()));
        viewHolder.likedText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UiNavigator.showLikersFavouritersFeed(comment.getId(), 12, this);
            }
        });

    }

    @Override
    public final int getDataCount() {
        return feed.size();
    }

    private View getFooterView(int more) {
        // Sets the label to the number of comments still to load, then returns the single shared
        // view.
        if (footerView != null) footerView.setText(footerView.getContext().getString(R.string.load_more_comments, more));
        return footerView;
    }

    @Override
    public final void onNotification(Notification n) {
        // The base handler runs first, so data changes are notified before the header is inserted
        // or removed.
        super.onNotification(n);

        // show the "load more" header while older comments are not loaded yet
        if ("data_loading_event".equals(n.name) && BaseFeed.LoadingResult.isLoaded(n.extras)) {

            // check if all is loaded
            int comments = feed.photowrite == null ? (feed.phototrek == null ? 0 : feed.phototrek.getComments()) : feed.photowrite.getComments();
            // The expected total comes from photowrite when it is set, else from phototrek, else
            // 0. With 10 expected and 4 loaded the difference is 6, so the label shows 6. If the
            // header is already present, only its text changes.
            int difference = comments - feed.size();
            if (difference > 0 && !feed.isEmpty()) {
                insertHeader(getHeaderCount(), getFooterView(difference));
            } else {
                // Also taken when the feed is empty. The label is reset to 0 before the view is
                // removed, if it is present.
                removeHeader(getFooterView(0));
            }
        }
    }

    /**
     * An inner class, so the text task can reach the adapter's cache. loadTask is the pending task
     * for the currently bound comment, or null.
     */
    class CommentViewHolder extends BaseViewHolder {

        AsyncTask<Void, Void, Editable> loadTask;

        ImageView avatar;

        TextView username;

        TextView timestamp;

        TextView commentText;

        ImageView likeIcon;

        TextView likedText;

        CommentViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            // The light typeface is applied to the whole row first, and then the username alone is
            // switched to regular, so the order of these two calls matters.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), username);
        }

        @Override
        protected final void reset() {
            super.reset();
            // Cancelling with interrupt stops a late result from landing in a row that now shows a
            // different comment. Clearing the field lets the next bind start a new task.
            if (loadTask != null) {
                loadTask.cancel(true);
                loadTask = null;
            }
        }
    }
}
