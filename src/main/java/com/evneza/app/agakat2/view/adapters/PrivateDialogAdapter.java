/*
 * Shows the messages of a private conversation in a RecyclerView, reading them by position from a
 * MessageThreadFeed. getItemViewType sorts messages into the current user's own (type 0, outgoing
 * layout) and others' (type 1, incoming layout), and onCreateViewHolder inflates the matching
 * layout. onBindViewHolder fills each holder and compares its message with the one at the next
 * position to choose the date header and row spacing. It also formats message text off the main
 * thread and caches the result on the message. As a NotificationListener, the adapter redraws the
 * list when the feed reports a finished load.
 */
package com.evneza.app.agakat2.view.adapters;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.MessageThreadFeed;
import com.evneza.app.agakat2.data.model.v3.Message;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.view.spans.LinkTouchMovementMethod;
import com.evneza.app.dsglib.Utils;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class PrivateDialogAdapter extends RecyclerView.Adapter implements NotificationListener {

    private final MessageThreadFeed feed;

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MessageViewHolder(LayoutInflater.from(parent.getContext()).inflate(
                viewType == 0 ? R.layout.list_item_message_outcoming : R.layout.list_item_message_incoming,
                parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder1, int position) {
        MessageViewHolder holder = (MessageViewHolder) holder1;
        Message message = getMessage(position);
        // The last position has no next item, so nextMessage is null there and that row always
        // shows its date header.
        final Message nextMessage =
                (position >= (feed.size() - 1) ? null : getMessage(position + 1));
        final Context context = holder.itemView.getContext();
        CharSequence text = message.getSpannedText();
        // Unprocessed text is shown plain first, then replaced when the background task returns.
        // setSpannedText stores the result, so later binds of the same message take the else
        // branch and skip the work.
        if (text == null) {
            holder.mText.setText(message.getText());
            holder.mSpanTask = new AsyncTask<Void, Void, Editable>() {
                @Override
                protected Editable doInBackground(Void[] params) {
                    return AgakatUtils.processText(
                            SpannableStringBuilder.valueOf(message.getText()),
                            context
                    );
                }

                @Override
                protected void onPostExecute(Editable result) {
                    message.setSpannedText(result);
                    holder.mText.setText(result);
                    // Clearing the field leaves reset nothing to cancel once the text has been
                    // applied.
                    holder.mSpanTask = null;
                    super.onPostExecute(result);
                }
            };
            holder.mSpanTask.execute();
        } else {
            holder.mText.setText(text);
        }
        holder.mTimestamp.setText(AgakatUtils.formatTime(message.getTime()));
        AgakatUtils.loadImageWithPlaceholder(context, message.getAuthor().getImageUrl(), R.drawable.placeholder_avatar, holder.mAvatar);
        holder.mAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiNavigator.showUserProfile(message.getAuthor(), this);
            }
        });
        // Times are in seconds; messages from the same day share one date header
        if (nextMessage != null && message.getTime() / 86400L == nextMessage.getTime() / 86400L) {
            holder.mDateBlock.setVisibility(View.GONE);
            // Within one day a row gets 4dp above it when the next message has the same author
            // name, and 8dp when the author changes. Rows that show a header get no top margin.
            MessageViewHolder.setTopMargin(holder.mRoot,
                    nextMessage.getAuthor().getName().equals(message.getAuthor().getName()) ? 4 : 8);
        } else {
            holder.mDate.setText(AgakatUtils.formatRelativeDate(message.getTime(), true));
            holder.mDateBlock.setVisibility(View.VISIBLE);
            MessageViewHolder.setTopMargin(holder.mRoot, 0);
        }
        // The long press copies the raw message text, not the processed spans, and returns true to
        // consume the press.
        holder.mText.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Utils.copyToClipboard(message.getText());
                Toast.makeText(context, R.string.format_copied, Toast.LENGTH_SHORT).show();
                return true;
            }
        });
    }

    public PrivateDialogAdapter(MessageThreadFeed feed) {
        this.feed = feed;
        // Item ids come from getItemId, which returns the position itself.
        setHasStableIds(true);
    }

    private Message getMessage(int position) {
        return feed.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    public final int getItemCount() {
        return feed.size();
    }

    @Override
    public final int getItemViewType(int position) {
        return UserProfileManager.isCurrentUser(getMessage(position).getAuthor()) ? 0 : 1;
    }

    @Override
    public final void onNotification(Notification notification) {
        // Only load events whose extras report a loaded result cause a refresh. Other
        // notifications are ignored.
        if ("data_loading_event".equals(notification.name) && BaseFeed.LoadingResult.isLoaded(notification.extras)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Holds one message row's views, filled by ButterKnife, plus the text-formatting task
     * currently pending for mText, if any.
     */
    static class MessageViewHolder extends BaseFeedAdapter.BaseViewHolder {
        View mRoot;

        ImageView mAvatar;

        TextView mDate;

        View mDateBlock;

        TextView mText;

        TextView mTimestamp;

        AsyncTask<Void, Void, Editable> mSpanTask;

        MessageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            // The LinkTouchMovementMethod routes touches on mText to the clickable spans in its
            // text.
            mText.setMovementMethod(new LinkTouchMovementMethod());
            FontsManager fontsManager = FontsManager.INSTANCE;
            FontsManager fontsManager1 = FontsManager.INSTANCE;
            // Applies the roboto_light typeface to itemView, the row's root view.
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), itemView);
        }

        /**
         * dpValue is converted to pixels with Utils.dpToPx and set as the top margin, keeping the
         * other three margins. The view's layout params must be MarginLayoutParams, or the cast
         * throws.
         */
        static void setTopMargin(View view, int dpValue) {
            ViewGroup.MarginLayoutParams layoutParams =
                    (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            dpValue = Utils.dpToPx(dpValue);
            layoutParams.setMargins(layoutParams.leftMargin, dpValue,
                    layoutParams.rightMargin, layoutParams.bottomMargin);
        }

        @Override
        protected final void reset() {
            super.reset();
            // A cancelled AsyncTask does not run onPostExecute, so a pending result is not written
            // into mText after the holder is reset.
            if (mSpanTask != null) {
                mSpanTask.cancel(true);
                mSpanTask = null;
            }
        }
    }
}
