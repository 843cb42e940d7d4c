/*
 * Shows a feed of authors as user rows, each with an avatar, username, first and last name, an
 * action button and a divider. bindItemView reads the author at a data index from the feed and
 * fills the row. It wires the row click to an optional row listener and the avatar and username to
 * the author's profile. The action button goes to an optional action listener, which also decides
 * which of two icons the button shows. A screen sets the listeners and icons through
 * setActionListener, and setFeed moves the loading-event subscription to another feed.
 */
package com.evneza.app.agakat2.view.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseUsersFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.dsglib.notifications.NotificationCenter;

public class BaseUsersListAdapter extends BaseFeedAdapter {
    protected BaseUsersFeed feed;
    /**
     * May stay null. It is checked at click time, so it can be set after rows are bound.
     */
    public RowClickedListener rowClickListener;
    UserActionListener actionListener;
    /**
     * Both icons stay 0 until setActionListener sets them, and they are only applied to rows while
     * an action listener is present.
     */
    private int activeIconRes, inactiveIconRes;

    public BaseUsersListAdapter(Context context, BaseUsersFeed feed) {
        super(context, feed);
        this.feed = feed;
    }

    /**
     * Returns this so calls can be chained. Rows already bound keep their old icon until they are
     * bound again.
     */
    public final BaseUsersListAdapter setActionListener(UserActionListener actionListener, int inactiveRes, int activeRes) {
        this.actionListener = actionListener;
        this.inactiveIconRes = inactiveRes;
        this.activeIconRes = activeRes;
        return this;
    }

    /**
     * Swaps the feed whose loading events the adapter follows; the count and rows come from the
     * new feed from the next query on.
     */
    public final void setFeed(BaseUsersFeed feed) {
        NotificationCenter.removeObserver(this, this.feed);
        this.feed = feed;
        NotificationCenter.addObserver(this, "data_loading_event", feed);
    }

    @Override
    public final int getDataCount() {
        return feed.size();
    }

    @Override
    protected final BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the row gets the RecyclerView's layout
        // params.
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.view_user_row, parent, false));
    }

    @Override
    protected final void bindItemView(BaseViewHolder baseViewHolder, final int position, int dataViewType) {
        ViewHolder viewHolder = (ViewHolder) baseViewHolder;
        final Author author = getAuthorAt(position);
        String imageUrl = author.getImageUrl();
        Context context = viewHolder.itemView.getContext();

        AgakatUtils.loadImageWithPlaceholder(context, imageUrl, R.drawable.generic_avatar_small, viewHolder.avatar);

        viewHolder.username.setText(author.getName());

        // real names marked private are only shown to their owner
        if (author.getPrivacy().contains("name") && !UserProfileManager.isCurrentUser(author)) {
            viewHolder.firstName.setText("");
            viewHolder.lastName.setText("");
        } else {
            viewHolder.firstName.setText(author.getFirstname());
            viewHolder.lastName.setText(author.getLastname());
        }
        // Each listener captures the author as it was at bind time, so a click reports the row's
        // author from its last bind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rowClickListener != null) rowClickListener.onRowClicked(author);
            }
        });
        viewHolder.avatar.setOnClickListener(new GoToProfileListener(author));
        viewHolder.username.setOnClickListener(new GoToProfileListener(author));

        final ImageView actionButton = viewHolder.actionButton;
        final Author actionAuthor = getAuthorAt(position);
        // On the current user's own row the button is INVISIBLE and keeps its space. Other rows
        // show the button, and with an action listener set, isActivated picks the active or
        // inactive icon.
        if (UserProfileManager.isCurrentUser(actionAuthor)) actionButton.setVisibility(View.INVISIBLE);
        else {
            actionButton.setVisibility(View.VISIBLE);
            if (actionListener != null) {
                boolean activated = actionListener.isActivated(actionAuthor);
                actionButton.setImageResource(activated ? activeIconRes : inactiveIconRes);
            }
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position passed on is the data index captured at bind time.
                    if (actionListener != null) actionListener.onActionClicked(actionAuthor, position);
                }
            });
        }
        // Only the last data row hides its divider. With 5 authors, index 4 gets GONE and indices
        // 0 to 3 stay visible.
        viewHolder.divider.setVisibility(position == getDataCount() - 1 ? View.GONE : View.VISIBLE);

    }

    private Author getAuthorAt(int position) {
        return feed.itemAt(position);
    }

    /**
     * ButterKnife.bind fills the fields through the matching view binder, and the regular Roboto
     * typeface is then applied to the whole row.
     */
    static class ViewHolder extends BaseViewHolder {

        ImageView avatar;

        TextView username;

        TextView firstName;

        TextView lastName;

        ImageButton actionButton;

        View divider;

        public ViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), view);

        }
    }

    public interface UserActionListener {
        boolean isActivated(Author author);
        void onActionClicked(Author author, int position);
    }

    public interface RowClickedListener {
        void onRowClicked(Author author);
    }

    /**
     * Opens the author's profile, handing this listener to UiNavigator along with the author.
     */
    private static class GoToProfileListener implements View.OnClickListener {

        private final Author author;

        GoToProfileListener(Author author) {
            this.author = author;
        }

        @Override
        public void onClick(View v) {
            UiNavigator.showUserProfile(author, this);
        }
    }
}
