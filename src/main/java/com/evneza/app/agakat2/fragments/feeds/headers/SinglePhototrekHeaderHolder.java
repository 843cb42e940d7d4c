/*
 * Fills the header of a single phototrek screen: author, photo count, title, an expandable
 * description, a row of co-author avatars, and the like, comment, favorite and share controls. The
 * constructor finds the views, wires the description toggle and the avatar list, subscribes to
 * loading events from the co-authors feed, starts its reload and then calls bind once. bind copies
 * the current phototrek into the views and rebuilds their click listeners, while updateCounters
 * redraws only the three counters and their icons. When a load finishes or fails, onNotification
 * refreshes the avatars or swaps in the reloaded phototrek, then binds again.
 */
package com.evneza.app.agakat2.fragments.feeds.headers;

import android.content.Context;
import android.graphics.Paint;
import android.text.Editable;
import android.text.Html;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.BaseUsersFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.model.v3.Phototrek;
import com.evneza.app.agakat2.fragments.AgakatBaseFragment;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.ObjectUpdateListener;
import com.evneza.app.agakat2.utils.PhototrekFavoriteClickListener;
import com.evneza.app.agakat2.utils.PhototrekLikeClickListener;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.view.adapters.BaseFeedAdapter;
import com.evneza.app.agakat2.view.adapters.HorizontalAvatarListAdapter;
import com.evneza.app.agakat2.view.spans.LinkTouchMovementMethod;
import com.evneza.app.agakat2.widget.ShowMoreListView;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;

public class SinglePhototrekHeaderHolder extends BaseFeedAdapter.BaseViewHolder implements NotificationListener {

    private View rootView;
    Context context;

    /**
     * Replaced by the single-phototrek feed's copy in onNotification, so listeners read it through
     * the field at click time rather than capturing one instance.
     */
    public Phototrek phototrek;
    private AgakatBaseFragment fragment;
    /**
     * Looked up once by phototrek id; it backs the avatar adapter and is also the sender that
     * onNotification compares against.
     */
    private BaseUsersFeed usersFeed;

    private ImageView authorImage;
    private TextView authorName;
    private View unpublishedBadge;
    private TextView countView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView toggleMoreView;

    private View usersContainer;

    private TextView likesView;
    private TextView commentsView;
    private TextView favoritesView;

    private View shareView;

    private HorizontalAvatarListAdapter avatarAdapter;
    /**
     * Holds both states of the description: 3 while collapsed and Integer.MAX_VALUE while
     * expanded, and it is passed straight to setMaxLines.
     */
    private int collapsedLines = 3;
    /**
     * Assigned from outside; bind attaches whatever it holds at that moment, so a value set after
     * a bind only takes effect on the next bind.
     */
    public View.OnClickListener commentsClickListener;

