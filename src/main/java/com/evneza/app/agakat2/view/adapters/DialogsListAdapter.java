/*
 * A BaseFeedAdapter over the message-thread feed from DataStore. The feed is handed to the base
 * class and also kept here for the count and the rows. bindItemView reads the thread at a
 * position, takes the other participant from its last message, and fills a ThreadViewHolder. The
 * holder looks up its views and sets their fonts once, when it is created. Each tap on a row opens
 * the private dialog with that participant.
 */
package com.evneza.app.agakat2.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.FilterableFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.Message;
import com.evneza.app.agakat2.data.model.v3.MessageThread;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;

/**
 * One row per message thread of DataStore.getMessageThreads(): the other participant, the first
 * line of the last message, its time and the count of new messages. A tap opens the dialog.
 */
public class DialogsListAdapter extends BaseFeedAdapter {
    private final FilterableFeed<MessageThread> feed;

    public DialogsListAdapter(Context context) {
        super(context, DataStore.getMessageThreads());
        // The count and the rows come from this reference, not from the one passed to the base
        // class.
        feed = DataStore.getMessageThreads();
    }

    @Override
    public final int getDataCount() {
        return feed.size();
    }

    @Override
    protected final BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        return new ThreadViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_dialog, parent, false));
    }

    @Override
    protected final void bindItemView(BaseViewHolder baseViewHolder, int position, int dataViewType) {
        ThreadViewHolder holder = (ThreadViewHolder) baseViewHolder;
        MessageThread thread = feed.get(position);
        // Every row depends on the last message: it picks the participant and supplies the time.
        Message last = thread.getLastMessage();
        // The row shows the other participant, whoever wrote the last message.
        final Author companion = UserProfileManager.isCurrentUser(last.getAuthor()) ? last.getRecipient() : last.getAuthor();

        AgakatUtils.loadImageWithPlaceholder(holder.itemView.getContext(), companion.getImageUrl(),
                R.drawable.generic_avatar_small, holder.avatar);
        holder.name.setText(companion.getName());
        // The styled preview is used when present, and the plain text is the fallback when it is
        // null.
        holder.text.setText(thread.getSpannedPreviewText() != null ? thread.getSpannedPreviewText() : thread.getPreviewText());
        holder.time.setText(AgakatUtils.formatDateWithTime(last.getTime(), false));
        // The count is always set, but it is shown only above zero: 3 shows "3", while 0 hides the
        // badge.
        holder.newCount.setText(String.valueOf(thread.getCountNew()));
        holder.newCount.setVisibility(thread.getCountNew() > 0 ? View.VISIBLE : View.GONE);
        // A new listener on each bind replaces the one left by the row's previous thread, so a
        // recycled row opens its current participant.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiNavigator.showPrivateDialog(companion, this);
            }
        });
    }

    static class ThreadViewHolder extends BaseViewHolder<MessageThread> {
        final ImageView avatar;
        final TextView name;
        final TextView text;
        final TextView time;
        final TextView newCount;

        /**
         * Views are looked up once per holder. Light is applied to the whole row, then regular to
         * the name.
         */
        ThreadViewHolder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.dialog_avatar);
            name = (TextView) itemView.findViewById(R.id.dialog_name);
            text = (TextView) itemView.findViewById(R.id.dialog_text);
            time = (TextView) itemView.findViewById(R.id.dialog_time);
            newCount = (TextView) itemView.findViewById(R.id.dialog_new_count);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), itemView);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), name);
        }
    }
}
