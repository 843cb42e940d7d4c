/*
 * Turns a PhotowriteFeed into RecyclerView rows in one of four layouts chosen by view type: 11111,
 * 22222, 33333 or 44444. When defaultViewType is 44444 and the feed has advertisements, an ad row
 * sits at data position 0, and counts, lookups and change ranges shift by one to make room for it.
 * Main-layout rows repeat a seven-row grid pattern, and sticky headers are delegated to
 * headersCreator. Upload notifications reach bound holders through a map from each holder to its
 * photowrite's digest, which drives the progress spinners. Selection is single-choice in mode 1
 * and multi-choice in mode 2, and mode 2 mirrors every change into the user's own selected feed.
 */
package com.evneza.app.agakat2.view.adapters;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArraySet;
import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.danikula.videocache.HttpProxyCacheServer;
import com.evneza.app.agakat2.AgakatApp;
import com.evneza.app.agakat2.R;
import com.evneza.app.agakat2.data.BaseFeed;
import com.evneza.app.agakat2.data.DataStore;
import com.evneza.app.agakat2.data.Feed;
import com.evneza.app.agakat2.data.PhotowriteFeed;
import com.evneza.app.agakat2.data.model.v3.Author;
import com.evneza.app.agakat2.data.model.v3.ImageVideoUrl;
import com.evneza.app.agakat2.data.model.v3.Photowrite;
import com.evneza.app.agakat2.fragments.feeds.PhotowritesFeedFragment;
import com.evneza.app.agakat2.fragments.feeds.headers.ProfileHeaderHolder;
import com.evneza.app.agakat2.services.upload.plugins.PhotowriteUploader;
import com.evneza.app.agakat2.utils.AgakatUtils;
import com.evneza.app.agakat2.utils.DoubleTapListener;
import com.evneza.app.agakat2.utils.FileManager;
import com.evneza.app.agakat2.utils.FontsManager;
import com.evneza.app.agakat2.utils.ObjectUpdateListener;
import com.evneza.app.agakat2.utils.PhotowriteClickListener;
import com.evneza.app.agakat2.utils.PhotowriteFavoriteClickListener;
import com.evneza.app.agakat2.utils.PhotowriteLikeClickListener;
import com.evneza.app.agakat2.utils.RuntimeConfigManager;
import com.evneza.app.agakat2.utils.UiNavigator;
import com.evneza.app.agakat2.utils.UserProfileManager;
import com.evneza.app.agakat2.utils.database.LocalPhotowriteHandler;
import com.evneza.app.agakat2.view.PhotowriteImageView;
import com.evneza.app.agakat2.view.RatioFrameLayout;
import com.evneza.app.dsglib.notifications.Notification;
import com.evneza.app.dsglib.notifications.NotificationCenter;
import com.evneza.app.dsglib.notifications.NotificationListener;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class PhotowritesFeedAdapter extends BaseFeedAdapter implements NotificationListener, StickyRecyclerHeadersAdapter {

    /**
     * The user's own selected-photowrites feed from DataStore; in mode 2 it holds the selection
     * state and is the feed whose size is posted in notifications.
     */
    private final PhotowriteFeed selectedFeed;
    /**
     * When null, every position reports header id -1, no header holders are created, and the span
     * logic skips the new-items offset.
     */
    public StickyHeadersCreator headersCreator;
    RuntimeConfigManager runtimeConfig;
    /**
     * Selection flags keyed by data position, written on every setItemSelected call but read only
     * in mode 1.
     */
    private final SparseBooleanArray selectedItems = new SparseBooleanArray();
    /**
     * Maps each bound holder whose photowrite is not yet posted to that photowrite's digest, so
     * upload notifications can find the matching row; weak keys let holders that are no longer
     * referenced drop out.
     */
    private WeakHashMap<PhotowriteViewHolder, String> uploadDigests = new WeakHashMap<>();
    protected PhotowriteFeed feed;
    GeoBlockClickListener geoBlockClickListener;
    int placeholderResId;
    HttpProxyCacheServer proxyCacheServer;

    /**
     * In mode 1, the data position of the selected row, or -1 when none is selected; it starts at
     * 0, so the first tap clears position 0 before selecting.
     */
    int selectedPosition;
    /**
     * Selection mode: 1 allows a single selection, 2 toggles many and syncs selectedFeed, and any
     * other value disables selection.
     */
    private int mode;

    public PhotowritesFeedAdapter(final Context context, PhotowriteFeed feed, final int mode, int placeholderResId, GeoBlockClickListener geoBlockClickListener) {
        super(context, feed);

        // Injection runs first, before anything below or any later bind reads the injected
        // members.
        AgakatApp.getComponent().inject(this);

        this.geoBlockClickListener = geoBlockClickListener;
        this.mode = mode;
        this.placeholderResId = placeholderResId;

        selectedFeed = DataStore.getOwnSelectedPhotowritesFeed();

        this.feed = feed;

        // Upload events are observed for the adapter's whole life; data loading events are
        // observed only per feed, in setFeed.
        NotificationCenter.addObserver(this, "upload_started");
        NotificationCenter.addObserver(this, "upload_progress");
        NotificationCenter.addObserver(this, "upload_finished");

        // small items for the geofeed and the phototrek feed
        if ("single_phototrek_feed".equals(feed.feedType) || "geofeed".equals(feed.feedId)) {
            // Grid thumbnails in the 22222 layout are used for these two feeds instead of the base
            // default.
            defaultViewType = 22222;
        }

        // Posts the current selected-feed size at once, so listeners learn the starting count
        // before any selection change.
        Bundle data = new Bundle(1);
        data.putInt("selected_photowrites_feed_size", selectedFeed.size());
        NotificationCenter.postNotification("selected_photowrites_feed_changed", data, this);
    }

    @Override
    public final long getHeaderId(int position) {
        // Returns -1 without asking the creator when there is no creator or the position lies
        // outside 0 to getItemCount() - 1.
        return headersCreator == null || position < 0 || position >= getItemCount() ? -1 : headersCreator.getHeaderId(position, getItemViewType(position));
    }

    /**
     * Index of the item at this adapter position within its header section; the first item of a
     * section gives 0.
     */
    public final int getPositionInSection(int position) {
        long headerId = getHeaderId(position);
        int start = position;
        // Walks back while the previous position has the same header id; for example, if positions
        // 3, 4 and 5 share an id, position 5 stops at start 3 and returns 2. The cost is linear in
        // the section length.
        while (start > 0 && getHeaderId(start - 1) == headerId) {
            start--;
        }
        return position - start;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return headersCreator == null ? null : headersCreator.onCreateHeaderViewHolder(parent);
    }

    @Override
    public final void onBindHeaderViewHolder(RecyclerView.ViewHolder viewholder, int position) {
        // The cast runs even without a creator, so the holder passed in must be a
        // HeaderViewHolder; binding is skipped for negative ids.
        HeaderViewHolder holder = (HeaderViewHolder) viewholder;
        if (headersCreator != null && getHeaderId(position) >= 0) {
            headersCreator.onBindHeaderViewHolder(holder, position);
        }
    }

    /**
     * Position -1 is ignored. Otherwise the flag is always recorded, and in mode 2 selectedFeed is
     * updated as well.
     */
    final void setItemSelected(int position, boolean selected) {
        if (position != -1) {
            selectedItems.put(position, selected);

            if (mode == 2) {
                Photowrite photowrite = getPhotowrite(position);

                if (selected) {
                    // Adding an item already in the feed does nothing and posts nothing; removing
                    // posts the new size even if the item was absent.
                    if (!selectedFeed.contains(photowrite)) {
                        selectedFeed.add(photowrite);

                        Bundle data = new Bundle(1);
                        data.putInt("selected_photowrites_feed_size", selectedFeed.size());
                        NotificationCenter.postNotification("selected_photowrites_feed_changed", data, this);
                    }
                } else {
                    selectedFeed.remove(photowrite);

                    Bundle data = new Bundle(1);
                    data.putInt("selected_photowrites_feed_size", selectedFeed.size());
                    NotificationCenter.postNotification("selected_photowrites_feed_changed", data, this);
                }
            }
        }
    }

    /**
     * Mode 1 reads selectedItems. Mode 2 reads selectedFeed rather than selectedItems, so the
     * result follows that feed's contents. Other modes report no selection.
     */
    final boolean isItemSelected(int position) {
        // SparseBooleanArray returns false for a position that was never stored, so unknown
        // positions count as unselected in mode 1.
        return mode == 1 ? selectedItems.get(position) : mode == 2 && selectedFeed.contains(getPhotowrite(position));
    }

    @Override
    protected final BaseFeedAdapter.BaseViewHolder createDataViewHolder(ViewGroup parent, int viewType) {
        // Each view type inflates its own layout into a matching holder; any other type returns
        // null.
        switch (viewType) {
            case 11111:
                return new BigViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photowrite_big, parent, false));
            case 22222:
                return new SmallViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photowrite_small, parent, false));
            case 33333:
                return new ListViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photowrite_list, parent, false));
            case 44444:
                return new MainFeedViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photowrite_main, parent, false));
        }

        return null;
    }

    @Override
    protected final void bindItemView(BaseFeedAdapter.BaseViewHolder viewHolder, final int position, int viewType) {
        // The position here is a data position; every notify and geo-block call below rebuilds the
        // adapter position as header count plus footer count plus this position.
        switch (viewType) {
            case 11111: {
                final BigViewHolder holder = (BigViewHolder) viewHolder;

                final Context context = holder.itemView.getContext();

                final Photowrite photowrite = getPhotowrite(position);

                // A recycled holder may have hidden its still image when a video started, so the
                // image is shown again on every bind.
                holder.imageView.setVisibility(View.VISIBLE);

                // Videos start with only the play overlay visible; the video view, volume button
                // and loader appear later through setVideoPlaying.
                if (photowrite.isVideo()) {
                    holder.videoView.setVisibility(View.GONE);
                    holder.playOverlay.setVisibility(View.VISIBLE);
                    holder.volumeButton.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.GONE);
                } else {
                    holder.videoView.setVisibility(View.GONE);
                    holder.playOverlay.setVisibility(View.GONE);
                    holder.volumeButton.setVisibility(View.GONE);
                    holder.loadingView.setVisibility(View.GONE);
                }

                holder.captionText.setText(photowrite.getCompatTitle());

                // One listener opens the author's profile from the avatar, the name and the title.
                View.OnClickListener authorListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiNavigator.showUserProfile(photowrite.getAuthor(), this);
                    }
                };
                holder.authorName.setText(photowrite.getAuthor().getName());
                AgakatUtils.loadImageWithPlaceholder(context, photowrite.getAuthor().getImageUrl(), R.drawable.avatar_placeholder, holder.avatar);

                AgakatUtils.loadImageWithColor(context, photowrite.getImage(), 2, photowrite.getAColor(), holder.image);
                PhotowriteClickListener onClick = new PhotowriteClickListener(photowrite, feed);
                holder.doubleTapView.setOnClickListener(onClick);
                holder.itemView.setOnClickListener(onClick);

                holder.avatar.setOnClickListener(authorListener);
                holder.authorName.setOnClickListener(authorListener);
                holder.titleText.setOnClickListener(authorListener);

                final String author = AgakatUtils.getAuthorName(photowrite.getAuthor());
                holder.titleText.setText(author);

                // The author counts as followed if the author object says so or the current user's
                // photowriters feed contains that author.
                final boolean followed = photowrite.getAuthor().isFollowHim() || DataStore.getUserPhotowritersFeed(UserProfileManager.getCurrentUser().getId()).contains(photowrite.getAuthor());

                // The title shows only when the author name is non-empty and the author is
                // followed or is the current user.
                holder.titleText.setVisibility(!author.isEmpty() && (followed || UserProfileManager.isCurrentUser(photowrite.getAuthor())) ? View.VISIBLE : View.GONE);

                // The follow action is offered only for authors who are neither followed nor the
                // current user.
                holder.actionsView.setVisibility(followed || UserProfileManager.isCurrentUser(photowrite.getAuthor()) ? View.GONE : View.VISIBLE);
                holder.actionsView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ProfileHeaderHolder.toggleSubscription(photowrite.getAuthor(), new ProfileHeaderHolder.ToggleSubscriptionListener() {
                            @Override
                            public final void onFollowed(Author author) {
                                // Copies the new follow state onto this item's author, then
                                // refreshes the row and the whole list so other rows by the same
                                // author update too.
                                photowrite.getAuthor().setFollowHim(author.isFollowHim());

                                PhotowritesFeedAdapter.this.notifyItemChanged(PhotowritesFeedAdapter.this.getHeaderCount() + PhotowritesFeedAdapter.this.getFooterCount() + position);
                                PhotowritesFeedAdapter.this.notifyDataSetChanged();
                            }
                        });
                    }
                });

                // buttons
                holder.favoritesText.setText(AgakatUtils.formatCount(photowrite.getFavorites(), 999, true));
                holder.commentsText.setText(AgakatUtils.formatCount(photowrite.getComments(), 999, true));
                holder.likesText.setText(AgakatUtils.formatCount(photowrite.getLikes(), 999, true));
                holder.likesText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, photowrite.isILiked() ? R.drawable.ic_like_on : R.drawable.ic_like_off), null, null, null);

                // Like and favorite listeners are built once per holder; each bind then points
                // them at the current photowrite, so a recycled holder acts on the item it now
                // shows.
                if (holder.likeListener == null) {
                    holder.likeListener = new PhotowriteLikeClickListener(photowrite, new ObjectUpdateListener() {
                        @Override
                        public final void onUpdate(Object updated) {
                            holder.likesText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, ((Photowrite) updated).isILiked() ? R.drawable.ic_like_on : R.drawable.ic_like_off), null, null, null);
                            holder.likesText.setText(AgakatUtils.formatCount(((Photowrite) updated).getLikes(), 999, true));
                        }
                    });
                }

                holder.commentsText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, photowrite.isICommented() ? R.drawable.ic_comment_on : R.drawable.ic_comment_off), null, null, null);
                holder.favoritesText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, photowrite.isInFavorites() ? R.drawable.ic_favourite_on : R.drawable.ic_favourite_off), null, null, null);

                if (holder.favoriteListener == null) {
                    holder.favoriteListener = new PhotowriteFavoriteClickListener(photowrite, new ObjectUpdateListener() {
                        @Override
                        public final void onUpdate(Object updated) {
                            holder.favoritesText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, ((Photowrite) updated).isInFavorites() ? R.drawable.ic_favourite_on : R.drawable.ic_favourite_off), null, null, null);
                            holder.favoritesText.setText(AgakatUtils.formatCount(((Photowrite) updated).getFavorites(), 999, true));
                        }
                    });
                }

                holder.likeListener.photowrite = photowrite;
                holder.likesText.setOnClickListener(holder.likeListener);

                holder.favoriteListener.photowrite = photowrite;
                holder.favoritesText.setOnClickListener(holder.favoriteListener);

                holder.commentsText.setOnClickListener(new PhotowriteClickListener(photowrite, feed));

                // With an accurate location the row shows the formatted distance and a direction
                // icon; otherwise it shows the not-accurate text and the unknown-direction icon.
                holder.distanceText.setText(photowrite.isAccurate() ? context.getString(R.string.distance_from_you, AgakatUtils.formatDistance(photowrite.getDistance())) : context.getString(R.string.location_not_accurate));
                holder.distanceText.setCompoundDrawablesWithIntrinsicBounds(null, null, ContextCompat.getDrawable(context, photowrite.isAccurate() ? AgakatUtils.getWindIcon(photowrite.getDirection()) : R.drawable.ic_direction_unknown), null);

                // timestamp
                holder.footerText.setText(AgakatUtils.formatDateWithTime(photowrite.getTimeStamp(), true));

                // The geo block is hidden only for someone else's unpublished photowrite that is
                // in favorites.
                boolean hideGeoBlock = !UserProfileManager.isCurrentUser(photowrite.getAuthor()) && !photowrite.isPublished() && photowrite.isInFavorites();
                holder.actionsContainer.setVisibility(hideGeoBlock ? View.GONE : View.VISIBLE);
                holder.actionsContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (geoBlockClickListener != null) {
                            geoBlockClickListener.onGeoBlockClick(PhotowritesFeedAdapter.this.getHeaderCount() + PhotowritesFeedAdapter.this.getFooterCount() + position);
                        }
                    }
                });

                holder.bottomView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sharing is allowed only for published photowrites; otherwise a short
                        // toast explains why.
                        if (photowrite.isPublished()) {
                            UiNavigator.shareObject(this, photowrite, "share_photowrite");
                        } else {
                            Toast.makeText(context, R.string.share_only_published, Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                // upload progress
                if (holder.photowrite != null && AgakatUtils.isLocalUrl(holder.photowrite.getImage())) {
                    FileManager.getInstance().release(holder.photowrite.getImage().get(ImageVideoUrl.LARGE));
                }
                holder.photowrite = photowrite;
                if (AgakatUtils.isLocalUrl(holder.photowrite.getImage())) {
                    FileManager.getInstance().retain(holder.photowrite.getImage().get(ImageVideoUrl.LARGE));
                }
                // Reads holder.photowrite, so it must follow the assignment above.
                updateUploadState(holder);
                // Posted items leave the digest map so later upload events skip this holder;
                // unposted ones are keyed by digest so progress can reach it.
                if (photowrite.isPosted()) {
                    uploadDigests.remove(holder);
                } else {
                    uploadDigests.put(holder, photowrite.getDigest());
                }
                break;
            }
            case 22222: {
                final SmallViewHolder holder = (SmallViewHolder) viewHolder;
                final Photowrite photowrite = getPhotowrite(position);

                AgakatUtils.loadImageWithColor(holder.itemView.getContext(), photowrite.getImage(), 1, photowrite.getAColor(), holder.imageView);

                // upload progress
                if (holder.photowrite != null && AgakatUtils.isLocalUrl(holder.photowrite.getImage())) {
                    FileManager.getInstance().release(holder.photowrite.getImage().get(ImageVideoUrl.LARGE));
                }
                holder.photowrite = photowrite;
                if (AgakatUtils.isLocalUrl(holder.photowrite.getImage())) {
                    FileManager.getInstance().retain(holder.photowrite.getImage().get(ImageVideoUrl.LARGE));
                }
                updateUploadState(holder);
                if (photowrite.isPosted()) {
                    uploadDigests.remove(holder);
                } else {
                    uploadDigests.put(holder, photowrite.getDigest());
                }

                holder.playOverlay.setVisibility(photowrite.isVideo() ? View.VISIBLE : View.GONE);
                holder.distanceText.setText(photowrite.isAccurate() ? holder.itemView.getContext().getString(R.string.distance_away, AgakatUtils.formatDistance(photowrite.getDistance())) : holder.itemView.getContext().getString(R.string.location_not_accurate));
                holder.timestampText.setText(AgakatUtils.formatDateWithTime(photowrite.getTimeStamp(), false));

                // The mode decides what tapping the thumbnail does and whether the selection
                // overlay shows.
                switch (mode) {
                    case 1: {
                        holder.thumbnail.setVisibility(isItemSelected(position) ? View.VISIBLE : View.GONE);
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Clears the old selection and refreshes it first. Tapping the
                                // selected row leaves nothing selected; otherwise the tapped row
                                // is selected. For example, with 3 selected, tapping 5 gives 5,
                                // and tapping 5 again gives -1.
                                PhotowritesFeedAdapter.this.setItemSelected(selectedPosition, false);
                                PhotowritesFeedAdapter.this.notifyItemChanged(PhotowritesFeedAdapter.this.getHeaderCount() + PhotowritesFeedAdapter.this.getFooterCount() + selectedPosition);

                                if (position == selectedPosition) {
                                    selectedPosition = -1;
                                } else {
                                    PhotowritesFeedAdapter.this.setItemSelected(position, true);
                                    PhotowritesFeedAdapter.this.notifyItemChanged(PhotowritesFeedAdapter.this.getHeaderCount() + PhotowritesFeedAdapter.this.getFooterCount() + position);
                                    selectedPosition = position;
                                }
                            }
                        });
                        break;
                    }
                    case 2: {
                        // Unselected thumbnails are drawn at half opacity; selected ones are
                        // opaque and show the overlay.
                        holder.thumbnail.setVisibility(isItemSelected(position) ? View.VISIBLE : View.GONE);
                        holder.imageView.setAlpha(isItemSelected(position) ? 1f : 0.5f);
                        holder.imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                // Toggles this row against its current state, which in mode 2
                                // comes from selectedFeed.
                                PhotowritesFeedAdapter.this.setItemSelected(position, !PhotowritesFeedAdapter.this.isItemSelected(position));
                                PhotowritesFeedAdapter.this.notifyItemChanged(PhotowritesFeedAdapter.this.getHeaderCount() + PhotowritesFeedAdapter.this.getFooterCount() + position);
                            }
                        });
                        break;
                    }
                    default: {
                        holder.imageView.setOnClickListener(new PhotowriteClickListener(photowrite, feed));

                        // A row is locked when it is unpublished and belongs to someone else; the
                        // overlay view is hidden for locked rows.
                        final boolean locked = !photowrite.isPublished() && !UserProfileManager.isCurrentUser(photowrite.getAuthor());
                        holder.overlayView.setVisibility(locked ? View.GONE : View.VISIBLE);
                    }
                }
                break;
            }
            case 33333: {
                final ListViewHolder holder = (ListViewHolder) viewHolder;
                final Photowrite photowrite = getPhotowrite(position);

                holder.itemView.setOnClickListener(new PhotowriteClickListener(photowrite, feed));

                View.OnClickListener authorListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiNavigator.showUserProfile(photowrite.getAuthor(), this);
                    }
                };
                AgakatUtils.loadImageWithPlaceholder(holder.itemView.getContext(), photowrite.getAuthor().getImageUrl(), R.drawable.avatar_placeholder, holder.thumbnail);
                holder.thumbnail.setOnClickListener(authorListener);

                holder.authorName.setText(photowrite.getAuthor().getName());
                holder.authorName.setOnClickListener(authorListener);

                holder.playOverlay.setVisibility(photowrite.isVideo() ? View.VISIBLE : View.GONE);
                holder.descriptionText.setText(photowrite.getCompatDescription());
                // Under date headers the date is already shown, so only the time is printed;
                // otherwise the full date and time are printed.
                if (headersCreator instanceof PhotowritesFeedFragment.DateStickyHeadersCreator) {
                    holder.timestampText.setText(AgakatUtils.formatTime(photowrite.getTimeStamp()));
                } else {
                    holder.timestampText.setText(AgakatUtils.formatDateWithTime(photowrite.getTimeStamp(), true));
                }

                boolean verbose = false;

                // Details are shown in the opposite case from the big layout's hidden geo block:
                // own, published, or not in favorites.
                if (UserProfileManager.isCurrentUser(photowrite.getAuthor()) || photowrite.isPublished() || !photowrite.isInFavorites()) {
                    verbose = true;
                }

                if (verbose) {
                    holder.statusText.setVisibility(View.VISIBLE);

                    if (photowrite.isAccurate()) {
                        holder.statusText.setText(R.string.status_accurate);
                        holder.distanceText.setText(AgakatUtils.formatDistance(photowrite.getDistance()));
                        holder.distanceText.setVisibility(View.VISIBLE);
                    } else {
                        holder.statusText.setText(R.string.location_not_accurate);
                        holder.distanceText.setVisibility(View.GONE);
                    }
                } else {
                    holder.timestampText.setVisibility(View.GONE);
                    holder.distanceText.setVisibility(View.GONE);
                    holder.statusText.setVisibility(View.GONE);
                }

                // The divider is hidden only under the last data row.
                holder.divider.setVisibility(position == getDataCount() - 1 ? View.GONE : View.VISIBLE);

                AgakatUtils.loadImageWithColor(holder.itemView.getContext(), photowrite.getImage(), 1, photowrite.getAColor(), holder.imageView);

                // upload progress
                if (holder.photowrite != null && AgakatUtils.isLocalUrl(holder.photowrite.getImage())) {
                    FileManager.getInstance().release(holder.photowrite.getImage().get(ImageVideoUrl.LARGE));
                }
                holder.photowrite = photowrite;
                if (AgakatUtils.isLocalUrl(holder.photowrite.getImage())) {
                    FileManager.getInstance().retain(holder.photowrite.getImage().get(ImageVideoUrl.LARGE));
                }
                updateUploadState(holder);
                if (photowrite.isPosted()) {
                    uploadDigests.remove(holder);
                } else {
                    uploadDigests.put(holder, photowrite.getDigest());
                }
                break;
            }
            case 44444: {
                final MainFeedViewHolder holder = (MainFeedViewHolder) viewHolder;

                final Context context = holder.itemView.getContext();
                final Photowrite photowrite = getPhotowrite(position);

                // A row is big when its span covers the full grid width, which getSpanSize gives
                // to every seventh data row.
                boolean big = getSpanSize(getHeaderCount() + getFooterCount() + position) == spanCount;

                // advertisement
                if (photowrite.isAdvertisement()) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // For an ad, the title is treated as a URI and tried as a deep link
                            // against both configured base URLs; if that fails, it is opened as an
                            // ordinary link.
                            String title = photowrite.getTitle();
                            if (!UiNavigator.handleDeepLink(Uri.parse(title), Uri.parse(runtimeConfig.config.agakatUrlBase), Uri.parse(runtimeConfig.config.mobileAgakatUrlBase), this)) {
                                UiNavigator.showLink(title, this);
                            }
                        }
                    });

                    holder.timestamp.setText(context.getString(R.string.advertisement));
                } else {
                    holder.itemView.setOnClickListener(new PhotowriteClickListener(photowrite, feed));

                    holder.timestamp.setText(AgakatUtils.formatDateWithTime(photowrite.getTimeStamp(), big));
                }

                // Big rows pass ratio 2 to the preview container and regular rows pass 1.
                holder.previewContainer.setRatio(big ? 2f : 1f);

                holder.imageView.setVisibility(View.VISIBLE);

                if (photowrite.isVideo()) {
                    // Only videos in big rows autoplay, because setVideoPlaying does nothing while
                    // autoPlay is false.
                    holder.autoPlay = big;

                    holder.loadingView.setVisibility(View.GONE);

                    holder.videoView.setVisibility(View.GONE);
                    holder.playOverlay.setVisibility(View.VISIBLE);
                    holder.volumeButton.setVisibility(View.GONE);
                } else {
                    holder.loadingView.setVisibility(View.GONE);

                    holder.videoView.setVisibility(View.GONE);
                    holder.playOverlay.setVisibility(View.GONE);
                    holder.volumeButton.setVisibility(View.GONE);
                }

                final Author author = photowrite.getAuthor();

                // The author can be null in this layout, so the name becomes empty and the avatar
                // falls back to the placeholder below.
                holder.authorName.setText(author == null ? "" : author.getName());
                holder.caption.setText(photowrite.isAdvertisement() ? photowrite.getDescription() : photowrite.getCompatTitle());

                // Big rows show the geo block with the distance and direction icon; regular rows
                // show only the small distance text.
                if (big) {
                    holder.geoBlockView.setVisibility(View.VISIBLE);
                    holder.distance.setVisibility(View.GONE);

                    holder.distanceBig.setText(photowrite.isAccurate() ? AgakatUtils.formatDistance(photowrite.getDistance()) : context.getString(R.string.location_not_accurate));
                    holder.direction.setImageResource(photowrite.isAccurate() ? AgakatUtils.getWindIconDark(photowrite.getDirection()) : R.drawable.ic_direction_unknown);

                    holder.geoBlockView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (geoBlockClickListener != null) {
                                geoBlockClickListener.onGeoBlockClick(PhotowritesFeedAdapter.this.getHeaderCount() + PhotowritesFeedAdapter.this.getFooterCount() + position);
                            }
                        }
                    });
                } else {
                    holder.geoBlockView.setVisibility(View.GONE);

                    holder.distance.setVisibility(View.VISIBLE);
                    holder.distance.setText(photowrite.isAccurate() ? AgakatUtils.formatDistance(photowrite.getDistance()) : context.getString(R.string.location_not_accurate));
                }

                // This layout sets the bound item but does no file holds or upload-progress
                // tracking.
                holder.photowrite = photowrite;
                AgakatUtils.loadImageWithColor(context, photowrite.getImage(), big ? 2 : 1, photowrite.getAColor(), holder.imageView);

                if (author == null) {
                    holder.authorAvatar.setImageResource(R.drawable.avatar_placeholder);
                } else {
                    AgakatUtils.loadImageWithPlaceholder(context, author.getImageUrl(), R.drawable.avatar_placeholder, holder.authorAvatar);
                }
                holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiNavigator.showUserProfile(author, this);
                    }
                });
                break;
            }
        }
    }

    private static void updateUploadState(PhotowriteViewHolder holder) {
        // The spinner shows only for items that are not posted and that the local handler still
        // has pending; its starting value comes from the uploader.
        if (!holder.photowrite.isPosted() && LocalPhotowriteHandler.isPendingUpload(holder.photowrite)) {
            holder.setProgress(PhotowriteUploader.getInstance().getUploadProgress(holder.photowrite));
        } else {
            holder.hideProgress();
        }
    }

    @Override
    public final int getDataCount() {
        // Adds one slot for the ad row only in the main layout; for example, 10 items plus ads
        // give 11.
        return feed.size() + (feed.hasAdvertisements() && defaultViewType == 44444 ? 1 : 0);
    }

    public final Photowrite getPhotowrite(int position) {
        // advertisement
        if (feed.hasAdvertisements() && defaultViewType == 44444) {
            // Position 0 wraps the feed's advertisement in a new Photowrite on each call, and
            // later positions read the feed one index back.
            if (position == 0) {
                return new Photowrite(feed.getAdvertisement());
            }

            return feed.itemAt(position - 1);
        }

        return feed.itemAt(position);
    }

    @Override
    protected final void onDataChanged(Feed.DataChangedInfo info) {
        // Maps a feed change onto adapter rows when the ad row is present. A change at feed
        // position 0 grows by one to include the ad; for example, 0/5 becomes 0/6. A change at any
        // other position moves down by one; for example, 4/2 becomes 5/2.
        info.count += info.position == 0 && feed.hasAdvertisements() && defaultViewType == 44444 ? 1 : 0;
        // This check reads the original position, because the previous step changes only the
        // count.
        info.position += info.position == 0 || !(feed.hasAdvertisements() && defaultViewType == 44444) ? 0 : 1;
        super.onDataChanged(info);
    }

    @Override
    public final int getSpanIndex(int position) {
        if (!isHeaderPosition(position) && !isTrailerPosition(position)) {
            if (defaultViewType == 44444) {
                // The data position is counted from the end of the headers; rows after the
                // new-items block are shifted back so the pattern restarts there.
                int dataPosition = position - getHeaderCount();

                if (headersCreator instanceof PhotowritesFeedFragment.NewItemsFeedStickyHeadersCreator) {
                    int newCount = ((PhotowritesFeedFragment.NewItemsFeedStickyHeadersCreator) headersCreator).newItemsCount;

                    if (newCount > 0 && feed.hasAdvertisements()) {
                        // When new items exist, the ad row counts as part of the new-items block.
                        newCount++;
                    }

                    if (dataPosition - getFooterCount() >= newCount) {
                        dataPosition -= newCount;
                    }
                }

                // Repeats every seven rows: the first is full width in column 0, then three pairs
                // fill columns 0 and 1. For example, data position 8 gives 8 % 7 = 1, so column 0.
                return dataPosition % 7 == 0 || dataPosition % 7 % 2 == 1 ? 0 : 1;
            }
        }

        return super.getSpanIndex(position);
    }

    @Override
    public final int getSpanSize(int position) {
        if (!isHeaderPosition(position) && !isTrailerPosition(position)) {
            if (defaultViewType == 44444) {
                int dataPosition = position - getHeaderCount();

                if (headersCreator instanceof PhotowritesFeedFragment.NewItemsFeedStickyHeadersCreator) {
                    int newCount = ((PhotowritesFeedFragment.NewItemsFeedStickyHeadersCreator) headersCreator).newItemsCount;

                    if (newCount > 0 && feed.hasAdvertisements()) {
                        newCount++;
                    }

                    if (dataPosition - getFooterCount() >= newCount) {
                        dataPosition -= newCount;
                    }
                }

                // Every seventh data row, counted after any new-items shift, spans the full width
                // and the rest span one column; for example, positions 0, 7 and 14 are full width.
                return dataPosition % 7 == 0 ? spanCount : 1;
            }
        }

        return super.getSpanSize(position);
    }

    @Override
    public final synchronized void onNotification(Notification notification) {
        // The base class handles the notification first; the method is synchronized so the digest
        // map is read by one notification at a time.
        super.onNotification(notification);

        if ("data_loading_event".equals(notification.name) && BaseFeed.LoadingResult.isLoaded(notification.extras)) {
            // When a load finishes with exactly one item, that item is selected automatically.
            if (feed.size() == 1) {
                setItemSelected(0, true);
            }
        } else if ("upload_progress".equals(notification.name)) {
            // Iterates over a copy because a WeakHashMap can lose entries while it is being
            // walked. Only the first holder with a matching digest is updated.
            for (Map.Entry<PhotowriteViewHolder, String> entry : new ArraySet<>(uploadDigests.entrySet())) {
                if (entry.getValue().equals(notification.extras.getString("upload_info_digest"))) {
                    entry.getKey().setProgress(notification.extras.getDouble("upload_info_progress"));
                    break;
                }
            }
        } else if ("upload_finished".equals(notification.name)) {
            Set<Map.Entry<PhotowriteViewHolder, String>> set = new ArraySet<>(uploadDigests.entrySet());

            final String digest = notification.extras.getString("upload_info_digest");
            final String id = notification.extras.getString("upload_info_remote_id");

            for (Map.Entry<PhotowriteViewHolder, String> entry : set) {
                // On finish, the matching holder hides its spinner and its photowrite takes the
                // remote id from the notification.
                if (entry.getValue().equals(digest)) {
                    entry.getKey().hideProgress();
                    entry.getKey().photowrite.setId(id);
                    break;
                }
            }
        } else if ("upload_started".equals(notification.name)) {
            for (Map.Entry<PhotowriteViewHolder, String> entry : new ArraySet<>(uploadDigests.entrySet())) {
                if (entry.getValue().equals(notification.extras.getString("upload_info_digest"))) {
                    // A newly started upload shows the spinner at 0 percent.
                    entry.getKey().setProgress(0.0);
                    break;
                }
            }
        }
    }

    public final void setFeed(PhotowriteFeed feed) {
        // Moves the data loading subscription from the old feed to the new one, so loads of the
        // old feed no longer trigger auto-selection.
        if (this.feed != null) {
            NotificationCenter.removeObserver(this, "data_loading_event", this.feed);
        }

        this.feed = feed;

        if (this.feed != null) {
            NotificationCenter.addObserver(this, "data_loading_event", this.feed);
        }

        notifyDataSetChanged();
        // A feed with exactly one item has that item selected straight away, just as after a load.
        if (this.feed.size() == 1) {
            setItemSelected(0, true);
        }
    }

    /**
     * Supplies sticky headers; getHeaderId returns a negative id for positions that should have no
     * header bound.
     */
    public interface StickyHeadersCreator {
        long getHeaderId(int position, int viewType);

        HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent);

        void onBindHeaderViewHolder(HeaderViewHolder holder, int position);
    }

    /**
     * Receives the adapter position, already offset by header and footer counts, of the row whose
     * geo block was tapped.
     */
    public interface GeoBlockClickListener {
        void onGeoBlockClick(int position);
    }

    /**
     * Shared by all four layouts: holds the bound photowrite, the upload progress views and inline
     * video playback. The image id argument selects which image view each layout uses.
     */
    public class PhotowriteViewHolder extends BaseFeedAdapter.BaseViewHolder {
        public Photowrite photowrite;
        /**
         * Spins the progress icon around its center; the constructor makes it linear, endless and
         * two seconds per turn.
         */
        private final Animation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        /**
         * When false, setVideoPlaying does nothing; the main layout turns it off for videos in
         * regular-size rows.
         */
        public boolean autoPlay = true;
        /**
         * Set once the player has prepared this item's video; a recycled holder starts unprepared.
         */
        public boolean prepared;
        final PhotowriteImageView imageView;
        final VideoView videoView;
        final View playOverlay;
        final ImageView volumeButton;
        final View loadingView;
        /**
         * The progress views can be missing from a layout, so every use checks for null.
         */
        private final ImageView progressView;
        private final TextView progressText;
        private final View progressContainer;
        /**
         * Set when a started video is paused, so the next play resumes the loaded video instead of
         * loading the path again; reset clears it.
         */
        private boolean playing = false;

        PhotowriteViewHolder(View view, int image) {
            super(view);

            imageView = (PhotowriteImageView) view.findViewById(image);
            progressView = (ImageView) view.findViewById(R.id.progress);
            progressText = (TextView) view.findViewById(R.id.upload);
            progressContainer = view.findViewById(R.id.upload_view);

            videoView = (VideoView) view.findViewById(R.id.videoView);
            playOverlay = view.findViewById(R.id.play_button);

            volumeButton = (ImageView) view.findViewById(R.id.mute_button);
            loadingView = view.findViewById(R.id.video_loader);

            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setDuration(2000);
        }

        @Override
        protected void reset() {
            // Reads photowrite, so it relies on a photowrite having been bound to this holder
            // before recycling.
            Glide.clear(imageView);

            hideProgress();

            if (photowrite.isVideo() && videoView != null) {
                videoView.suspend();
            }

            playing = false;
            prepared = false;
        }

        public final void setVideoPlaying(boolean value) {
            // Acts only for autoplay video rows that have a video view; otherwise the call does
            // nothing.
            if (autoPlay && photowrite.isVideo() && videoView != null) {
                if (value) {
                    if (!videoView.isPlaying()) {
                        playOverlay.setVisibility(View.GONE);
                        videoView.setVisibility(View.VISIBLE);

                        // A paused video only needs its volume button back; a first play shows the
                        // loader and loads the path.
                        if (playing) {
                            volumeButton.setVisibility(View.VISIBLE);
                        } else {
                            loadingView.setVisibility(View.VISIBLE);

                            // Local videos play from their own path; remote ones go through the
                            // proxy cache server's local URL so the stream can be cached.
                            videoView.setVideoPath(AgakatUtils.isLocalUrl(photowrite.getVideo()) ? photowrite.getVideo().get(2) : proxyCacheServer.getProxyUrl(photowrite.getVideo().get(2)));
                            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                                @Override
                                public void onPrepared(final MediaPlayer mediaPlayer) {
                                    prepared = true;
                                    mediaPlayer.setLooping(true);

                                    // start muted
                                    mediaPlayer.setVolume(0f, 0f);
                                    volumeButton.setImageResource(R.drawable.ic_volume_off);
                                    volumeButton.setOnClickListener(new View.OnClickListener() {
                                        boolean muted = true;

                                        @Override
                                        public void onClick(View v) {
                                            if (muted) {
                                                mediaPlayer.setVolume(1f, 1f);
                                                volumeButton.setImageResource(R.drawable.ic_volume_on);
                                                muted = false;
                                            } else {
                                                mediaPlayer.setVolume(0f, 0f);
                                                volumeButton.setImageResource(R.drawable.ic_volume_off);
                                                muted = true;
                                            }
                                        }
                                    });
                                    // The still image is hidden a quarter second after
                                    // preparation, so the first video frame can appear before it
                                    // goes.
                                    imageView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            imageView.setVisibility(View.GONE);
                                        }
                                    }, 250);
                                    loadingView.setVisibility(View.GONE);
                                    volumeButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }

                        // Start is called right after the path is set; for a new path, the
                        // VideoView starts once the player is prepared.
                        videoView.start();
                    }
                } else {
                    // Pauses if the video is playing or the overlay is hidden, then marks the
                    // holder so the next play resumes.
                    if (videoView.isPlaying() || playOverlay.getVisibility() != View.VISIBLE) {
                        volumeButton.setVisibility(View.GONE);
                        playOverlay.setVisibility(View.VISIBLE);

                        playing = true;

                        videoView.pause();
                    }
                }
            }
        }

        final void setProgress(double progress) {
            if (progressView != null) {
                progressView.setVisibility(View.VISIBLE);

                // The animation starts only if none is attached, so repeated updates do not
                // restart the spin.
                if (progressView.getAnimation() == null) {
                    progressView.startAnimation(rotateAnimation);
                }
            }

            if (progressText != null) {
                // Prints progress with no decimals and a percent sign; for example, 42.7 becomes
                // 43%.
                progressText.setText(String.format("%.0f%%", progress));
                progressText.setVisibility(View.VISIBLE);
            }

            if (progressContainer != null) {
                progressContainer.setVisibility(View.VISIBLE);
            }
        }

        final void hideProgress() {
            if (progressView != null) {
                progressView.setVisibility(View.GONE);
                // Clearing the animation lets the next setProgress start the spin again.
                progressView.clearAnimation();
            }

            if (progressText != null) {
                progressText.setVisibility(View.GONE);
            }

            if (progressContainer != null) {
                progressContainer.setVisibility(View.GONE);
            }
        }
    }

    class MainFeedViewHolder extends PhotowriteViewHolder {
        // bound by PhotowritesFeedAdapter$MainFeedViewHolder$$ViewBinder
        TextView caption;
        RatioFrameLayout previewContainer;
        ImageView authorAvatar;

        TextView authorName;
        TextView timestamp;

        View geoBlockView;
        ImageView direction;
        TextView distanceBig;

        TextView distance;
        View privateView;

        MainFeedViewHolder(View view) {
            super(view, R.id.photowrite_image);

            // Binding must come before the typeface calls, because the fields stay null until it
            // runs.
            ButterKnife.bind(this, view);

            caption.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"));
            timestamp.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"));
        }
    }

    class BigViewHolder extends PhotowriteViewHolder {
        PhotowriteImageView image;
        PhotowriteLikeClickListener likeListener;
        PhotowriteFavoriteClickListener favoriteListener;
        final ImageView heartView;
        final Animation heartAnimation;
        View doubleTapView;
        TextView titleText;
        View actionsView;
        TextView footerText;
        TextView distanceText;
        LinearLayout actionsContainer;
        TextView captionText;
        ImageView avatar;
        TextView authorName;
        TextView likesText;
        TextView commentsText;
        TextView favoritesText;
        View bottomView;

        BigViewHolder(View view) {
            super(view, R.id.photo_view);
            // Both this field and imageView come from photo_view, so they refer to the same view.
            image = (PhotowriteImageView) view.findViewById(R.id.photo_view);

            heartView = (ImageView) view.findViewById(R.id.heart_icon);
            heartAnimation = AnimationUtils.loadAnimation(view.getContext(), R.anim.heart_pulse);

            doubleTapView = view.findViewById(R.id.doubletap);
            titleText = (TextView) view.findViewById(R.id.title);
            actionsView = view.findViewById(R.id.actions);

            doubleTapView.setOnTouchListener(new DoubleTapListener(view.getContext()) {
                @Override
                public final void onDoubleTapped() {
                    heartView.startAnimation(BigViewHolder.this.heartAnimation);
                    // A double tap always pulses the heart but likes only when not yet liked; it
                    // never unlikes. It goes through the like listener set at bind time.
                    if (!photowrite.isILiked()) {
                        likesText.performClick();
                    }
                }
            });

            footerText = (TextView) view.findViewById(R.id.footer_text);
            distanceText = (TextView) view.findViewById(R.id.distance);
            actionsContainer = (LinearLayout) view.findViewById(R.id.actions_container);

            captionText = (TextView) view.findViewById(R.id.photowrite_caption);

            avatar = (ImageView) view.findViewById(R.id.authorAvatar);
            authorName = (TextView) view.findViewById(R.id.authorName);
            likesText = (TextView) view.findViewById(R.id.like);
            commentsText = (TextView) view.findViewById(R.id.comment);
            favoritesText = (TextView) view.findViewById(R.id.favorite);
            bottomView = view.findViewById(R.id.footer_view);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);
            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"), authorName, distanceText, likesText, commentsText, favoritesText);
        }

        @Override
        protected final void reset() {
            Glide.clear(avatar);
            // Playback is stopped fully here before the base reset suspends the video view.
            videoView.stopPlayback();

            super.reset();
        }
    }

    private class SmallViewHolder extends PhotowriteViewHolder {
        ImageView thumbnail;
        View overlayView;
        TextView distanceText;
        TextView timestampText;

        SmallViewHolder(View view) {
            super(view, R.id.photowrite_small_image);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);

            thumbnail = (ImageView) view.findViewById(R.id.selected_overlay);
            overlayView = view.findViewById(R.id.overlay);

            distanceText = (TextView) view.findViewById(R.id.distance);
            timestampText = (TextView) view.findViewById(R.id.timestamp);

            // A zero resource id keeps the layout's own drawable on the selection overlay.
            if (placeholderResId != 0) {
                thumbnail.setImageResource(placeholderResId);
            }

            ViewGroup.LayoutParams params = imageView.getLayoutParams();
            // Each thumbnail is a third of the screen width; for example, a 1080-pixel display
            // gives 360 pixels.
            params.width = view.getContext().getResources().getDisplayMetrics().widthPixels / 3;
            imageView.setLayoutParams(params);
        }
    }

    private class ListViewHolder extends PhotowriteViewHolder {
        ImageView thumbnail;
        View divider;
        TextView authorName;
        TextView descriptionText;

        TextView timestampText;
        TextView distanceText;
        TextView statusText;

        ListViewHolder(View view) {
            super(view, R.id.photowrite_image);

            FontsManager.INSTANCE.applyTypeface(FontsManager.INSTANCE.getTypeface("roboto_light"), view);

            // The thumbnail in this layout shows the author's avatar, not the photowrite image.
            thumbnail = (ImageView) view.findViewById(R.id.authorAvatar);
            divider = view.findViewById(R.id.divider);

            authorName = (TextView) view.findViewById(R.id.user_name);
            descriptionText = (TextView) view.findViewById(R.id.description);

            timestampText = (TextView) view.findViewById(R.id.timestamp);
            distanceText = (TextView) view.findViewById(R.id.distance);
            statusText = (TextView) view.findViewById(R.id.status);

            authorName.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
            distanceText.setTypeface(FontsManager.INSTANCE.getTypeface("roboto_regular"));
        }
    }

    public static class HeaderViewHolder extends BaseFeedAdapter.BaseViewHolder {
        public TextView text;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            // The header's only view is the text view that header creators fill in.
            text = (TextView) itemView.findViewById(R.id.text);
        }
    }
}