    public SinglePhototrekHeaderHolder(View rootView, Phototrek phototrek, AgakatBaseFragment fragment) {
        super(rootView);

        this.context = rootView.getContext();
        this.rootView = rootView;
        this.phototrek = phototrek;
        this.fragment = fragment;
        usersFeed = DataStore.getPhototrekCoauthorsFeed(phototrek.getId());

        authorImage = (ImageView) this.rootView.findViewById(R.id.author_image);
        authorName = (TextView) this.rootView.findViewById(R.id.author_name);
        unpublishedBadge = this.rootView.findViewById(R.id.unpublished_badge);
        countView = (TextView) this.rootView.findViewById(R.id.count);
        titleView = (TextView) this.rootView.findViewById(R.id.title);
        descriptionView = (TextView) this.rootView.findViewById(R.id.description);
        // Decides after every layout pass whether the more/less toggle is needed, since the line
        // count is known only once the text is laid out.
        descriptionView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                boolean isLong = false;

                Layout textLayout = descriptionView.getLayout();
                if (textLayout != null) {
                    isLong = textLayout.getLineCount() > collapsedLines;
                }

                // Stays visible while expanded even if the text is short: with collapsedLines at
                // Integer.MAX_VALUE, isLong is false but collapsedLines > 3 keeps the "less" link
                // on screen.
                toggleMoreView.setVisibility(isLong || collapsedLines > 3 ? View.VISIBLE : View.GONE);
            }
        });

        toggleMoreView = (TextView) this.rootView.findViewById(R.id.toggle_more);
        toggleMoreView.setPaintFlags(toggleMoreView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        toggleMoreView.setText(Html.fromHtml(context.getString(R.string.text_more)));
        toggleMoreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips between the two states; expanding drops the ellipsis and lifts the line
                // limit, collapsing restores an end ellipsis and 3 lines.
                if (collapsedLines == 3) {
                    toggleMoreView.setText(context.getString(R.string.text_less));
                    descriptionView.setEllipsize(null);
                    collapsedLines = Integer.MAX_VALUE;
                    descriptionView.setMaxLines(collapsedLines);
                } else {
                    toggleMoreView.setText(context.getString(R.string.text_more));
                    descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                    collapsedLines = 3;
                    descriptionView.setMaxLines(collapsedLines);
                }
            }
        });


        usersContainer = this.rootView.findViewById(R.id.users_container);
        ShowMoreListView users = (ShowMoreListView) this.rootView.findViewById(R.id.horizontal_list_view);
        // The list takes an inflated button as its trailing item; its click handler is wired below
        // once the view is set.
        users.setShowMoreView(LayoutInflater.from(context).inflate(R.layout.shared_show_more_button, null));

        likesView = (TextView) this.rootView.findViewById(R.id.phototrek_likes);
        commentsView = (TextView) this.rootView.findViewById(R.id.phototrek_comments);
        favoritesView = (TextView) this.rootView.findViewById(R.id.phototrek_favorites);

        shareView = this.rootView.findViewById(R.id.phototrek_share);

        avatarAdapter = new HorizontalAvatarListAdapter(context, usersFeed);

        // Subscribing before killAndReload lets the reload's finished or failed event reach
        // onNotification.
        NotificationCenter.addObserver(this, "data_loading_event", usersFeed);
        usersFeed.killAndReload();
        users.setAdapter(avatarAdapter);

        // Opens the full co-author list for this phototrek.
        users.getShowMoreView().findViewById(R.id.show_more_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiNavigator.showPhototrekCoauthors(phototrek.getId(), this);
            }
        });

        // Light is applied to the whole item first and regular afterwards, so the listed views end
        // up regular; reversing the order would leave them light.
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), itemView);
        FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), authorName, titleView,
                toggleMoreView, likesView, commentsView, favoritesView);

        // Fills the views right away; later refreshes come from onNotification and updateCounters.
        bind();
    }

    public final void bind() {
        // Does nothing when the fragment is detached or there is no phototrek, so image loading
        // and navigation never run against a removed fragment.
        if (fragment.isAdded() && phototrek != null) {
            AgakatUtils.loadImage(fragment, phototrek.getAuthor().getImageUrl(), authorImage);
            authorImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UiNavigator.showUserProfile(phototrek.getAuthor(), this);
                }
            });

            authorName.setText(phototrek.getAuthor().getName());
            countView.setText(AgakatUtils.formatCount(phototrek.getCount(), 99, true));
            titleView.setText(phototrek.getTitle());

            // AgakatUtils.processText rewrites the description into an Editable, and the movement
            // method set below lets taps on its spans be handled.
            Editable hashtagText = AgakatUtils.processText(SpannableStringBuilder.valueOf(
                    phototrek.getDescription()), itemView.getContext());

            LinkTouchMovementMethod touchable = new LinkTouchMovementMethod();
            descriptionView.setText(hashtagText);
            descriptionView.setMovementMethod(touchable);


            // The avatar row stays hidden while the users feed is empty. It is checked again on
            // every finished load, because onNotification calls bind().
            usersContainer.setVisibility(usersFeed.isEmpty() ? View.GONE : View.VISIBLE);
            // The badge shows only for unpublished phototreks.
            unpublishedBadge.setVisibility(phototrek.isPublished() ? View.GONE : View.VISIBLE);

            // Run before the listeners below, so the share listener set later in bind replaces the
            // one updateCounters installs.
            updateCounters();

            // The like and favorite listeners call back into updateCounters so the numbers and
            // icon colours change without a full rebind.
            likesView.setOnClickListener(new PhototrekLikeClickListener(phototrek, new ObjectUpdateListener() {
                @Override
                public void onUpdate(Object object) {
                    updateCounters();
                }
            }));

            commentsView.setOnClickListener(commentsClickListener);

            favoritesView.setOnClickListener(new PhototrekFavoriteClickListener(phototrek, new ObjectUpdateListener() {
                @Override
                public void onUpdate(Object object) {
                    updateCounters();
                }
            }));

            // Disabled while unpublished; the click handler still checks and shows a notice in
            // that case.
            shareView.setEnabled(phototrek.isPublished());
            shareView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (phototrek.isPublished()) {
                        UiNavigator.shareObject(this, phototrek, "share_phototrek");
                    } else {
                        Toast.makeText(context, R.string.notice_phototrek_not_published, Toast.LENGTH_SHORT).show();
                    }
                }

            });
        }
    }

    /**
     * Each icon has a coloured and a grey variant; for example, if isILiked() is true the likes
     * count gets the red heart, otherwise the grey one.
     */
    final void updateCounters() {
        likesView.setText(AgakatUtils.formatCount(phototrek.getLikes(), 999, true));
        commentsView.setText(AgakatUtils.formatCount(phototrek.getComments(), 999, true));
        favoritesView.setText(AgakatUtils.formatCount(phototrek.getFavorites(), 999, true));

        likesView.setCompoundDrawablesWithIntrinsicBounds(
                itemView.getContext().getResources().getDrawable(
                        phototrek.isILiked() ?
                                R.drawable.ic_heart_red_small :
                                R.drawable.ic_heart_grey_small),
                null, null, null);

        commentsView.setCompoundDrawablesWithIntrinsicBounds(
                itemView.getContext().getResources().getDrawable(
                        phototrek.isICommented() ?
                                R.drawable.ic_comment_blue_small :
                                R.drawable.ic_comment_grey_small),
                null, null, null);

        favoritesView.setCompoundDrawablesWithIntrinsicBounds(
                itemView.getContext().getResources().getDrawable(
                        phototrek.isInFavorites() ?
                                R.drawable.ic_favorites_yellow_small :
                                R.drawable.ic_favorites_grey_small),
                null, null, null);

        shareView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UiNavigator.shareObject(this, phototrek, "share_phototrek");
            }
        });

    }

    @Override
    public final void onNotification(Notification notification) {
        // Events are ignored once the fragment is detached, which also keeps bind from running
        // then.
        if (fragment.isAdded()) {
            if ("data_loading_event".equals(notification.name)) {
                // Only finished or failed loads act; other loading states fall through.
                if (BaseFeed.LoadingResult.isLoaded(notification.extras)
                        || BaseFeed.LoadingResult.isLoadFailed(notification.extras)) {
                    // A co-authors load only needs the avatar adapter refreshed; the bind below
                    // then re-evaluates whether the avatar row is shown.
                    if (usersFeed == notification.sender) {
                        avatarAdapter.notifyObservers();
                    } else if (DataStore.getSinglePhototrekFeed(phototrek.getId()) == notification.sender) {
                        // A reloaded phototrek replaces the current one, and the co-authors are
                        // reloaded so the avatars match it.
                        phototrek = DataStore.getSinglePhototrekFeed(phototrek.getId()).phototrek;
                        usersFeed.killAndReload();
                    }
                    bind();
                }
            }
        }
    }
}
